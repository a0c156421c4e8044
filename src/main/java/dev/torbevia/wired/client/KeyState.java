package dev.torbevia.wired.client;

import dev.torbevia.wired.keys.KeyIds;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/** Reads held state straight from GLFW; mouse buttons are encoded as 1000 + button. */
public final class KeyState {

    private KeyState() {
    }

    public static boolean held(Screen screen, int key) {
        if (screen == null || screen.getMinecraft() == null) return false;
        return held(screen.getMinecraft().getWindow().getWindow(), key);
    }

    public static boolean held(long window, int key) {
        // Window 0 is the null handle, and negative codes are rejected before any GLFW call.
        if (window == 0L || key < 0) return false;
        // Codes from MOUSE_BASE to MOUSE_BASE + 7 map to GLFW mouse buttons 0 to 7. Anything else
        // reads as not held.
        if (key <= GLFW.GLFW_KEY_LAST) return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
        if (key >= KeyIds.MOUSE_BASE && key < KeyIds.MOUSE_BASE + 8) return GLFW.glfwGetMouseButton(window, key - KeyIds.MOUSE_BASE) == GLFW.GLFW_PRESS;
        return false;
    }
}
