// Stand-in for Minecraft's StringRepresentable: values with a lower-case serialized name.
package net.minecraft.util;

/** A value written and read by its serialized name (block state property values, for one). */
public interface StringRepresentable {
    String getSerializedName();
}
