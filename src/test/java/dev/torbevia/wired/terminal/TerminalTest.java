/*
 * Exercises the terminal's server side through an integrated server and a connected client, with
 * no wire mod loaded. The placeAndClaim helper stands a floor block south of spawn, places a
 * terminal on it from the item and claims it; other tests in the package reuse it, along with
 * lookingAtTheTerminal, terminal and last. Tests then check who may hold the terminal, range and
 * dimension limits on payloads, idle release of held keys, bindings and banks that survive a
 * restart, the server commands, and the comparator output. send goes through the client's network
 * path, while receive delivers a payload as a given server player.
 */
package dev.torbevia.wired.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.TerminalBlock;
import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.keys.Action;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.keys.Keymap;
import dev.torbevia.wired.logic.wire.WireBackends;
import dev.torbevia.wired.network.TerminalBankPayload;
import dev.torbevia.wired.network.TerminalBindPayload;
import dev.torbevia.wired.network.TerminalEditPayload;
import dev.torbevia.wired.network.TerminalExitPayload;
import dev.torbevia.wired.network.TerminalGearPayload;
import dev.torbevia.wired.network.TerminalKeyPayload;
import dev.torbevia.wired.network.TerminalKeysPayload;
import dev.torbevia.wired.network.TerminalLeanKeyPayload;

import host.Client;
import host.IntegratedServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The terminal's server side, as a player uses it through the started host with no wire mod loaded. */
public class TerminalTest {
    /**
     * The terminal stands on FLOOR at POS, two blocks south of spawn.
     */
    public static final BlockPos FLOOR = new BlockPos(0, 63, 2);
    public static final BlockPos POS = new BlockPos(0, 64, 2);
    /** A plain block to stand the terminal on. */
    public static final Block FLOOR_BLOCK = new Block(BlockBehaviour.Properties.of());

    private IntegratedServer server;

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    @Test
    void placedFacingThePlacerAndClaimedByOnePlayerAtATime() {
        server = IntegratedServer.start(TestHost.newWorld());
        ServerPlayer pilot = placeAndClaim(server);
        Level level = pilot.level();
        // The terminal faces north, toward the placer standing at z 0.5.
        assertEquals(Direction.NORTH, level.getBlockState(POS).getValue(TerminalBlock.FACING));
        // A claimed terminal shows as POWERED.
        assertTrue(level.getBlockState(POS).getValue(TerminalBlock.POWERED));
        assertEquals(pilot.getUUID(), terminal(server).user);
        assertEquals("Typing: press Escape to leave", last(pilot));

        ServerPlayer other = lookingAtTheTerminal(server.join("other"));
        // A use by someone else is refused, and the holder is kept.
        server.use(other);
        assertEquals("Someone else is at this terminal", last(other));
        assertEquals(pilot.getUUID(), terminal(server).user);
        // Logging out releases the holder, so the other player may claim it.
        server.use(other);
        server.leave(pilot);
        assertNull(terminal(server).user);
        assertFalse(level.getBlockState(POS).getValue(TerminalBlock.POWERED));
        // Only after the pilot leaves does the other player's use claim it.
        server.use(other);
        assertEquals(other.getUUID(), terminal(server).user);
    }

    @Test
    void payloadsReachATerminalOnlyInRangeInThePlayersOwnLevel() {
        server = IntegratedServer.start(TestHost.newWorld());
        ServerPlayer pilot = placeAndClaim(server);
        // Walking out of range ends the session, and the client's exit still lets the terminal go.
        pilot.setPos(100.5, 64, 2.5);
        server.tick();
        server.tick();
        assertNull(terminal(server).user);
        // Neither a player out of range nor one in the nether claims or drives it.
        ServerPlayer far = server.join("far");
        far.setPos(100.5, 64, 2.5);
        // A key from a player out of range is ignored.
        receive(far, new TerminalKeyPayload(POS, KeyIds.code("w"), true));
        // A player put straight into the nether and added to the player list by hand.
        ServerPlayer nether = new ServerPlayer(server.server, server.server.getLevel(Level.NETHER), UUID.randomUUID(), "nether");
        server.server.getPlayerList().getPlayers().add(nether);
        receive(nether, new TerminalBindPayload(POS, "g", "park", "gate", true));
        assertNull(terminal(server).user);
        assertEquals(0, terminal(server).heldCount);
        // The bind was dropped too: with no channel of its own, channelFor gives back the key
        // name.
        assertEquals("g", terminal(server).channelFor("g"));
    }

    @Test
    void breakingAHeldTerminalLeavesAir() {
        server = IntegratedServer.start(TestHost.newWorld());
        ServerPlayer pilot = placeAndClaim(server);
        // Breaking has to clear the server block, its block entity and the client's copy.
        assertTrue(server.breakBlock(pilot));
        assertTrue(pilot.level().getBlockState(POS).isAir());
        assertNull(pilot.level().getBlockEntity(POS));
        assertTrue(net.minecraft.client.Minecraft.getInstance().level.getBlockState(POS).isAir());
    }

