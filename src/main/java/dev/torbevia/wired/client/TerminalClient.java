package dev.torbevia.wired.client;

import dev.torbevia.walker.WalkerBrain;
import dev.torbevia.wired.WiredWalkers;
import dev.torbevia.wired.compat.CuriosCompat;
import dev.torbevia.wired.content.TerminalBlockEntity;
import dev.torbevia.wired.keys.Action;
import dev.torbevia.wired.keys.KeyIds;
import dev.torbevia.wired.keys.Keymap;
import dev.torbevia.wired.network.TerminalExitPayload;
import dev.torbevia.wired.network.TerminalGearPayload;
import dev.torbevia.wired.network.TerminalKeyPayload;
import dev.torbevia.wired.network.TerminalKeysPayload;
import dev.torbevia.wired.network.TerminalLeanPayload;
import dev.ryanhcode.sable.Sable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Client state for an active walker terminal: what block we're typing into
 * (null = idle), the keys currently reported held, the recent-keys history,
 * and the operate-mode key filter (vanilla movement suppressed, F5 ignored).
 */
public final class TerminalClient {

    private static final int MAX_HISTORY = 12;
    /** Auto-exit range, squared. */
    private static final double MAX_RANGE_SQR = 64.0 * 64.0;

    /** Key code → key id, for keys currently held. */
    private static final Map<Integer, String> HELD = new LinkedHashMap<>();
    /** Recent keys, oldest first, for the HUD. */
    private static final List<String> HISTORY = new ArrayList<>();
    @Nullable
    private static BlockPos active;
    @Nullable
    private static String lastName;

    /** Local mirror of the server-confirmed gear (same indexing as WalkerBrain.GEAR_SPEED). */
    private static int gear = 1;

    /** HUD telemetry for the active terminal. */
    private static float hudSpeed;
    private static boolean hudThrustOnline;
    private static boolean hudThrustActive;
    /** Locally-detected curios presence (cached; null = not yet checked). */
    private static Boolean curiosPresent;
    private static int hudBank;
    /** ms until which the gear readout renders flashed after a change. */
    private static long gearFlashUntil;

    /** ms of the last accepted gear key (client-side repeat filter). */
    private static long gearKeyAt;

    private TerminalClient() {
    }

    public static boolean isTyping() {
        return active != null;
    }

    @Nullable
    public static BlockPos activePos() {
        return active;
    }

    /** Applies a server-confirmed gear, ignoring stale payloads for another terminal. */
    public static void acceptGear(BlockPos pos, int gear) {
        if (active != null && active.equals(pos)) {
            // A changed gear lights the readout for 900 ms. The stored value is then clamped to a
            // valid GEAR_SPEED index, so 7 with four gears becomes 3.
            if (gear != TerminalClient.gear) gearFlashUntil = System.currentTimeMillis() + 900;
            TerminalClient.gear = Math.max(0, Math.min(WalkerBrain.GEAR_SPEED.length - 1, gear));
        }
    }

    /** Applies pushed telemetry for our active terminal, ignoring others. */
    public static void acceptHud(BlockPos pos, float speed, boolean thrustOnline, boolean thrustActive, int bank) {
        if (active != null && active.equals(pos)) {
            hudSpeed = speed;
            hudThrustOnline = thrustOnline;
            hudThrustActive = thrustActive;
            hudBank = bank;
        }
    }

    public static int gear() {
        return gear;
    }

    /** Makes the terminal at pos the active one on this client. */
    public static void setActive(BlockPos pos) {
        boolean changed = active == null || !active.equals(pos);
        if (changed) {
            // Switching terminals: drop any held keys.
            HELD.clear();
            releaseHeld();
            // Guard against the activating right-click's own mouse/key events triggering actions here.
            ignoreInputUntil = System.currentTimeMillis() + 250L;
        }
        // Stored immutable so a mutable position passed in cannot later move the active terminal.
        active = pos.immutable();
        // History and the last-key readout reset even when the same terminal is re-activated.
        HELD.clear();
        HISTORY.clear();
        lastName = null;
    }

