/*
 * Reads a public boolean field named swimming from a core by reflection and caches the field
 * lookup, returning false when the field is absent or any access fails.
 */
package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;

import java.lang.reflect.Field;

public final class WalkerCompat {
    private WalkerCompat() {}

    private static Field swimmingField;
    private static boolean swimmingLookupDone;

    public static boolean isSwimming(WalkerCoreBlockEntity core) {
        if (core == null) return false;
        try {
            // The field is resolved from the class of the first non-null core only, and later
            // calls reuse that result, including a null one.
            if (!swimmingLookupDone) {
                swimmingLookupDone = true;
                try {
                    swimmingField = core.getClass().getField("swimming");
                } catch (NoSuchFieldException ignored) {
                    swimmingField = null;
                }
            }
            return swimmingField != null && swimmingField.getBoolean(core);
        } catch (Throwable t) {
            return false;
        }
    }
}
