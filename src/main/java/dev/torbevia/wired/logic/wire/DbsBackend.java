/*
 * Connects the WireBackend calls to the drivebysable cable mod: signals go to its
 * CableNetworkManager, and channel names and cycling come from KeyIds.
 */
package dev.torbevia.wired.logic.wire;

import dev.torbevia.wired.keys.KeyIds;

import edn.lakeopossmc.drivebysable.cable.CableNetworkManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

final class DbsBackend implements WireBackend {

    @Override
    public void setSignal(Level level, BlockPos pos, String key, int value) {
        CableNetworkManager.trySetSignalAt(level, pos, key, value);
    }

    @Override
    public List<String> sourceChannelsAt(Level level, BlockPos pos) {
        // This backend does not look up channels by position.
        return List.of();
    }

    @Override
    public List<String> channels() {
        return KeyIds.channels();
    }

    @Override
    public String nextChannel(String current, boolean forward) {
        List<String> ids = KeyIds.channels();
        int idx = ids.indexOf(current);
        // A current value not in the list, where indexOf gives -1, restarts at the first channel
        // instead of stepping.
        if (idx < 0) return ids.getFirst();
        int step = forward ? 1 : -1;
        // floorMod keeps the index in range when stepping back past the start: with three
        // channels, index 0 and forward=false give floorMod(-1, 3) = 2, the last channel.
        return ids.get(Math.floorMod(idx + step, ids.size()));
    }
}
