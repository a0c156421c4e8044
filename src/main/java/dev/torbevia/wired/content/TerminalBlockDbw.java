/*
 * Exposes the terminal's key channels as a multi-channel wire source, cycling through
 * KeyIds.channels() in either direction and wrapping at both ends.
 */
package dev.torbevia.wired.content;

import dev.torbevia.wired.keys.KeyIds;

import edn.stratodonut.drivebywire.wire.MultiChannelWireSource;

import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Terminal variant that offers the key channels as a multi-channel wire source. */
public class TerminalBlockDbw extends TerminalBlock implements MultiChannelWireSource {

    public TerminalBlockDbw(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public List<String> wire$getChannels() {
        return KeyIds.channels();
    }

    @Override
    public String wire$nextChannel(String current, boolean forward) {
        return cycle(KeyIds.channels(), current, forward);
    }

    /**
     * A channel not in the list yields the first entry. Otherwise floorMod wraps the step, so
     * stepping forward from the last of four channels returns the first.
     */
    private static String cycle(List<String> channels, String current, boolean forward) {
        int index = channels.indexOf(current);
        if (index < 0) {
            return channels.getFirst();
        }
        return channels.get(Math.floorMod(index + (forward ? 1 : -1), channels.size()));
    }
}
