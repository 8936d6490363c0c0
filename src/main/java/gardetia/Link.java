package gardetia;

/**
 * A directed fiber link; its weight is its length, in the unit of the modulation reach (km).
 */
public class Link {
    /**
     * The ID is the link's index in the topology's link array, which is how getLink(int) finds it.
     */
    private final int id;
    private final int src;
    private final int dst;
    /**
     * VirtualTopology.modulationPath sums the weights along a lightpath and compares the total
     * with the reach.
     */
    private final double weight;

    public Link(int id, int src, int dst, double weight) {
        this.id = id;
        this.src = src;
        this.dst = dst;
        this.weight = weight;
    }

    public int getID() {
        return id;
    }

    public int getSource() {
        return src;
    }

    public int getDestination() {
        return dst;
    }

    public double getWeight() {
        return weight;
    }
}
