/*
 * Checks the behaviour the RAs rely on against the real EON topology, virtual topology and control
 * plane. A fresh network is built before each test, so no slots, ports or flows carry over between
 * tests. The helpers create lightpaths at modulation level 1 and build node lists for grooming
 * routes.
 */
package gardetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the RAs rest on: slots on a link, lightpath creation and optical grooming in the
 * virtual topology, and the control plane's mapping of flows.
 */
public class NetworkTest {
    // A chain 0 -> 1 -> 2 -> 3 (links 0, 1, 2) and a branch 1 -> 3 (link 3); 8 slots per link,
    // tunnels of at most 4 slots, 2 transmitters and 2 receivers per node, slots of 12.5 GHz.
    private EONPhysicalTopology pt;
    private VirtualTopology vt;
    private ControlPlane cp;

    @Before
    public void network() {
        pt = new EONPhysicalTopology(4, new int[] {0, 1, 2, 1}, new int[] {1, 2, 3, 3},
                new double[] {300, 300, 300, 700}, 8, 12.5, 4, 2);
        vt = new VirtualTopology(pt);
        cp = new ControlPlane(pt, vt);
    }

    private EONLink link(int id) {
        return (EONLink) pt.getLink(id);
    }

    /**
     * Returns the new lightpath's ID, or -1 when the virtual topology refuses it.
     */
    private long create(int src, int dst, int[] links, int first, int last) {
        return vt.createLightpath(cp.createCandidateEONLightPath(src, dst, links, first, last, 1));
    }

    private static ArrayList<Integer> nodes(Integer... nodes) {
        return new ArrayList<Integer>(Arrays.asList(nodes));
    }

    @Test
    public void slotQueriesOnALink() {
        // Slots 2 and 3 of link 0 are taken, leaving the free runs 0-1 and 4-7.
        long id = create(0, 1, new int[] {0}, 2, 3);
        EONLink link = link(0);
        // A 2-slot block can start at 0, or at 4, 5 or 6 so that it ends by slot 7; 9 slots exceed
        // the link's 8.
        assertArrayEquals(new int[] {0, 4, 5, 6}, link.getSlotsAvailableToArray(2));
        assertArrayEquals(new int[0], link.getSlotsAvailableToArray(9));
        assertEquals(2, link.getUsedSlots());
        assertEquals(6, link.getAvaiableSlots());
        // Free runs of 2 and 4 slots hold 1 + 2 blocks of 2 slots.
        assertEquals(3, link.rangeFree(2));
        assertTrue(link.areSlotsAvaiable(4, 7));
        assertFalse(link.areSlotsAvaiable(3, 4));
        assertFalse(link.areSlotsAvaiable(6, 8));
        // The neighbours of slots 4 and 1 are slots 3 and 2, both held by the lightpath; slot 7
        // has nothing to its right, giving 0.
        assertEquals(id, link.getLeftSlot(4));
        assertEquals(id, link.getRightSlot(1));
        assertEquals(0, link.getRightSlot(7));
    }

    @Test
    public void extensionChecksOnALink() {
        long id = create(0, 1, new int[] {0}, 2, 3);
        // Free slots 0-1 on the left and 4-7 on the right allow counts of 2 and 4, and one more
        // fails. On link 1, which the lightpath does not use, even 1 fails.
        assertTrue(link(0).leftExtend(2, id));
        assertFalse(link(0).leftExtend(3, id));
        assertTrue(link(0).rightExtend(4, id));
        assertFalse(link(0).rightExtend(5, id));
        assertFalse(link(1).rightExtend(1, id));
        // Two more slots bring the tunnel from 2 to 4, the node limit.
        assertTrue(pt.canExtendLightpath(2, vt.getLightpath(id), vt.getTunnelSize(id)));
        // The tunnel already holds 2 of the node's 4 slots.
        assertFalse(pt.canExtendLightpathToRight(3, vt.getLightpath(id), vt.getTunnelSize(id)));
    }

    @Test
    public void creationTakesSlotsAndPortsOrChangesNothing() {
        long id = create(0, 2, new int[] {0, 1}, 0, 1);
        // The first ID is 1, and the check on link 1 shows the lightpath holds slot 1 there as
        // well.
        assertEquals(1, id);
        assertEquals(id, link(1).getLeftSlot(2));
        // Creation takes an input port at node 0 and an output port at node 2.
        assertFalse(pt.getNode(0).allFreeGroomingInputPort());
        assertFalse(pt.getNode(2).allFreeGroomingOutputPort());
        assertEquals(-1, create(0, 2, new int[] {0, 1}, 1, 2));
        assertEquals(-1, create(1, 2, new int[] {1}, 7, 8));
        // The refused attempts took no ID, so this one gets 2.
        assertEquals(2, create(0, 1, new int[] {0}, 2, 2));
        // Both transmitters of node 0 are in use now.
        assertEquals(-1, create(0, 1, new int[] {0}, 4, 4));
        // 2 slots come from the first lightpath and 1 from this one; the refused attempts left
        // nothing behind.
        assertEquals(3, link(0).getUsedSlots());
        assertEquals(2, vt.getNumberOfActiveLightPaths(new TreeSet<Integer>(Arrays.asList(0, 3))));
    }

