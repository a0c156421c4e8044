/*
 * Tests the signal emitter on Create's redstone link network, using link blocks built by
 * EmitterMenuTest and a receiver placed far away. The emitter item copies a frequency from a
 * transmitting link, and the placed emitter sends on it. Slots 0-1 hold the transmit frequency and
 * slots 2-3 the receive frequency that triggers the emitter in TOGGLE or HOLD mode. Programs get
 * their own frequency pairs and pulse settings. The trace helper turns the receiver's level over
 * successive ticks into a string of H and L for compact asserts.
 */
package dev.torbevia.wired.emitter;

import static dev.torbevia.wired.emitter.EmitterMenuTest.AT;
import static dev.torbevia.wired.emitter.EmitterMenuTest.link;
import static dev.torbevia.wired.emitter.EmitterMenuTest.power;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.SignalEmitterBlockEntity;
import dev.torbevia.wired.content.SignalEmitterBlockEntity.Mode;
import dev.torbevia.wired.content.SignalEmitterMenu;

import host.IntegratedServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The emitter on Create's redstone link network: its transmit pair (slots 0-1) and receive pair (2-3). */
class EmitterFrequencyTest {
    /**
     * The receiving link sits here, away from the emitter and the other links.
     */
    private static final BlockPos FAR = new BlockPos(9, 65, 9);

    private IntegratedServer server;
    private ServerPlayer player;
    private Level level;
    private Item terminal;
    private Item goggles;

