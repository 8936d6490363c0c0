package gardetia.ra;

import static org.junit.Assert.assertEquals;

import gardetia.ControlPlane;
import gardetia.EONLightPath;
import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.VirtualTopology;

import org.junit.Test;

/**
 * MAdapAG_Zhang_SRNP_MPH extending an existing lightpath in optical grooming.
 */
public class MAdapAG_Zhang_SRNP_MPHTest {
    // Links 0 -> 1 and 1 -> 0; 24 slots, tunnels of 20 slots, 10 ports a node.
    private final EONPhysicalTopology pt = new EONPhysicalTopology(2, new int[] {0, 1}, new int[] {1, 0},
            new double[] {100, 100}, 24, 12.5, 20, 10);
    private final VirtualTopology vt = new VirtualTopology(pt);
    private final ControlPlane cp = new ControlPlane(pt, vt);
    private final RA ra = new MAdapAG_Zhang_SRNP_MPH();

    /**
     * A one-slot candidate 0 -> 1 on link 0 that starts and ends at the given slot.
     */
    private EONLightPath slot(int slot) {
        return cp.createCandidateEONLightPath(0, 1, new int[] {0}, slot, slot, 0);
    }

    @Test
    public void aTunnelWithOneSubTransponderLeftDoesNotWidenTheNextOne() {
        ra.simulationInterface(cp);
        // A tunnel of 7 one-slot lightpaths on slots 0..6 has one of its 8 sub-transponders left,
        // and room for 13 more slots; none of them can grow. A lone lightpath on slot 7 can.
        long last = vt.createLightpath(slot(0));
        // Each lightpath is groomed onto the previous one, so slots 0..6 make one tunnel.
        for (int s = 1; s < 7; s++) {
            last = vt.createLightpathInOpticalGrooming(slot(s), vt.getLightpath(last));
        }
        vt.createLightpath(slot(7));
        Flow flow = new Flow(1, 0, 1, 40000, 1, 0);
        cp.newFlow(flow);
        ra.flowArrival(flow);
        // One 50 Gb/s slot, padded to a whole sub-transponder of 4 slots beside slot 7.
        EONLightPath lp = (EONLightPath) cp.getPath(flow).getLightpaths()[0];
        // Slot 8 is the first one free after the lone lightpath on slot 7.
        assertEquals(8, lp.getFirstSlot());
        assertEquals(4, lp.getSlots());
    }
}
