/*
 * Tests the programmable hopper through a running server. The player places it on a crate, opens
 * its menu and presses button ids to add, select, edit and remove programs, and redstone on the
 * hopper's right side then starts them. Items move between crates made from a nine-slot test
 * block, and the counts in those crates show what each program did, tick by tick. The helpers
 * under "the game's part" wrap the clicks, presses, power and crates the tests share. join resets
 * server, level and player, so a test can restart on the same saved world.
 */
package dev.torbevia.wired.hopper;

import static dev.torbevia.wired.content.ProgrammableHopperMenu.BUTTON_ADD_PROGRAM;
import static dev.torbevia.wired.content.ProgrammableHopperMenu.BUTTON_FACE_BASE;
import static dev.torbevia.wired.content.ProgrammableHopperMenu.BUTTON_PROGRAM_EDIT_BASE;
import static dev.torbevia.wired.content.ProgrammableHopperMenu.BUTTON_REMOVE_PROGRAM_BASE;
import static dev.torbevia.wired.content.ProgrammableHopperMenu.BUTTON_SELECT_PROGRAM_BASE;
import static dev.torbevia.wired.content.ProgrammableHopperMenu.BUTTON_TOGGLE_SEQUENTIAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.ProgrammableHopperBlock;
import dev.torbevia.wired.content.ProgrammableHopperMenu;

