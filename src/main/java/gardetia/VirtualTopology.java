package gardetia;

import gardetia.util.WeightedGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The lightpaths in service. Each one holds its slots on every link of its route, a receiver at
 * its destination and a transmitter at its source; the lightpaths that share a transmitter form
 * a tunnel, whose slots in all may not pass the source node's capacity.
 */
public class VirtualTopology {
    private final PhysicalTopology pt;
    /**
     * Keyed and iterated by ascending ID, so every list and set built from it follows ID order.
     */
    private final TreeMap<Long, EONLightPath> lightpaths = new TreeMap<Long, EONLightPath>();
    /**
     * Maps each lightpath ID to its transmitter port at the source. Lightpaths with the same port
     * and source form a tunnel.
     */
    private final HashMap<Long, Integer> transmitters = new HashMap<Long, Integer>();
    /**
     * Maps each lightpath ID to its receiver port at the destination.
     */
    private final HashMap<Long, Integer> receivers = new HashMap<Long, Integer>();
    /**
     * Starts at 1 and only grows: 0 marks free slots and candidates, and IDs are never reused.
     */
    private long nextId = 1;

    public VirtualTopology(PhysicalTopology pt) {
        this.pt = pt;
    }

    /**
     * Registers lp with a new transmitter (a new tunnel) and returns its new ID, or -1 with
     * nothing changed.
     */
    public long createLightpath(LightPath lp) {
        EONLightPath e = (EONLightPath) lp;
        // Every check runs before anything is taken, so -1 leaves no port or slot held.
        if (!pt.canCreatePhysicalLightpath(e) || !pt.getNode(e.getSource()).hasFreeGroomingInputPort()
                || !pt.getNode(e.getDestination()).hasFreeGroomingOutputPort()) {
            return -1;
        }
        // Each lightpath made here opens its own tunnel; only grooming shares a transmitter.
        int tx = pt.getNode(e.getSource()).takeGroomingInputPort();
        return register(e.getSource(), e.getDestination(), e.getLinks(), e.getFirstSlot(), e.getLastSlot(),
                e.getModulation(), tx);
    }

