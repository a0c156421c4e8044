/*
 * Tests the client side as a single-player pilot uses it, through a host-started integrated
 * server. Each test starts a fresh world, places the terminal and has the pilot claim it, so every
 * test opens in typing mode at POS. The tests feed raw keys, scrolls, clicks and typed text
 * through host Client, then tick the server. Assertions read the client's typing state, the
 * strings of the last drawn frame, and the terminal block entity on the server or its client copy.
 * Teardown leaves typing mode before stopping the server.
 */
package dev.torbevia.wired.client;

import static dev.torbevia.wired.terminal.TerminalTest.POS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.torbevia.wired.TestHost;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.content.ProgrammableHopperBlockEntity;
import dev.torbevia.wired.content.SignalEmitterBlockEntity;
import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.keys.Action;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.keys.Keymap;
import dev.torbevia.wired.network.TerminalKeyPayload;
import dev.torbevia.wired.terminal.TerminalTest;

import host.Client;
import host.IntegratedServer;

import java.nio.file.Path;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.torbevia.wired.mixin.LivingLayersAccessor;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client half, as a player in single-player uses it through the started host. */
class ClientTest {
    /**
     * Kept so a test can stop the server and start it again on the same save to check that edits
     * persisted.
     */
    private Path world;
    private IntegratedServer server;
    private ServerPlayer pilot;

    @BeforeEach
    void start() {
        world = TestHost.newWorld();
        server = IntegratedServer.start(world);
        // The pilot already holds the terminal here, so tests that need the plain game or a screen
        // press Escape first.
        pilot = TerminalTest.placeAndClaim(server);
    }

    @AfterEach
    void stop() {
        // Typing mode is left before the server stops, in that order.
        TerminalClient.exit();
        server.stop();
    }

    @Test
    void usingATerminalTypesOnItUntilEscape() {
        Minecraft minecraft = Minecraft.getInstance();
        // Claiming the terminal at setup put the client in typing mode at POS.
        assertEquals(POS, TerminalClient.activePos());
        key(KeyIds.code("w"), GLFW.GLFW_PRESS);
        // The key is the terminal's, not the player's: no walking.
        assertFalse(minecraft.options.keyUp.isDown());
        assertEquals(0, minecraft.player.input.forwardImpulse);
        // heldCount is the number of keys the server terminal sees held: one press gives 1, and
        // the release brings it back to 0.
        assertEquals(1, terminal().heldCount);
        key(KeyIds.code("w"), GLFW.GLFW_RELEASE);
        assertEquals(0, terminal().heldCount);

        // D is still down when Escape leaves typing, yet the terminal drops its user and its held
        // count falls to 0 rather than keeping D held.
        key(KeyIds.code("d"), GLFW.GLFW_PRESS);
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        assertNull(TerminalClient.activePos());
        assertNull(terminal().user);
        assertEquals(0, terminal().heldCount);
        // Out of typing mode, W walks again.
        key(KeyIds.code("w"), GLFW.GLFW_PRESS);
        assertTrue(minecraft.options.keyUp.isDown());
        assertEquals(1, minecraft.player.input.forwardImpulse);
        key(KeyIds.code("w"), GLFW.GLFW_RELEASE);
    }

    @Test
    void aBoundWheelStepsTheGear() {
        // The console starts in the second gear.
        assertEquals(1, TerminalClient.gear());
        // The wheel is unbound by default and stays the game's.
        Client.scroll(1);
        // The tick lets the scroll be processed; the gear stays at 1 because scroll_up is bound to
        // nothing.
        server.tick();
        assertEquals(1, TerminalClient.gear());
        // The keymap is shared by every test, so the finally block puts the wheel back to NONE
        // even if an assertion fails.
        Keymap.get().bindings().put("scroll_up", Action.GEAR_UP);
        try {
            Client.scroll(1);
            server.tick();
            // One bound scroll step moves the gear from 1 to 2.
            assertEquals(2, TerminalClient.gear());
        } finally {
            Keymap.get().bindings().put("scroll_up", Action.NONE);
        }
    }

