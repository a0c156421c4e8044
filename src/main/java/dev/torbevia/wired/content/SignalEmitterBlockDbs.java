/*
 * Emitter block variant for a multi-channel cable source. Every channel query returns
 * SignalEmitterBlockEntity.wireChannels(), and every next-channel request steps through that list
 * with cycle. Level, position and sub-target arguments are not used, so both overloads of each
 * method give the same answer, and cable$hasSubTargets reports false.
 */
package dev.torbevia.wired.content;

import edn.lakeopossmc.drivebysable.cable.MultiChannelCableSource;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SignalEmitterBlockDbs extends SignalEmitterBlock implements MultiChannelCableSource {
    public SignalEmitterBlockDbs(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public List<String> cable$getChannels(Level level, BlockPos pos) {
        return SignalEmitterBlockEntity.wireChannels();
    }

    @Override
    public String cable$nextChannel(Level level, BlockPos pos, String current, boolean forward) {
        return cycle(SignalEmitterBlockEntity.wireChannels(), current, forward);
    }

    @Override
    public List<String> cable$getChannels(Level level, BlockPos pos, String subTarget) {
        return SignalEmitterBlockEntity.wireChannels();
    }

    @Override
    public String cable$nextChannel(Level level, BlockPos pos, String subTarget, String current, boolean forward) {
        return cycle(SignalEmitterBlockEntity.wireChannels(), current, forward);
    }

    @Override
    public boolean cable$hasSubTargets() {
        return false;
    }

    /**
     * Steps one place from current and wraps with Math.floorMod. With three channels, going back
     * from index 0 gives floorMod(-1, 3) = 2, the last channel. A value not in the list restarts
     * at the first channel.
     */
    private static String cycle(List<String> channels, String current, boolean forward) {
        int index = channels.indexOf(current);
        if (index < 0) {
            return channels.getFirst();
        }
        return channels.get(Math.floorMod(index + (forward ? 1 : -1), channels.size()));
    }
}
