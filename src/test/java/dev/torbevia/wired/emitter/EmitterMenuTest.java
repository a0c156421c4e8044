/*
 * Drives the signal emitter's menu through a running integrated server. The player places an
 * emitter, opens its menu, then clicks slots and buttons, and the assertions read both the menu
 * and the emitter's block entity. The static helpers placeAndOpen, emitter, power and link are
 * shared with EmitterSignalTest, which relies on the same fixed position AT. Each test starts a
 * fresh world in start and stops the server in stop, so no state carries over between tests.
 */
package dev.torbevia.wired.emitter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.SignalEmitterBlockEntity;
import dev.torbevia.wired.content.SignalEmitterBlockEntity.Mode;
import dev.torbevia.wired.content.SignalEmitterMenu;

import host.IntegratedServer;

import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmitterMenuTest {
    /** Where the emitter lands: the player at 0.5, 64, 0.5 looks south at a floor block at z 2. */
    static final BlockPos AT = new BlockPos(0, 65, 1);
    /** A block of redstone: 15 into every neighbour. */
    static final Block POWER = new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    };
    /**
     * An unregistered Redstone Link block; link places it with whichever RECEIVER value the caller
     * picks.
     */
    static final RedstoneLinkBlock LINK = new RedstoneLinkBlock(BlockBehaviour.Properties.of());

    private IntegratedServer server;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        server = IntegratedServer.start(TestHost.newWorld());
        player = server.join("alex");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Places an emitter from the player's hand against a plain block and opens its menu; a tick passes. */
    static SignalEmitterMenu placeAndOpen(IntegratedServer server, ServerPlayer player, ItemStack emitter) {
        // Flag 3 updates neighbours and sends the change to clients. The plain block at z 2 is the
        // face that the first use clicks.
        player.level().setBlock(AT.relative(Direction.SOUTH), new Block(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        player.getInventory().setItem(0, emitter);
        // The first use places the emitter from hotbar slot 0 against that block, so it lands at
        // AT. The second use is now aimed at the emitter and opens its menu.
        server.use(player);
        server.use(player);
        server.tick();
        return (SignalEmitterMenu) player.containerMenu;
    }

    static SignalEmitterBlockEntity emitter(ServerPlayer player) {
        // Reads the block entity at AT, so it only works after placeAndOpen has put an emitter
        // there.
        return (SignalEmitterBlockEntity) player.level().getBlockEntity(AT);
    }

    /** Puts a redstone block at pos, or takes it away. */
    static void power(Level level, BlockPos pos, boolean on) {
        level.setBlock(pos, (on ? POWER : Blocks.AIR).defaultBlockState(), 3);
    }

    /** A Redstone Link at pos on the frequency pair (first, second). */
    static RedstoneLinkBlockEntity link(Level level, BlockPos pos, boolean receiver, Item first, Item second) {
        level.setBlock(pos, LINK.defaultBlockState().setValue(RedstoneLinkBlock.RECEIVER, receiver), 3);
        RedstoneLinkBlockEntity link = (RedstoneLinkBlockEntity) level.getBlockEntity(pos);
        // true sets the first item of the frequency pair and false sets the second.
        link.getBehaviour(LinkBehaviour.TYPE).setFrequency(true, new ItemStack(first));
        link.getBehaviour(LinkBehaviour.TYPE).setFrequency(false, new ItemStack(second));
        return link;
    }

    @Test
    void shiftClickedItemsFillTheFourSlotsOneEach() {
        SignalEmitterMenu menu = placeAndOpen(server, player, WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance());
        player.getInventory().setItem(1, new ItemStack(WiredWalkers.TERMINAL_ITEM.get(), 5));
        // Hotbar slot 1 is menu slot 32, after the four emitter slots and the 27 main inventory slots.
        server.clickSlot(player, menu.containerId, 32, 0, ClickType.QUICK_MOVE);
        // The five items spread one per emitter slot: four land in slots 0 to 3, and 5 - 4 = 1
        // stays in hotbar slot 1.
        for (int slot = 0; slot < 4; slot++) assertEquals(1, emitter(player).getItem(slot).getCount());
        assertEquals(1, player.getInventory().getItem(1).getCount());

        // Slot 0 picked up and dropped on the hotbar stack; that stack of two put down in slot 0
        // leaves one there and one on the cursor.
        server.clickSlot(player, menu.containerId, 0, 0, ClickType.PICKUP);
        server.clickSlot(player, menu.containerId, 32, 0, ClickType.PICKUP);
        assertTrue(emitter(player).getItem(0).isEmpty());
        assertEquals(2, player.getInventory().getItem(1).getCount());
        server.clickSlot(player, menu.containerId, 32, 0, ClickType.PICKUP);
        // The emitter slot takes one of the two, which shows it holds at most one item. The other
        // stays on the cursor for the clicks below.
        server.clickSlot(player, menu.containerId, 0, 0, ClickType.PICKUP);
        assertEquals(1, emitter(player).getItem(0).getCount());
        assertTrue(player.getInventory().getItem(1).isEmpty());

        // Shift-clicked out, a signal slot's item goes back to the player, not to a program's pair.
        server.clickSlot(player, menu.containerId, 1, 0, ClickType.QUICK_MOVE);
        assertTrue(emitter(player).getItem(1).isEmpty() && emitter(player).getItem(5).isEmpty());
        // The test expects the item in player inventory index 8, the last hotbar slot.
        assertEquals(1, player.getInventory().getItem(8).getCount());
        // Out of reach, the menu no longer takes the item on the cursor.
        player.setPos(0.5, 64, 20.5);
        // The cursor still holds the item left over from the second drop into slot 0. At z 20.5
        // the player stands about 19.5 blocks from AT.
        server.clickSlot(player, menu.containerId, 1, 0, ClickType.PICKUP);
        assertTrue(emitter(player).getItem(1).isEmpty());
    }

    @Test
    void buttonsSetTheModeAndKeepPulsesAndIntervalInBounds() {
        SignalEmitterMenu menu = placeAndOpen(server, player, WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance());
        for (Mode mode : new Mode[] {Mode.HOLD, Mode.TOGGLE, Mode.PULSE}) {
            // Mode ordinals double as button ids, and clickMenuButton returns true when the menu
            // accepts the id.
            assertTrue(server.clickMenuButton(player, menu.containerId, mode.ordinal()));
            assertEquals(mode, emitter(player).mode());
            assertEquals(mode, menu.mode());
        }
        server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_PULSES_DOWN);
        // One step down from the default lands on 1, so pulses never go below 1.
        assertEquals(1, menu.pulses());
        for (int i = 0; i < 25; i++) server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_PULSES_UP);
        // Twenty-five steps up stop at 20, the upper bound.
        assertEquals(20, menu.pulses());
        for (int i = 0; i < 25; i++) server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_INTERVAL_UP5);
        server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_INTERVAL_DOWN1);
        // 25 × 5 = 125 is capped at 100, and one step down gives 99.
        assertEquals(99, menu.interval());
        for (int i = 0; i < 25; i++) server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_INTERVAL_DOWN5);
        // Twenty-five steps of 5 down from 99 floor at 0. Reading the block entity here checks
        // that the menu wrote the value through.
        assertEquals(0, emitter(player).interval());
    }

    @Test
    void everyProgramUpToTheLastHasItsOwnTargetButtons() {
        SignalEmitterMenu menu = placeAndOpen(server, player, WiredWalkers.SIGNAL_EMITTER_ITEM.get().getDefaultInstance());
        for (int i = 0; i < SignalEmitterBlockEntity.MAX_PROGRAMS; i++) {
            server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_ADD_PROGRAM);
        }
        // Program #51 to its link, as its "Link" button sends.
        server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_PROGRAM_TARGET_BASE + 50 * 2 + 1);
        // Target ids come two per program: base + index * 2 picks the first target and + 1 the
        // link, so index 50 uses base + 101.
        assertEquals(1, menu.programTarget(50));
        // A new program's channel starts at its index plus one, so index 55 has channel 56.
        assertEquals(56, menu.programChannel(55));
        server.clickMenuButton(player, menu.containerId, SignalEmitterMenu.BUTTON_PROGRAM_TARGET_BASE + 99 * 2 + 1);
        // Index 99 uses base + 199, and the assert shows that this high id still reaches its own
        // program.
        assertEquals(1, menu.programTarget(99));
    }
}