    @Test
    void theHudShowsTheKeyPanelOnlyWhenAskedAndTheGogglesPanelWhenWorn() {
        // G is held while typing, but the key panel stays out of the frame until SHOW_KEY_HUD is
        // set.
        key(KeyIds.code("g"), GLFW.GLFW_PRESS);
        assertFalse(Client.lastFrame.drawnStrings.contains("TERMINAL"));
        WiredClientConfig.SHOW_KEY_HUD.set(true);
        try {
            // A tick draws a new frame with the flag on; the flag is reset in finally so later
            // tests see the panel hidden.
            server.tick();
            assertTrue(Client.lastFrame.drawnStrings.contains("TERMINAL"));
            assertTrue(Client.lastFrame.drawnStrings.contains("G"));
        } finally {
            WiredClientConfig.SHOW_KEY_HUD.set(false);
        }
        assertFalse(Client.lastFrame.drawnStrings.contains("SCOUTER"));
        // The goggles go into the server player's head slot; after a tick the client frame shows
        // the SCOUTER panel with the player's name.
        pilot.setItemSlot(EquipmentSlot.HEAD, new ItemStack(WiredWalkers.PILOT_GOGGLES.get()));
        server.tick();
        assertTrue(Client.lastFrame.drawnStrings.contains("SCOUTER"));
        assertTrue(Client.lastFrame.drawnStrings.contains("pilot"));
        assertTrue(Client.lastFrame.drawnStrings.contains("G2"));
    }

    @Test
    void shiftUseOpensTheSettingsScreenWhoseEditsTheServerApplies() {
        openSettings();
        assertInstanceOf(TerminalScreen.class, Minecraft.getInstance().screen);
        server.tick();
        assertTrue(Client.lastFrame.drawnStrings.contains("Terminal Settings"));
        // Panel points: the G key, the channel box, Save, the lean key button, the fourth bank tab.
        clickPanel(213, 118);
        server.tick();
        assertTrue(Client.lastFrame.drawnStrings.contains("G  \u2192  Dash"));
        // A second click on the already selected G key changes its action; after Save the server
        // holds GRAB for g.
        clickPanel(213, 118);
        typeChannel("horn");
        // Save sends the key's action and typed channel; the tick lets the server apply them
        // before the asserts.
        clickPanel(103, 186);
        server.tick();
        assertEquals(Action.GRAB, terminal().bindings().get("g"));
        assertEquals("horn", terminal().channelFor("g"));
        // With G still selected, the lean key button makes g the lean key, and the fourth bank tab
        // sets the bank to index 3.
        clickPanel(328, 10);
        clickPanel(321, -60);
        server.tick();
        assertEquals("g", terminal().leanKey());
        assertEquals(3, terminal().bank());
        // Escape closes the settings screen and releases the terminal, leaving it with no user.
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        assertNull(Minecraft.getInstance().screen);
        assertNull(terminal().user);
    }

    @Test
    void aChannelTypedForAKeyGoesOutWhenAnotherKeyIsPickedOrOnSave() {
        openSettings();
        // Panel points: the G key, the channel box, the W key, Save. G's action changes, W's does not.
        clickPanel(213, 118);
        clickPanel(213, 118);
        typeChannel("horn");
        // Picking W before Save still sends G's typed channel "horn"; W's own channel "fwd" then
        // goes out on Save.
        clickPanel(94, 97);
        typeChannel("fwd");
        clickPanel(103, 186);
        server.tick();
        assertEquals("horn", terminal().channelFor("g"));
        assertEquals("fwd", terminal().channelFor("w"));
    }

