// Stand-in for LWJGL's GLFW bindings: the key codes the mod names and a keyboard and mouse whose held
// keys and buttons the host's client sets.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;

    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_DOWN = 264;
    public static final int GLFW_KEY_UP = 265;
    public static final int GLFW_KEY_F5 = 294;
    public static final int GLFW_KEY_LAST = 348;

    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    private GLFW() {
    }

    private static final Set<Integer> HELD_KEYS = new HashSet<>();
    private static final Set<Integer> HELD_BUTTONS = new HashSet<>();

    public static int glfwGetKey(long window, int key) {
        // Ignores the window, unlike GLFW, which reports that window's key state; only keys set
        // through setKey count as held.
        return HELD_KEYS.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        // The window is ignored here too.
        return HELD_BUTTONS.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** The host's keyboard holds or lets go of a key (not part of GLFW). */
    public static void setKey(int key, boolean held) {
        if (held) HELD_KEYS.add(key); else HELD_KEYS.remove(key);
    }

    /** The host's mouse holds or lets go of a button (not part of GLFW). */
    public static void setMouseButton(int button, boolean held) {
        if (held) HELD_BUTTONS.add(button); else HELD_BUTTONS.remove(button);
    }
}
