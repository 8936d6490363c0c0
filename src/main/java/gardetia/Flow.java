/*
 * Holds one traffic request and never changes after construction; Simulator builds each one with
 * cos 0 and uses duration to schedule its departure. Equality is by instance, since equals and
 * hashCode are not overridden.
 */
package gardetia;

/**
 * A traffic request of rate Mb/s between two nodes. IDs start at 1: 0 means "none" in
 * GraphStatus.
 */
public class Flow {
    /**
     * The caller must keep this unique: ControlPlane indexes flows by this ID, and a repeated ID
     * overwrites the earlier pending entry.
     */
    private final long id;
    private final int src;
    private final int dst;
    private final int rate;
    private final double duration;
    private final int cos;

    public Flow(long id, int src, int dst, int rate, double duration, int cos) {
        this.id = id;
        this.src = src;
        this.dst = dst;
        this.rate = rate;
        this.duration = duration;
        this.cos = cos;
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

    public int getRate() {
        return rate;
    }

    public double getDuration() {
        return duration;
    }

    public int getCOS() {
        return cos;
    }

    @Override
    public String toString() {
        return "Flow " + id + ": " + src + "->" + dst + " rate " + rate + " duration " + duration + " cos " + cos;
    }
}
