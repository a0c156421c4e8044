// Stand-in for Minecraft's NonNullList: a list that never holds null.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/** A fixed-size list filled with a default value; clear() resets every slot to that default. */
public class NonNullList<E> extends AbstractList<E> {
    private final Object[] slots;
    private final E defaultValue;

    private NonNullList(int size, E defaultValue) {
        this.defaultValue = Objects.requireNonNull(defaultValue);
        this.slots = new Object[size];
        Arrays.fill(slots, defaultValue);
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        return new NonNullList<>(size, defaultValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) slots[index];
    }

    @Override
    @SuppressWarnings("unchecked")
    public E set(int index, E value) {
        Objects.requireNonNull(value);
        E old = (E) slots[index];
        slots[index] = value;
        return old;
    }

    @Override
    public int size() {
        return slots.length;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, defaultValue);
    }
}
