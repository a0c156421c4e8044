// Stand-in for Minecraft's ClientGamePacketListener: the client side of the game protocol.
package net.minecraft.network.protocol.game;

/** Marks packets that go to the client during play. */
public interface ClientGamePacketListener {}
