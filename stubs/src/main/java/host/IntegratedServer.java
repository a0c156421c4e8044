// The host's integrated server: a MinecraftServer with NeoForge's server events around it, the
// command dispatcher and the console.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class IntegratedServer {
    private static final long TICK_NANOS = 50_000_000L;

    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    private IntegratedServer(MinecraftServer server) {
        this.server = server;
    }

    /** Starts a server on the world folder; the mods must be loaded first ({@link Host#load()}). */
    public static IntegratedServer start(Path worldFolder) {
        IntegratedServer started = new IntegratedServer(new MinecraftServer(worldFolder));
        ServerLifecycleHooks.setCurrentServer(started.server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(started.commands));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(started.server));
        Host.LOGGER.info("Server started on {}", worldFolder.toAbsolutePath().normalize());
        return started;
    }

    /** One server tick, then the tick event. */
    public void tick() {
        server.tickServer();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    /** Runs a command line as the console (permission level 4); the result, or 0 when it fails. */
    public int runCommand(String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return commands.execute(input, CommandSourceStack.console(server.overworld()));
        } catch (CommandSyntaxException e) {
            System.out.println("[command] error: " + e.getMessage());
            return 0;
        }
    }

    /** The stopping event, then a save of every level's data. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        server.saveAll();
        ServerLifecycleHooks.setCurrentServer(null);
        Host.LOGGER.info("Server stopped");
    }

    /**
     * Ticks at 20 ticks a second and runs the lines read from {@code in} between ticks, until a
     * {@code stop} line or the end of the input.
     */
    public void console(BufferedReader in) {
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(Optional.of(line.trim()));
            } catch (IOException e) {
                Host.LOGGER.warn("Console input failed", e);
            }
            lines.add(Optional.empty());
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (Optional<String> line; (line = lines.poll()) != null; ) {
                if (line.isEmpty() || line.get().equals("stop")) {
                    stop();
                    return;
                }
                if (!line.get().isEmpty()) runCommand(line.get());
            }
            tick();
            next += TICK_NANOS;
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }
}