import host.Client;
import host.IntegratedServer;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgrammableHopperTest {
    /** Placed from where the player stands, the hopper faces north: its front looks at the player. */
    private static final BlockPos HOPPER = new BlockPos(0, 64, 2);
    private static final BlockPos UP = HOPPER.relative(Direction.UP), DOWN = HOPPER.relative(Direction.DOWN);
    private static final BlockPos BACK = HOPPER.relative(Direction.SOUTH);
    /** Left is the facing's clockwise side (east), right the counter-clockwise one (west). */
    private static final BlockPos LEFT = HOPPER.relative(Direction.EAST), RIGHT = HOPPER.relative(Direction.WEST);
    /**
     * Each program field has four button ids from its base, so COUNT, TIMES and INTERVAL lie four
     * apart, and the offsets below pick the step.
     */
    private static final int COUNT = BUTTON_PROGRAM_EDIT_BASE, TIMES = COUNT + 4, INTERVAL = COUNT + 8;
    /**
     * Offset 1 steps by -1, offset 2 by +1 and offset 3 by +5.
     */
    private static final int MINUS_1 = 1, PLUS_1 = 2, PLUS_5 = 3;

    private Path world;
    private IntegratedServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        world = TestHost.newWorld();
        join(IntegratedServer.start(world));
    }

    private void join(IntegratedServer started) {
        server = started;
        // The overworld of the current server; it is looked up again on every join because a
        // restart makes a new server.
        level = server.server.overworld();
        player = server.join("Builder");
        // A pitch of 40 looks downward, so uses hit the crate at DOWN and, after placing, the
        // hopper on top of it.
        player.setXRot(40);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void programFromTheMenuMovesCountItemsTimesOverAtItsIntervalBetweenRelativeFaces() {
        ProgrammableHopperMenu menu = placeAndOpen();
        // The hopper faces north, so BACK is south, LEFT is east and RIGHT is west.
        assertEquals(Direction.NORTH, level.getBlockState(HOPPER).getValue(ProgrammableHopperBlock.FACING));
        Container from = crate(BACK, stack(WiredWalkers.TERMINAL_ITEM.get(), 10));
        Container to = crate(LEFT);
        press(BUTTON_ADD_PROGRAM);
        press(BUTTON_SELECT_PROGRAM_BASE);
        // Face ids BUTTON_FACE_BASE + 0 to 5 set the input face and + 6 to 11 set the output face.
        // Index 3 gives Back, as the assert below confirms, and 6 + 4 sends items out to the crate
        // at LEFT.
        press(BUTTON_FACE_BASE + 3);
        press(BUTTON_FACE_BASE + 6 + 4);
        press(COUNT + PLUS_1);
        press(COUNT + PLUS_1);
        // Count becomes 1 + 1 + 1 = 3 items per move, and one step up in times makes two moves.
        press(TIMES + PLUS_1);
        press(INTERVAL + PLUS_5);
        // The interval becomes 5 - 1 = 4 ticks.
        press(INTERVAL + MINUS_1);
        assertEquals("Back", menu.faceName(menu.programFaceIn(0)));
        assertEquals(4, menu.programInterval(0));

        power(true);
        server.tick();
        // The first move happens on the first tick after the rising edge.
        assertEquals(3, count(to));
        ticks(4);
        assertEquals(3, count(to));
        server.tick();
        // The second move comes on the fifth tick after the first: the interval of 4 plus one.
        assertEquals(6, count(to));
        ticks(20);
        assertEquals(6, count(to));
        // After two moves the program is done, and 10 - 2 * 3 = 4 items stay in the input.
        assertEquals(4, count(from));
    }

    @Test
    void aProgramWithAFilterMovesOnlyMatchingItems() {
        placeAndOpen();
        crate(UP, stack(WiredWalkers.TERMINAL_ITEM.get(), 5), stack(WiredWalkers.SIGNAL_EMITTER_ITEM.get(), 5));
        press(BUTTON_ADD_PROGRAM);
        // Count becomes 1 + 5 = 6, more than the 5 matching items, so the move takes all it finds.
        press(COUNT + PLUS_5);
        setFilter(0, WiredWalkers.SIGNAL_EMITTER_ITEM.get());
        power(true);
        ticks(3);
        // With no faces set, the program takes from the crate above and puts into the crate below,
        // which placeAndOpen placed at DOWN.
        Container down = (Container) level.getBlockEntity(DOWN);
        assertEquals(5, count(down));
        assertEquals(WiredWalkers.SIGNAL_EMITTER_ITEM.get(), down.getItem(0).getItem());
    }

    @Test
    void aNearlyFullOutputTakesOnlyWhatFitsAndTheRestStaysInTheInput() {
        placeAndOpen();
        Container from = crate(UP, stack(WiredWalkers.TERMINAL_ITEM.get(), 5));
        Container down = crate(DOWN);
        for (int i = 0; i < 8; i++) down.setItem(i, stack(WiredWalkers.SIGNAL_EMITTER_ITEM.get(), 64));
        // Eight full slots plus 62 of 64 in the last slot leave room for exactly 2 terminals.
        down.setItem(8, stack(WiredWalkers.TERMINAL_ITEM.get(), 62));
        press(BUTTON_ADD_PROGRAM);
        press(COUNT + PLUS_5);
        power(true);
        ticks(3);
        assertEquals(64, down.getItem(8).getCount());
        // 5 - 2 = 3 items stay in the input, so nothing is lost when the output can't take the
        // whole count.
        assertEquals(3, count(from));
    }

    @Test
    void aRisingEdgeStartsTheProgramsAndHeldPowerRepeatsNothing() {
        placeAndOpen();
        crate(UP, stack(WiredWalkers.TERMINAL_ITEM.get(), 5));
        press(BUTTON_ADD_PROGRAM);
        ticks(3);
        assertEquals(0, countAt(DOWN));
        power(true);
        ticks(20);
        // The default count and times move one item once, and twenty ticks of held power start no
        // new run.
        assertEquals(1, countAt(DOWN));
        // A program added after the run waits for the next edge too.
        press(BUTTON_ADD_PROGRAM);
        ticks(3);
        // The second program is not started by power that was already on.
        assertEquals(1, countAt(DOWN));
        power(false);
        ticks(2);
        power(true);
        ticks(5);
        // The new edge runs both programs once each: 1 + 1 + 1 = 3.
        assertEquals(3, countAt(DOWN));
    }

    @Test
    void sequentialRunsProgramsOneAfterAnotherAndParallelAtOnce() {
        placeAndOpen();
        crate(UP, stack(WiredWalkers.TERMINAL_ITEM.get(), 10));
        press(BUTTON_ADD_PROGRAM);
        press(BUTTON_ADD_PROGRAM);
        power(true);
        server.tick();
        // Programs run in order by default, so only the first has moved.
        assertEquals(1, countAt(DOWN));
        // The second starts on the tick after the first is done, and moves on the next.
        ticks(3);
        assertEquals(2, countAt(DOWN));

        press(BUTTON_TOGGLE_SEQUENTIAL);
        power(false);
        // No tick passes between off and on, yet the hopper still sees a rising edge.
        power(true);
        server.tick();
        // In parallel, both programs move on the same tick: 2 + 2 = 4.
        assertEquals(4, countAt(DOWN));
    }

    @Test
    void bothReceiveFrequencyItemsSetMakeALinkOnThatFrequencyTriggerThePrograms() {
        placeAndOpen();
        crate(UP, stack(WiredWalkers.SIGNAL_EMITTER_ITEM.get(), 5));
        press(BUTTON_ADD_PROGRAM);
        BlockPos linkPos = new BlockPos(6, 64, 6);
        // A transmitting link (RECEIVER false) on the pair terminal item and hopper item, powered
        // from above once the frequency is set.
        level.setBlock(linkPos, new RedstoneLinkBlock(BlockBehaviour.Properties.of()).defaultBlockState()
                .setValue(RedstoneLinkBlock.RECEIVER, false), 3);
        LinkBehaviour link = ((RedstoneLinkBlockEntity) level.getBlockEntity(linkPos)).getBehaviour(LinkBehaviour.TYPE);
        link.setFrequency(true, new ItemStack(WiredWalkers.TERMINAL_ITEM.get()));
        link.setFrequency(false, new ItemStack(WiredWalkers.HOPPER_ITEM.get()));
        server.tick();
        level.setBlock(linkPos.relative(Direction.UP), POWER.defaultBlockState(), 3);

        // Menu slots 1 and 2 hold the hopper's receive frequency. With only slot 1 set, the
        // powered link triggers nothing.
        putInSlot(1, WiredWalkers.TERMINAL_ITEM.get());
        ticks(3);
        assertEquals(0, countAt(DOWN));
        putInSlot(2, WiredWalkers.HOPPER_ITEM.get());
        ticks(3);
        // With both items matching the link's pair, the link's power starts the program and one
        // item moves.
        assertEquals(1, countAt(DOWN));

        // Taken back out, the second item leaves the frequency: the link no longer triggers it.
        server.clickSlot(player, player.containerMenu.containerId, 2, 0, ClickType.PICKUP);
        level.setBlock(linkPos.relative(Direction.UP), Blocks.AIR.defaultBlockState(), 3);
        // Air and then power again make a fresh rising edge at the link.
        level.setBlock(linkPos.relative(Direction.UP), POWER.defaultBlockState(), 3);
        ticks(3);
        assertEquals(1, countAt(DOWN));
    }

    @Test
    void removingAProgramShiftsTheFiltersAfterIt() {
        ProgrammableHopperMenu menu = placeAndOpen();
        Item[] filters = { WiredWalkers.TERMINAL_ITEM.get(), WiredWalkers.SIGNAL_EMITTER_ITEM.get(), WiredWalkers.HOPPER_ITEM.get() };
        for (int i = 0; i < 3; i++) {
            press(BUTTON_ADD_PROGRAM);
            setFilter(i, filters[i]);
        }
        press(BUTTON_REMOVE_PROGRAM_BASE);
        assertEquals(2, menu.programCount());
        for (int i = 0; i < 3; i++) {
            press(BUTTON_SELECT_PROGRAM_BASE + i);
            // Programs 1 and 2 have moved down to 0 and 1 with their filters, and index 2 shows an
            // empty filter slot.
            assertEquals(i < 2 ? filters[i + 1] : null, filterSlot(menu).isEmpty() ? null : filterSlot(menu).getItem());
        }
    }

    @Test
    void programsFiltersAndThePoweredStateSurviveARestart() {
        placeAndOpen();
        press(BUTTON_ADD_PROGRAM);
        press(BUTTON_TOGGLE_SEQUENTIAL);
        setFilter(0, WiredWalkers.SIGNAL_EMITTER_ITEM.get());
        power(true);
        server.stop();

        join(IntegratedServer.start(world));
        // The power and the crates are no registered blocks, so they were not saved: put them back,
        // the power first, as a neighbour change without it would end the powered state.
        power(true);
        crate(UP, stack(WiredWalkers.TERMINAL_ITEM.get(), 1), stack(WiredWalkers.SIGNAL_EMITTER_ITEM.get(), 1));
        Container down = crate(DOWN);
        ticks(3);
        // Nothing moves, because the powered state was saved and restoring the power is no rising
        // edge.
        assertEquals(0, count(down));
        power(false);
        power(true);
        ticks(3);
        // The filter survived: of the two items, only the emitter item moves.
        assertEquals(WiredWalkers.SIGNAL_EMITTER_ITEM.get(), down.getItem(0).getItem());
        assertEquals(1, count(down));

        ProgrammableHopperMenu menu = open();
        assertEquals(1, menu.programCount());
        assertFalse(menu.sequential());
    }

    @Test
    void theWheelScrollsALongProgramListOnTheClient() {
        // Client.connect replaces player with one attached to a client, whose drawn frame the test
        // reads.
        player = Client.connect(server, "pilot");
        player.setXRot(40);
        placeAndOpen();
        for (int i = 0; i < 11; i++) press(BUTTON_ADD_PROGRAM);
        // The Programs tab, top right of the panel.
        Client.click(275, 17, 0);
        server.tick();
        // The list shows ten programs at a time out of 11.
        assertTrue(Client.lastFrame.drawnStrings.contains("1-10 / 11"));
        // A wheel step of -1 moves the list down by one program.
        Client.scroll(-1);
        server.tick();
        assertTrue(Client.lastFrame.drawnStrings.contains("2-11 / 11"));
    }

    // --- the game's part ---------------------------------------------------------------------

    /** The player places the hopper from its item on a crate in front of them and opens its menu. */
    private ProgrammableHopperMenu placeAndOpen() {
        // The placing use clicks this crate, and default programs later output into it.
        crate(DOWN);
        player.getInventory().setItem(0, new ItemStack(WiredWalkers.HOPPER_ITEM.get()));
        server.use(player);
        // The fixed positions above all depend on the hopper landing at HOPPER.
        assertTrue(level.getBlockState(HOPPER).is(WiredWalkers.HOPPER.get()));
        return open();
    }

    private ProgrammableHopperMenu open() {
        // Empties hotbar slot 0, so the use acts with an empty hand and opens the hopper's menu.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        server.use(player);
        return (ProgrammableHopperMenu) player.containerMenu;
    }

    private void press(int id) {
        assertTrue(server.clickMenuButton(player, player.containerMenu.containerId, id));
    }

    /** Selects the program, then shift-clicks an item from the hotbar (menu slot 31) into the filter slot. */
    private void setFilter(int program, Item item) {
        press(BUTTON_SELECT_PROGRAM_BASE + program);
        player.getInventory().setItem(1, new ItemStack(item));
        // Menu slot 31 is hotbar slot 1, so 31 - 27 - 1 = 3 hopper slots come first: the filter at
        // 0 and the frequency at 1 and 2.
        server.clickSlot(player, player.containerMenu.containerId, 31, 0, ClickType.QUICK_MOVE);
    }

    /** Picks an item up from the hotbar (menu slot 31) and puts it down in the menu slot. */
    private void putInSlot(int slot, Item item) {
        player.getInventory().setItem(1, new ItemStack(item));
        server.clickSlot(player, player.containerMenu.containerId, 31, 0, ClickType.PICKUP);
        server.clickSlot(player, player.containerMenu.containerId, slot, 0, ClickType.PICKUP);
    }

    private static ItemStack filterSlot(ProgrammableHopperMenu menu) {
        // Menu slot 0 shows the selected program's filter.
        return menu.slots.get(0).getItem();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    private void power(boolean on) {
        level.setBlock(RIGHT, on ? POWER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /** Puts a crate holding the stacks at pos. */
    private Container crate(BlockPos pos, ItemStack... stacks) {
        level.setBlock(pos, Crate.BLOCK.defaultBlockState(), 3);
        Container crate = (Container) level.getBlockEntity(pos);
        // Stacks fill slots from 0, so at most nine may be given.
        for (int i = 0; i < stacks.length; i++) crate.setItem(i, stacks[i]);
        return crate;
    }

    private int countAt(BlockPos pos) {
        return count((Container) level.getBlockEntity(pos));
    }

    private static int count(Container container) {
        int n = 0;
        // Sums the counts over all slots, whatever item each holds.
        for (int i = 0; i < container.getContainerSize(); i++) n += container.getItem(i).getCount();
        return n;
    }

    /** A block that sends full redstone power to every side. */
    private static final Block POWER = new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected boolean isSignalSource(BlockState state) {
            // Marks the block as a redstone source, so neighbours take the 15 returned below.
            return true;
        }

        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    };

    /** A plain container block of nine slots. */
    private static final class Crate extends Block implements EntityBlock {
        /**
         * BLOCK is initialised before TYPE, which names it as its valid block; swapping the two
         * lines would build TYPE with null.
         */
        static final Crate BLOCK = new Crate();
        static final BlockEntityType<Box> TYPE = BlockEntityType.Builder.of(Box::new, BLOCK).build(null);

        Crate() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Box(pos, state);
        }
    }

    private static final class Box extends BlockEntity implements Container {
        /**
         * Nine slots, and every Container method below passes straight through to them.
         */
        private final SimpleContainer items = new SimpleContainer(9);

        Box(BlockPos pos, BlockState state) {
            super(Crate.TYPE, pos, state);
        }

        @Override public int getContainerSize() { return items.getContainerSize(); }
        @Override public boolean isEmpty() { return items.isEmpty(); }
        @Override public ItemStack getItem(int slot) { return items.getItem(slot); }
        @Override public ItemStack removeItem(int slot, int amount) { return items.removeItem(slot, amount); }
        @Override public ItemStack removeItemNoUpdate(int slot) { return items.removeItemNoUpdate(slot); }
        @Override public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }
        /**
         * Any player may use it, from any distance.
         */
        @Override public boolean stillValid(Player player) { return true; }
        @Override public void clearContent() { items.clearContent(); }
    }
}