    /**
     * Creates a lightpath over nodes, which starts at lp's source on lp's first link, in the slots
     * for rate right beside lp (right first, else left), in lp's tunnel. Returns its ID or -1.
     */
    public long createLightpathInOpticalGrooming(ArrayList<Integer> nodes, LightPath lp, int rate) {
        int[] links = toLinks(nodes);
        if (links == null || lp == null) {
            return -1;
        }
        EONLightPath base = (EONLightPath) lp;
        // For example, 30000 Mb/s at 12.5 GHz and level 1 needs 2 slots.
        int b = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), base.getModulation());
        int dst = nodes.get(nodes.size() - 1);
        // With base at 10..13 and b = 2, this tries 14..15 first, then 8..9.
        long id = groom(nodes.get(0), dst, links, base.getLastSlot() + 1, base.getLastSlot() + b, base.getModulation(), base);
        if (id < 0) {
            id = groom(nodes.get(0), dst, links, base.getFirstSlot() - b, base.getFirstSlot() - 1, base.getModulation(), base);
        }
        return id;
    }

    /**
     * The same for a candidate whose slots are given: they must lie right beside lp's.
     */
    public long createLightpathInOpticalGrooming(LightPath candidate, LightPath lp) {
        EONLightPath c = (EONLightPath) candidate;
        EONLightPath base = (EONLightPath) lp;
        // Adjacency on either side is enough.
        if (c.getFirstSlot() != base.getLastSlot() + 1 && c.getLastSlot() != base.getFirstSlot() - 1) {
            return -1;
        }
        return groom(c.getSource(), c.getDestination(), c.getLinks(), c.getFirstSlot(), c.getLastSlot(),
                c.getModulation(), base);
    }

    public boolean canCreateLightpathInOpticalGrooming(ArrayList<Integer> path, LightPath lp, int slots) {
        int[] links = toLinks(path);
        if (links == null || lp == null) {
            return false;
        }
        EONLightPath base = (EONLightPath) lp;
        int dst = path.get(path.size() - 1);
        // These are the same checks groom makes; nothing is taken.
        return canGroom(path.get(0), dst, links, base.getLastSlot() + 1, base.getLastSlot() + slots, base)
                || canGroom(path.get(0), dst, links, base.getFirstSlot() - slots, base.getFirstSlot() - 1, base);
    }

    /**
     * Releases the lightpath's slots and receiver; the transmitter goes with the tunnel's last
     * member.
     */
    public void deallocatedLightpath(long id) {
        // An unknown or already released ID is ignored.
        EONLightPath lp = lightpaths.remove(id);
        if (lp == null) {
            return;
        }
        for (int link : lp.getLinks()) {
            ((EONLink) pt.getLink(link)).releaseSlots(lp.getFirstSlot(), lp.getLastSlot());
        }
        int tx = transmitters.remove(id);
        // lp is already out of lightpaths, so the tunnel query counts only the other members. The
        // port is freed only when none is left.
        if (getLightpathsSrcTx(lp.getSource(), tx).isEmpty()) {
            pt.getNode(lp.getSource()).releaseGroomingInputPort(tx);
        }
        pt.getNode(lp.getDestination()).releaseGroomingOutputPort(receivers.remove(id));
        pt.forgetLightpath(id);
    }

    /**
     * Releases each of lps that carries no flow.
     */
    public void deallocatedLightpaths(LightPath[] lps) {
        for (LightPath lp : lps) {
            // A lightpath that still carries a flow keeps running.
            if (lp != null && lightpaths.containsKey(lp.getID()) && isLightpathIdle(lp.getID())) {
                deallocatedLightpath(lp.getID());
            }
        }
    }

    public LightPath getLightpath(long id) {
        return lightpaths.get(id);
    }

    public TreeSet<LightPath> getLightpaths(int src, int dst) {
        TreeSet<LightPath> set = new TreeSet<LightPath>();
        for (EONLightPath lp : lightpaths.values()) {
            if (lp.getSource() == src && lp.getDestination() == dst) {
                set.add(lp);
            }
        }
        return set;
    }

    /**
     * The lightpaths from src to dst with spare bandwidth of at least rate.
     */
    public TreeSet<LightPath> getAvailableLightpaths(int src, int dst, int rate) {
        TreeSet<LightPath> set = getLightpaths(src, dst);
        set.removeIf(lp -> spareBandwidth((EONLightPath) lp) < rate);
        return set;
    }

    /**
     * The lightpath with the fewest hops, the lowest ID among equals; null when empty.
     */
    public LightPath getMinHops(TreeSet<LightPath> lps) {
        LightPath best = null;
        for (LightPath lp : lps) {
            // Strict < keeps the first of equals, which in a TreeSet is the lowest ID.
            if (best == null || lp.getHops() < best.getHops()) {
                best = lp;
            }
        }
        return best;
    }

    public ArrayList<LightPath> getLightpathsSrc(int src) {
        ArrayList<LightPath> list = new ArrayList<LightPath>();
        for (EONLightPath lp : lightpaths.values()) {
            if (lp.getSource() == src) {
                list.add(lp);
            }
        }
        return list;
    }

    /**
     * The lightpaths from src whose first link is link.
     */
    public ArrayList<LightPath> getLightpathsSrc(int src, int link) {
        ArrayList<LightPath> list = getLightpathsSrc(src);
        // Every registered lightpath has at least one link, since both ways of creating one
        // require it.
        list.removeIf(lp -> lp.getLinks()[0] != link);
        return list;
    }

    /**
     * The tunnel of transmitter tx at src.
     */
    public ArrayList<LightPath> getLightpathsSrcTx(int src, int tx) {
        ArrayList<LightPath> list = getLightpathsSrc(src);
        // Unboxed, so ports compare by value.
        list.removeIf(lp -> transmitters.get(lp.getID()) != tx);
        return list;
    }

    public int getNumberOfActiveLightPaths(TreeSet<Integer> nodes) {
        int count = 0;
        for (EONLightPath lp : lightpaths.values()) {
            if (nodes.contains(lp.getSource())) {
                count++;
            }
        }
        return count;
    }

    /**
     * A fresh graph with an edge i->j of weight w where a lightpath from i to j can take rate.
     */
    public WeightedGraph getWeightedLightpathsGraph(int rate, double w) {
        WeightedGraph g = new WeightedGraph(pt.getNumNodes());
        for (EONLightPath lp : lightpaths.values()) {
            if (spareBandwidth(lp) >= rate) {
                g.addEdge(lp.getSource(), lp.getDestination(), w);
            }
        }
        return g;
    }

    public ArrayList<LightPath> getTunnel(long id) {
        LightPath lp = lightpaths.get(id);
        // An unknown ID gives an empty tunnel, so its size is 0.
        return lp == null ? new ArrayList<LightPath>() : getLightpathsSrcTx(lp.getSource(), transmitters.get(id));
    }

    /**
     * Slots held by the tunnel that holds id.
     */
    public int getTunnelSize(long id) {
        int size = 0;
        for (LightPath lp : getTunnel(id)) {
            // For example, members of 4 and 2 slots give 6.
            size += ((EONLightPath) lp).getSlots();
        }
        return size;
    }

    public int numOfLightpathsTunnel(long id) {
        return getTunnel(id).size();
    }

    /**
     * Sum of the rates of the flows on the lightpath.
     */
    public int getLightpathBWUsed(long id) {
        return pt.getBandwidthUsed(id);
    }

    public boolean isLightpathIdle(long id) {
        return getLightpathBWUsed(id) == 0;
    }

    /**
     * The lightpath of lps whose links follow path's from its first link the furthest; null when
     * none shares path's first link.
     */
    public LightPath searchBestCandidate(ArrayList<Integer> path, ArrayList<LightPath> lps) {
        int[] links = toLinks(path);
        LightPath best = null;
        int bestShared = 0;
        for (LightPath lp : lps) {
            int shared = 0;
            // This counts the common prefix: path links 3,7,9 and lightpath links 3,7,5 share 2. A
            // path that gives no links matches nothing.
            while (links != null && shared < links.length && shared < lp.getHops() && lp.getLinks()[shared] == links[shared]) {
                shared++;
            }
            // bestShared starts at 0, so a lightpath with a different first link never wins.
            // Strict > keeps the earliest of equals.
            if (shared > bestShared) {
                best = lp;
                bestShared = shared;
            }
        }
        return best;
    }

    /**
     * True when every lightpath's length is within the reach of level m.
     */
    public boolean modulationPath(LightPath[] lps, int m) {
        for (LightPath lp : lps) {
            double length = 0;
            for (int link : lp.getLinks()) {
                length += pt.getLink(link).getWeight();
            }
            // Any m outside 0..3 throws.
            if (length > Modulation.getModulationReach(m)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when lp is registered and has spare bandwidth of at least rate.
     */
    public boolean hasSpareBandwidth(LightPath lp, int rate) {
        // The registered lightpath is looked up by ID, so a candidate with ID 0 never has spare
        // bandwidth.
        EONLightPath registered = lightpaths.get(lp.getID());
        return registered != null && spareBandwidth(registered) >= rate;
    }

    private int spareBandwidth(EONLightPath lp) {
        // For example, 3 slots at 12.5 GHz and level 1 carry 75000 Mb/s; with 40000 used, 35000 is
        // spare.
        return Modulation.convertSlotToRate(lp.getSlots(), EONPhysicalTopology.getSlotSize(), lp.getModulation())
                - getLightpathBWUsed(lp.getID());
    }

    private boolean canGroom(int src, int dst, int[] links, int firstSlot, int lastSlot, EONLightPath base) {
        // Base must be registered, and the new lightpath must share its source and first link. The
        // tunnel must stay within capacity, a receiver must be free, and the slots must be free on
        // every link. The probe's ID and modulation play no part in the slot check.
        return lightpaths.containsKey(base.getID()) && src == base.getSource() && links.length > 0
                && links[0] == base.getLinks()[0]
                && getTunnelSize(base.getID()) + lastSlot - firstSlot + 1 <= ((EONOXC) pt.getNode(src)).getCapacity()
                && pt.getNode(dst).hasFreeGroomingOutputPort()
                && pt.canCreatePhysicalLightpath(new EONLightPath(0, src, dst, links, firstSlot, lastSlot, 0));
    }

    private long groom(int src, int dst, int[] links, int firstSlot, int lastSlot, int modulation, EONLightPath base) {
        if (!canGroom(src, dst, links, firstSlot, lastSlot, base)) {
            return -1;
        }
        // Taking base's transmitter puts the new lightpath in its tunnel without using another
        // input port.
        return register(src, dst, links, firstSlot, lastSlot, modulation, transmitters.get(base.getID()));
    }

    private long register(int src, int dst, int[] links, int firstSlot, int lastSlot, int modulation, int tx) {
        long id = nextId++;
        EONLightPath lp = new EONLightPath(id, src, dst, links, firstSlot, lastSlot, modulation);
        // Every caller checks the slots are free before this step overwrites them.
        for (int link : links) {
            ((EONLink) pt.getLink(link)).occupySlots(firstSlot, lastSlot, id);
        }
        lightpaths.put(id, lp);
        transmitters.put(id, tx);
        // Every caller first checks that a receiver is free, so this never stores -1.
        receivers.put(id, pt.getNode(dst).takeGroomingOutputPort());
        return id;
    }

    /**
     * The link IDs along nodes, or null when it has fewer than two nodes or two of them are not
     * linked.
     */
    private int[] toLinks(List<Integer> nodes) {
        if (nodes == null || nodes.size() < 2) {
            return null;
        }
        int[] links = new int[nodes.size() - 1];
        for (int i = 0; i < links.length; i++) {
            // A hop with no direct link gives null.
            Link link = pt.getLink(nodes.get(i), nodes.get(i + 1));
            if (link == null) {
                return null;
            }
            links[i] = link.getID();
        }
        return links;
    }
}
