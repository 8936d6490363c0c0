package gardetia.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gardetia.ControlPlane;
import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.VirtualTopology;
import gardetia.util.GraphStatus;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * AG_Lucas_SZ blocking a flow part way: what it took from the reservations comes back.
 */
public class AG_Lucas_SZTest {
    // Links 0 -> 1 (0), 1 -> 2 (1) and 3 -> 1 (2); 8 slots, tunnels of 6 slots, 2 ports a node.
    private final EONPhysicalTopology pt = new EONPhysicalTopology(4, new int[] {0, 1, 3}, new int[] {1, 2, 1},
            new double[] {300, 300, 300}, 8, 12.5, 6, 2);
    private final VirtualTopology vt = new VirtualTopology(pt);
    private final ControlPlane cp = new ControlPlane(pt, vt);
    private final RA ra = new AG_Lucas_SZ();

    @Test
    public void aFlowBlockedInOpticalGroomingGivesBackTheReservationItUsed() throws Exception {
        ra.simulationInterface(cp);
        // get(null) works only on a static field, so graphStatus is shared by all instances and
        // outlives this test.
        Field field = AG_Lucas_SZ.class.getDeclaredField("graphStatus");
        field.setAccessible(true);
        GraphStatus slot0 = ((GraphStatus[]) field.get(null))[0];
        // A 2-slot lightpath 0 -> 1 with room left, 1 slot of it reserved on link 0 -> 1.
        long reused = vt.createLightpath(cp.createCandidateEONLightPath(0, 1, new int[] {0}, 0, 1, 1));
        // 25 Gb/s uses part of the 2-slot lightpath, leaving room for flow 2's 10 Gb/s.
        cp.newFlow(new Flow(1, 0, 1, 25000, 1, 0));
        cp.acceptFlow(1, new LightPath[] {vt.getLightpath(reused)});
        // Flow 1 owns this reservation, and the last assertion expects it still to own it after
        // flow 2 is blocked.
        slot0.reserve(0, 1, 1);
        // 3 -> 1 -> 2 holds slot 0 of link 1 -> 2 and the last receiver of node 1.
        vt.createLightpath(cp.createCandidateEONLightPath(3, 2, new int[] {2, 1}, 0, 0, 1));
        // 0 -> 2 reuses the lightpath to 1, then takes slot 1 of 1 -> 2 beside a lightpath that
        // starts at 3: optical grooming is refused and the flow blocked.
        Flow flow = new Flow(2, 0, 2, 10000, 1, 0);
        cp.newFlow(flow);
        ra.flowArrival(flow);
        assertNull(cp.getPath(flow));
        // Still flow 1: the blocked flow must not leave its ID on a reservation it touched.
        assertEquals(1, slot0.whoReserved(0, 1));
    }
}
