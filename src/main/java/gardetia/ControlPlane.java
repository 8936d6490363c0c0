/*
 * Tracks each flow by ID from its arrival until it is blocked or departs, and maps every accepted
 * flow to the chain of lightpaths that carries it. Calls are expected in this order: newFlow, then
 * acceptFlow or blockFlow from the RA, then removeFlow at departure. removeFlow subtracts the
 * flow's rate from each lightpath and hands them to the virtual topology, which frees the idle
 * ones. mappedFlows is keyed by Flow instance.
 */
package gardetia;

import gardetia.ra.ControlPlaneForRA;

import java.util.HashMap;
import java.util.Map;

/**
 * The control plane of a simulation: it keeps the flows in the network and their paths, and
 * releases lightpaths that departures leave idle.
 */
public class ControlPlane implements ControlPlaneForRA {
    private final PhysicalTopology pt;
    private final VirtualTopology vt;
    private final HashMap<Long, Flow> flows = new HashMap<Long, Flow>();
    private final HashMap<Flow, Path> mappedFlows = new HashMap<Flow, Path>();

    public ControlPlane(PhysicalTopology pt, VirtualTopology vt) {
        this.pt = pt;
        this.vt = vt;
    }

    /**
     * Registers an arriving flow, pending until it is accepted or blocked.
     */
    public void newFlow(Flow flow) {
        flows.put(flow.getID(), flow);
    }

    @Override
    public boolean acceptFlow(long id, LightPath[] lightpaths) {
        // Every lightpath is checked before any bandwidth is booked, so a rejected request leaves
        // the topology's counts untouched; a flow that is already mapped is refused.
        Flow flow = flows.get(id);
        if (flow == null || mappedFlows.containsKey(flow) || lightpaths == null || lightpaths.length == 0) {
            return false;
        }
        for (LightPath lp : lightpaths) {
            if (lp == null || !vt.hasSpareBandwidth(lp, flow.getRate())) {
                return false;
            }
        }
        for (LightPath lp : lightpaths) {
            pt.addFlow(flow, lp);
        }
        mappedFlows.put(flow, new Path(lightpaths));
        return true;
    }

    @Override
    public void blockFlow(long id) {
        Flow flow = flows.get(id);
        // A flow that is already mapped stays, so a late block cannot orphan its booked bandwidth.
        if (flow != null && !mappedFlows.containsKey(flow)) {
            flows.remove(id);
        }
    }

    /**
     * Takes a departing flow off its lightpaths and releases those left idle.
     */
    public void removeFlow(long id) {
        Flow flow = flows.remove(id);
        Path path = flow == null ? null : mappedFlows.remove(flow);
        if (path == null) {
            return;
        }
        // Rates are subtracted first because deallocatedLightpaths frees only lightpaths whose
        // used bandwidth has dropped to 0.
        for (LightPath lp : path.getLightpaths()) {
            pt.removeFlow(flow, lp);
        }
        vt.deallocatedLightpaths(path.getLightpaths());
    }

    @Override
    public Flow getFlow(long id) {
        return flows.get(id);
    }

    @Override
    public Map<Flow, Path> getMappedFlowsSinglePath() {
        return mappedFlows;
    }

    @Override
    public Path getPath(Flow flow) {
        return mappedFlows.get(flow);
    }

    @Override
    public PhysicalTopology getPT() {
        return pt;
    }

    @Override
    public VirtualTopology getVT() {
        return vt;
    }

    @Override
    public EONLightPath createCandidateEONLightPath(int src, int dst, int[] links, int firstSlot, int lastSlot, int modulation) {
        // ID 0 marks an unregistered candidate; VirtualTopology gives it a real ID when it
        // registers the lightpath.
        return new EONLightPath(0, src, dst, links, firstSlot, lastSlot, modulation);
    }
}
