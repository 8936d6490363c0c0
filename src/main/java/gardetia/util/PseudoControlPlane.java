package gardetia.util;

import gardetia.EONLightPath;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.Path;
import gardetia.PhysicalTopology;
import gardetia.VirtualTopology;
import gardetia.ra.ControlPlaneForRA;
import gardetia.ra.RA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The trial control plane of the multi-hop wrappers. The hops of one flow are separate flows that
 * carry the parent's ID; what they are accepted on is kept per ID, with the rate put on those
 * lightpaths in the real physical topology, and never reaches the real control plane. The rest is
 * the real control plane's.
 */
public class PseudoControlPlane implements ControlPlaneForRA {
    private final ControlPlaneForRA cp;
    private final HashMap<Long, ArrayList<LightPath>> paths = new HashMap<Long, ArrayList<LightPath>>();

    /**
     * rsa is the algorithm that places the hops on this control plane.
     */
    public PseudoControlPlane(ControlPlaneForRA cp, RA rsa) {
        this.cp = cp;
    }

    /**
     * Appends the lightpaths to the path kept for id and puts the flow's rate on them; false with
     * nothing changed when one lacks spare bandwidth.
     */
    @Override
    public boolean acceptFlow(long id, LightPath[] lightpaths) {
        // Hops share the parent's ID, so the flow and its rate come from the real control plane.
        Flow flow = cp.getFlow(id);
        if (flow == null) {
            return false;
        }
        // Every lightpath is checked before any is touched, so a refusal leaves the topology and
        // the kept path unchanged.
        for (LightPath lp : lightpaths) {
            if (lp == null || !getVT().hasSpareBandwidth(lp, flow.getRate())) {
                return false;
            }
        }
        for (LightPath lp : lightpaths) {
            // The rate goes on the real physical topology; only blockFlow takes it off again.
            getPT().addFlow(flow, lp);
        }
        // Appended, not replaced: each accepted hop of one ID adds to the same path, in acceptance
        // order.
        paths.computeIfAbsent(id, key -> new ArrayList<LightPath>()).addAll(Arrays.asList(lightpaths));
        return true;
    }

    /**
     * Undoes every hop kept for id: the rate comes off its lightpaths, those left idle are
     * released, and the ID is forgotten.
     */
    @Override
    public void blockFlow(long id) {
        // Removed first, so the ID is forgotten even when the flow is no longer known.
        ArrayList<LightPath> kept = paths.remove(id);
        Flow flow = cp.getFlow(id);
        if (kept == null || flow == null) {
            return;
        }
        for (LightPath lp : kept) {
            getPT().removeFlow(flow, lp);
        }
        // Every kept lightpath is handed back once its rate is off.
        getVT().deallocatedLightpaths(kept.toArray(new LightPath[0]));
    }

    @Override
    public Path getPath(Flow flow) {
        ArrayList<LightPath> kept = paths.get(flow.getID());
        // A new Path on each call; null until some hop of this ID is accepted.
        return kept == null ? null : new Path(kept.toArray(new LightPath[0]));
    }

    @Override
    public Flow getFlow(long id) {
        return cp.getFlow(id);
    }

    @Override
    public Map<Flow, Path> getMappedFlowsSinglePath() {
        return cp.getMappedFlowsSinglePath();
    }

    @Override
    public PhysicalTopology getPT() {
        return cp.getPT();
    }

    @Override
    public VirtualTopology getVT() {
        return cp.getVT();
    }

    @Override
    public EONLightPath createCandidateEONLightPath(int src, int dst, int[] links, int firstSlot, int lastSlot, int modulation) {
        return cp.createCandidateEONLightPath(src, dst, links, firstSlot, lastSlot, modulation);
    }
}
