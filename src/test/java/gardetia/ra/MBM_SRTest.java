package gardetia.ra;

import static org.junit.Assert.assertEquals;

import gardetia.ControlPlane;
import gardetia.EONLightPath;
import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.VirtualTopology;

import org.junit.Test;

/**
 * The node-pair spectrum reservation of MBM_SR: a pair without one asks for a block as wide as
 * the node capacity, the first accepted flow reserves it, and only that flow frees it.
 */
public class MBM_SRTest {
    /**
     * 2 nodes, 12 slots, tunnels of 4 slots, 3 ports a node.
     */
    private final EONPhysicalTopology pt = new EONPhysicalTopology(2, new int[] {0, 1}, new int[] {1, 0},
            new double[] {300, 300}, 12, 12.5, 4, 3);
    private final ControlPlane cp = new ControlPlane(pt, new VirtualTopology(pt));
    private final RA rsa = new MBM_SR();

    // At level 1 a slot carries 25 Gb/s.
    private int slotsOfNewLightpath(long id, int rate) {
        Flow flow = new Flow(id, 0, 1, rate, 1, 0);
        cp.newFlow(flow);
        rsa.flowArrival(flow);
        return ((EONLightPath) cp.getPath(flow).getLightpaths()[0]).getSlots();
    }

    private void depart(long id) {
        rsa.flowDeparture(id);
        cp.removeFlow(id);
    }

    @Test
    public void reservationSizesNewLightpathsAndOnlyItsOwnerFreesIt() {
        rsa.simulationInterface(cp);
        // 40 Gb/s needs only 2 slots of 25 Gb/s, but the first lightpath takes the whole 4-slot
        // block.
        assertEquals(4, slotsOfNewLightpath(1, 40000));
        // The 4-slot lightpath has 60 Gb/s left: 70 Gb/s needs a new one, sized by its rate now.
        assertEquals(3, slotsOfNewLightpath(2, 70000));
        depart(2);
        // Flow 2 never owned the reservation, so its departure leaves it held and flow 3 again
        // gets 3 slots.
        assertEquals(3, slotsOfNewLightpath(3, 70000));
        depart(1);
        depart(3);
        // Only after flow 1, the owner, departs is the block free, so flow 4 reserves 4 slots
        // anew.
        assertEquals(4, slotsOfNewLightpath(4, 40000));
    }
}
