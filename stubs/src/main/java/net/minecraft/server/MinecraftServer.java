// Stand-in for Minecraft's MinecraftServer: holds the overworld and the nether, the player list, the tick
// count and the queued tasks; tickServer() runs one tick. It posts no events (the host does that).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;

    /** A server for the world saved in {@code worldFolder}: the overworld there, the nether in DIM-1. */
    public MinecraftServer(Path worldFolder) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldFolder.resolve("DIM-1")));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** The levels, overworld first. */
    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues the task; it runs in the first tickServer() whose tick count has reached the task's tick. */
    public void tell(TickTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * One server tick: the tick count goes up, due tasks run (in the order queued), then every level
     * ticks (game time, block entity tickers).
     */
    public void tickServer() {
        tickCount++;
        List<TickTask> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(task -> {
                if (task.getTick() <= tickCount) {
                    due.add(task);
                    return true;
                }
                return false;
            });
        }
        due.forEach(TickTask::run);
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }

    /** Writes every level's blocks and saved data. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
    }
}
