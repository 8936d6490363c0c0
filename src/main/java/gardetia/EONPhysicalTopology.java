package gardetia;

/**
 * A physical topology of EON links with the same number of slots and EON nodes of the same
 * tunnel capacity.
 */
public class EONPhysicalTopology extends PhysicalTopology {
    /**
     * This is static, so the last topology built sets the slot size for every reader of
     * getSlotSize.
     */
    private static double slotSize = 12.5;

    /**
     * Links are given as parallel arrays; each entry is one directed link.
     */
    public EONPhysicalTopology(int numNodes, int[] srcs, int[] dsts, double[] lengths, int numSlots,
            double slotSize, int capacity, int groomingPorts) {
        // Capacity is capped at the slot count: capacity 500 with 320 slots gives every node 320.
        // Link i gets ID i, and all three arrays must be at least as long as srcs.
        super(nodes(numNodes, groomingPorts, Math.min(capacity, numSlots)), links(srcs, dsts, lengths, numSlots));
        EONPhysicalTopology.slotSize = slotSize;
    }

    private static OXC[] nodes(int numNodes, int groomingPorts, int capacity) {
        OXC[] nodes = new OXC[numNodes];
        for (int i = 0; i < numNodes; i++) {
            nodes[i] = new EONOXC(groomingPorts, groomingPorts, capacity);
        }
        return nodes;
    }

    private static Link[] links(int[] srcs, int[] dsts, double[] lengths, int numSlots) {
        Link[] links = new Link[srcs.length];
        for (int i = 0; i < links.length; i++) {
            links[i] = new EONLink(i, srcs[i], dsts[i], lengths[i], numSlots);
        }
        return links;
    }

    public static int getMaxModulation() {
        return Modulation.getMaxModulation();
    }

    public static double getSlotSize() {
        return slotSize;
    }

    @Override
    public boolean canCreatePhysicalLightpath(LightPath lightpath) {
        EONLightPath lp = (EONLightPath) lightpath;
        // A lightpath with no links is refused.
        return lp.getLinks().length > 0 && blockFree(lp, lp.getFirstSlot(), lp.getLastSlot());
    }

    /**
     * The tunnel stays within the source node's capacity and b slots right of lp, else left of
     * it, are free on all its links.
     */
    public boolean canExtendLightpath(int b, LightPath lp, int tunnelSize) {
        // The right side is tried first.
        return canExtendLightpathToRight(b, lp, tunnelSize) || canExtendLightpathToLeft(b, lp, tunnelSize);
    }

    public boolean canExtendLightpathToLeft(int b, LightPath lp, int tunnelSize) {
        int first = ((EONLightPath) lp).getFirstSlot();
        return withinCapacity(b, lp, tunnelSize) && blockFree(lp, first - b, first - 1);
    }

    public boolean canExtendLightpathToRight(int b, LightPath lp, int tunnelSize) {
        int last = ((EONLightPath) lp).getLastSlot();
        return withinCapacity(b, lp, tunnelSize) && blockFree(lp, last + 1, last + b);
    }

    private boolean withinCapacity(int b, LightPath lp, int tunnelSize) {
        // tunnelSize is the number of slots the tunnel already holds. For example, 6 + 3 fits a
        // capacity of 10.
        return tunnelSize + b <= ((EONOXC) getNode(lp.getSource())).getCapacity();
    }

    private boolean blockFree(LightPath lp, int firstSlot, int lastSlot) {
        for (int link : lp.getLinks()) {
            // A link ID outside the topology fails the check instead of throwing. A block past
            // slot 0 or past the last slot fails in areSlotsAvaiable.
            if (link < 0 || link >= getNumLinks() || !((EONLink) getLink(link)).areSlotsAvaiable(firstSlot, lastSlot)) {
                return false;
            }
        }
        return true;
    }
}
