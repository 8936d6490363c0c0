/*
 * Handles each arriving flow on a single lightpath. It first tries the fewest-hop existing
 * lightpath between the pair that has room for the rate. Otherwise createLightpath places a new
 * one first fit over the cached routes that are within modulation reach. If acceptFlow refuses,
 * the chosen lightpath goes to deallocatedLightpaths and the flow is blocked.
 */
package gardetia.ra;

import gardetia.EONLink;
import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.Modulation;
import gardetia.util.KSPOffline;

import java.util.ArrayList;

/**
 * Carries a flow on one lightpath: the fewest-hop lightpath from source to destination with room
 * for the rate, else a new one, first fit over the 4 shortest paths within the reach of the set
 * modulation.
 */
public class KSP4 implements RA {
    protected ControlPlaneForRA cp;
    private KSPOffline routes;
    private int modulation = 1;

    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        this.cp = cp;
        // KSPOffline keeps one object per graph and k, so the routes of a pair are computed once
        // and then shared.
        this.routes = KSPOffline.getKSPOfflineObject(cp.getPT().getWeightedGraph(), 4);
    }

    @Override
    public void setModulation(int modulation) {
        this.modulation = modulation;
    }

    @Override
    public void flowArrival(Flow flow) {
        LightPath lp = cp.getVT().getMinHops(
                cp.getVT().getAvailableLightpaths(flow.getSource(), flow.getDestination(), flow.getRate()));
        if (lp == null) {
            // The width goes through the overridable requiredSlots.
            lp = createLightpath(flow, requiredSlots(flow));
        }
        if (lp != null && cp.acceptFlow(flow.getID(), new LightPath[] {lp})) {
            return;
        }
        if (lp != null) {
            cp.getVT().deallocatedLightpaths(new LightPath[] {lp});
        }
        cp.blockFlow(flow.getID());
    }

    @Override
    public void flowDeparture(long id) {
    }

    /**
     * Width of a new lightpath for the flow.
     */
    protected int requiredSlots(Flow flow) {
        return Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
    }

    private LightPath createLightpath(Flow flow, int slots) {
        for (ArrayList<Integer> path : routes.getKShortestPaths(flow.getSource(), flow.getDestination())) {
            // A route of n nodes has n - 1 links, and each link is looked up by its pair of
            // consecutive nodes.
            int[] links = new int[path.size() - 1];
            for (int i = 0; i < links.length; i++) {
                links[i] = cp.getPT().getLink(path.get(i), path.get(i + 1)).getID();
            }
            // This candidate spans slots 0 to 0 and is never registered; it only feeds the reach
            // check below.
            LightPath route = cp.createCandidateEONLightPath(flow.getSource(), flow.getDestination(), links, 0, 0, modulation);
            if (!cp.getVT().modulationPath(new LightPath[] {route}, modulation)) {
                continue;
            }
            // Start slots come from the first link alone. createLightpath returns a negative ID
            // when it refuses, and then the next start slot is tried.
            for (int first : ((EONLink) cp.getPT().getLink(links[0])).getSlotsAvailableToArray(slots)) {
                long id = cp.getVT().createLightpath(cp.createCandidateEONLightPath(
                        flow.getSource(), flow.getDestination(), links, first, first + slots - 1, modulation));
                if (id >= 0) {
                    return cp.getVT().getLightpath(id);
                }
            }
        }
        // Reached when no route passes the reach check or no start slot is accepted.
        return null;
    }
}
