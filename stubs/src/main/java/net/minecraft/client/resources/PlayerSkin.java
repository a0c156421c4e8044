// Stand-in for Minecraft's PlayerSkin: only its skin model kinds are used.
package net.minecraft.client.resources;

public final class PlayerSkin {
    private PlayerSkin() {
    }

    /** Arm width of a player skin. */
    public enum Model {
        SLIM,
        WIDE
    }
}
