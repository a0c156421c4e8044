/*
 * Drives walker cores from a claimed terminal the way a connected client does: payloads sent
 * through the network, or keys and mouse moves typed on the test client. Each test places a
 * terminal at 0 65 2 and has the pilot claim it, then builds one or more assembled walker cores
 * and checks which core receives the input and how gear, lean, park, suction and limb controls
 * land on it. Other tests cover the HUD for a player wearing goggles, linking a terminal item to a
 * far walker, and frequency cartridges that drive Create redstone links and are saved to a file in
 * the game folder. The send helper always ticks once after sending, so every assertion reads the
 * state after the server has handled the payload.
 */
package dev.torbevia.wired.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.redstone.link.LinkBehaviour;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlock;
import com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.torbevia.content.WalkerCoreBlock;
import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.content.WalkerLinkerItem;
import dev.torbevia.walker.BuiltLeg;
import dev.torbevia.walker.LegRuntime;
import dev.torbevia.walker.WalkerBrain;
import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredConfig;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.client.TerminalClient;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.logic.MotionState;
import dev.torbevia.wired.network.TerminalBankPayload;
import dev.torbevia.wired.network.TerminalBindPayload;
import dev.torbevia.wired.network.TerminalFrequencyPayload;
import dev.torbevia.wired.network.TerminalGearPayload;
import dev.torbevia.wired.network.TerminalKeyPayload;
import dev.torbevia.wired.network.TerminalLeanPayload;

import host.Client;
import host.IntegratedServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import top.theillusivec4.curios.api.CuriosApi;

/** A pilot on a claimed terminal drives a walker, sees gear and telemetry, and transmits frequencies. */
class TerminalDrivingTest {

    /** Where the pilot, at 0.5 64 0.5 looking south, has the terminal in view. */
    private static final BlockPos TERMINAL = new BlockPos(0, 65, 2);
    /**
     * The cartridge file for this terminal, named after its dimension and its position 0 65 2.
     */
    private static final Path FREQS = TestHost.gameDir().resolve("config/walkers_wired/freqs/minecraft_overworld_0_65_2.nbt");
    /**
     * GLFW key codes: letters are their uppercase character codes, and 258 is Tab.
     */
    private static final int W = 'W';
    private static final int E = 'E';
    private static final int TAB = 258;
    /**
     * Block instances built once for the class and placed directly with setBlock.
     */
    private static final WalkerCoreBlock CORE = new WalkerCoreBlock(BlockBehaviour.Properties.of());
    private static final RedstoneLinkBlock LINK = new RedstoneLinkBlock(BlockBehaviour.Properties.of());

    private Path world;
    private IntegratedServer server;
    private ServerLevel level;
    private ServerPlayer pilot;

    @BeforeEach
    void claim() {
        // The world path is kept so that a test can restart a server on the same world.
        world = TestHost.newWorld();
        start();
        level.setBlock(TERMINAL, WiredWalkers.TERMINAL.get().defaultBlockState(), 3);
        server.tick();
        // Every test starts with the pilot holding the terminal.
        server.use(pilot);
    }

    private void start() {
        server = IntegratedServer.start(world);
        level = server.server.overworld();
        pilot = Client.connect(server, "pilot");
    }

    @AfterEach
    void stop() throws IOException {
        WiredConfig.RUN_LEAN.set(null);
        // The client side may still be typing at a terminal; it is made to leave before the server
        // stops.
        if (TerminalClient.isTyping()) TerminalClient.exit();
        server.stop();
        // The game folder outlives the world: no later terminal here finds these cartridges.
        Files.deleteIfExists(FREQS);
    }

    @Test
    void heldMovementKeysDriveTheCore() {
        WalkerCoreBlockEntity core = walker(new BlockPos(4, 64, 6));
        // Binds n to turn_left with no channel, so the N press below turns the core.
        send(new TerminalBindPayload(TERMINAL, "n", "turn_left", "", false));
        send(new TerminalKeyPayload(TERMINAL, W, true));
        // Forward, gear 1 in bits 8-10, toward where the pilot looks (south).
        assertEquals(0x101, core.inputKeys);
        // The pilot looks south, which is positive z, so the whole gear 1 speed lands on z.
        assertEquals(WalkerBrain.GEAR_SPEED[1], core.targetVelocity.z, 1e-9);
        send(new TerminalKeyPayload(TERMINAL, 'N', true));
        assertEquals(-0.06, core.yawRate, 1e-9);
        send(new TerminalKeyPayload(TERMINAL, W, false));
        assertEquals(0, core.inputKeys);
        // Releasing W clears the input and brings the target back to rest.
        assertEquals(0.0, core.targetVelocity.z);
    }

