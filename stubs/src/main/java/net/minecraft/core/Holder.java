// Stand-in for Minecraft's Holder: a reference to a (registered) value.
package net.minecraft.core;

/** Gives access to a value, possibly resolved later. */
public interface Holder<T> {
    T value();

    /** A holder that simply wraps a value. */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {}
}
