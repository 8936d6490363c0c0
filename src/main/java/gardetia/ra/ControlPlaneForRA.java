package gardetia.ra;

import gardetia.EONLightPath;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.Path;
import gardetia.PhysicalTopology;
import gardetia.VirtualTopology;

import java.util.Map;

/**
 * What an RA may ask of and report to the control plane.
 */
public interface ControlPlaneForRA {

    /**
     * Maps a pending flow to the lightpaths and puts its rate on each; false with nothing changed
     * when one is unknown or lacks spare bandwidth.
     */
    boolean acceptFlow(long id, LightPath[] lightpaths);

    /**
     * Drops a pending flow.
     */
    void blockFlow(long id);

    /**
     * null for an ID the control plane does not hold.
     */
    Flow getFlow(long id);

    Map<Flow, Path> getMappedFlowsSinglePath();

    /**
     * null while the flow is not mapped; MBM_SR reads this after flowArrival to tell an accepted
     * flow from a blocked one.
     */
    Path getPath(Flow flow);

    PhysicalTopology getPT();

    VirtualTopology getVT();

    /**
     * A new lightpath object, not registered in the virtual topology.
     */
    EONLightPath createCandidateEONLightPath(int src, int dst, int[] links, int firstSlot, int lastSlot, int modulation);
}
