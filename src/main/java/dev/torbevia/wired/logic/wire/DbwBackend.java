/*
 * Connects the WireBackend calls to the drivebywire mod: signals go through its
 * WireNetworkManager, and sourceChannelsAt scans that mod's whole network graph for channels that
 * end in a sink at one block. The channel list and cycling come from KeyIds, in the same way as
 * the other backends.
 */
package dev.torbevia.wired.logic.wire;

import dev.torbevia.wired.keys.KeyIds;

import edn.stratodonut.drivebywire.wire.WireNetworkManager;
import edn.stratodonut.drivebywire.wire.graph.WireNetworkNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

final class DbwBackend implements WireBackend {

    @Override
    public void setSignal(Level level, BlockPos pos, String key, int value) {
        WireNetworkManager.trySetSignalAt(level, pos, key, value);
    }

    @Override
    public List<String> sourceChannelsAt(Level level, BlockPos pos) {
        List<String> out = new ArrayList<>();
        if (level == null) return out;
        try {
            // Each source key maps channel names to sets of sinks, and each sink stores its
            // position as a packed long, so the query position is packed once and compared with
            // ==.
            Map<?, Map<String, Set<WireNetworkNode.WireNetworkSink>>> net =
                    WireNetworkManager.get(level).getNetwork();
            long packed = pos.asLong();
            for (var bySource : net.entrySet()) {
                for (var byChannel : bySource.getValue().entrySet()) {
                    for (var sink : byChannel.getValue()) {
                        if (sink.position() == packed) {
                            out.add(byChannel.getKey());
                            // One matching sink is enough for a channel; the break moves on to the
                            // next channel. The same name can still be added again if another
                            // source also has a sink here on that channel.
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) { /* lookup failed: keep what was collected */ }
        return out;
    }

    @Override
    public List<String> channels() {
        return KeyIds.channels();
    }

    @Override
    public String nextChannel(String current, boolean forward) {
        List<String> ids = KeyIds.channels();
        int idx = ids.indexOf(current);
        if (idx < 0) return ids.getFirst();
        int step = forward ? 1 : -1;
        return ids.get(Math.floorMod(idx + step, ids.size()));
    }
}