    @Test
    void parkSuctionAndLimbKeysReachTheCore() {
        WalkerCoreBlockEntity core = walker(new BlockPos(4, 64, 6));
        // P parks the core and V cuts its suction.
        send(new TerminalKeyPayload(TERMINAL, 'P', true));
        send(new TerminalKeyPayload(TERMINAL, 'V', true));
        assertTrue(core.parked);
        assertTrue(core.suctionOff);
        // Tab selects the first of the two legs; I held raises it a step each tick.
        send(new TerminalKeyPayload(TERMINAL, TAB, true));
        assertEquals(1, core.limb);
        send(new TerminalKeyPayload(TERMINAL, 'I', true));
        server.tick();
        assertEquals(28, core.limbUp);
        // Held, W wakes the parked core.
        send(new TerminalKeyPayload(TERMINAL, W, true));
        assertFalse(core.parked);
    }

    @Test
    void gearKeysAndGearPayloadsStepTheGearForTheHolderAndTheComparator() {
        walker(new BlockPos(4, 64, 6));
        // Gear 1 to start, and a comparator signal of 4 on the north side.
        assertEquals(1, TerminalClient.gear());
        assertEquals(4, level.getSignal(TERMINAL, Direction.NORTH));
        // A press and release of E steps the gear up by one.
        send(new TerminalKeyPayload(TERMINAL, E, true));
        send(new TerminalKeyPayload(TERMINAL, E, false));
        assertEquals(2, TerminalClient.gear());
        assertEquals(8, level.getSignal(TERMINAL, Direction.NORTH));
        // A gear payload of 2 takes the gear from 2 to 4, where the signal reaches the full 15.
        send(new TerminalGearPayload(TERMINAL, 2));
        assertEquals(4, TerminalClient.gear());
        assertEquals(15, level.getSignal(TERMINAL, Direction.NORTH));
    }

    @Test
    void theWalkerWhoseSubLevelHoldsTheTerminalComesBeforeOneNearby() {
        WalkerCoreBlockEntity nearby = walker(new BlockPos(4, 64, 6));
        // A hull plot around the terminal, its core 30 blocks away.
        WalkerCoreBlockEntity carrier = walker(new BlockPos(30, 65, 2));
        // Reassembled onto a hull whose plot covers the terminal; that carrier wins over the
        // nearby core although its own block is 30 blocks away.
        carrier.assemble(hull(new BlockPos(-2, 60, -2), new BlockPos(32, 70, 6)));
        send(new TerminalKeyPayload(TERMINAL, W, true));
        assertEquals(0x101, carrier.inputKeys);
        assertEquals(0, nearby.inputKeys);
    }

    @Test
    void withoutLinkOrSubLevelOnlyAnAssembledCoreWithin24BlocksIsDriven() {
        // Placed but never assembled.
        level.setBlock(new BlockPos(20, 65, 26), CORE.defaultBlockState(), 3);
        WalkerCoreBlockEntity loose = (WalkerCoreBlockEntity) level.getBlockEntity(new BlockPos(20, 65, 26));
        // Assembled, but 25 blocks off on x, outside the 24-block reach.
        WalkerCoreBlockEntity far = walker(new BlockPos(25, 65, 2));
        send(new TerminalKeyPayload(TERMINAL, W, true));
        assertEquals(0, loose.inputKeys);
        assertEquals(0, far.inputKeys);
        // The loose core is 20 off on x and 24 on z, so the 24-block limit holds on each axis
        // although the straight line is about 31 blocks; once assembled it becomes drivable.
        loose.assemble(hull(new BlockPos(500, 60, 0), new BlockPos(510, 70, 10)));
        server.tick();
        // W is still held, so the next tick reaches the newly assembled core without a new press.
        assertEquals(0x101, loose.inputKeys);
    }

