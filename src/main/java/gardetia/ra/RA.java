package gardetia.ra;

import gardetia.Flow;

/**
 * A routing algorithm. The start builds the topology, constructs the RA, calls
 * simulationInterface once, then hands it arrivals and departures in time order.
 */
public interface RA {

    /**
     * Called once, before the first arrival or departure.
     */
    void simulationInterface(ControlPlaneForRA cp);

    void setModulation(int modulation);

    /**
     * Ends in one acceptFlow that maps the flow, or in blockFlow.
     */
    void flowArrival(Flow flow);

    /**
     * Runs before the control plane takes the flow off its lightpaths.
     */
    void flowDeparture(long id);
}
