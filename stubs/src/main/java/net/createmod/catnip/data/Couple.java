// Stand-in for Catnip's Couple: an ordered pair of two values of the same type, compared by value.
package net.createmod.catnip.data;

import java.util.Objects;

public final class Couple<T> {

    /**
     * Both values are final here, while Catnip's Couple extends Pair, whose setFirst and setSecond
     * replace them.
     */
    private final T first;
    private final T second;

    private Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    public T getFirst() {
        return first;
    }

    public T getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Couple<?> other
                && Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
