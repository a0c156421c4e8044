// Stand-in for Drive By Wire's WireNetworkNode: the signal values one source position drives, per channel.
package edn.stratodonut.drivebywire.wire.graph;

import java.util.HashMap;
import java.util.Map;

public class WireNetworkNode {

    private final Map<String, Integer> signals = new HashMap<>();

    public int getSignal(String channel) {
        return signals.getOrDefault(channel, 0);
    }

    public void setSignal(String channel, int value) {
        signals.put(channel, value);
    }

    /** The receiving end of a wire, by packed block position. */
    public record WireNetworkSink(long position) {}
}