    @Test
    void aNewTerminalsFirstSettingsScreenShowsTheKeymap() {
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        // A second, new terminal is placed at z -2; yaw 180 faces north, toward it, and the
        // sneaking use opens its settings rather than typing.
        pilot.level().setBlock(new BlockPos(0, 64, -2), WiredWalkers.TERMINAL.get().defaultBlockState(), 3);
        server.tick();
        pilot.setYRot(180);
        pilot.setShiftKeyDown(true);
        server.use(pilot);
        // The W key.
        clickPanel(94, 97);
        server.tick();
        assertTrue(Client.lastFrame.drawnStrings.contains("W  \u2192  Forward"));
    }

    @Test
    void theSettingsScreenSetsTheTerminalsTextAndMode() {
        openSettings();
        // Panel points: the text box, the mode button, Save.
        clickPanel(150, 54);
        Client.type("Gate 2");
        clickPanel(320, 54);
        clickPanel(103, 186);
        server.tick();
        assertEquals("Gate 2", terminal().text);
        assertEquals(TerminalBlockEntity.MODE_TEXT, terminal().mode);
        // The client's copy of the block entity carries the text as well, so the change reached
        // the client.
        assertEquals("Gate 2", ((TerminalBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS)).text);
        // The server is restarted on the same world to show that the text was saved with the
        // block.
        server.stop();
        server = IntegratedServer.start(world);
        server.tick();
        assertEquals("Gate 2", terminal().text);
    }

    @Test
    void otherPlayersSeeTheLeversTheHolderThrows() {
        // The pilot leaves typing so that the second player can take the terminal.
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        ServerPlayer remote = TerminalTest.lookingAtTheTerminal(server.join("remote"));
        server.use(remote);
        // The press arrives as the W key payload from the remote player, as the network would
        // deliver it.
        server.receive(remote, new TerminalKeyPayload(POS, KeyIds.code("w"), true));
        server.tick();
        // The levers are read from the pilot's client copy after one render pass of the terminal
        // renderer over it.
        TerminalBlockEntity copy = (TerminalBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS);
        ((TerminalTextRenderer) Client.BLOCK_ENTITY_RENDERERS.get(WiredWalkers.TERMINAL_BE.get())
                .create(new BlockEntityRendererProvider.Context())).render(copy, 0, new PoseStack(), type -> null, 0, 0);
        assertTrue(copy.leftLever > 0 && copy.rightLever > 0);
    }

    @Test
    void setUpRegistersTheTextRendererTheGoggleLayerAndThePonderScene() {
        // The renderer comes from the client registry for the terminal block entity type, which
        // shows it was registered.
        TerminalTextRenderer renderer = assertInstanceOf(TerminalTextRenderer.class,
                Client.BLOCK_ENTITY_RENDERERS.get(WiredWalkers.TERMINAL_BE.get()).create(new BlockEntityRendererProvider.Context()));
        key(KeyIds.code("w"), GLFW.GLFW_PRESS);
        TerminalBlockEntity copy = (TerminalBlockEntity) Minecraft.getInstance().level.getBlockEntity(POS);
        renderer.render(copy, 0, new PoseStack(), type -> null, 0, 0);
        // Forward throws both levers forward.
        assertTrue(copy.leftLever > 0 && copy.rightLever > 0);

        // Every registered player renderer must carry a goggle helmet layer, read through the
        // mixin accessor.
        for (PlayerRenderer player : Client.PLAYER_RENDERERS.values()) {
            assertTrue(((LivingLayersAccessor) player).wired$layers().stream().anyMatch(GoggleHelmetLayer.class::isInstance));
        }

        // One storyboard is registered for walkers_wired:terminal; running it into a fresh
        // SceneBuilder records its title, captions and blocks.
        var boards = PonderIndex.SCENES.scenes.get(ResourceLocation.fromNamespaceAndPath("walkers_wired", "terminal"));
        assertEquals(1, boards.size());
        SceneBuilder scene = new SceneBuilder();
        boards.getFirst().storyBoard().program(scene, new SceneBuildingUtil());
        assertEquals("The Terminal", scene.title);
        assertEquals("Keys typed at the terminal drive its channels", scene.captions.getFirst());
        assertEquals(3, scene.captions.size());
        // The scene places the terminal at (2, 1, 2).
        assertEquals(WiredWalkers.TERMINAL.get(), scene.blocks.get(new BlockPos(2, 1, 2)).getBlock());
        assertTrue(scene.finished);
    }

