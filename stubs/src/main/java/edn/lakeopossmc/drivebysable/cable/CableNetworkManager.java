// Stand-in for Drive By Sable's CableNetworkManager: per-level cables from a source position's
// channel to sink positions, and the signal each source drives on each channel.
package edn.lakeopossmc.drivebysable.cable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class CableNetworkManager {

    private static final Map<Level, CableNetworkManager> MANAGERS = new WeakHashMap<>();

    /** Packed source position -> channel -> packed sink positions. */
    private final Map<Long, Map<String, Set<Long>>> cables = new HashMap<>();
    /** Packed source position -> channel -> driven value. */
    private final Map<Long, Map<String, Integer>> signals = new HashMap<>();

    public static CableNetworkManager get(Level level) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(level, l -> new CableNetworkManager());
        }
    }

    /** Drives {@code value} on {@code channel} from the source at {@code pos}. */
    public static void trySetSignalAt(Level level, BlockPos pos, String channel, int value) {
        if (level == null || pos == null || channel == null) return;
        get(level).signals.computeIfAbsent(pos.asLong(), p -> new HashMap<>()).put(channel, value);
    }

    /** Cables the source's channel to a sink position. */
    public void connect(BlockPos source, String channel, BlockPos sink) {
        cables.computeIfAbsent(source.asLong(), p -> new HashMap<>())
                .computeIfAbsent(channel, c -> new HashSet<>())
                .add(sink.asLong());
    }

    /** The strongest value any source cabled to this sink drives on the channel. */
    public int getSignal(BlockPos sink, String channel) {
        long packed = sink.asLong();
        int best = 0;
        for (var bySource : cables.entrySet()) {
            Set<Long> sinks = bySource.getValue().get(channel);
            if (sinks == null || !sinks.contains(packed)) continue;
            best = Math.max(best, signals.getOrDefault(bySource.getKey(), Map.of()).getOrDefault(channel, 0));
        }
        return best;
    }
}