    @Test
    void keysAndSnapshotsHoldTheirChannelsUntilReleasedExitedOrIdle() {
        server = IntegratedServer.start(TestHost.newWorld());
        placeAndClaim(server);
        // The pilot leaves first, so that another player can claim.
        send(new TerminalExitPayload(POS));
        // A player whose client is elsewhere, which sends only what this test sends.
        ServerPlayer remote = lookingAtTheTerminal(server.join("remote"));
        server.use(remote);
        TerminalBlockEntity terminal = terminal(server);
        assertEquals(remote.getUUID(), terminal.user);
        // With no wire mod present, the backend flavour is "none".
        assertEquals("none", WireBackends.flavour());

        receive(remote, new TerminalKeyPayload(POS, KeyIds.code("w"), true));
        assertEquals(1, terminal.heldCount);
        assertEquals("w", terminal.lastKey);
        // The snapshot lists w, a and d, so three keys are held afterwards.
        receive(remote, new TerminalKeysPayload(POS, new int[] {KeyIds.code("w"), KeyIds.code("a"), KeyIds.code("d")}));
        assertEquals(3, terminal.heldCount);
        receive(remote, new TerminalKeyPayload(POS, KeyIds.code("a"), false));
        assertEquals(2, terminal.heldCount);
        // Keys held for 150 idle ticks stay held, but by 210 the idle timeout has released them.
        for (int i = 0; i < 150; i++) server.tick();
        assertEquals(2, terminal.heldCount);
        for (int i = 0; i < 60; i++) server.tick();
        assertEquals(0, terminal.heldCount);

        receive(remote, new TerminalKeyPayload(POS, KeyIds.code("s"), true));
        // Exiting drops both the holder and any held keys.
        receive(remote, new TerminalExitPayload(POS));
        assertNull(terminal.user);
        assertEquals(0, terminal.heldCount);
    }

    @Test
    void editBindBankAndLeanKeyPayloadsChangeTheConsoleAndSurviveARestart() {
        Path world = TestHost.newWorld();
        server = IntegratedServer.start(world);
        placeAndClaim(server);
        TerminalBlockEntity terminal = terminal(server);

        // Text of 300 characters is cut to 256.
        send(new TerminalEditPayload(POS, TerminalBlockEntity.MODE_TEXT, "x".repeat(300)));
        assertEquals(TerminalBlockEntity.MODE_TEXT, terminal.mode);
        assertEquals(256, terminal.text.length());

        send(new TerminalBindPayload(POS, "g", "park", "gate", true));
        // Binding r to "none" stores NONE for r rather than leaving it unbound.
        send(new TerminalBindPayload(POS, "r", "none", "", true));
        assertEquals(Action.PARK, terminal.bindings().get("g"));
        assertEquals("gate", terminal.channelFor("g"));
        assertEquals(Action.NONE, terminal.bindings().get("r"));
        // A template starts from nothing of its own, so the sample bank shows through.
        send(new TerminalBankPayload(POS, 2));
        assertEquals(2, terminal.bank());
        assertEquals(Action.PARK, terminal.localMap().action("g"));
        // profile_next on n; pressing n steps the bank from 2 to 3.
        send(new TerminalBindPayload(POS, "n", "profile_next", "", true));
        send(new TerminalKeyPayload(POS, KeyIds.code("n"), true));
        assertEquals(3, terminal.bank());
        send(new TerminalBankPayload(POS, 0));
        // Lean key names are stored in lower case.
        send(new TerminalLeanKeyPayload(POS, "Right_Alt"));
        assertEquals("right_alt", terminal.leanKey());
        // Stopping saves the consoles; the restart on the same world must bring back bindings,
        // channel, lean key and text from the world's data file.
        server.stop();

        server = IntegratedServer.start(world);
        server.tick();
        terminal = terminal(server);
        assertEquals(Action.PARK, terminal.bindings().get("g"));
        assertEquals("gate", terminal.channelFor("g"));
        assertEquals(Action.NONE, terminal.bindings().get("r"));
        assertEquals("right_alt", terminal.leanKey());
        assertEquals(256, terminal.text.length());
        assertTrue(Files.exists(world.resolve("data").resolve("walkers_wired_consoles.dat")));
    }