    @Test
    void leaningHoldsTheSuctionCutoffUntilReleased() {
        WalkerCoreBlockEntity core = walker(new BlockPos(4, 64, 6));
        // Pitch first, then roll, as the client sends them.
        send(new TerminalLeanPayload(TERMINAL, 0.5f, 0f));
        // A lean of 0.5 sets half of MAX_LEAN on pitch and cuts suction at the same moment.
        assertEquals(WalkerBrain.MAX_LEAN / 2, core.leanPitchTarget, 1e-9);
        assertTrue(core.suctionOff);
        // The cutoff lasts across ticks for as long as the lean is held.
        server.tick();
        assertTrue(core.suctionOff);
        send(new TerminalLeanPayload(TERMINAL, 0f, 0f));
        assertFalse(core.suctionOff);
        assertEquals(0.0, core.leanPitchTarget, 1e-9);
    }

    @Test
    void leaningKeepsThePlayersOwnSuctionCutoff() {
        WalkerCoreBlockEntity core = walker(new BlockPos(4, 64, 6));
        send(new TerminalKeyPayload(TERMINAL, 'V', true));
        send(new TerminalKeyPayload(TERMINAL, 'V', false));
        send(new TerminalLeanPayload(TERMINAL, 0.5f, 0f));
        send(new TerminalLeanPayload(TERMINAL, 0f, 0f));
        // A cutoff the player set with V outlives the lean: ending the lean only restores what the
        // lean itself cut.
        assertTrue(core.suctionOff);
    }

    @Test
    void holdingTheLeanKeyAndMovingTheMouseSidewaysRollsTheWalker() {
        WalkerCoreBlockEntity core = walker(new BlockPos(4, 64, 6));
        // A gear key typed on the client steps the gear too.
        Client.key(E, GLFW.GLFW_PRESS);
        server.tick();
        Client.key(E, GLFW.GLFW_RELEASE);
        // Client input reaches the server only on later ticks, so the test waits a few before
        // reading the gear.
        for (int i = 0; i < 3; i++) server.tick();
        assertEquals(2, TerminalClient.gear());
        // Left Alt is the lean key these terminals start with.
        Client.key(KeyIds.code("left_alt"), GLFW.GLFW_PRESS);
        server.tick();
        assertTrue(TerminalClient.leaning());
        // Five degrees of yaw and none of pitch.
        Client.turn(5, 0);
        for (int i = 0; i < 3; i++) server.tick();
        // Five degrees sideways is 0.3 of a full lean, on the roll axis only.
        assertEquals(0.3 * WalkerBrain.MAX_LEAN, core.leanRollTarget, 1e-6);
        assertEquals(0.0, core.leanPitchTarget, 1e-9);
        assertTrue(core.suctionOff);
        Client.key(KeyIds.code("left_alt"), GLFW.GLFW_RELEASE);
        // Releasing the lean key ends leaning and gives suction back.
        for (int i = 0; i < 3; i++) server.tick();
        assertFalse(TerminalClient.leaning());
        assertFalse(core.suctionOff);
    }

    @Test
    void runningForwardOnTwoLegsPitchesNoseDownByGear() {
        WalkerCoreBlockEntity core = walker(new BlockPos(4, 64, 6));
        // With RUN_LEAN at 0.2, gear 1 pitches the nose to -0.05, a quarter of it, and the 5 key
        // to the full -0.2.
        WiredConfig.RUN_LEAN.set(0.2);
        send(new TerminalKeyPayload(TERMINAL, W, true));
        assertEquals(-0.05, core.leanPitchTarget, 1e-9);
        send(new TerminalKeyPayload(TERMINAL, '5', true));
        assertEquals(-0.2, core.leanPitchTarget, 1e-9);
        send(new TerminalKeyPayload(TERMINAL, W, false));
        // Letting go of forward levels the walker again.
        assertEquals(0.0, core.leanPitchTarget, 1e-9);
    }

