// Stand-in for Minecraft's Packet: a network packet handled by a listener of type T.
package net.minecraft.network.protocol;

/** A packet for listeners of type T. */
public interface Packet<T> {}
