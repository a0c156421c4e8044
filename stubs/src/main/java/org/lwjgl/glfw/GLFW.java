// Stand-in for LWJGL's GLFW bindings: the key codes the mod names and a keyboard and mouse, none of whose keys is held.
package org.lwjgl.glfw;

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

    private GLFW() {
    }

    /** No key is held: this host has no keyboard yet. */
    public static int glfwGetKey(long window, int key) {
        return GLFW_RELEASE;
    }

    /** No mouse button is held either. */
    public static int glfwGetMouseButton(long window, int button) {
        return GLFW_RELEASE;
    }
}
