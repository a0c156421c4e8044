package dev.torbevia.wired.logic;

/**
 * Per-gear gait values.
 */
public final class GearTuning {

    /**
     * Index 0 is gear 1 in both tables. The biped table is higher at every gear, e.g. gear 3 is
     * 4.00 against 2.2.
     */
    private GearTuning() {}

    /** Default per-gear values. */
    public static final double[] UPSTREAM = {
            0.5, 1.0, 2.2, 4.0, 5.5,
    };

    /** Per-gear values for two-legged machines. */
    public static final double[] BIPED = {
            0.80,   // gear 1
            1.80,   // gear 2
            4.00,   // gear 3
            7.00,   // gear 4
            10.4,   // gear 5
    };
}