    @Test
    public void opticalGroomingJoinsTheTunnelBesideTheLightpath() {
        long base = create(0, 1, new int[] {0}, 2, 3);
        // 30 Gb/s at level 1 needs 2 slots: right of the base first, over 0 -> 1 -> 2.
        long groomed = vt.createLightpathInOpticalGrooming(nodes(0, 1, 2), vt.getLightpath(base), 30000);
        EONLightPath lp = (EONLightPath) vt.getLightpath(groomed);
        // The groomed block sits just right of the base's slots 2-3.
        assertEquals(4, lp.getFirstSlot());
        assertEquals(5, lp.getLastSlot());
        // On link 1, slot 4 holds the groomed lightpath.
        assertEquals(groomed, link(1).getRightSlot(3));
        assertEquals(4, vt.getTunnelSize(base));
        // The groomed lightpath shares the base's transmitter: one active input port carries both.
        assertEquals(1, pt.getNode(0).getActiveGroomingInputPorts().length);
        assertEquals(2, vt.getLightpathsSrcTx(0, pt.getNode(0).getActiveGroomingInputPorts()[0]).size());
        assertEquals(2, vt.getNumberOfActiveLightPaths(new TreeSet<Integer>(Arrays.asList(0))));
    }

    @Test
    public void opticalGroomingFallsBackToTheLeft() {
        long base = create(0, 1, new int[] {0}, 2, 3);
        // Slot 4 on link 1 is taken, so the block right of the base is refused and the one slot
        // needed goes to slot 1.
        create(1, 2, new int[] {1}, 4, 4);
        long groomed = vt.createLightpathInOpticalGrooming(nodes(0, 1, 2), vt.getLightpath(base), 20000);
        assertEquals(1, ((EONLightPath) vt.getLightpath(groomed)).getFirstSlot());
    }

    @Test
    public void refusedOpticalGroomingChangesNothing() {
        long base = create(0, 1, new int[] {0}, 2, 3);
        LightPath lp = vt.getLightpath(base);
        // Three slots would make a tunnel of 5 on a node of capacity 4.
        assertEquals(-1, vt.createLightpathInOpticalGrooming(nodes(0, 1), lp, 70000));
        // A route that does not start on the lightpath's first link.
        assertEquals(-1, vt.createLightpathInOpticalGrooming(nodes(1, 2), lp, 10000));
        // A candidate not adjacent to the lightpath.
        assertEquals(-1, vt.createLightpathInOpticalGrooming(
                cp.createCandidateEONLightPath(0, 1, new int[] {0}, 5, 5, 1), lp));
        // After the three refusals, the slots, ports and tunnel are as the base left them.
        assertEquals(2, link(0).getUsedSlots());
        assertEquals(0, link(1).getUsedSlots());
        assertTrue(pt.getNode(2).allFreeGroomingOutputPort());
        assertEquals(1, vt.numOfLightpathsTunnel(base));
    }

    @Test
    public void releaseFreesSlotsAndPortsTheTransmitterWithTheLastMember() {
        long base = create(0, 1, new int[] {0}, 2, 3);
        long groomed = vt.createLightpathInOpticalGrooming(
                cp.createCandidateEONLightPath(0, 1, new int[] {0}, 4, 4, 1), vt.getLightpath(base));
        // The groomed member still uses the shared transmitter and receiver, so the ports stay
        // busy.
        vt.deallocatedLightpath(base);
        assertEquals(1, link(0).getUsedSlots());
        assertFalse(pt.getNode(0).allFreeGroomingInputPort());
        assertFalse(pt.getNode(1).allFreeGroomingOutputPort());
        // Releasing the last member frees the ports, and its ID no longer resolves.
        vt.deallocatedLightpath(groomed);
        assertEquals(0, link(0).getUsedSlots());
        assertTrue(pt.getNode(0).allFreeGroomingInputPort());
        assertTrue(pt.getNode(1).allFreeGroomingOutputPort());
        assertNull(vt.getLightpath(groomed));
    }

    @Test
    public void acceptFlowRefusesALightpathWithoutRoom() {
        // One slot at level 1 carries 25 Gb/s.
        LightPath lp = vt.getLightpath(create(0, 1, new int[] {0}, 0, 0));
        // 20 plus 10 Gb/s exceeds the 25 Gb/s of one slot.
        Flow first = new Flow(1, 0, 1, 20000, 1, 0);
        Flow second = new Flow(2, 0, 1, 10000, 1, 0);
        cp.newFlow(first);
        cp.newFlow(second);
        assertTrue(cp.acceptFlow(1, new LightPath[] {lp}));
        // The refusal leaves the second flow unmapped and the load at 20000.
        assertFalse(cp.acceptFlow(2, new LightPath[] {lp}));
        assertNull(cp.getPath(second));
        assertEquals(20000, vt.getLightpathBWUsed(lp.getID()));
        // Only 5000 is left: too little for 10000, but enough for an edge at 5000.
        assertTrue(vt.getAvailableLightpaths(0, 1, 10000).isEmpty());
        assertTrue(vt.getWeightedLightpathsGraph(5000, 1).isEdge(0, 1));
    }

    @Test
    public void departureReleasesOnlyIdleLightpaths() {
        LightPath shared = vt.getLightpath(create(0, 1, new int[] {0}, 0, 0));
        LightPath own = vt.getLightpath(create(1, 3, new int[] {3}, 0, 0));
        cp.newFlow(new Flow(1, 0, 3, 5000, 1, 0));
        cp.newFlow(new Flow(2, 0, 1, 5000, 1, 0));
        assertTrue(cp.acceptFlow(1, new LightPath[] {shared, own}));
        assertTrue(cp.acceptFlow(2, new LightPath[] {shared}));
        // Removing flow 1 releases own, which now carries nothing, while shared keeps flow 2's
        // 5000.
        cp.removeFlow(1);
        assertNull(cp.getFlow(1));
        assertNull(vt.getLightpath(own.getID()));
        assertEquals(5000, vt.getLightpathBWUsed(shared.getID()));
        cp.removeFlow(2);
        assertNull(vt.getLightpath(shared.getID()));
    }
}
