/*
 * Checks the emitter's timed output end to end. A redstone block above the emitter drives it, its
 * output goes over Drive By Wire channels to SINK, and trace samples those channels tick by tick
 * as strings of H and L. Before each test, start opens the menu, whose button ids then set modes,
 * pulse counts, intervals and programs, and it wires the "emitter" channel and program channels
 * "1" and "2" to SINK. One test restarts the server on the same world to check what the emitter
 * kept.
 */
package dev.torbevia.wired.emitter;

import static dev.torbevia.wired.emitter.EmitterMenuTest.AT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.SignalEmitterBlockEntity;
import dev.torbevia.wired.content.SignalEmitterBlockEntity.Mode;
import dev.torbevia.wired.content.SignalEmitterMenu;

import edn.stratodonut.drivebywire.wire.WireNetworkManager;

import host.IntegratedServer;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The emitter driven by redstone, its output read on Drive By Wire channels wired to a sink. */
@Tag("drivebywire")
class EmitterSignalTest {
    private static final BlockPos SINK = new BlockPos(8, 65, 8);

    private Path world;
    private IntegratedServer server;
    private ServerPlayer player;
    private SignalEmitterMenu menu;

    @BeforeEach
    void start() {
        world = TestHost.newWorld();
        server = IntegratedServer.start(world);
        player = server.join("alex");
        menu = EmitterMenuTest.placeAndOpen(server, player, WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance());
        // Program channels default to index + 1, so "1" and "2" carry programs 0 and 1.
        for (String channel : new String[] {"emitter", "1", "2"}) wires().connect(AT, channel, SINK);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private WireNetworkManager wires() {
        // Resolved on every call through the current player, which is replaced when the server
        // restarts.
        return WireNetworkManager.get(player.level());
    }

    private void press(int button) {
        assertTrue(server.clickMenuButton(player, menu.containerId, button));
    }

    private void power(boolean on) {
        EmitterMenuTest.power(player.level(), AT.relative(Direction.UP), on);
    }

    /** Each channel's level now and after each of the next ticks (H high, L low), joined by "/". */
    private String trace(int ticks, String... channels) {
        StringBuilder[] out = new StringBuilder[channels.length];
        // Pass 0 reads the current state without ticking, so trace(n) gives n + 1 letters per
        // channel, and trace(0) shows only what a change did by itself.
        for (int i = 0; i <= ticks; i++) {
            if (i > 0) server.tick();
            for (int c = 0; c < channels.length; c++) {
                if (i == 0) out[c] = new StringBuilder();
                out[c].append(wires().getSignal(SINK, channels[c]) > 0 ? 'H' : 'L');
            }
        }
        // StringBuilder is a CharSequence, so String.join works on the array directly; two
        // channels over one tick give, for example, "HH/LL".
        return String.join("/", out);
    }

    @Test
    void pulseGivesSpacedTwoTickPulsesHoldFollowsAndToggleFlipsOnRisingEdges() {
        // From the default of 1, two steps up give 3 pulses, and the four interval steps give 4
        // ticks.
        press(SignalEmitterMenu.BUTTON_PULSES_UP);
        press(SignalEmitterMenu.BUTTON_PULSES_UP);
        for (int i = 0; i < 4; i++) press(SignalEmitterMenu.BUTTON_INTERVAL_UP1);
        // Three pulses of 2 ticks, each followed by the interval of 4 ticks and one more.
        power(true);
        // 2 + 5 + 2 + 5 + 2 + 4 = 20 letters for trace(19); the trace ends before the last gap
        // does.
        assertEquals("HHLLLLLHHLLLLLHHLLLL", trace(19, "emitter"));
        power(false);
        // Removing the power ends the run at once, and no pulse is left pending.
        assertEquals("LL", trace(1, "emitter"));

        press(Mode.HOLD.ordinal());
        power(true);
        assertEquals("HHH", trace(2, "emitter"));
        power(false);
        // HOLD drops as soon as the power goes, with no tick in between.
        assertEquals("L", trace(0, "emitter"));

        press(Mode.TOGGLE.ordinal());
        power(true);
        power(false);
        // The rising edge turns the output on, and the falling edge leaves it on.
        assertEquals("HH", trace(1, "emitter"));
        power(true);
        // The next rising edge turns it off again without a tick passing.
        assertEquals("L", trace(0, "emitter"));
    }

    @Test
    void switchingTheModeDropsTheWireOutput() {
        press(Mode.HOLD.ordinal());
        power(true);
        assertEquals("H", trace(0, "emitter"));
        press(Mode.TOGGLE.ordinal());
        // The emitter is still powered, yet the mode change alone brings the output low, because
        // TOGGLE has seen no rising edge yet.
        assertEquals("L", trace(0, "emitter"));
    }

    @Test
    void programsRunOneAfterAnotherWithTheirGapsOrAllAtOnce() {
        press(SignalEmitterMenu.BUTTON_ADD_PROGRAM);
        press(SignalEmitterMenu.BUTTON_ADD_PROGRAM);
        assertEquals(2, menu.programChannel(1));
        // Program 0: gap +5 then -1 -1 = 3 ticks before program 1 starts.
        press(SignalEmitterMenu.BUTTON_PROGRAM_EDIT_BASE + 3 * 4 + 3);
        press(SignalEmitterMenu.BUTTON_PROGRAM_EDIT_BASE + 3 * 4 + 1);
        press(SignalEmitterMenu.BUTTON_PROGRAM_EDIT_BASE + 3 * 4 + 1);
        assertEquals(3, menu.programGap(0));
        power(true);
        // Channel 1 is high for program 0's two ticks. Channel 2 rises at letter 6, after the gap
        // of 3 ticks plus one more, as with the pulse interval.
        assertEquals("HHLLLLLLL/LLLLLLHHL", trace(8, "1", "2"));

        power(false);
        press(SignalEmitterMenu.BUTTON_TOGGLE_SEQUENTIAL);
        power(true);
        // With sequential off, both programs go high on the edge's own tick.
        assertEquals("H/H", trace(0, "1", "2"));
    }

    @Test
    void breakingTheEmitterClearsItsChannels() {
        press(Mode.HOLD.ordinal());
        press(SignalEmitterMenu.BUTTON_ADD_PROGRAM);
        power(true);
        assertEquals("H/H", trace(0, "emitter", "1"));
        server.breakBlock(player);
        assertEquals("L/L", trace(0, "emitter", "1"));
    }

    @Test
    void settingsProgramsItemsAndTheToggleSurviveARestart() {
        press(Mode.TOGGLE.ordinal());
        press(SignalEmitterMenu.BUTTON_PULSES_UP);
        press(SignalEmitterMenu.BUTTON_INTERVAL_UP5);
        // Sequential is on by default, so this press turns it off, which assertFalse checks after
        // the restart.
        press(SignalEmitterMenu.BUTTON_TOGGLE_SEQUENTIAL);
        press(SignalEmitterMenu.BUTTON_ADD_PROGRAM);
        // Program 0: channel +5, then to the frequency.
        press(SignalEmitterMenu.BUTTON_PROGRAM_EDIT_BASE + 3);
        press(SignalEmitterMenu.BUTTON_PROGRAM_TARGET_BASE + 1);
        Item terminal = WiredWalkers.TERMINAL_ITEM.get();
        player.getInventory().setItem(1, new ItemStack(terminal, 2));
        player.getInventory().setItem(2, WiredWalkers.PILOT_GOGGLES.get().getDefaultInstance());
        server.clickSlot(player, menu.containerId, 32, 0, ClickType.QUICK_MOVE);
        // Menu slot 40 is the selected program's first frequency slot.
        server.clickSlot(player, menu.containerId, 33, 0, ClickType.PICKUP);
        server.clickSlot(player, menu.containerId, 40, 0, ClickType.PICKUP);
        power(true);
        assertEquals("H", trace(0, "emitter"));
        server.stop();

        server = IntegratedServer.start(world);
        player = server.join("alex");
        server.tick();
        // Only the "emitter" channel is connected again before its level is read.
        wires().connect(AT, "emitter", SINK);
        assertEquals("H", trace(0, "emitter"));
        // A receiver at SINK on the pair terminal and terminal gets full strength, matching the
        // two terminals in emitter slots 0 and 1.
        assertEquals(15, EmitterMenuTest.link(player.level(), SINK, true, terminal, terminal).getReceivedSignal());
        server.use(player);
        menu = (SignalEmitterMenu) player.containerMenu;
        assertEquals(Mode.TOGGLE, menu.mode());
        assertEquals(2, menu.pulses());
        assertEquals(5, menu.interval());
        assertFalse(menu.sequential());
        assertEquals(1, menu.programCount());
        assertEquals(6, menu.programChannel(0));
        assertEquals(1, menu.programTarget(0));
        SignalEmitterBlockEntity emitter = EmitterMenuTest.emitter(player);
        assertTrue(emitter.getItem(0).is(terminal) && emitter.getItem(1).is(terminal));
        assertTrue(emitter.getItem(4).is(WiredWalkers.PILOT_GOGGLES.get()));
    }
}
