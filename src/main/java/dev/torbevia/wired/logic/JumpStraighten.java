package dev.torbevia.wired.logic;

import dev.torbevia.content.WalkerCoreBlockEntity;
import dev.torbevia.walker.LegRuntime;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * After a jump, relaxes the airborne legs for a short window: their hang lift and swing height
 * decay each tick. Grounded legs are untouched.
 */
public final class JumpStraighten {

    /** Length of the window opened by a jump, in ticks. */
    public static final int WINDOW_TICKS = 10;
    /** Per-tick decay of the hang lift while the jump window is open. */
    private static final double LIFT_DECAY = 0.15;
    /** Per-tick decay of the swing height. */
    private static final double HEIGHT_DECAY = 0.5;

    /**
     * Identity keys, held strongly. An entry leaves only when its ticket runs out in tick.
     */
    private static final Map<WalkerCoreBlockEntity, Integer> TICKETS = new IdentityHashMap<>();

    private JumpStraighten() {}

    /**
     * @return true while the jump window is open (legs are being straightened this tick)
     */
    public static boolean tick(WalkerCoreBlockEntity c) {
        // Returns before touching the ticket, so a walker with no legs keeps any pending count.
        if (c.legs == null || c.legs.isEmpty()) return false;

        // A live jump kicks the ticket back over the full window.
        if (Math.abs(c.jumpVelocity) > 0.001) TICKETS.put(c, WINDOW_TICKS);
        Integer ticket = TICKETS.get(c);
        if (ticket == null) return false;
        // The live jump tick plus nine more return true, and then the entry is removed.
        if (ticket <= 0) { TICKETS.remove(c); return false; }
        TICKETS.put(c, ticket - 1);

        // Bleed the accumulated tuck off of the airborne legs only.
        for (LegRuntime leg : c.legs) {
            if (leg.grounded) continue;
            // Keeps 15% per tick: 1.0 becomes 0.15, then 0.0225.
            leg.hangLift *= LIFT_DECAY;
            // Swing height halves each tick.
            leg.swingHeight *= HEIGHT_DECAY;
        }
        return true;
    }
}
