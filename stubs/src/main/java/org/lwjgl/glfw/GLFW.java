// Stand-in for LWJGL's GLFW bindings: the key codes the mod names and a keyboard/mouse whose held state the stand-in client sets.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    /** Key codes currently held; there is a single window, so the handle is not used to look them up. */
    private static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();
    /** Mouse buttons currently held. */
    private static final Set<Integer> BUTTONS_DOWN = ConcurrentHashMap.newKeySet();

    private GLFW() {
    }

    public static int glfwGetKey(long window, int key) {
        return KEYS_DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return BUTTONS_DOWN.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

}