    @Test
    void theEmitterAndHopperScreensOpenFromTheirBlocksAndTheirButtonsChangeThem() {
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        BlockPos pos = new BlockPos(0, 64, -2);
        // The emitter stands at z -2 with the pilot facing north toward it, so use opens the
        // emitter screen.
        pilot.level().setBlock(pos, WiredWalkers.SIGNAL_EMITTER.get().defaultBlockState(), 3);
        server.tick();
        pilot.setYRot(180);
        server.use(pilot);
        assertInstanceOf(EmitterScreen.class, Minecraft.getInstance().screen);
        // The Hold button's change reaches the server block entity after one tick.
        press("Hold");
        server.tick();
        SignalEmitterBlockEntity emitter = (SignalEmitterBlockEntity) pilot.level().getBlockEntity(pos);
        assertEquals(SignalEmitterBlockEntity.Mode.HOLD, emitter.mode());
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        assertNull(Minecraft.getInstance().screen);

        // The hopper replaces the emitter at the same position, so the pilot still faces it
        // without turning.
        pilot.level().setBlock(pos, WiredWalkers.HOPPER.get().defaultBlockState(), 3);
        server.tick();
        server.use(pilot);
        assertInstanceOf(ProgrammableHopperScreen.class, Minecraft.getInstance().screen);
        // Programs switches the screen to its program view, where + adds one program.
        press("Programs");
        press("+");
        server.tick();
        assertEquals(1, ((ProgrammableHopperBlockEntity) pilot.level().getBlockEntity(pos)).programCount());
    }

    /** Leaves typing and opens the terminal's settings screen, as a sneaking use does. */
    private void openSettings() {
        // Setup left the pilot typing, so Escape comes first; the sneaking use then opens settings
        // rather than typing.
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        pilot.setShiftKeyDown(true);
        server.use(pilot);
    }

    /** Clears the channel box of the selected key's one-letter channel and types another. */
    private void typeChannel(String channel) {
        // The click focuses the channel box, and 259 is GLFW's Backspace code, which removes the
        // one-letter channel before the new one is typed.
        clickPanel(199, -24);
        key(259, GLFW.GLFW_PRESS);
        Client.type(channel);
    }

    /** Presses the open screen's visible button with this label. */
    private static void press(String label) {
        // Only visible Buttons with the exact label match; the first match is pressed, and
        // orElseThrow fails the test if none is found.
        Minecraft.getInstance().screen.children().stream()
                .filter(widget -> widget instanceof Button && widget.visible && widget.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow().onPress();
    }

    /** Clicks a point of the terminal screen's panel, which is drawn scaled about the screen's centre. */
    private static void clickPanel(double x, double y) {
        // The panel is 360 by 430 and is fitted into a 427 by 240 screen with a 3-pixel margin on
        // each side: scale = min(421/360, 234/430) ≈ 0.544.
        double width = 427, height = 240;
        double scale = Math.min((width - 6) / 360, (height - 6) / 430);
        // Each point is scaled about the centre (213.5, 120); for example (213, 118) becomes about
        // (213.23, 118.91), and (321, -60) becomes about (330.5, 22.0), still on the screen.
        Client.click((x - width / 2) * scale + width / 2, (y - height / 2) * scale + height / 2, 0);
    }

    private void key(int key, int action) {
        // Two ticks follow every key because the tests check both server state and the client
        // frame right after a key.
        Client.key(key, action);
        server.tick();
        server.tick();
    }

    private TerminalBlockEntity terminal() {
        // The server's terminal at POS.
        return TerminalTest.terminal(server);
    }
}
