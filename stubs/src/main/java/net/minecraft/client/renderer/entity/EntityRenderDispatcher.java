// Stand-in for Minecraft's EntityRenderDispatcher: holds the camera orientation world-space labels turn toward.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /** Identity until the client turns the camera. */
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
