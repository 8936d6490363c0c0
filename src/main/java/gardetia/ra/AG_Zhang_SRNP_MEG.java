/*
 * Routes each arriving flow over a three-layer auxiliary graph, then allocates the chosen path hop
 * by hop. Layer 0 is the virtual topology's weighted lightpath graph for the flow's rate. Layer 1
 * links pairs whose existing lightpaths can be widened in spectrum, and layer 2 links pairs a new
 * lightpath can join over the k shortest physical routes; layers 1 and 2 give node i an ingress
 * vertex 2i and an egress vertex 2i+1. Dijkstra picks the cheapest path, each same-layer hop
 * becomes a reused, widened or new lightpath, and a failure rolls back this call's work and blocks
 * the flow. A static GraphStatus records which flow first reserved each source-destination pair;
 * while a pair is unreserved, slot demands below one sub-transponder's capacity are padded up to
 * it.
 */
package gardetia.ra;

import gardetia.EONLightPath;
import gardetia.EONLink;
import gardetia.EONOXC;
import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.Modulation;
import gardetia.util.Dijkstra;
import gardetia.util.GraphStatus;
import gardetia.util.KSPOffline;
import gardetia.util.LayeredGraph;
import gardetia.util.WeightedGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class AG_Zhang_SRNP_MEG implements RA {

    private ControlPlaneForRA cp;
    /**
     * Physical topology graph; its size is the node count, and the layer-1 and layer-2 graphs have
     * twice that many vertices.
     */
    private WeightedGraph graph;
    /**
     * Modulation index used in every slot conversion and candidate lightpath; simulationInterface
     * sets it to 1 until setModulation changes it.
     */
    private int modulation;
    static int conta = 0;
    static int time = 0;

    /**
     * Static, so all instances share one reservation table, and each call to simulationInterface
     * replaces it; it maps a source-destination pair to the ID of the flow that reserved it.
     */
    private static GraphStatus graphStatus;

    /**
     * Fetched again at each arrival with k = 3; every k-shortest-path lookup in the helpers relies
     * on it being set first.
     */
    private KSPOffline routes;

    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        this.cp = cp;
        this.graph = cp.getPT().getWeightedGraph();
        this.modulation = 1;
        graphStatus = new GraphStatus(graph);
    }

    @Override
    public void setModulation(int modulation) {
        this.modulation = modulation;
    }

    @Override
    public void flowArrival(Flow flow) {

        // Auxiliary graph weights: entering or leaving layer 2 costs RxTx (100) and layer 1 costs
        // SubRxTx (0.001), elp weighs layer-0 edges and plp multiplies hop counts in layers 1 and
        // 2. A new 3-hop lightpath thus costs 100 + 0.27 + 100, while widening a 3-hop one costs
        // 0.001 + 0.27 + 0.001, so grooming wins whenever it is possible.
        double RxTx = 100;
        double SubRxTx = 0.001;
        double elp = 0.01;
        double plp = 0.09;
        int ksp = 3;
        // Both limits take node 0's capacity, so the sub-transponder count and the slot capacity
        // per sub-transponder are the same number here.
        int subTransponders = ((EONOXC) cp.getPT().getNode(0)).getCapacity();
        int capacitySubTransponder = ((EONOXC) cp.getPT().getNode(0)).getCapacity();

        routes = KSPOffline.getKSPOfflineObject(graph, ksp);

        LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow.getRate(), RxTx, SubRxTx, elp, plp, modulation, ksp, subTransponders, capacitySubTransponder);
        WeightedGraph bigGraph = auxiliaryGraph.getBigGraph();

        ArrayList<LightPath> lightpaths = new ArrayList<>();
        ArrayList<LightPath> lightpathsInGrooming = new ArrayList<>();

        // Source and destination are used directly as big-graph vertex numbers; an empty result
        // means no path through any layer.
        int[] nodes = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());
        bigGraph = null;
        // Não é possível alocar a request
        if (nodes.length == 0) {
            cp.blockFlow(flow.getID());
            return;
        }

        int nodeS[];
        int nodeD[];
        // Each consecutive pair of path vertices is one hop; only hops inside one layer allocate
        // anything, while a hop that changes layer matches no branch and is passed over.
        for (int i = 1; i < nodes.length; i++) {
            nodeS = mapping(auxiliaryGraph, nodes[i - 1]); //: 0- MVH, 1- Optical Grooming, 2- Available Spectrum
            nodeD = mapping(auxiliaryGraph, nodes[i]);

            if ((nodeS[0] == 0) && (nodeD[0] == 0)) {  // lightpath from nodeS to nodeD exist                
                // Reuses the fewest-hop lightpath among those the virtual topology reports as
                // available for the rate; it also goes into lightpathsInGrooming so a later
                // rollback leaves it allocated.
                LightPath lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(nodeS[1], nodeD[1], flow.getRate()));
                lightpaths.add(lp_aux);
                lightpathsInGrooming.add(lp_aux);
            } else if ((nodeS[0] == 1) && (nodeD[0] == 1)) {     // try create one lightpath in optical in grooming
                // Widens an existing lightpath from nodeS to nodeD in spectrum to carry the flow.
                LightPath lp_aux = createLightPathInOpticalGrooming(nodeS[1], nodeD[1], flow.getRate(), modulation, subTransponders, capacitySubTransponder);
                // On failure, each lightpath gathered so far that was not reused from layer 0 is
                // deallocated and each pair reservation this flow owns is released before the flow
                // is blocked.
                if (lp_aux == null) {
                    //Free Resources
                    // lightpaths
                    for (LightPath lightpath : lightpaths) {
                        if (!lightpathsInGrooming.contains(lightpath)) {
                            cp.getVT().deallocatedLightpath(lightpath.getID());
                        }
                        if (graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()) {
                            graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
                        }
                    }
                    cp.blockFlow(flow.getID());
                    return;
                }
                // Only the first flow to use a pair owns its reservation; later flows leave the
                // owner as is, so only that owner's departure or rollback frees it.
                if (!graphStatus.isReserved(nodeS[1], nodeD[1])) {
                    graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
                }
                lightpaths.add(lp_aux);
            } else if ((nodeS[0] == 2) && (nodeD[0] == 2)) {

                ArrayList<Integer>[] kpaths = routes.getKShortestPaths(nodeS[1], nodeD[1]);
                // Creates a new lightpath on the first of the k shortest routes that has a free
                // slot block; the same rollback as above runs if none fits.
                LightPath lp_aux = createLightPath(kpaths, flow.getRate(), modulation, capacitySubTransponder);

                if (lp_aux == null) {
                    //Free Resources
                    // lightpaths
                    for (LightPath lightpath : lightpaths) {
                        if (!lightpathsInGrooming.contains(lightpath)) {
                            cp.getVT().deallocatedLightpath(lightpath.getID());
                        }
                        if (graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()) {
                            graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
                        }
                    }
                    cp.blockFlow(flow.getID());
                    return;
                }
                lightpaths.add(lp_aux);

                // The reservation is taken after the lightpath exists, so a later failure in this
                // call finds it again through that lightpath's endpoints.
                if (!graphStatus.isReserved(nodeS[1], nodeD[1])) {
                    graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
                }
            } else if ((nodeS[0] == 1) && (nodeD[0] == 2)) {

                // A hop from a layer-1 vertex to a layer-2 vertex is groomed along one of the k
                // shortest routes, starting from a lightpath that leaves nodeS.
                LightPath lp_aux = createLightpathInOpticalGrooming(nodeS[1], nodeD[1], ksp, flow.getRate(), modulation, capacitySubTransponder);

                if (lp_aux == null) {
                    //Free Resources
                    // lightpaths
                    for (LightPath lightpath : lightpaths) {
                        if (!lightpathsInGrooming.contains(lightpath)) {
                            cp.getVT().deallocatedLightpath(lightpath.getID());
                        }
                        if (graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()) {
                            graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
                        }
                    }
                    cp.blockFlow(flow.getID());
                    return;
                }
                lightpaths.add(lp_aux);
                if (!graphStatus.isReserved(nodeS[1], nodeD[1])) {
                    graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
                }
            }
        }

        // The list stays empty when the path had no same-layer hop, e.g. when source and
        // destination coincide; lps keeps path order.
        if (!lightpaths.isEmpty()) {
            LightPath[] lps = arrayListLPToArrayLP(lightpaths);
            cp.acceptFlow(flow.getID(), lps);
        } else {
            cp.blockFlow(flow.getID());
        }
    }

    /**
     * Frees the flow's reservation only if this flow is its recorded owner, so pairs owned by
     * other flows stay reserved; an ID the control plane no longer knows does nothing.
     */
    @Override
    public void flowDeparture(long id) {
        if (!(cp.getFlow(id) == null)) {
            if (graphStatus.whoReserved(cp.getFlow(id)) == id) {
                graphStatus.free(cp.getFlow(id));
            }
        }
    }

    /**
     * Builds layer 1: an edge from ingress 2i to egress 2j+1 exists when some lightpath from i to
     * j can be widened for the flow, weighted w times that lightpath's hop count. Only nodes with
     * some grooming input (for i) or output (for j) port in use are tried. Reserved pairs need the
     * exact demand, unreserved ones the padded one: a 2-slot demand with capacity 4 becomes 4.
     */
    private WeightedGraph weightedGraphAvailableOpticalGrooming(int ksp, int rate, int modulation, double w, int subTransponders, int capacitySubTransponder) {
        WeightedGraph g = new WeightedGraph(graph.size() * 2);
        int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        int requiredSlotsPlus = requiredSlots;
        if (requiredSlots < capacitySubTransponder) {
            requiredSlotsPlus = capacitySubTransponder;
        }
        for (int i = 0; i < graph.size(); i++) {
            if (!cp.getPT().getNode(i).allFreeGroomingInputPort()) {
                for (int j = 0; j < graph.size(); j++) {
                    if (!cp.getPT().getNode(j).allFreeGroomingOutputPort() && i != j) {
                        int slots;
                        if (graphStatus.isReserved(i, j)) {
                            slots = requiredSlots;
                        } else {
                            slots = requiredSlotsPlus;
                        }
                        TreeSet<LightPath> lightpaths = cp.getVT().getLightpaths(i, j);
                        // Lightpaths are tried from fewest hops up, each removed from the set
                        // after its turn; the first that can be widened sets the edge and ends the
                        // scan.
                        while (!lightpaths.isEmpty()) {
                            LightPath lightPath = cp.getVT().getMinHops(lightpaths);
                            lightpaths.remove(lightPath);
                            int hops;
                            hops = areAvailableSpectrumToOpticalGrooming(lightPath, slots, modulation, subTransponders, capacitySubTransponder);

                            if (hops > 0) {
                                g.addEdge(i * 2, (j * 2) + 1, w * (hops));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return g;
    }

    /**
     * Builds layer 2 with the same numbering: an edge from 2i to 2j+1 exists when i has a free
     * grooming input port, j a free output port, and a new lightpath fits on a k-shortest route,
     * weighted w times its hops (plp 0.09 and 3 hops give 0.27).
     */
    private WeightedGraph weightedGraphAvailableSpectrum(int k, int rate, int modulation, double w, int capacitySubTransponder) {
        WeightedGraph g = new WeightedGraph(graph.size() * 2);
        for (int i = 0; i < graph.size(); i++) {
            if (cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
                for (int j = 0; j < graph.size(); j++) {
                    if (cp.getPT().getNode(j).hasFreeGroomingOutputPort() && i != j) {
                        ArrayList<Integer>[] kpaths = routes.getKShortestPaths(i, j);
                        int hops;
                        if ((hops = areAvailableSpectrum(kpaths, rate, modulation, capacitySubTransponder)) > 0) {
                            g.addEdge(i * 2, (j * 2) + 1, w * (hops));
                        }
                    }
                }
            }
        }
        return g;
    }

    /**
     * Returns the hop count of the first new lightpath that could physically be set up on the k
     * routes, or 0; nothing is allocated. The padding check reads the ends of kpaths[0], so that
     * route must not be empty.
     */
    private int areAvailableSpectrum(ArrayList<Integer>[] kpaths, int rate, int modulation, int capacitySubTransponder) {
        int[] firstSlot;
        int hops = 0;

        int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if ((requiredSlots < capacitySubTransponder) && !graphStatus.isReserved(kpaths[0].get(0), kpaths[0].get(kpaths[0].size() - 1))) {
            requiredSlots = capacitySubTransponder;
        }
        for (ArrayList<Integer> path : kpaths) {
            int[] nodes = arrayListToArray(path);
            // An empty route stops the whole search with 0 instead of moving on to the next route.
            if (nodes.length == 0) {
                return 0;
            }
            int[] links = new int[nodes.length - 1];
            for (int j = 0; j < nodes.length - 1; j++) {
                links[j] = cp.getPT().getLink(nodes[j], nodes[j + 1]).getID();
            }
            // Candidate start slots come from each link of the route in turn, but each candidate
            // spans all links; the first block canCreatePhysicalLightpath accepts wins.
            for (int i = 0; i < links.length; i++) {
                firstSlot = ((EONLink) cp.getPT().getLink(links[i])).getSlotsAvailableToArray(requiredSlots);
                for (int j = 0; j < firstSlot.length; j++) {
                    // The block covers requiredSlots slots from firstSlot, e.g. start 10 with 4
                    // slots gives slots 10 to 13.
                    EONLightPath lp = cp.createCandidateEONLightPath(nodes[0], nodes[nodes.length - 1],
                            links, firstSlot[j], (firstSlot[j] + requiredSlots - 1), modulation);
                    if (cp.getPT().canCreatePhysicalLightpath(lp)) {
                        hops = lp.getHops();
                        return hops;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns lp's hop count if its tunnel still has a free sub-transponder and lp can be
     * extended, else 0. With exactly one sub-transponder left, the extension grows to the rest of
     * the source node's capacity: capacity 8, tunnel size 5 and demand 2 give 3 slots, tried
     * first, then the exact demand.
     */
    private int areAvailableSpectrumToOpticalGrooming(LightPath lp, int requiredSlots, int modulation, int subTransponders, int capacitySubTransponder) {
        int requiredSlotsPlus = requiredSlots;
        int numLps;
        if ((numLps = cp.getVT().numOfLightpathsTunnel(lp.getID())) < subTransponders) {
            int subTranspondersAvailable = subTransponders - numLps;
            if ((subTranspondersAvailable) == 1) {
                requiredSlotsPlus = ((EONOXC) cp.getPT().getNode(lp.getSource())).getCapacity() - cp.getVT().getTunnelSize(lp.getID());
                if (requiredSlotsPlus < requiredSlots) {
                    requiredSlotsPlus = requiredSlots;
                }
            }
            if ((((EONPhysicalTopology) cp.getPT()).canExtendLightpath(requiredSlotsPlus, lp, cp.getVT().getTunnelSize(lp.getID())))) {
                return lp.getHops();
            }
            if ((((EONPhysicalTopology) cp.getPT()).canExtendLightpath(requiredSlots, lp, cp.getVT().getTunnelSize(lp.getID())))) {
                return lp.getHops();
            }
        }
        return 0;
    }

    private int[] arrayListToArray(ArrayList<Integer> kpath) {
        int[] nodes = new int[kpath.size()];
        for (int i = 0; i < kpath.size(); i++) {
            nodes[i] = kpath.get(i);
        }
        return nodes;
    }

    private LightPath[] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths) {
        LightPath[] lps = new LightPath[lightpaths.size()];

        for (int i = 0; i < lightpaths.size(); i++) {
            lps[i] = lightpaths.get(i);
        }
        return lps;
    }

    /**
     * Removes from the given set, in place, each lightpath using more than threshold slots, and
     * returns that same set.
     */
    private TreeSet<LightPath> lightpathsBetween(TreeSet<LightPath> lightpaths, int threshold) {
        Iterator<LightPath> it = lightpaths.iterator();

        while (it.hasNext()) {
            if (((EONLightPath) it.next()).getSlots() > threshold) {
                it.remove();
            }
        }

        return lightpaths;
    }

    /**
     * Same first-fit search as areAvailableSpectrum, but each candidate goes to the virtual
     * topology to allocate; a non-negative ID means it was created and that lightpath is returned,
     * otherwise null after all routes or at an empty route.
     */
    private LightPath createLightPath(ArrayList<Integer>[] kpaths, int rate, int modulation, int capacitySubTransponder) {
        int[] firstSlot;
        int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if ((requiredSlots < capacitySubTransponder) && !graphStatus.isReserved(kpaths[0].get(0), kpaths[0].get(kpaths[0].size() - 1))) {
            requiredSlots = capacitySubTransponder;
        }
        for (ArrayList<Integer> path : kpaths) {
            int[] nodes = arrayListToArray(path);
            if (nodes.length == 0) {
                return null;
            }
            int[] links = new int[nodes.length - 1];
            for (int j = 0; j < nodes.length - 1; j++) {
                links[j] = cp.getPT().getLink(nodes[j], nodes[j + 1]).getID();
            }
            for (int i = 0; i < links.length; i++) {
                firstSlot = ((EONLink) cp.getPT().getLink(links[i])).getSlotsAvailableToArray(requiredSlots);
                for (int j = 0; j < firstSlot.length; j++) {
                    EONLightPath lp = cp.createCandidateEONLightPath(nodes[0], nodes[nodes.length - 1],
                            links, firstSlot[j], (firstSlot[j] + requiredSlots - 1), modulation);
                    long id;
                    if ((id = cp.getVT().createLightpath(lp)) >= 0) {
                        return cp.getVT().getLightpath(id);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Carries the flow by widening an existing lightpath from s to d, taking them from fewest hops
     * up and skipping any whose tunnel has no free sub-transponder.
     */
    private LightPath createLightPathInOpticalGrooming(int s, int d, int rate, int modulation, int subTransponders, int capacitySubTransponder) {
        EONLightPath lp_aux;
        long id;
        LightPath lp = null;
        int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if ((requiredSlots < capacitySubTransponder) && !graphStatus.isReserved(s, d)) {
            requiredSlots = capacitySubTransponder;
        }
        int requiredSlotsPlus = requiredSlots;
        TreeSet<LightPath> lightpaths = cp.getVT().getLightpaths(s, d);
        while (!lightpaths.isEmpty()) {
            LightPath lightPath = cp.getVT().getMinHops(lightpaths);
            lightpaths.remove(lightPath);
            int numLps;
            if ((numLps = cp.getVT().numOfLightpathsTunnel(lightPath.getID())) < subTransponders) {
                int subTranspondersAvailable = subTransponders - numLps;
                // Reset for each lightpath, because the previous one may have raised it to fill
                // its remaining capacity.
                requiredSlotsPlus = requiredSlots;
                if ((subTranspondersAvailable) == 1) {
                    requiredSlotsPlus = ((EONOXC) cp.getPT().getNode(lightPath.getSource())).getCapacity() - cp.getVT().getTunnelSize(lightPath.getID());
                    if (requiredSlotsPlus < requiredSlots) {
                        requiredSlotsPlus = requiredSlots;
                    }
                }

                //EXTENSION
                int firstSlot = ((EONLightPath) lightPath).getLastSlot() + 1;
                // Four placements are tried in order: the widened size just after the last slot,
                // then just before the first slot, then the exact demand after, then before. For a
                // lightpath on slots 20 to 23 with widened size 3 and demand 2, these are 24-26,
                // 17-19, 24-25 and 18-19.
                int lastSlot = firstSlot + requiredSlotsPlus - 1;

                lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);

                // A non-negative ID means the virtual topology accepted this extension of
                // lightPath.
                if ((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) {
                    return cp.getVT().getLightpath(id);
                }

                lastSlot = ((EONLightPath) lightPath).getFirstSlot() - 1;
                firstSlot = lastSlot - requiredSlotsPlus + 1;
                lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);

                if ((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) {
                    return cp.getVT().getLightpath(id);
                }

                //RESIZE: only the required slots, after the last slot and then before the first slot
                firstSlot = ((EONLightPath) lightPath).getLastSlot() + 1;
                lastSlot = firstSlot + requiredSlots - 1;
                lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);

                if ((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) {
                    return cp.getVT().getLightpath(id);
                }

                lastSlot = ((EONLightPath) lightPath).getFirstSlot() - 1;
                firstSlot = lastSlot - requiredSlots + 1;
                lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);

                if ((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) {
                    return cp.getVT().getLightpath(id);
                }
                
            }

        }
        // Still null here when no lightpath could be widened.
        return lp;
    }

    /**
     * Converts a big-graph vertex to {layer, physical node}: layer-0 indexes are nodes already,
     * while in layers 1 and 2 both 2i and 2i+1 map back to node i by integer division, e.g. vertex
     * 7 gives node 3.
     */
    private int[] mapping(LayeredGraph auxiliaryGraph, int n) {
        int map[] = new int[2];
        int aux[] = auxiliaryGraph.mapping(n);

        map[0] = aux[0];

        if (aux[0] == 0) {
            map[1] = aux[1];
        } else {
            map[1] = (int) Math.floor(aux[1] / 2);
        }

        return map;
    }

    /**
     * Starts from subTransponders and charges each tunnel lightpath one sub-transponder, one more
     * above capacitySubTransponder slots and another above twice that; with capacity 4 a 9-slot
     * lightpath uses 3. The result can drop below zero.
     */
    private int availableSubTransponder(LightPath lightPath, int subTransponders, int capacitySubTransponder) {
        ArrayList<LightPath> tunel = cp.getVT().getTunnel(lightPath.getID());
        int subTranspondersAvailable = subTransponders;

        for (LightPath lp : tunel) {
            if (((EONLightPath) lp).getSlots() > capacitySubTransponder) {
                if (((EONLightPath) lp).getSlots() > 2 * capacitySubTransponder) {
                    subTranspondersAvailable--;
                }
                subTranspondersAvailable--;
            }
            --subTranspondersAvailable;
        }
        return subTranspondersAvailable;
    }

    /**
     * Returns the virtual topology's lightpath graph for the rate, with each existing edge
     * re-added at its weight plus 100; edges are found by scanning every vertex pair.
     */
    private WeightedGraph getWeightedLightpathsGraphForMVH(int rate, double elp) {

        WeightedGraph g = cp.getVT().getWeightedLightpathsGraph(rate, elp);

        for (int i = 0; i < g.size(); i++) {
            for (int j = 0; j < g.size(); j++) {
                if (g.isEdge(i, j)) {
                    double weight = g.getWeight(i, j);
                    g.addEdge(i, j, weight + 100);
                }
            }
        }
        return g;
    }

    /**
     * Layer 0 uses elp as its weight; layers 1 and 2 come from the two builders above with plp.
     */
    private LayeredGraph createAuxiliaryGraph(int rate, double RxTx, double SubRxTx, double elp, double plp, int modulation, int k, int subTransponders, int capacitySubTransponder) {

        WeightedGraph eletricalLayer = cp.getVT().getWeightedLightpathsGraph(rate, elp);
        WeightedGraph subTransponderLayer = weightedGraphAvailableOpticalGrooming(k, rate, modulation, plp, subTransponders, capacitySubTransponder);
        WeightedGraph transponderLayer = weightedGraphAvailableSpectrum(k, rate, modulation, plp, capacitySubTransponder);

        LayeredGraph auxiliaryGraph = new LayeredGraph(eletricalLayer, subTransponderLayer, transponderLayer);

        // A node with a free grooming input port links its layer-0 vertex i to layer-2 ingress 2i,
        // and with a free output port links egress 2i+1 back to i, at RxTx each; a node with some
        // grooming port in use gets the same links to layer 1 at SubRxTx.
        for (int i = 0; i < eletricalLayer.size(); i++) {
            if (cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
                auxiliaryGraph.addEdge(0, 2, i, i * 2, RxTx);
            }
            if (cp.getPT().getNode(i).hasFreeGroomingOutputPort()) {
                auxiliaryGraph.addEdge(2, 0, (i * 2) + 1, i, RxTx);
            }
            if (!cp.getPT().getNode(i).allFreeGroomingInputPort()) {
                auxiliaryGraph.addEdge(0, 1, i, i * 2, SubRxTx);
            }
            if (!cp.getPT().getNode(i).allFreeGroomingOutputPort()) {
                auxiliaryGraph.addEdge(1, 0, (i * 2) + 1, i, SubRxTx);
            }
        }

        return auxiliaryGraph;
    }

    /**
     * Returns the node count of the first k-shortest route on which some lightpath leaving source
     * can be groomed for requiredSlots, or 0. A rejected candidate is removed from lpsSource, and
     * that list serves every route, so it is not offered again on later routes.
     */
    private int canCreateLightpathInOpticalGrooming(int source, int destination, int ksp, int requiredSlots) {
        ArrayList<Integer>[] kpaths = routes.getKShortestPaths(source, destination);
        ArrayList<LightPath> lpsSource = cp.getVT().getLightpathsSrc(source);

        for (ArrayList<Integer> path : kpaths) {
            LightPath candidate = cp.getVT().searchBestCandidate(path, lpsSource);
            while (candidate != null) {
                if (cp.getVT().canCreateLightpathInOpticalGrooming(path, candidate, requiredSlots)) {
                    return path.size();
                } else {
                    lpsSource.remove(candidate);
                }
                candidate = cp.getVT().searchBestCandidate(path, lpsSource);
            }
        }
        return 0;
    }

    /**
     * Creating counterpart of canCreateLightpathInOpticalGrooming: the demand is padded while the
     * pair is unreserved, then candidates from source are tried route by route, each failed one
     * dropped, until one is groomed; null if none is.
     */
    private LightPath createLightpathInOpticalGrooming(int source, int destination, int ksp, int rate, int modulation, int capacitySubTransponder) {
        LightPath lp = null;
        int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if ((requiredSlots < capacitySubTransponder) && !graphStatus.isReserved(source, destination)) {
            requiredSlots = capacitySubTransponder;
        }

        ArrayList<Integer>[] kpaths = routes.getKShortestPaths(source, destination);
        ArrayList<LightPath> lpsSource = cp.getVT().getLightpathsSrc(source);

        for (ArrayList<Integer> path : kpaths) {
            LightPath candidate = cp.getVT().searchBestCandidate(path, lpsSource);
            while (candidate != null) {
                lp = createLightPathInOpticalGrooming(path, requiredSlots, candidate, modulation); // try create In Optical Grooming
                if (lp != null) {
                    return lp;
                } else {
                    lpsSource.remove(candidate);
                }
                candidate = cp.getVT().searchBestCandidate(path, lpsSource);
            }
        }
        return lp;
    }

    /**
     * Turns the slot count back into a rate with the same modulation before asking the virtual
     * topology, so a padded demand requests more than the flow's own rate; a negative ID yields
     * null.
     */
    private LightPath createLightPathInOpticalGrooming(ArrayList<Integer> path, int requiredSlots, LightPath candidate, int modulation) {
        int rate = Modulation.convertSlotToRate(requiredSlots, EONPhysicalTopology.getSlotSize(), modulation);
        LightPath lp = null;
        long id;
        if ((id = cp.getVT().createLightpathInOpticalGrooming(path, candidate, rate)) >= 0) {
            return cp.getVT().getLightpath(id);
        } else {
            return lp;
        }
    }
}
