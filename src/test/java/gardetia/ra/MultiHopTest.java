package gardetia.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gardetia.ControlPlane;
import gardetia.EONLink;
import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.VirtualTopology;

import org.junit.Test;

/**
 * The multi-hop wrapper protocol, through LMAdap_KSP4 and its PseudoControlPlane.
 */
public class MultiHopTest {
    // A chain 0 - 1 - 2 - 3 of 400, 400 and 4000 km: the hop limit is 3 and, at the top
    // modulation (reach 500 km), 0 -> 2 takes the two hops 0 -> 1 -> 2.
    private final EONPhysicalTopology pt;
    private final VirtualTopology vt;
    private final ControlPlane cp;
    private final RA wrapper = new LMAdap_KSP4();

    public MultiHopTest() {
        // Link IDs follow array order: 0 is 0 -> 1, 2 is 1 -> 2 and 5 is 3 -> 2; with one port a
        // node, a single receiver can block a node.
        pt = new EONPhysicalTopology(4, new int[] {0, 1, 1, 2, 2, 3}, new int[] {1, 0, 2, 1, 3, 2},
                new double[] {400, 400, 400, 400, 4000, 4000}, 8, 12.5, 4, 1);
        vt = new VirtualTopology(pt);
        cp = new ControlPlane(pt, vt);
    }

    private Flow arrive(Flow flow) {
        // JUnit builds a new test instance for each test method, so every test starts on a fresh
        // network and wrapper.
        wrapper.simulationInterface(cp);
        cp.newFlow(flow);
        wrapper.flowArrival(flow);
        return flow;
    }

    @Test
    public void anAcceptedMultiHopFlowIsMappedOnceWithItsBandwidthOnce() {
        Flow flow = arrive(new Flow(1, 0, 2, 10000, 1, 0));
        LightPath[] lps = cp.getPath(flow).getLightpaths();
        assertEquals(2, lps.length);
        assertEquals(1, lps[0].getDestination());
        // The flow is mapped once in the control plane, not once per hop.
        assertEquals(1, cp.getMappedFlowsSinglePath().size());
        for (LightPath lp : lps) {
            // Each hop carries the full 10 Gb/s, not a share of it.
            assertEquals(10000, vt.getLightpathBWUsed(lp.getID()));
        }
    }

    @Test
    public void aFlowWhoseSecondHopFailsLeavesNothingBehind() {
        // The only receiver of node 2 is taken, so every route to it fails at its last hop.
        long other = vt.createLightpath(cp.createCandidateEONLightPath(3, 2, new int[] {5}, 0, 0, 1));
        Flow flow = arrive(new Flow(1, 0, 2, 10000, 1, 0));
        assertNull(cp.getPath(flow));
        // The first hop was rolled back: no lightpath, used slot or busy port is left on 0 -> 1.
        assertTrue(vt.getLightpaths(0, 1).isEmpty());
        assertEquals(0, ((EONLink) pt.getLink(0)).getUsedSlots());
        assertTrue(pt.getNode(0).allFreeGroomingInputPort());
        assertTrue(pt.getNode(1).allFreeGroomingOutputPort());
        // The blocking lightpath stays in place but carries none of the failed flow.
        assertEquals(0, vt.getLightpathBWUsed(other));
        // The first hop was placed before the second failed: the next ID shows it was created.
        assertTrue(vt.createLightpath(cp.createCandidateEONLightPath(0, 1, new int[] {0}, 0, 0, 1)) > 2);
    }
}
