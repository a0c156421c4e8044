// Stand-in for Drive By Wire's WireNetworkManager: per-level wires from a source position's channel
// to sink positions, and the signal each source drives on each channel.
package edn.stratodonut.drivebywire.wire;

import edn.stratodonut.drivebywire.wire.graph.WireNetworkNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class WireNetworkManager {

    private static final Map<Level, WireNetworkManager> MANAGERS = new WeakHashMap<>();

    /** Packed source position -> channel -> sinks wired to it. */
    private final Map<Long, Map<String, Set<WireNetworkNode.WireNetworkSink>>> network = new HashMap<>();
    /** Packed source position -> the values it drives. */
    private final Map<Long, WireNetworkNode> nodes = new HashMap<>();

    public static WireNetworkManager get(Level level) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(level, l -> new WireNetworkManager());
        }
    }

    /** Drives {@code value} on {@code channel} from the source at {@code pos}. */
    public static void trySetSignalAt(Level level, BlockPos pos, String channel, int value) {
        if (level == null || pos == null || channel == null) return;
        get(level).nodes.computeIfAbsent(pos.asLong(), p -> new WireNetworkNode()).setSignal(channel, value);
    }

    public Map<Long, Map<String, Set<WireNetworkNode.WireNetworkSink>>> getNetwork() {
        return network;
    }

    /** Wires the source's channel to a sink position. */
    public void connect(BlockPos source, String channel, BlockPos sink) {
        network.computeIfAbsent(source.asLong(), p -> new HashMap<>())
                .computeIfAbsent(channel, c -> new HashSet<>())
                .add(new WireNetworkNode.WireNetworkSink(sink.asLong()));
    }

    /** The strongest value any source wired to this sink drives on the channel. */
    public int getSignal(BlockPos sink, String channel) {
        long packed = sink.asLong();
        int best = 0;
        for (var bySource : network.entrySet()) {
            Set<WireNetworkNode.WireNetworkSink> sinks = bySource.getValue().get(channel);
            if (sinks == null || !sinks.contains(new WireNetworkNode.WireNetworkSink(packed))) continue;
            WireNetworkNode node = nodes.get(bySource.getKey());
            if (node != null) best = Math.max(best, node.getSignal(channel));
        }
        return best;
    }
}