    @BeforeEach
    void start() {
        server = IntegratedServer.start(TestHost.newWorld());
        player = server.join("alex");
        level = player.level();
        terminal = WiredWalkers.TERMINAL_ITEM.get();
        goggles = WiredWalkers.PILOT_GOGGLES.get();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private void press(SignalEmitterMenu menu, int button) {
        // clickMenuButton returns whether the menu accepted the button; a rejected id fails the
        // test.
        assertTrue(server.clickMenuButton(player, menu.containerId, button));
    }

    /** Shift-clicks each item from the hotbar into the next free emitter slot. */
    private void fill(SignalEmitterMenu menu, Item... items) {
        for (Item item : items) {
            // Hotbar slot 1 shows as menu slot 32, so each item is shift-clicked from there into
            // the next free emitter slot.
            player.getInventory().setItem(1, new ItemStack(item));
            server.clickSlot(player, menu.containerId, 32, 0, ClickType.QUICK_MOVE);
        }
    }

    /** The receiver's level now and after each of the next ticks: H high, L low. */
    private String trace(RedstoneLinkBlockEntity receiver, int ticks) {
        StringBuilder out = new StringBuilder();
        // Gives ticks + 1 letters: the first is the level now, before any tick, so trace(receiver,
        // 1) returns two letters.
        for (int i = 0; i <= ticks; i++) {
            if (i > 0) server.tick();
            out.append(receiver.getReceivedSignal() > 0 ? 'H' : 'L');
        }
        return out.toString();
    }

    @Test
    void emitterItemCopiesALinksFrequencyAndThePlacedEmitterSendsOnIt() {
        BlockPos north = new BlockPos(0, 65, -2);
        // A transmitting link, given by the false flag, sits two blocks north on the frequency
        // Terminal + Pilot Goggles; using the emitter item while facing it copies that frequency.
        link(level, north, false, terminal, goggles);
        ItemStack stack = WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance();
        player.getInventory().setItem(0, stack);
        player.setYRot(180);
        server.use(player);
        assertEquals("Copied frequency Terminal + Pilot Goggles", player.messages.getLast().getString());
        List<Component> tooltip = new ArrayList<>();
        stack.getItem().appendHoverText(stack, new Item.TooltipContext() {}, tooltip, new TooltipFlag() {});
        assertEquals("Frequency: walkers_wired:terminal + walkers_wired:pilot_goggles", tooltip.getFirst().getString());
        // Copying onto the item does not place an emitter, so the stack keeps its count of 1.
        assertEquals(1, stack.getCount());

        player.setYRot(0);
        SignalEmitterMenu menu = EmitterMenuTest.placeAndOpen(server, player, stack);
        // Mode buttons use the mode's ordinal as their id.
        press(menu, Mode.HOLD.ordinal());
        RedstoneLinkBlockEntity receiver = link(level, FAR, true, terminal, goggles);
        // Powering the block above AT drives the emitter in HOLD, so the receiver is high now and
        // after one tick.
        power(level, AT.relative(Direction.UP), true);
        assertEquals("HH", trace(receiver, 1));
    }

    @Test
    void slotsZeroOneTransmitAndTwoThreeReceiveAndTheReceivePairTriggersIt() {
        SignalEmitterMenu menu = EmitterMenuTest.placeAndOpen(server, player, WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance());
        Item hopper = WiredWalkers.HOPPER_ITEM.get();
        Item adjuster = WiredWalkers.FACING_ADJUSTER.get();
        // The fill order puts the terminal and goggles in slots 0-1, the transmit pair, and the
        // hopper and adjuster in 2-3, the receive pair.
        fill(menu, terminal, goggles, hopper, adjuster);
        press(menu, Mode.TOGGLE.ordinal());
        RedstoneLinkBlockEntity receiver = link(level, FAR, true, terminal, goggles);
        BlockPos sender = new BlockPos(-9, 65, -9);
        link(level, sender, false, hopper, adjuster);

        // The sender link with the hopper and adjuster triggers the emitter through its receive
        // pair.
        power(level, sender.relative(Direction.UP), true);
        assertEquals("HH", trace(receiver, 1));
        power(level, sender.relative(Direction.UP), false);
        // In TOGGLE the output stays high after the trigger is released, and the next rising edge
        // turns it low.
        assertEquals("H", trace(receiver, 0));
        power(level, sender.relative(Direction.UP), true);
        assertEquals("L", trace(receiver, 0));

        press(menu, Mode.HOLD.ordinal());
        power(level, sender.relative(Direction.UP), false);
        power(level, sender.relative(Direction.UP), true);
        // In HOLD, power off then on gives high; breaking the emitter makes the receiver drop to
        // low.
        assertEquals("H", trace(receiver, 0));
        server.breakBlock(player);
        assertEquals("L", trace(receiver, 0));
    }

    @Test
    void programsAreEditedRetargetedToAFrequencyAndRemovedWithTheirItems() {
        SignalEmitterMenu menu = EmitterMenuTest.placeAndOpen(server, player, WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance());
        // Two programs are added, numbers 0 and 1.
        press(menu, SignalEmitterMenu.BUTTON_ADD_PROGRAM);
        press(menu, SignalEmitterMenu.BUTTON_ADD_PROGRAM);
        // Program 1 to the frequency: its pair is menu slots 40-41; then two pulses one tick apart.
        press(menu, SignalEmitterMenu.BUTTON_PROGRAM_TARGET_BASE + 2 + 1);
        player.getInventory().setItem(1, new ItemStack(goggles));
        player.getInventory().setItem(2, new ItemStack(terminal));
        // Goggles go from slot 32 into menu slot 40 and the terminal from 33 into 41, giving
        // program 1 the frequency goggles + terminal, the same order used for the receiver below.
        server.clickSlot(player, menu.containerId, 32, 0, ClickType.PICKUP);
        server.clickSlot(player, menu.containerId, 40, 0, ClickType.PICKUP);
        server.clickSlot(player, menu.containerId, 33, 0, ClickType.PICKUP);
        server.clickSlot(player, menu.containerId, 41, 0, ClickType.PICKUP);
        press(menu, SignalEmitterMenu.BUTTON_PROGRAM_EDIT_BASE + 20 + 4 + 2);
        press(menu, SignalEmitterMenu.BUTTON_PROGRAM_EDIT_BASE + 20 + 8 + 2);
        // After the two edits, program 1 has 2 pulses with an interval of 1.
        assertEquals(2, menu.programPulses(1));
        assertEquals(1, menu.programInterval(1));
        RedstoneLinkBlockEntity receiver = link(level, FAR, true, goggles, terminal);

        power(level, AT.relative(Direction.UP), true);
        // Ten samples: the receiver shows the two pulses as two runs of H separated by L, then
        // returns to L.
        assertEquals("LLLHHLLHHL", trace(receiver, 9));
        // Removed while program 1 is high, program 0 takes program 1's place and nothing stays on
        // its frequency.
        power(level, AT.relative(Direction.UP), false);
        power(level, AT.relative(Direction.UP), true);
        assertEquals("LLLH", trace(receiver, 3));

        // Program 0 is removed while program 1 is high, as the trace above ends on H.
        press(menu, SignalEmitterMenu.BUTTON_REMOVE_PROGRAM_BASE);
        // For the next eight samples the receiver stays low, and one program is left.
        assertEquals("LLLLLLLL", trace(receiver, 7));
        assertEquals(1, menu.programCount());
        SignalEmitterBlockEntity emitter = EmitterMenuTest.emitter(player);
        // The remaining program's pair now sits in emitter slots 4-5 and slot 6 is empty, so it
        // has taken the removed program's slots.
        assertTrue(emitter.getItem(4).is(goggles) && emitter.getItem(5).is(terminal) && emitter.getItem(6).isEmpty());
        power(level, AT.relative(Direction.UP), false);
        power(level, AT.relative(Direction.UP), true);
        // On the next trigger the remaining program sends on goggles + terminal again.
        assertEquals("HH", trace(receiver, 1));
    }
}
