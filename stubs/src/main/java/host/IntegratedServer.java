// The host's integrated server: a MinecraftServer with NeoForge's server events around it, the
// command dispatcher and the console.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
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

    /** One server tick, then the tick event; then a tick of the client, when one is joined. */
    public void tick() {
        server.tickServer();
        // Only the Post tick event is posted, unlike NeoForge's server, which posts
        // ServerTickEvent.Pre before the tick as well.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        Client.tick();
    }

    /** Runs a command line as the console (permission level 4); the result, or 0 when it fails. */
    public int runCommand(String line) {
        return runCommand(CommandSourceStack.console(server.overworld()), line);
    }

    /**
     * Runs a command line as the player, who is an operator (permission level 4) as on the host of
     * a world with cheats on; feedback goes to the player's messages. The result, or 0 when it fails.
     */
    public int runCommand(ServerPlayer player, String line) {
        return runCommand(new CommandSourceStack((ServerLevel) player.level(), player.position(), player, 4), line);
    }

    private int runCommand(CommandSourceStack source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return commands.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** A player joins by name (its offline UUID), in the overworld at 0.5, 64, 0.5, looking south. */
    public ServerPlayer join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // No PlayerLoggedInEvent is posted when a player joins, unlike NeoForge's player list,
        // even though leave posts the logged-out event.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), uuid, name);
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    /**
     * The server receives a payload from the player's client, as from one that is not in this host:
     * its handler's queued work runs on the next tick.
     */
    public void receive(ServerPlayer sender, CustomPacketPayload payload) {
        Loopback.toServer(sender, payload);
    }

    /** The player leaves: the logged-out event, then off the player list; its client leaves the world. */
    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        if (Client.local(player) != null) Client.disconnect();
    }

    /**
     * The player uses the block they look at (within 5 blocks) with the stack in their main hand,
     * as the game does. The block's own use comes first, unless the player sneaks with a stack in
     * hand: on their client, when they have one here (it holds no stack of its own), then on the
     * server. When the server's block use passes, the stack's item is used on the block. Returns
     * the server's result.
     */
    public InteractionResult use(ServerPlayer player) {
        BlockHitResult hit = lookedAt(player);
        if (hit == null) return InteractionResult.PASS;
        Level level = player.level();
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            LocalPlayer local = Client.local(player);
            if (local != null) {
                Client.follow(player, local);
                local.level().getBlockState(hit.getBlockPos()).useWithoutItem(local.level(), local, hit);
            }
            // The block is used directly, without the PlayerInteractEvent.RightClickBlock event
            // that NeoForge posts first, so listeners on that event never see this use.
            InteractionResult result = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
            if (result != InteractionResult.PASS) return result;
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
    }

    /** The player breaks the block they look at (within 5 blocks); whether there was one. */
    public boolean breakBlock(ServerPlayer player) {
        BlockHitResult hit = lookedAt(player);
        // The block becomes air straight away, with no break event, drops or destroy effects,
        // unlike the game's own block breaking.
        return hit != null && player.level().setBlock(hit.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
    }

    /** The block the player looks at within 5 blocks, or null. */
    private static BlockHitResult lookedAt(ServerPlayer player) {
        return player.pick(5.0, 0.0f, false) instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                ? hit : null;
    }

    /**
     * A button press on the player's open menu, as the server takes it from the client: only for
     * the menu open under that window id while it is still valid. Whether the menu handled it.
     */
    public boolean clickMenuButton(ServerPlayer player, int containerId, int buttonId) {
        AbstractContainerMenu menu = openMenu(player, containerId);
        return menu != null && menu.clickMenuButton(player, buttonId);
    }

    /** A click on a slot of the player's open menu, as the server takes it from the client (see clickMenuButton). */
    public void clickSlot(ServerPlayer player, int containerId, int slotId, int button, ClickType clickType) {
        AbstractContainerMenu menu = openMenu(player, containerId);
        if (menu != null) menu.clicked(slotId, button, clickType, player);
    }

    private static AbstractContainerMenu openMenu(ServerPlayer player, int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        return menu != null && menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }

    /** The stopping event, every player leaves, then a save of every level. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(player);
        }
        server.saveAll();
        // No ServerStoppedEvent follows the save, unlike NeoForge's server, which posts one once
        // the server has stopped.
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