    @Test
    void commandsAnswerThePlayerLookingAtATerminal() throws Exception {
        server = IntegratedServer.start(TestHost.newWorld());
        ServerPlayer pilot = placeAndClaim(server);
        // One key held, so status reports held 1.
        send(new TerminalKeyPayload(POS, KeyIds.code("w"), true));

        // Status returns 1 and writes two lines, the terminal first and the walker last.
        assertEquals(1, server.runCommand(pilot, "walkers_wired status"));
        assertEquals("Terminal: user " + pilot.getUUID().toString().substring(0, 8) + ", last key W, held 1",
                pilot.messages.get(pilot.messages.size() - 2).getString());
        assertEquals("Walker: none", last(pilot));
        assertEquals(1, server.runCommand(pilot, "walkers_wired banks"));
        assertTrue(last(pilot).startsWith("[bank] active=0"));
        // wiredump returns 0 here, with no wire groups, yet still prints its summary.
        assertEquals(0, server.runCommand(pilot, "walkers_wired wiredump"));
        assertTrue(last(pilot).startsWith("[wire] groups=0 near(32)=0"));

        // Looking 60 degrees up, the pilot no longer faces the terminal, so the commands return 0.
        pilot.setXRot(-60);
        assertEquals(0, server.runCommand(pilot, "walkers_wired status"));
        assertEquals("Look at a terminal", last(pilot));
        assertEquals(0, server.runCommand(pilot, "walkers_wired banks"));

        // The shared keymap file holds the defaults, and an edit is read back.
        Path file = Keymap.path();
        String defaults = Files.readString(file);
        assertTrue(defaults.contains("\"q\": \"gear_down\""));
        try {
            Files.writeString(file, "{\"bindings\": {\"q\": \"park\", \"e\": \"none\"}}");
            // Reload returns the number of bindings read from the file.
            assertEquals(2, server.runCommand(pilot, "walkers_wired reload"));
            assertEquals("Keymap reloaded: 2 bindings", last(pilot));
            assertEquals(Action.PARK, Keymap.get().action("q"));
            // w is missing from the edited file yet still FORWARD, so keys the file leaves out
            // keep their defaults.
            assertEquals(Action.FORWARD, Keymap.get().action("w"));
            assertEquals(Action.NONE, Keymap.get().action("e"));
        } finally {
            // The defaults are written back and reloaded even on failure, so later tests see the
            // shared file unchanged.
            Files.writeString(file, defaults);
            Keymap.load();
        }
    }

    @Test
    void comparatorOutputFollowsTheGear() {
        server = IntegratedServer.start(TestHost.newWorld());
        placeAndClaim(server);
        TerminalBlockEntity terminal = terminal(server);
        Level level = server.server.overworld();
        // The top-face signal must always match the block entity's redstoneStrength, and one gear
        // step up must raise it.
        int before = level.getSignal(POS, Direction.UP);
        assertEquals(terminal.redstoneStrength(), before);
        send(new TerminalGearPayload(POS, 1));
        assertEquals(terminal.redstoneStrength(), level.getSignal(POS, Direction.UP));
        assertTrue(level.getSignal(POS, Direction.UP) > before);
    }

    /** A client player places a terminal from its item on a floor block, then uses it. */
    public static ServerPlayer placeAndClaim(IntegratedServer server) {
        // The floor block gives the placement a face to click.
        server.server.overworld().setBlock(FLOOR, FLOOR_BLOCK.defaultBlockState(), 3);
        ServerPlayer pilot = Client.connect(server, "pilot");
        pilot.getInventory().setItem(0, new ItemStack(WiredWalkers.TERMINAL_ITEM.get()));
        // Looking 45 degrees down from spawn aims at the floor block, where the held terminal item
        // is placed.
        pilot.setXRot(45);
        server.use(pilot);
        server.tick();
        // Then the pilot re-aims at the terminal itself and uses it to claim.
        server.use(lookingAtTheTerminal(pilot));
        return pilot;
    }

    /** From the spawn point, south of which the terminal stands. */
    public static ServerPlayer lookingAtTheTerminal(ServerPlayer player) {
        // Yaw 0 faces south, toward POS.
        player.setPos(0.5, 64, 0.5);
        player.setYRot(0);
        player.setXRot(30);
        return player;
    }

    public static TerminalBlockEntity terminal(IntegratedServer server) {
        return (TerminalBlockEntity) server.server.overworld().getBlockEntity(POS);
    }

    /** Sends from the client, as its screens do, and lets the server handle it on its next tick. */
    void send(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        server.tick();
    }

    void receive(ServerPlayer sender, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        // Unlike send, this delivers as the given server player, which may have no client of its
        // own.
        server.receive(sender, payload);
        server.tick();
    }

    public static String last(ServerPlayer player) {
        Component message = player.messages.getLast();
        return message.getString();
    }

    @Test
    void theTerminalStaysFreeAfterItsPlayerLeaves() {
        server = IntegratedServer.start(TestHost.newWorld());
        ServerPlayer pilot = placeAndClaim(server);
        // The client's key snapshot of this tick reaches the server on the next, when the player has left.
        server.tick();
        server.leave(pilot);
        server.tick();
        // The late snapshot must not claim the terminal again for the player who left.
        assertNull(terminal(server).user);
    }
}
