// Stand-in for Minecraft's Options: the key bindings and the camera view.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    /** Every vanilla binding; the stand-in has the movement ones, on their default keys. */
    public final KeyMapping[] keyMappings = {
            new KeyMapping("key.forward", 'W'),
            new KeyMapping("key.left", 'A'),
            new KeyMapping("key.back", 'S'),
            new KeyMapping("key.right", 'D'),
            new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE),
            new KeyMapping("key.sneak", 340) // left shift
    };
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
