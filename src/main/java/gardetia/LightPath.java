package gardetia;

/**
 * A lightpath from a source over a chain of links (ids in route order). IDs start at 1; a
 * candidate not yet registered in the virtual topology has ID 0.
 */
public class LightPath implements Comparable<LightPath> {
    private final long id;
    private final int src;
    private final int dst;
    /**
     * The array is kept as given, not copied. getLinks returns the same array, so changing it
     * changes the route.
     */
    private final int[] links;

    public LightPath(long id, int src, int dst, int[] links) {
        this.id = id;
        this.src = src;
        this.dst = dst;
        this.links = links;
    }

    public long getID() {
        return id;
    }

    public int getSource() {
        return src;
    }

    public int getDestination() {
        return dst;
    }

    public int[] getLinks() {
        return links;
    }

    public int getHops() {
        return links.length;
    }

    @Override
    public int compareTo(LightPath other) {
        // Lightpaths are ordered by ID only, so a TreeSet keeps only one of several lightpaths
        // that share an ID, such as ID 0.
        return Long.compare(id, other.id);
    }
}