    /** Toggles the terminal at pos: exits if it is already active, refuses if another player uses it. */
    public static void enter(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (active != null && active.equals(pos)) {
            exit();
            return;
        }
        // Leaving the old terminal first sends its exit and key releases before the new one
        // becomes active.
        if (active != null) exit();
        BlockEntity be = mc.level.getBlockEntity(pos);
        // Refuses only when another player's UUID is recorded. A null user, our own UUID, or a
        // missing block entity all proceed.
        if (be instanceof TerminalBlockEntity term && term.user != null
                && !term.user.equals(mc.player.getUUID())) {
            mc.player.displayClientMessage(Component.translatable("walkers_wired.terminal.busy"), true);
            return;
        }
        setActive(pos);
    }

    public static void exit() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable("walkers_wired.hud.exit"), true);
        }
        // Clears the post-activation input guard so it cannot outlast the session.
        ignoreInputUntil = 0;
        // Captured before detach(), which nulls active.
        boolean was = active != null;
        detach();
        // Closes the terminal screen only if a session was actually ended, leaving other screens
        // alone.
        if (was && Minecraft.getInstance().screen instanceof TerminalScreen) {
            Minecraft.getInstance().setScreen(null);
        }
    }

    /**
     * The directional leg mask for the currently-held keys, driven by whichever key is bound to
     * each direction. Bits: 1 FORWARD / 2 BACK / 4 LEFT / 8 RIGHT, as the terminal's own lever bits.
     */
    public static int leverMask() {
        int mask = 0;
        for (Integer code : HELD.keySet()) {
            String id = KeyIds.name(code);
            if (id == null) continue;
            // Several keys on one direction OR into the same bit, and opposite directions can both
            // be set. FORWARD plus BACK gives 3.
            mask |= switch (Keymap.get().action(id)) {
                case FORWARD -> 1;
                case BACK -> 2;
                case LEFT -> 4;
                case RIGHT -> 8;
                default -> 0;
            };
        }
        return mask;
    }

    /** Leaves the terminal: releases held keys and tells the server we exited. */
    public static void detach() {
        if (active == null) return;
        releaseHeld();
        // Without a connection no exit payload is sent, but local state is still cleared below.
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new TerminalExitPayload(active));
        }
        active = null;
        lastName = null;
    }

    /** Releases every held key: clears local state and tells the server each one is up. */
    private static void releaseHeld() {
        if (HELD.isEmpty()) return;
        // Releases go out only with a connection and an active position; HELD is cleared either
        // way.
        if (Minecraft.getInstance().getConnection() != null && active != null) {
            for (int code : new ArrayList<>(HELD.keySet())) {
                PacketDistributor.sendToServer(new TerminalKeyPayload(active, code, false));
            }
        }
        HELD.clear();
    }

    /**
     * Marks a key held, logs it, and sends the press. Returns false for keys with
     * no channel. Used by both the keyboard and mouse-button paths.
     */
    public static boolean press(int code) {
        if (active == null || KeyIds.name(code) == null) return false;
        // GLFW_REPEAT events also reach press(), so an already-held key returns true without
        // re-logging or re-sending.
        if (HELD.containsKey(code)) return true; // already held; don't spam the HUD
        String id = KeyIds.name(code);
        HELD.put(code, id);
        lastName = id;
        // History is oldest first and capped at MAX_HISTORY: the 13th press drops the first entry.
        HISTORY.add(id);
        while (HISTORY.size() > MAX_HISTORY) HISTORY.removeFirst();
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new TerminalKeyPayload(active, code, true));
        }
        return true;
    }

    /** Marks a key released and sends the release. */
    public static void release(int code) {
        // Only a key actually in HELD sends a release, so duplicate or stray releases send
        // nothing.
        if (HELD.remove(code) != null && active != null
                && Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new TerminalKeyPayload(active, code, false));
        }
    }

    /**
     * Raw GLFW key handler while the terminal is active and no screen is open:
     * ESC exits, F5 is ignored, gear keys step the gear, other mapped keys are pressed/released.
     */
    public static void onRawKey(int key, int action) {
        Minecraft mc = Minecraft.getInstance();
        // Ignored while any screen is open, so typing in a screen never reaches the channels.
        if (active == null || mc.player == null || mc.level == null || mc.screen != null) return;
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (action == GLFW.GLFW_PRESS) exit();
            return;
        }
        // F5 is dropped before the channel lookup, so it never becomes a terminal key even if
        // KeyIds names it.
        if (key == GLFW.GLFW_KEY_F5) return;
        if (KeyIds.name(key) == null) return;
        if (action == GLFW.GLFW_PRESS) {
            // Gear keys step the server gear instead of being held as a channel.
            String keyName = KeyIds.name(key);
            Action keyed = keyName == null ? null : Keymap.get().bindings().get(keyName);
            if (keyed == Action.GEAR_UP || keyed == Action.GEAR_DOWN) {
                long now = System.currentTimeMillis();
                // One 120 ms window is shared by gear up and down. gearKeyAt starts at 0, so the
                // first press always passes. Gear keys never enter HELD, so their release later
                // reaches release() as a no-op.
                if (now - gearKeyAt >= 120) { // debounce
                    gearKeyAt = now;
                    PacketDistributor.sendToServer(new TerminalGearPayload(
                            active, keyed == Action.GEAR_UP ? 1 : -1));
                }
                return;
            }
        }
        if (action == GLFW.GLFW_RELEASE) release(key);
        else press(key);
    }

    /** True exactly when key input belongs to the terminal (active and no screen open). */
    public static boolean isOperating() {
        return active != null && Minecraft.getInstance().screen == null;
    }

    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (active == null || mc.player == null || mc.level == null || mc.screen != null) return;

        int code = event.getKey();
        int action = event.getAction();

        // Escape stays the vanilla "get out".
        if (code == GLFW.GLFW_KEY_ESCAPE) {
            if (action == GLFW.GLFW_PRESS) exit();
            return;
        }
        if (code == GLFW.GLFW_KEY_F5) return;
        if (KeyIds.name(code) == null) return; // unmapped keys: vanilla passes

        // A mapped key is ours: cancel every vanilla KeyMapping bound to it so it never reaches
        // the player's own movement or actions. Queued clicks are consumed too (no backlog).
        suppress(mc, code, event.getScanCode());

        // Anything other than a release, including GLFW_REPEAT, is treated as a press.
        if (action == GLFW.GLFW_RELEASE) release(code);
        else press(code);
    }

    /** Once per tick: checks the terminal is still valid, polls mouse buttons and syncs held keys with the server. */
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (active == null) return;
        if (mc.player == null || mc.level == null || mc.getConnection() == null) {
            // World gone: just drop local state.
            active = null;
            HELD.clear();
            return;
        }
        boolean screenIsTerminal = mc.screen instanceof TerminalScreen;
        // Sable-aware: the terminal may be on a moving craft, where the plain block distance
        // would be wrong; fall back to it if Sable fails.
        double distSqr;
        try {
            distSqr = Sable.HELPER.distanceSquaredWithSubLevels(mc.level, mc.player.position(),
                    Vec3.atCenterOf(active));
        } catch (Throwable t) {
            distSqr = mc.player.position().distanceToSqr(Vec3.atCenterOf(active));
        }
        // && binds tighter than ||. The session ends if a non-terminal screen is open, the
        // terminal block entity is gone, or the player is more than 64 blocks away (4096 squared).
        if (mc.screen != null && !screenIsTerminal
                || !(mc.level.getBlockEntity(active) instanceof TerminalBlockEntity)
                || distSqr > MAX_RANGE_SQR) {
            exit();
            return;
        }
        // Window lost focus: key-up events may never arrive, so release everything now.
        if (!mc.isWindowActive()) releaseHeld();
        // Open a requested terminal screen from the tick.
        if (pendingOpenUi) {
            // The request is consumed even when another screen is open, so it is not retried
            // later.
            pendingOpenUi = false;
            if (mc.screen == null) {
                mc.setScreen(new TerminalScreen(active));
                // Skips the rest of this tick once the screen is opened.
                return;
            }
        }
        tickLeanPointer(mc);
        // Mouse buttons 0-4 polled from GLFW as synthetic key ids 1000-1004, once the
        // post-activation guard is over, as in onMouseButton.
        if (mc.screen == null && mc.getConnection() != null && System.currentTimeMillis() >= ignoreInputUntil) {
            long window = mc.getWindow().getWindow();
            for (int b = 0; b <= 4; b++) {
                // Button b maps to 1000 + b, matching the ids used by onMouseButton, so both paths
                // share HELD entries.
                int synthetic = KeyIds.MOUSE_BASE + b;
                if (KeyIds.name(synthetic) == null) continue; // unbound channel: ignore the button
                boolean nowDown = GLFW.glfwGetMouseButton(window, b) == GLFW.GLFW_PRESS;
                if (nowDown && !HELD.containsKey(synthetic)) press(synthetic);
                else if (!nowDown && HELD.containsKey(synthetic)) release(synthetic);
            }
        }
        // Periodic re-send of every held key.
        if (mc.getConnection() != null && !HELD.isEmpty()
                && mc.level.getGameTime() % 10L == 0) {
            // Runs when game time is a multiple of 10 (every half second at 20 ticks per second).
            // It re-sends a press for each held key to refresh the server's view.
            for (int code : HELD.keySet()) {
                PacketDistributor.sendToServer(new TerminalKeyPayload(active, code, true));
            }
        }
        // We handle input ourselves; drain and release vanilla's mappings so no
        // click/key backlog surfaces when the terminal closes.
        if (mc.screen == null) {
            // Drains every vanilla mapping, not only those sharing a key with a terminal binding.
            for (KeyMapping mapping : mc.options.keyMappings) {
                while (mapping.consumeClick()) {
                }
                mapping.setDown(false);
            }
        }
        // The keys ping: the full set of keys currently held.
        int[] keys = new int[HELD.size()];
        int i = 0;
        for (int code : HELD.keySet()) keys[i++] = code;
        if (mc.getConnection() != null) {
            PacketDistributor.sendToServer(new TerminalKeysPayload(active, keys));
        }
    }

    /** We steer through our own keys→channel mapping, so zero all vanilla movement input. */
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (active == null) return;
        Input input = event.getInput();
        // Movement is zeroed whenever a terminal is active, even with a screen open.
        input.forwardImpulse = 0;
        input.leftImpulse = 0;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    /** Mouse buttons as terminal keys (synthetic ids 1000 + button); right-clicking the terminal exits. */
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Input is ignored for 250 ms after activation, and all mouse handling stops once no
        // terminal is active.
        if (active == null || System.currentTimeMillis() < ignoreInputUntil) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        // Right click on the active terminal exits.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && looksAtActive(mc)) {
            event.setCanceled(true);
            if (event.getAction() == GLFW.GLFW_PRESS) exit();
            return;
        }
        // The middle button (2) becomes 1002.
        int code = KeyIds.MOUSE_BASE + event.getButton();
        if (KeyIds.name(code) == null) return; // unbound button stays with vanilla
        event.setCanceled(true);
        if (event.getAction() == GLFW.GLFW_PRESS) press(code);
        else if (event.getAction() == GLFW.GLFW_RELEASE) release(code);
    }

    /** True when the crosshair block is the active terminal. */
    private static boolean looksAtActive(Minecraft mc) {
        if (mc.player == null || active == null) return false;
        // Picks blocks within 6 blocks, ignoring fluids.
        HitResult hit = mc.player.pick(6.0, 0.0F, false);
        return hit instanceof BlockHitResult bhr && bhr.getBlockPos().equals(active);
    }

    // ---- lean: while the lean key is held, look movement steers the walker ----
    /** True while the lean key is held. */
    private static boolean leanGrabbing;
    private static double lastMouseX = Double.NaN, lastMouseY = Double.NaN;
    private static long ignoreInputUntil;
    /** When set, the terminal screen is opened on the next tick. */
    private static boolean pendingOpenUi;
    /** Normalized lean position, accumulated from look movement while leaning. */
    public static double leanNx, leanNy;

    public static boolean leaning() {
        return leanGrabbing;
    }

    /**
     * Accumulates yaw/pitch changes while the lean key is held into leanNx/leanNy (clamped to
     * [-1, 1]) and sends them to the server; releasing the key sends a zero lean.
     */
    private static void tickLeanPointer(Minecraft mc) {
        if (mc.player == null) return;
        // The lean key comes from the terminal if it declares one, else from the keymap.
        int leanCode = KeyIds.code(mc.level != null
                && mc.level.getBlockEntity(active) instanceof TerminalBlockEntity term
                ? term.leanKey() : Keymap.get().leanKey());
        long win = mc.getWindow().getWindow();
        // A negative code means no lean key, so leaning never engages. Otherwise the key counts as
        // held if KeyState reports it down or it is in HELD, which covers ids fed through press().
        boolean lean = leanCode >= 0 && (KeyState.held(win, leanCode) || HELD.containsKey(leanCode));
        if (lean && !leanGrabbing) {
            // lastYaw starts as NaN, and a NaN delta would poison leanNx through the clamps, so
            // the baseline must be taken here before the first delta is computed.
            leanGrabbing = true; // just engaged: zero the lean and resync the baseline
            leanNx = 0;
            leanNy = 0;
            lastYaw = mc.player.getYRot();
            lastPitch = mc.player.getXRot();
        } else if (!lean && leanGrabbing) {
            leanGrabbing = false;
            leanNx = 0;
            leanNy = 0;
            // Explicit zero so the server stops leaning.
            PacketDistributor.sendToServer(new TerminalLeanPayload(active, 0f, 0f));
            return;
        }
        if (!lean) return;
        // Raw yaw differences are not wrapped; the loops below fold dx into [-180, 180], so
        // turning from 179 to -179 counts as +2 degrees, not -358.
        double dx = mc.player.getYRot() - lastYaw;
        double dy = mc.player.getXRot() - lastPitch;
        lastYaw = mc.player.getYRot();
        lastPitch = mc.player.getXRot();
        while (dx > 180) dx -= 360;
        while (dx < -180) dx += 360;
        dx = Math.max(-15, Math.min(15, dx));
        dy = Math.max(-15, Math.min(15, dy));
        // Each degree of look movement shifts the lean by 0.06, so about 16.7 degrees of
        // accumulated turn reaches full lean. The 15-degree cap above limits one tick to 0.9, and
        // the sum is held in [-1, 1].
        leanNx = Math.max(-1, Math.min(1, leanNx + dx * 0.06));
        leanNy = Math.max(-1, Math.min(1, leanNy + dy * 0.06));
        // The pitch-derived leanNy goes in the first float and the yaw-derived leanNx in the
        // second, the same order as the zero lean sent on release.
        PacketDistributor.sendToServer(new TerminalLeanPayload(active, (float) leanNy, (float) leanNx));
    }

    private static float leanRoll;
    private static float leanPitch;
    /** Debug throttle for the lean chat readout. */
    private static int leanDebug = 10;

    private static float lastYaw = Float.NaN, lastPitch = Float.NaN;
    private static void tickLean(Minecraft mc) {
        if (mc.player == null) return;
        float yaw = mc.player.getYRot();
        float pitch = mc.player.getXRot();
        if (Float.isNaN(lastYaw)) {
            lastYaw = yaw;
            lastPitch = pitch;
            return;
        }
        double dyaw = yaw - lastYaw;
        double dpitch = pitch - lastPitch;
        lastYaw = yaw;
        lastPitch = pitch;
        int leanCode = KeyIds.code(Keymap.get().leanKey());
        if (leanDebug-- <= 0 && mc.player != null) {
            leanDebug = 10;
            mc.player.displayClientMessage(Component.literal(
                    "LEAN dx=" + String.format("%.1f", dyaw) + " dy=" + String.format("%.1f", dpitch)
                    + " code=" + leanCode + " key=" + Keymap.get().leanKey()), true);
        }
        long win = mc.getWindow().getWindow();
        boolean leanHeld = leanCode >= 0 && (KeyState.held(win, leanCode) || HELD.containsKey(leanCode));
        if (!leanHeld) return;
        if (Math.abs(dyaw) < 0.5 && Math.abs(dpitch) < 0.5) return;
        float nx = (float) Math.max(-1, Math.min(1, dyaw * 0.02));
        float ny = (float) Math.max(-1, Math.min(1, dpitch * 0.02));
        PacketDistributor.sendToServer(new TerminalLeanPayload(active, ny, nx));
    }

    /** Mouse wheel as a key: up = synthetic 2000, down = 2001, one press+release pair per notch.
     *  If the wheel is bound to a gear action, it steps the gear instead. */
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        if (active == null) return;
        if (Minecraft.getInstance().screen != null || Minecraft.getInstance().getConnection() == null) return;
        boolean up = event.getScrollDeltaY() > 0;
        String gesture = up ? "scroll_up" : "scroll_down";
        Action mapped = Keymap.get().bindings().get(gesture);
        // A gesture bound to NONE counts as unbound and is left to vanilla.
        if (mapped != null && mapped != Action.NONE) {
            event.setCanceled(true);
            if (mapped == Action.GEAR_UP || mapped == Action.GEAR_DOWN) {
                PacketDistributor.sendToServer(
                        new TerminalGearPayload(active, up ? 1 : -1));
                return;
            }
            int code = up ? KeyIds.SCROLL_UP : KeyIds.SCROLL_DOWN;
            // Each notch becomes an immediate press and release, logged in history. A rejected
            // press sends no release.
            if (press(code)) release(code);
            return;
        }
        // Unbound wheel: leave it to vanilla.
    }

    /** Cancels every vanilla binding tied to the key so it can't fire while it's ours. */
    private static void suppress(Minecraft mc, int code, int scan) {
        for (KeyMapping mapping : mc.options.keyMappings) {
            if (mapping.matches(code, scan)) {
                while (mapping.consumeClick()) { // eat queued presses
                }
                mapping.setDown(false);          // kill continuous holds (WASD, space)
            }
        }
    }

    /** Draws the goggles panel when worn, then the key panel if enabled in the client config. */
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (active == null || player == null || mc.level == null || mc.screen != null) return;
        GuiGraphics gfx = event.getGuiGraphics();
        Font font = mc.font;
        // The keys panel sits bottom-left. The goggles are a wearable HUD
        // (head slot or Curios accessory), not a key mode.
        int panelW = 214;
        int panelH = 54;
        int x = 8;
        // On a 240 px tall GUI the panel's top edge is 240 - 54 - 8 = 178.
        int y = gfx.guiHeight() - panelH - 8; // bottom-left
        if (wearingGoggles(player)) {
            drawGoggles(gfx, font, player);
        }
        boolean showKeys;
        try {
            // Any failure reading the config hides the key panel rather than breaking rendering.
            showKeys = WiredClientConfig.SHOW_KEY_HUD.get();
        } catch (Throwable t) {
            showKeys = false;
        }
        if (!showKeys) return;
        gfx.fill(x, y, x + panelW, y + panelH, 0xB412161C);
        gfx.fill(x, y, x + panelW, y + 1, 0xFF43D9A3);
        gfx.fill(x, y + panelH - 1, x + panelW, y + panelH, 0x5543D9A3);
        gfx.drawString(font, Component.translatable("walkers_wired.hud.title"), x + 6, y + 5, 0xFF43D9A3, false);
        gfx.drawString(font, statusLine(), x + 6, y + 18, 0xFFE8EDF2, false);
        gfx.drawString(font, Component.literal(historyLine()), x + 6, y + 30, 0xFF93A1B0, false);
        gfx.drawString(font, Component.translatable("walkers_wired.hud.hint"), x + 6, y + 41, 0xFF6E7C8B, false);
    }

    /** Gear widget drawn on the vanilla XP-bar textures; currently unused. */
    @SuppressWarnings("unused")
    private static void drawGear(GuiGraphics gfx, Font font, int x, int y, int w) {
        int gears = Math.max(1, WalkerBrain.GEAR_SPEED.length);
        int bw = 182;
        int bh = 5; // vanilla's XP bar is 182x5
        int bx = x + 8;
        int by = y - 10;
        boolean flash = System.currentTimeMillis() < gearFlashUntil;
        ResourceLocation bg = ResourceLocation.withDefaultNamespace("textures/gui/sprites/hud/experience_bar_background.png");
        ResourceLocation fill = ResourceLocation.withDefaultNamespace("textures/gui/sprites/hud/experience_bar_progress.png");
        gfx.blit(bg, bx, by, 0, 0, bw, bh, bw, bh);        // empty bar
        // With four gears, gear index 1 fills round(182 * 2 / 4) = 91 px.
        int filled = Math.round(bw * Math.max(0f, Math.min(1f, (gear + 1) / (float) gears)));
        if (filled > 0) {                                   // the fill = current gear
            gfx.blit(fill, bx, by, 0, 0, filled, bh, bw, bh);
        }
        gfx.drawString(font, (gear + 1) + "/" + gears, bx + bw + 6, by - 4,
                flash ? 0xFFF0C060 : 0xFF93A1B0, false);    // right of the bar, brighter on change
    }

    // ---- pilot goggles: telemetry panel (SCOUTER styling) ----
    /** True when the pilot goggles are worn on the head or, with Curios, as an accessory. */
    private static boolean wearingGoggles(LocalPlayer player) {
        try {
            // A failure checking the head slot returns false without trying Curios.
            if (player.getItemBySlot(EquipmentSlot.HEAD)
                    .is(WiredWalkers.PILOT_GOGGLES.get())) return true;
        } catch (Throwable ignored) {
            return false;
        }
        // Also honor them worn as a Curios accessory; CuriosCompat is only touched when curios is loaded.
        try {
            // The loaded check is cached; a failure caches false so Curios is not probed again.
            if (curiosPresent == null) curiosPresent = ModList.get().isLoaded("curios");
            return Boolean.TRUE.equals(curiosPresent) && CuriosCompat.wornInAccessory(player);
        } catch (Throwable ignored) {
            curiosPresent = false;
            return false;
        }
    }

    private static void drawGoggles(GuiGraphics gfx, Font font, LocalPlayer player) {
        int W = 160, H = 76; // panel size (px)
        // On a 320 px wide GUI x is 152. The panel is clamped to 4 px from the edge on narrow
        // screens.
        int x = Math.max(4, gfx.guiWidth() - W - 8); // bottom-right: the key panel lives bottom-left
        int y = Math.max(4, gfx.guiHeight() - H - 8);
        long now = System.currentTimeMillis();

        // -- background, frame + corner brackets --
        gfx.fill(x, y, x + W, y + H, 0xC8081510);
        int F = 0xFF2F6B47, C = 0xFF6FF0A8; // frame / accent
        gfx.fill(x, y, x + W, y + 1, F);
        gfx.fill(x, y + H - 1, x + W, y + H, F);
        gfx.fill(x, y, x + 1, y + H, F);
        gfx.fill(x + W - 1, y, x + W, y + H, F);
        int q = 10;                                    // bracket length
        gfx.fill(x + 1, y + 1, x + q, y + 3, C); gfx.fill(x + 1, y + 1, x + 3, y + q, C);                 // TL
        gfx.fill(x + W - q, y + 1, x + W - 1, y + 3, C); gfx.fill(x + W - 3, y + 1, x + W - 1, y + q, C);  // TR
        gfx.fill(x + 1, y + H - 3, x + q, y + H - 1, C); gfx.fill(x + 1, y + H - q, x + 3, y + H - 1, C);        // BL
        gfx.fill(x + W - q, y + H - 3, x + W - 1, y + H - 1, C); gfx.fill(x + W - 3, y + H - q, x + W - 1, y + H - 1, C); // BR

        // scan-line (slow vertical sweep)
        int sy = y + 2 + (int) ((now / 30) % Math.max(1, H - 4));
        gfx.fill(x + 2, sy, x + W - 2, sy + 1, 0x145BF0A8);

        // -- head bar: scouter mark + login label --
        int acc = 0xFF6FF0A8;                      // accent
        int tx = x + 8, ty = y + 6;
        // Alternates every 600 ms between two colours.
        int tcol = ((now / 600) % 2 == 0) ? 0xFFE05A5A : 0x60E05A5A; // blinking status dot
        gfx.fill(tx, ty, tx + 3, ty + 3, tcol);
        gfx.drawString(font, Component.literal("SCOUTER"), tx + 7, y + 5, acc, false);
        Component login = Component.translatable("walkers_wired.hud.goggles.login");
        gfx.drawString(font, login, x + W - 8 - font.width(login), y + 5, acc, false);

        // -- pilot card: name left, OS bank right --
        gfx.drawString(font, Component.literal(player.getGameProfile().getName()), tx, y + 18, 0xFFD6F7E4, false);
        // Bank 0 shows the sample label; any other bank is shown out of 5.
        Component os = hudBank == TerminalBlockEntity.SAMPLE_BANK
                ? Component.translatable("walkers_wired.hud.goggles.os_sample")
                : Component.translatable("walkers_wired.hud.goggles.os", hudBank, TerminalBlockEntity.TEMPLATES);
        gfx.drawString(font, os, x + W - 8 - font.width(os), y + 18, 0xFF4E8A68, false);

        gfx.fill(x + 6, y + 29, x + W - 6, y + 30, 0x662F6B47); // hairline rule

        // -- speed (scale 2) + unit; "--" when effectively stopped --
        String spd = hudSpeed >= 0.005f ? String.format(Locale.ROOT, "%.2f", hudSpeed) : "--";
        gfx.pose().pushPose();
        gfx.pose().translate(x + 9, y + 34, 0);
        gfx.pose().scale(2, 2, 1);
        gfx.drawString(font, spd, 0, 0, 0xFFD6F7E4, false);
        gfx.pose().popPose();
        // The speed text is drawn at scale 2 from x + 9, so its width doubles; starting the unit
        // at x + 13 + 2w leaves a 4 px gap.
        gfx.drawString(font, Component.translatable("walkers_wired.hud.goggles.unit"), x + 13 + font.width(spd) * 2, y + 42, 0xFF4E8A68, false);

        // -- gear dashes --
        int gears = Math.max(1, WalkerBrain.GEAR_SPEED.length);
        // Dashes are right-aligned 10 px from the edge. Four gears span 4*6 + 3*2 = 30 px.
        int dw = 6, gap = 2, gx = x + W - 10 - (gears * dw + (gears - 1) * gap), gy = y + 40;
        for (int i = 0; i < gears; i++) {
            int dx0 = gx + i * (dw + gap);
            // Dashes up to and including the current gear are lit, so gear 0 lights one dash.
            gfx.fill(dx0, gy, dx0 + dw, gy + 9, i <= gear ? acc : 0x305BF0A8);
        }
        // The readout is one-based: index 0 shows G1.
        String g = "G" + (gear + 1);
        gfx.drawString(font, Component.literal(g), gx - 4 - font.width(g), gy + 1, acc, false);

        // -- speed bar (12 segments, full at 8) --
        int segs = 12, seg = 9;
        int bx = x + 8, by = y + 57;
        // The bar is full at speed 8. Speed 4 lights round(0.5 * 12) = 6 segments, and anything at
        // or above 8 lights all 12.
        int lit = Math.round(Math.max(0, Math.min(1, hudSpeed / 8f)) * segs);
        for (int i = 0; i < segs; i++) {
            int sx = bx + i * (seg + 2);
            gfx.fill(sx, by, sx + seg, by + 4, i < lit ? acc : 0x305BF0A8);
        }

        // -- thrusters --
        MutableComponent thruster;
        int thCol;
        if (!hudThrustOnline) {
            thruster = Component.translatable("walkers_wired.hud.goggles.thrust_offline"); thCol = 0xFFE05A5A;
        } else if (hudThrustActive) {
            thruster = Component.translatable("walkers_wired.hud.goggles.thrust_active"); thCol = 0xFF6FF0A8;
        } else {
            thruster = Component.translatable("walkers_wired.hud.goggles.thrust_idle"); thCol = 0xFFF0C060;
        }
        gfx.fill(x + 8, y + 66, x + 11, y + 69, thCol);
        gfx.drawString(font, Component.translatable("walkers_wired.hud.goggles.thruster"), x + 15, y + 65, 0xFF4E8A68, false);
        gfx.drawString(font, thruster, x + W - 8 - font.width(thruster), y + 65, thCol, false);
    }

    private static Component statusLine() {
        if (lastName == null) return Component.translatable("walkers_wired.hud.idle");
        Action action = Keymap.get().action(lastName);
        Component actionText = action == Action.NONE
                ? Component.translatable("walkers_wired.hud.unbound")
                : Component.translatable(action.translationKey());
        // Shows the last pressed key, its channel and the bound action, or the unbound label.
        return Component.literal(KeyIds.display(lastName) + "  ->  " + KeyIds.channel(lastName) + "  ")
                .append(actionText);
    }

    private static String historyLine() {
        if (HISTORY.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        for (String id : HISTORY) {
            if (!out.isEmpty()) out.append(' ');
            // Locale.ROOT keeps upper-casing independent of the player's locale, for example
            // Turkish dotted i.
            out.append(id.toUpperCase(Locale.ROOT));
        }
        return out.toString();
    }

    public static String debugState() {
        return "active=" + active + " held=" + HELD.keySet() + " last=" + lastName;
    }
}
