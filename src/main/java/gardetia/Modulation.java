package gardetia;

/**
 * Modulation levels 0 (BPSK) to 3 (16-QAM): level m carries m + 1 bits per symbol, so a slot of
 * slotSize GHz carries slotSize * (m + 1) Gb/s, and reaches a shorter distance as m rises.
 */
public class Modulation {
    // Reach in km, the unit of the link lengths, per level.
    private static final double[] REACH = {4000, 2000, 1000, 500};

    static int getMaxModulation() {
        return REACH.length - 1;
    }

    public static double getModulationReach(int m) {
        // Any m outside 0..3 throws.
        return REACH[m];
    }

    /**
     * Slots needed for rate Mb/s, rounded up and at least 1.
     */
    public static int convertRateToSlot(int rate, double slotSize, int m) {
        int perSlot = ratePerSlot(slotSize, m);
        // This is ceiling division. At 12.5 GHz, level 1 carries 25000 Mb/s per slot, so 40000
        // Mb/s needs 2 slots. A rate of 0 still gets 1 slot.
        return Math.max(1, (rate + perSlot - 1) / perSlot);
    }

    /**
     * Rate in Mb/s that slots carry at level m.
     */
    public static int convertSlotToRate(int slots, double slotSize, int m) {
        return slots * ratePerSlot(slotSize, m);
    }

    private static int ratePerSlot(double slotSize, int m) {
        // For example, 12.5 GHz at level 0 gives 12500 Mb/s per slot.
        return (int) Math.round(slotSize * 1000 * (m + 1));
    }
}
