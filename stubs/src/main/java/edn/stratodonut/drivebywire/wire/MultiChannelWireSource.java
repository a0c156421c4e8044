// Stand-in for Drive By Wire's MultiChannelWireSource: a block that offers several named wire channels.
package edn.stratodonut.drivebywire.wire;

import java.util.List;

public interface MultiChannelWireSource {

    /** The channels this source can drive. */
    List<String> wire$getChannels();

    /** The channel after (or before) {@code current}, for cycling in the wiring tool. */
    String wire$nextChannel(String current, boolean forward);
}
