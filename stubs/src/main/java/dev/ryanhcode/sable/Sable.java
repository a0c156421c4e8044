// Stand-in for Sable's main class: holds the companion used to ask about sub-levels.
package dev.ryanhcode.sable;

public final class Sable {

    public static final ActiveSableCompanion HELPER = new ActiveSableCompanion();

    private Sable() {}
}
