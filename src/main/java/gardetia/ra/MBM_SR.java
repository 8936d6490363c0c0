package gardetia.ra;

import gardetia.EONOXC;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.Path;
import gardetia.util.GraphStatus;

// MBM with the node-pair spectrum reservation of the _SR algorithms (see AG_Lucas_SZ_Fix_SR).
public class MBM_SR extends MBM {
    private GraphStatus graphStatus;

    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        super.simulationInterface(cp);
        graphStatus = new GraphStatus(cp.getPT().getWeightedGraph());
    }

    /**
     * A pair that holds no reservation asks for a block as wide as node 0's capacity.
     */
    @Override
    protected int requiredSlots(Flow flow) {
        // A pair with no reservation yet gets a block as wide as node 0's capacity; once reserved,
        // flows get the modulation's width.
        return graphStatus.isReserved(flow) ? super.requiredSlots(flow) : ((EONOXC) cp.getPT().getNode(0)).getCapacity();
    }

    @Override
    public void flowArrival(Flow flow) {
        // The reservation is taken after super, so only a flow the control plane mapped can hold
        // it.
        super.flowArrival(flow);
        if (cp.getPath(flow) != null && !graphStatus.isReserved(flow)) {
            graphStatus.reserve(flow);
        }
    }

    /**
     * Frees the reservations this flow owns on the pairs of its lightpaths.
     */
    @Override
    public void flowDeparture(long id) {
        // This runs before the control plane drops the flow, so its path is still readable here.
        Flow flow = cp.getFlow(id);
        Path path = flow == null ? null : cp.getPath(flow);
        if (path == null) {
            return;
        }
        for (LightPath lp : path.getLightpaths()) {
            // Only the flow that made the reservation frees it; other flows on the same pair leave
            // it in place.
            if (graphStatus.whoReserved(lp.getSource(), lp.getDestination()) == id) {
                graphStatus.free(lp.getSource(), lp.getDestination(), id);
            }
        }
    }
}
