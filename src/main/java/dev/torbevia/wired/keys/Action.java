/*
 * Lists player actions. Movement and interaction actions get distinct single-bit masks so several
 * can share one int; mech actions all use mask 0. Ids and translation keys come from the constant
 * names, and byId maps text back.
 */
package dev.torbevia.wired.keys;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** Player actions, each with a bitmask (0 for actions without one). */
public enum Action {
    NONE(0),
    FORWARD(1), BACK(2), LEFT(4), RIGHT(8),
    UP(16), DOWN(32), JUMP(64), SPRINT(128),
    USE(0x800), ATTACK(0x1000), DROP(0x2000), INVENTORY(0x4000),
    FLIGHT(0x8000),
    DASH(0x1_0000), GRAB(0x2_0000), CRAB(0x4_0000),
    // mech actions (mask 0)
    GEAR_1(0), GEAR_2(0), GEAR_3(0), GEAR_4(0), GEAR_5(0), GEAR_UP(0), GEAR_DOWN(0),
    PARK(0), SUCTION(0), TURN_LEFT(0), TURN_RIGHT(0),
    LIMB_NEXT(0), LIMB_PREV(0), LIMB_UP(0), LIMB_DOWN(0), LIMB_FWD(0), LIMB_BACK(0),
    PROFILE_NEXT(0), PROFILE_PREV(0);

    private final int mask;
    Action(int mask) { this.mask = mask; }
    public int mask() { return mask; }
    /**
     * For example, GEAR_UP gives "gear_up", which byId turns back into GEAR_UP.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }
    public String translationKey() { return "walkers_wired.action." + id(); }

    @Nullable
    public static Action byId(String id) {
        if (id == null) return null;
        // Trims, uppercases and turns spaces into underscores, so " gear 1" becomes "GEAR_1".
        String norm = id.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        for (Action a : values()) if (a.name().equals(norm)) return a;
        return null;
    }
}