    @Test
    @Tag("curios")
    void theHolderSeesSpeedThrustAndBankEverySecondTick() {
        WalkerCoreBlockEntity core = walker(new BlockPos(4, 64, 6));
        // Equips the goggles in the first curio slot before anything is read from the HUD.
        CuriosApi.getCuriosInventory(pilot).orElseThrow().getEquippedCurios()
                .insertItem(0, WiredWalkers.PILOT_GOGGLES.get().getDefaultInstance(), false);
        // Bank 2 is drawn as TEMPLATE 2/5.
        send(new TerminalBankPayload(TERMINAL, 2));
        send(new TerminalKeyPayload(TERMINAL, W, true));
        List<String> shown = new ArrayList<>();
        List<String> speed = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            server.tick();
            List<String> hud = Client.lastFrame.drawnStrings;
            assertTrue(hud.containsAll(List.of("TEMPLATE 2/5", "OFFLINE")), hud.toString());
            // The HUD draws the speed as the string just before "m/s".
            shown.add(hud.get(hud.indexOf("m/s") - 1));
            // The true speed on each tick, formatted to two decimals as the HUD draws it.
            speed.add(String.format(Locale.ROOT, "%.2f", MotionState.horizontal(core)));
        }
        // The walker speeds up every tick; each second tick the holder hears the last speed measured.
        int sent = shown.get(1).equals(speed.get(0)) ? 1 : 2;
        assertEquals(speed.get(sent - 1), shown.get(sent));
        assertNotEquals(speed.get(sent - 1), speed.get(sent));
        assertEquals(shown.get(sent), shown.get(sent + 1));
        assertEquals(speed.get(sent + 1), shown.get(sent + 2));
    }

    @Test
    void aTerminalLinkedByTheWalkersLinkerDrivesThatWalker() {
        WalkerCoreBlockEntity far = walker(new BlockPos(300, 65, 0));
        ItemStack terminal = new ItemStack(WiredWalkers.TERMINAL_ITEM.get());
        // Slot 0 holds the linker and slot 1 the terminal item; using the linker beside the far
        // walker links the terminal item to it.
        pilot.getInventory().setItem(0, new ItemStack(new WalkerLinkerItem(new Item.Properties())));
        pilot.getInventory().setItem(1, terminal);
        pilot.setPos(300.5, 64, -1.5);
        server.use(pilot);
        assertEquals("Terminal linked to the walker", pilot.messages.getLast().getString());
        List<Component> tooltip = new ArrayList<>();
        terminal.getItem().appendHoverText(terminal, new Item.TooltipContext() {}, tooltip, new TooltipFlag() {});
        // The tooltip names the walker by the first eight characters of its id.
        assertEquals("Linked to walker " + far.walkerId().toString().substring(0, 8), tooltip.getFirst().getString());

        // Placed, sneaking, against the claimed terminal, then claimed in its place.
        pilot.setPos(0.5, 64, 0.5);
        pilot.getInventory().selected = 1;
        pilot.setShiftKeyDown(true);
        server.use(pilot);
        server.tick();
        pilot.setShiftKeyDown(false);
        server.use(pilot);
        // The new terminal stands one block north of the old one, toward the pilot, and reaches
        // the far walker only through its link.
        send(new TerminalKeyPayload(TERMINAL.relative(Direction.NORTH), W, true));
        assertEquals(0x101, far.inputKeys);
    }

    @Test
    void cartridgesTransmitTheHeldKeysBankPair() {
        // Two receivers tuned to different item pairs; only the one matching the active bank's
        // cartridges lights up.
        RedstoneLinkBlockEntity sample = receiver(new BlockPos(40, 64, 0), WiredWalkers.SIGNAL_EMITTER_ITEM.get(),
                WiredWalkers.HOPPER_ITEM.get());
        RedstoneLinkBlockEntity second = receiver(new BlockPos(41, 64, 0), WiredWalkers.FACING_ADJUSTER.get(),
                WiredWalkers.HOPPER_ITEM.get());
        // Bank 0's pair is slots 0 and 1, so bank n uses slots 2n and 2n+1, as the template 2 pair
        // at 4 and 5 shows.
        cartridge(1, WiredWalkers.SIGNAL_EMITTER_ITEM.get(), 0);
        cartridge(2, WiredWalkers.HOPPER_ITEM.get(), 1);
        // Template 2's pair is slots 4 and 5.
        cartridge(3, WiredWalkers.FACING_ADJUSTER.get(), 4);
        cartridge(2, WiredWalkers.HOPPER_ITEM.get(), 5);
        send(new TerminalKeyPayload(TERMINAL, W, true));
        // Holding W transmits on the sample pair at full strength.
        assertEquals(15, sample.getReceivedSignal());
        send(new TerminalKeyPayload(TERMINAL, W, false));
        assertEquals(0, sample.getReceivedSignal());

        // Template 1 has no cartridges of its own and borrows the sample pair.
        send(new TerminalBankPayload(TERMINAL, 1));
        send(new TerminalKeyPayload(TERMINAL, W, true));
        assertEquals(15, sample.getReceivedSignal());
        send(new TerminalBankPayload(TERMINAL, 2));
        // Switching to bank 2 while W is held moves the signal from the sample pair to the second
        // receiver.
        server.tick();
        assertEquals(0, sample.getReceivedSignal());
        assertEquals(15, second.getReceivedSignal());
        send(new TerminalKeyPayload(TERMINAL, W, false));

        // Kept in the config folder across a restart.
        server.stop();
        // Stopping the server has written the cartridge file; the restarted server reads it back.
        assertTrue(Files.exists(FREQS));
        // start connects the pilot again, who then claims the terminal anew.
        start();
        server.tick();
        server.use(pilot);
        // The receiver is rebuilt, because the old block entity belonged to the stopped server.
        second = receiver(new BlockPos(41, 64, 0), WiredWalkers.FACING_ADJUSTER.get(), WiredWalkers.HOPPER_ITEM.get());
        send(new TerminalKeyPayload(TERMINAL, W, true));
        assertEquals(15, second.getReceivedSignal());
    }

    @Test
    void aHeldCartridgeKeysPairLetsGoAFewTicksAfterEscape() {
        RedstoneLinkBlockEntity sample = receiver(new BlockPos(40, 64, 0), WiredWalkers.SIGNAL_EMITTER_ITEM.get(),
                WiredWalkers.HOPPER_ITEM.get());
        cartridge(1, WiredWalkers.SIGNAL_EMITTER_ITEM.get(), 0);
        cartridge(2, WiredWalkers.HOPPER_ITEM.get(), 1);
        Client.key(W, GLFW.GLFW_PRESS);
        server.tick();
        server.tick();
        assertEquals(15, sample.getReceivedSignal());
        Client.key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        // After Escape the held pair is dropped within ten ticks.
        for (int i = 0; i < 10; i++) server.tick();
        assertEquals(0, sample.getReceivedSignal());
        // Releases W so the client's key state does not carry into a later test.
        Client.key(W, GLFW.GLFW_RELEASE);
    }

    /** An assembled walker core with two built legs, on a hull of its own away from the terminal. */
    private WalkerCoreBlockEntity walker(BlockPos pos) {
        level.setBlock(pos, CORE.defaultBlockState(), 3);
        WalkerCoreBlockEntity core = (WalkerCoreBlockEntity) level.getBlockEntity(pos);
        // Legs are set before assembly here, and they have no segments.
        core.setLegs(List.of(leg(), leg()));
        // The hull plot lies 1000 blocks east, so it never holds the terminal.
        core.assemble(hull(pos.offset(1000, 0, 0), pos.offset(1010, 10, 10)));
        return core;
    }

    private static LegRuntime leg() {
        return new LegRuntime(new BuiltLeg(List.of(), new double[0][], new double[3]), new LegRuntime.Gait(2.5, 2.0));
    }

    private ServerSubLevel hull(BlockPos min, BlockPos max) {
        ServerSubLevel hull = new ServerSubLevel(UUID.randomUUID(), level, new ServerLevelPlot(min, max));
        SubLevelContainer.getContainer(level).add(hull);
        return hull;
    }

    /** A link receiver on the pair of those two items. */
    private RedstoneLinkBlockEntity receiver(BlockPos pos, Item first, Item second) {
        // RECEIVER set to true makes this a receiving link.
        level.setBlock(pos, LINK.defaultBlockState().setValue(RedstoneLinkBlock.RECEIVER, true), 3);
        RedstoneLinkBlockEntity link = (RedstoneLinkBlockEntity) level.getBlockEntity(pos);
        // true and false select the link's first and second frequency slots.
        link.getBehaviour(LinkBehaviour.TYPE).setFrequency(true, new ItemStack(first));
        link.getBehaviour(LinkBehaviour.TYPE).setFrequency(false, new ItemStack(second));
        server.tick();
        return link;
    }

    /** Puts the item, from the pilot's inventory, in W's frequency slot. */
    private void cartridge(int inventorySlot, Item item, int slot) {
        // Four of the item go into the given inventory slot, from which the payload takes the
        // cartridge for key w.
        pilot.getInventory().setItem(inventorySlot, new ItemStack(item, 4));
        send(new TerminalFrequencyPayload(TERMINAL, "w", slot, inventorySlot));
    }

    /** Sends as the client does; the server handles it on its next tick. */
    private void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        server.tick();
    }
}
