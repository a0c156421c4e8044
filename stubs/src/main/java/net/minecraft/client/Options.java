// Stand-in for Minecraft's Options: the key bindings and the camera view.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    /** Every vanilla binding; the stand-in has the movement ones, on their default keys. */
    public final KeyMapping keyUp = new KeyMapping("key.forward", 'W');
    public final KeyMapping keyLeft = new KeyMapping("key.left", 'A');
    public final KeyMapping keyDown = new KeyMapping("key.back", 'S');
    public final KeyMapping keyRight = new KeyMapping("key.right", 'D');
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340); // left shift
    public final KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift};
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
