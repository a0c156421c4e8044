// Stand-in for DataFixerUpper's MapCodec: here only a typed marker a block hands out from codec().
package com.mojang.serialization;

/** A codec for values of type A; this host never serializes through it. */
public class MapCodec<A> {
}
