package gardetia;

/**
 * A lightpath that holds the slots firstSlot..lastSlot on every one of its links, at one
 * modulation level.
 */
public class EONLightPath extends LightPath {
    private final int firstSlot;
    private final int lastSlot;
    private final int modulation;

    public EONLightPath(long id, int src, int dst, int[] links, int firstSlot, int lastSlot, int modulation) {
        super(id, src, dst, links);
        this.firstSlot = firstSlot;
        this.lastSlot = lastSlot;
        this.modulation = modulation;
    }

    public int getFirstSlot() {
        return firstSlot;
    }

    public int getLastSlot() {
        return lastSlot;
    }

    public int getModulation() {
        return modulation;
    }

    /**
     * Both ends count: slots 4..7 give 4.
     */
    public int getSlots() {
        return lastSlot - firstSlot + 1;
    }
}
