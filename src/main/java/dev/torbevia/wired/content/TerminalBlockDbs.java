/*
 * Lets the terminal act as a multi-channel cable source. Every query gets the list from
 * KeyIds.channels(), whatever the level, position or sub-target, and stepping through that list
 * wraps at both ends. The terminal reports no sub-targets.
 */
package dev.torbevia.wired.content;

import dev.torbevia.wired.keys.KeyIds;

import edn.lakeopossmc.drivebysable.cable.MultiChannelCableSource;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Terminal variant that offers the key channels as a multi-channel cable source. */
public class TerminalBlockDbs extends TerminalBlock implements MultiChannelCableSource {

    public TerminalBlockDbs(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public List<String> cable$getChannels(Level level, BlockPos pos) {
        return KeyIds.channels();
    }

    @Override
    public String cable$nextChannel(Level level, BlockPos pos, String current, boolean forward) {
        return cycle(KeyIds.channels(), current, forward);
    }

    @Override
    public List<String> cable$getChannels(Level level, BlockPos pos, String subTarget) {
        return KeyIds.channels();
    }

    @Override
    public String cable$nextChannel(Level level, BlockPos pos, String subTarget,
            String current, boolean forward) {
        return cycle(KeyIds.channels(), current, forward);
    }

    @Override
    public boolean cable$hasSubTargets() {
        return false;
    }

    /**
     * A current channel not in the list restarts at the first entry. Otherwise the index moves one
     * step and floorMod wraps it: with three channels, stepping back from index 0 gives index 2
     * and stepping forward from 2 gives 0. The list must not be empty, because getFirst would then
     * throw.
     */
    private static String cycle(List<String> channels, String current, boolean forward) {
        int index = channels.indexOf(current);
        if (index < 0) {
            return channels.getFirst();
        }
        return channels.get(Math.floorMod(index + (forward ? 1 : -1), channels.size()));
    }
}
