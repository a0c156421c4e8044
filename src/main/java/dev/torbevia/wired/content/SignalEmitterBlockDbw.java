/*
 * Emitter block variant for a multi-channel wire source. It lists
 * SignalEmitterBlockEntity.wireChannels() and moves to the next or previous entry through cycle.
 */
package dev.torbevia.wired.content;

import edn.stratodonut.drivebywire.wire.MultiChannelWireSource;

import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SignalEmitterBlockDbw extends SignalEmitterBlock implements MultiChannelWireSource {
    public SignalEmitterBlockDbw(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public List<String> wire$getChannels() {
        return SignalEmitterBlockEntity.wireChannels();
    }

    @Override
    public String wire$nextChannel(String current, boolean forward) {
        return cycle(SignalEmitterBlockEntity.wireChannels(), current, forward);
    }

    /**
     * A current value not in the list falls back to the first channel. Otherwise floorMod wraps,
     * so stepping forward from the last entry returns the first.
     */
    private static String cycle(List<String> channels, String current, boolean forward) {
        int index = channels.indexOf(current);
        if (index < 0) {
            return channels.getFirst();
        }
        return channels.get(Math.floorMod(index + (forward ? 1 : -1), channels.size()));
    }
}
