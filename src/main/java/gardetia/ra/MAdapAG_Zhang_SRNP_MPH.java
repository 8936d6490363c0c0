/*
 * Routes each arriving flow through a three-layer auxiliary graph and allocates lightpaths along
 * its cheapest path. Layer 0 is electrical and holds existing lightpaths, layer 1 grooms into the
 * tunnels of existing lightpaths through sub-transponders, and layer 2 creates new lightpaths on
 * transponders. flowArrival tries modulation levels from the highest down; for each level it
 * builds the layers, runs Dijkstra on the combined graph and maps each path step back to a layer
 * and a node, then reuses, grooms or creates a lightpath. A static GraphStatus records which flow
 * first reserved each node pair, and that record decides whether a request is padded up to a full
 * sub-transponder.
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

/**
 * Implementation of the RA model for MAdapAG_Zhang_SRNP_MPH
 * This RA specifies the virtual topology and performs routing, modulation levels and spectrum assignment for IP/EON.
 *
 */
public class MAdapAG_Zhang_SRNP_MPH implements RA {
    //Interface used for query / report resources.
    private ControlPlaneForRA cp;
    //This object stores a copy of the physical topology.
    private WeightedGraph graph;
    static int conta = 0;
    static int time = 0;
    /**
     * Static, so every instance shares one reservation table; each simulationInterface call
     * replaces it with a new table built on the topology graph.
     */
    private static GraphStatus graphStatus;
    /**
     * Assigned at the start of every flowArrival; weightedGraphAvailableSpectrum, the transponder
     * branch and the grooming helpers read it, so none of them may run before an arrival.
     */
    private KSPOffline routes;

    /**
     * Must be called before any flow event, because it sets the control plane, the weighted copy
     * of the topology and the reservation table.
     */
    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        this.cp = cp;
        this.graph = cp.getPT().getWeightedGraph(); //Through the cp object can consult the physical topology.
        this.graphStatus = new GraphStatus(this.graph);
    }

    /**
     * The argument is ignored; flowArrival chooses the modulation level itself for each flow.
     */
    @Override
    public void setModulation(int modulation) {
    }

    /**
     * Returns as soon as the flow is accepted or any allocation step fails; only a missing path or
     * a rejected modulation check lets the loop fall through to the next lower modulation level.
     */
    @Override
    public void flowArrival(Flow flow) {
        /* Variable initialization */
        // set by user
        double RxTx = 0.1;
        // RxTx and SubRxTx are the costs of entering or leaving the transponder and
        // sub-transponder layers, elp weights the electrical layer, plp is multiplied by hop
        // counts in both optical layers, and ksp is how many candidate routes are read per pair.
        double SubRxTx = 0.01;
        double elp = 10.0;
        double plp = 10.0;
        int ksp = 3;
        // set by experience
        int subTransponders = 8;
        // Each tunnel holds at most 8 sub-transponders, and a request on a pair that is not yet
        // reserved is padded to at least 4 slots.
        int capacitySubTransponder = 4;

        // Must be set before createAuxiliaryGraph runs, since building the transponder layer looks
        // up k shortest paths through it.
        routes = KSPOffline.getKSPOfflineObject(graph,ksp);

        /* M-adap-AG-Zhang-SRNP-MPH */

        boolean flag;
        int modulation = EONPhysicalTopology.getMaxModulation();

        // The do-while with a pre-decrement tries every level from the maximum down to 0; with a
        // maximum of 5 it tries 5, 4, 3, 2, 1 and 0, then stops when the counter reaches -1.
        do {
            flag = true;
            LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow.getRate(), RxTx, SubRxTx, elp, plp, modulation, ksp, subTransponders, capacitySubTransponder);
            WeightedGraph bigGraph = auxiliaryGraph.getBigGraph();
            ArrayList<LightPath> lightpaths = new ArrayList<LightPath>();
            ArrayList<LightPath> lightpathsInGrooming = new ArrayList<LightPath>();
            // The flow's source and destination node ids are passed as big-graph vertices
            // unchanged; an empty result means no route at this modulation.
            int path[] = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());
            if (path.length != 0) {
                // Each consecutive vertex pair is one step of the path. Steps that cross layers
                // match none of the branches below and allocate nothing; they only add their port
                // costs to the route.
                for (int i = 1; i < path.length; i++) {
                    int nodeS[] = mapping(auxiliaryGraph, path[i-1]);//nodeS[0]: 0: electrical layer; 1: subtransponder layer; 2: transponder layer
                    int nodeD[] = mapping(auxiliaryGraph, path[i]);  //nodeS[1]: node source in auxiliary graph
                    LightPath lp_aux = null;                         //nodeD[0]: 0: electrical layer; 1: subtransponder layer; 2: transponder layer
                    if ((nodeS[0] == 0) && (nodeD[0] == 0)) {        //nodeD[1]: node destination in auxiliary graph
                        // Reuses the existing lightpath with the fewest hops that can carry the
                        // rate. It also goes into lightpathsInGrooming so that a rollback never
                        // deallocates a lightpath this flow did not create.
                        lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(nodeS[1], nodeD[1], flow.getRate()));
                        lightpaths.add(lp_aux);
                        lightpathsInGrooming.add(lp_aux);
                    } else {
                        if ((nodeS[0] == 1) && (nodeD[0] == 1)) {
                            // Tries to widen one of the existing s-to-d lightpaths so the request
                            // shares its tunnel.
                            lp_aux = createLightPathInOpticalGrooming(nodeS[1], nodeD[1], flow.getRate(), modulation, subTransponders, capacitySubTransponder);
                            if (lp_aux != null) {
                                // Reserves the pair only if it is free, so the first flow keeps
                                // ownership; frees further on check that owner before releasing
                                // anything.
                                if (!graphStatus.isReserved(nodeS[1], nodeD[1])) {
                                    graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
                                }
                                lightpaths.add(lp_aux);
                            } else {
                                // Rollback: deallocates every lightpath created earlier in this
                                // attempt and frees the pair reservations this flow owns, then
                                // blocks the flow without trying lower modulation levels.
                                for (LightPath lightpath : lightpaths) {
                                    if (!lightpathsInGrooming.contains(lightpath)) {
                                        cp.getVT().deallocatedLightpath(lightpath.getID());
                                    }
                                    if (graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()) {
                                        graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
                                    }
                                }
                                flag = false;
                                this.cp.blockFlow(flow.getID());
                                return;
                            }

                        } else {
                            if ((nodeS[0] == 2) && (nodeD[0] == 2)) {
                                // A transponder-layer step opens a new lightpath on one of the k
                                // shortest physical routes between the two nodes.
                                ArrayList<Integer> kpaths[] = routes.getKShortestPaths(nodeS[1],nodeD[1]);
                                lp_aux = createLightPath(kpaths, flow.getRate(), modulation, capacitySubTransponder);
                                if (lp_aux != null) {
                                    lightpaths.add(lp_aux);
                                    if (!graphStatus.isReserved(nodeS[1], nodeD[1])) {
                                        graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
                                    }
                                } else {
                                    for (LightPath lightpath : lightpaths) {
                                        if (!lightpathsInGrooming.contains(lightpath)) {
                                            cp.getVT().deallocatedLightpath(lightpath.getID());
                                        }
                                        if (graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()) {
                                            graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
                                        }
                                    }
                                    flag = false;
                                    this.cp.blockFlow(flow.getID());
                                    return;
                                }
                            } else {
                                // A step from a sub-transponder vertex to a transponder vertex
                                // grooms along a physical route into the best-matching lightpath
                                // that starts at the source node.
                                if ((nodeS[0] == 1) && (nodeD[0] == 2)) {
                                    lp_aux = createLightpathInOpticalGrooming(nodeS[1], nodeD[1], ksp, flow.getRate(),  modulation, capacitySubTransponder);
                                    if (lp_aux != null) {
                                        lightpaths.add(lp_aux);
                                        if (!graphStatus.isReserved(nodeS[1], nodeD[1])) {
                                            graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
                                        }
                                    } else {
                                        for (LightPath lightpath : lightpaths) {
                                            if (!lightpathsInGrooming.contains(lightpath)) {
                                                cp.getVT().deallocatedLightpath(lightpath.getID());
                                            }
                                            if (graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()) {
                                                graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
                                            }
                                        }
                                        flag = false;
                                        this.cp.blockFlow(flow.getID());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                // No route exists at this modulation, so nothing was allocated and the loop moves
                // on to the next lower level.
                flag = false;
            }

            if (flag) { //OK, all Lightpaths complete.
                // An empty list, for example when the path never stayed inside a single layer,
                // skips the acceptance check and also moves to the next level.
                if (!lightpaths.isEmpty()){
                    LightPath[] lps = arrayListLPToArrayLP(lightpaths);
                    // The control plane checks the whole chain at this modulation. If it refuses,
                    // only idle lightpaths are released, because reused ones still carry other
                    // flows.
                    if (cp.getVT().modulationPath(lps, modulation)) {
                        this.cp.acceptFlow(flow.getID(), lps);
                        return;
                    } else {
                        deallocatedLightpaths(lps, flow);
                    }
                }
            }
        } while (--modulation != -1);
        // No modulation level could serve the request.
        this.cp.blockFlow(flow.getID());
    }

    /**
     * Only the reservation bookkeeping is touched here: the pair is freed when the departing flow
     * is the one that reserved it, so pairs reserved by other flows stay reserved.
     */
    @Override
    public void flowDeparture(long id) {
        if (this.cp.getFlow(id) != null) {
            if (graphStatus.whoReserved(this.cp.getFlow(id)) == id) {
                graphStatus.free(this.cp.getFlow(id));
            }
        }
    }

    /**
     * Builds the sub-transponder layer on 2n vertices, where node i has input vertex 2i and output
     * vertex 2i+1. An edge 2i to 2j+1 is added only when both nodes already use grooming ports and
     * some existing i-to-j lightpath can be extended.
     */
    private WeightedGraph weightedGraphAvailableOpticalGrooming (int ksp, int rate, int modulation, double w, int subTransponders, int capacitySubTransponder) {
        int k, slots; //number of slots required by the request (Spectrum)

        //Create the structure to hold the weighted graph for this request
        WeightedGraph g = new WeightedGraph(this.graph.size()*2);

        // On a reserved pair only k slots are needed. Otherwise at least one full sub-transponder
        // is needed: k = 2 becomes kplus = 4.
        k = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        int kplus = k;
        if (k < capacitySubTransponder) {
            kplus = capacitySubTransponder;
        }
        //If can choose from inputs grooming to outputs grooming (in other nodes) is done
        for (int i = 0; i < this.graph.size(); i++) {
            if (!cp.getPT().getNode(i).allFreeGroomingInputPort()) { //check available input ports
                for (int j = 0; j < this.graph.size(); j++) {
                    if (!cp.getPT().getNode(j).allFreeGroomingOutputPort() && i != j) //check available out ports and src != dst
                    {
                        // if the pair is already reserved only the required slots are needed, otherwise at least one sub-transponder capacity
                        if(graphStatus.isReserved(i, j)) {
                            slots = k;
                        } else {
                            slots = kplus;
                        }
                        TreeSet<LightPath> lightpaths = this.cp.getVT().getLightpaths(i, j);
                        // Candidates are taken in increasing hop order, and the first extendable
                        // one sets the edge weight. With w = 10, a 3-hop lightpath gives weight
                        // 30, and one edge per pair is enough.
                        while (!lightpaths.isEmpty()) {
                            LightPath lightPath = this.cp.getVT().getMinHops(lightpaths);//Get the lightpath with less hops
                            lightpaths.remove(lightPath);
                            int hops = areAvailableSpectrumToOpticalGrooming(lightPath, slots, modulation, subTransponders, capacitySubTransponder);
                            if(hops > 0) { // enough available spectrum and space in the subtransponder to support the request
                                g.addEdge(i*2 , j*2+1, w * hops);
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
     * Builds the transponder layer with the same 2n-vertex layout, adding an edge for every pair
     * with free grooming ports on both sides that has a route with enough free contiguous
     * spectrum. The weight is w times that route's hop count.
     */
    private WeightedGraph weightedGraphAvailableSpectrum (int k, int rate, int modulation, double w, int capacitySubTransponder) {
        ArrayList<Integer> kpaths[];
        int hops;

        //Create the structure to hold the weighted graph for this request
        WeightedGraph g = new WeightedGraph(this.graph.size()*2);

        //If can choose from inputs grooming to outputs grooming (in other nodes) is done
        for (int i = 0; i < this.graph.size(); i++) {
            if (cp.getPT().getNode(i).hasFreeGroomingInputPort()) //check available input ports
            {
                for (int j = 0; j < this.graph.size(); j++) {
                    if (cp.getPT().getNode(j).hasFreeGroomingOutputPort() && i != j) //check available out ports and src != dst
                    {
                        kpaths = this.routes.getKShortestPaths(i,j);
                        if ((hops = areAvailableSpectrum(kpaths, rate, modulation, capacitySubTransponder)) > 0 ) { // a path with enough available spectrum was found
                            g.addEdge(i*2 , j*2+1, w * hops);
                        }
                    }
                }
            }
        }
        return g;
    }

    /**
     * Returns the hop count of the first feasible placement, or 0 if there is none. The padding
     * decision uses the endpoints of the first candidate route, which all k routes share.
     */
    private int areAvailableSpectrum(ArrayList<Integer> kpaths[],int rate, int modulation, int capacitySubTransponder) {
        int k = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if (k < capacitySubTransponder && !graphStatus.isReserved(kpaths[0].get(0), kpaths[0].get(kpaths[0].size()-1))) {
            k = capacitySubTransponder;
        }
        /* For path choose.*/
        for (ArrayList<Integer> path: kpaths) {
            int nodes[] = arrayListToArray(path);
            // An empty route ends the search at once, even if later routes would exist.
            if (nodes.length == 0) {//There is no route between the source and destination. (NULL)
                return 0;
            }
            int links[] = new int[nodes.length-1];
            for (int j = 0; j < nodes.length-1; j++) {
                links[j] = this.cp.getPT().getLink(nodes[j], nodes[j+1]).getID(); //Convert the path for a set of links (NODES -> LINKS)
            }
            for (int i = 0; i < links.length; i++) { //For each link in the path is verified if enough free resources are available.
                // Start slots are drawn from each link's free blocks of k slots in turn. The
                // candidate always spans every link of the route, so for k = 4 and start 10 it
                // covers slots 10 to 13 end to end, and the topology check rejects starts that are
                // free on only some links.
                int firstSlot[] = ((EONLink) this.cp.getPT().getLink(links[i])).getSlotsAvailableToArray(k);
                for (int j = 0; j < firstSlot.length; j++) {
                    EONLightPath lp = this.cp.createCandidateEONLightPath(nodes[0], nodes[nodes.length-1], links, firstSlot[j], firstSlot[j]+k-1, modulation);
                    if(this.cp.getPT().canCreatePhysicalLightpath(lp)) {
                        return lp.getHops();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the lightpath's hop count if its tunnel still has a free sub-transponder and can be
     * extended by kplus or by k slots; otherwise it returns 0.
     */
    private int areAvailableSpectrumToOpticalGrooming(LightPath lp, int k, int modulation, int subTransponders, int capacitySubTransponder) {
        int numLps, subTranspondersAvailable;
        int kplus = k;
        if ((numLps = this.cp.getVT().numOfLightpathsTunnel(lp.getID())) < subTransponders) {
            subTranspondersAvailable = subTransponders - numLps;
            // With only one sub-transponder left, the extension tries to take all remaining node
            // capacity. If capacity were 20 and the tunnel already used 14, kplus would be 6, but
            // never less than k.
            if (subTranspondersAvailable == 1) {
                kplus = ((EONOXC)this.cp.getPT().getNode(lp.getSource())).getCapacity() - this.cp.getVT().getTunnelSize(lp.getID());
                if (kplus < k) {
                    kplus = k;
                }
            }
            // The wider kplus extension is tried first, and the bare k extension is the fallback.
            if (((EONPhysicalTopology) this.cp.getPT()).canExtendLightpath(kplus, lp, this.cp.getVT().getTunnelSize(lp.getID()))) {
                return lp.getHops();
            } else if (((EONPhysicalTopology) this.cp.getPT()).canExtendLightpath(k, lp, this.cp.getVT().getTunnelSize(lp.getID()))) {
                return lp.getHops();
            }
        }
        return 0;
    }

    private int[] arrayListToArray(ArrayList<Integer> kpath) {
        int nodes[] = new int[kpath.size()];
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
     * Removes from the given set, in place, every lightpath wider than threshold slots, and
     * returns that same set.
     */
    private TreeSet<LightPath> lightpathsBetween(TreeSet<LightPath> lightpaths, int threshold){
        for (Iterator<LightPath> it = lightpaths.iterator(); it.hasNext();) {
            if (((EONLightPath)it.next()).getSlots() > threshold) {      // drop lightpaths wider than the threshold
                it.remove();
            }
        }           
        return lightpaths;
    }

    /**
     * Searches the same way as areAvailableSpectrum, but actually allocates the first placement
     * the virtual topology accepts. It returns the new lightpath, or null when no route or slot
     * start works.
     */
    private LightPath createLightPath(ArrayList<Integer> kpaths[], int rate, int modulation, int capacitySubTransponder) {
        int k = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if (k < capacitySubTransponder && !graphStatus.isReserved(kpaths[0].get(0), kpaths[0].get(kpaths[0].size()-1))) {
            k = capacitySubTransponder;
        }
        /* For path choose.*/
        for (ArrayList<Integer> path: kpaths) {
            int nodes[] = arrayListToArray(path);
            if (nodes.length == 0) {//There is no route between the source and destination. (NULL)
                return null;
            }
            int links[] = new int[nodes.length-1];
            for (int j = 0; j < nodes.length-1; j++) {
                links[j] = this.cp.getPT().getLink(nodes[j], nodes[j+1]).getID(); //Convert the path for a set of links (NODES -> LINKS)
            }
            for (int i = 0; i < links.length; i++) { //For each link in the path is verified if enough free resources are available.
                int firstSlot[] = ((EONLink) this.cp.getPT().getLink(links[i])).getSlotsAvailableToArray(k);
                for (int j = 0; j < firstSlot.length; j++) {
                    EONLightPath lp = this.cp.createCandidateEONLightPath(nodes[0], nodes[nodes.length-1], links, firstSlot[j], firstSlot[j]+k-1, modulation);
                    long id;
                    // A negative id means the virtual topology refused the candidate, so the next
                    // start slot is tried.
                    if((id = this.cp.getVT().createLightpath(lp)) >= 0) { //Verifies if it is possible to create the candidate EONLightPath.
                        return this.cp.getVT().getLightpath(id);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Grooms into an existing s-to-d lightpath by placing new slots right next to its spectrum on
     * the same links. Lightpaths are tried in increasing hop order, and only those whose tunnel
     * has fewer than subTransponders members are considered.
     */
    private LightPath createLightPathInOpticalGrooming(int s, int d, int rate, int modulation, int subTransponders, int capacitySubTransponder) {
        int numLps, subTranspondersAvailable, k;
        long id;
        LightPath lp = null;

        k = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if (k < capacitySubTransponder && !graphStatus.isReserved(s, d)) {
            k = capacitySubTransponder;
        }
        int kplus = k;
        TreeSet<LightPath> lightpaths = this.cp.getVT().getLightpaths(s, d);
        while (!lightpaths.isEmpty()) {
            LightPath lightPath = this.cp.getVT().getMinHops(lightpaths);//Get the lightpath with less hops
            lightpaths.remove(lightPath);
            if ((numLps = this.cp.getVT().numOfLightpathsTunnel(lightPath.getID())) < subTransponders) {
                subTranspondersAvailable = subTransponders - numLps;
                kplus = k;
                if (subTranspondersAvailable == 1) {
                    kplus = ((EONOXC)this.cp.getPT().getNode(lightPath.getSource())).getCapacity() - this.cp.getVT().getTunnelSize(lightPath.getID());
                    if (kplus < k) {
                        kplus = k;
                    }
                }
                // Four placements are tried in order: kplus slots after the block, kplus before
                // it, k after it and k before it. For a block at 20 to 25 with kplus = 6 and k =
                // 4, they are 26-31, 14-19, 26-29 and 16-19.
                int firstSlot = ((EONLightPath)lightPath).getLastSlot()+1; //next slots after last slot, start in position firstSlot
                int lastSlot = firstSlot+kplus-1;
                EONLightPath lp_aux = this.cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
                if((id = this.cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) { //Verifies if it is possible to create the candidate EONLightPath.
                    return this.cp.getVT().getLightpath(id);
                }
                lastSlot = ((EONLightPath)lightPath).getFirstSlot()-1; //slots just before the first slot, ending in position firstSlot-1
                firstSlot = lastSlot-kplus+1;
                lp_aux = this.cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
                if((id = this.cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) { //Verifies if it is possible to create the candidate EONLightPath.
                    return this.cp.getVT().getLightpath(id);
                }
                firstSlot = ((EONLightPath)lightPath).getLastSlot()+1; //next slots after last slot, start in position firstSlot
                lastSlot = firstSlot+k-1;
                lp_aux = this.cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
                if((id = this.cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) { //Verifies if it is possible to create the candidate EONLightPath.
                    return this.cp.getVT().getLightpath(id);
                }
                lastSlot = ((EONLightPath)lightPath).getFirstSlot()-1; //slots just before the first slot, ending in position firstSlot-1
                firstSlot = lastSlot-k+1;
                lp_aux = this.cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
                if((id = this.cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0) { //Verifies if it is possible to create the candidate EONLightPath.
                    return this.cp.getVT().getLightpath(id);
                }
            }
        }
        return lp;
    }

    /**
     * Returns the layer and the topology node of a big-graph vertex. In layers 1 and 2 both 2i and
     * 2i+1 map to node i (for example, vertex 7 maps to node 3), while electrical vertices keep
     * their index.
     */
    private int[] mapping(LayeredGraph auxiliaryGraph, int n){
        int aux[] = new int[2];
        int m[] = auxiliaryGraph.mapping(n);
        aux[0] = m[0];
        if(m[0] == 0){ //electrical layer keeps the node index
            aux[1] = m[1];
        }else{
            aux[1] = (int)Math.floor(m[1]/2);
        }
        return aux;
    }

    /**
     * Counts the sub-transponders left after the tunnel's lightpaths. Each lightpath uses one, one
     * more when wider than capacitySubTransponder, and another when wider than twice that. With a
     * capacity of 4, lightpaths of 3, 6 and 10 slots use 1, 2 and 3.
     */
    private int availableSubTransponder(LightPath lightPath, int subTransponders, int capacitySubTransponder) {
        ArrayList<LightPath> tunel = this.cp.getVT().getTunnel(lightPath.getID());
        int subTranspondersAvailable = subTransponders;
        for(LightPath lp: tunel) {
            if (((EONLightPath)lp).getSlots() > capacitySubTransponder) {
                if (((EONLightPath)lp).getSlots() > (2 * capacitySubTransponder)) {
                    subTranspondersAvailable--;
                }
                subTranspondersAvailable--;
            }
            subTranspondersAvailable--;
        }
        return subTranspondersAvailable;
    }

    /**
     * Takes the electrical-layer graph and passes each existing edge's weight plus 100 back to
     * addEdge, so every reused lightpath costs 100 more.
     */
    private WeightedGraph getWeightedLightpathsGraphForMVH(int rate, double elp) {
        WeightedGraph g = this.cp.getVT().getWeightedLightpathsGraph(rate, elp);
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
     * Combines the three layers. Node i links electrical vertex i to transponder input 2i and
     * output 2i+1 at cost RxTx when it has free grooming ports, and to the sub-transponder
     * vertices at the cheaper cost SubRxTx when some grooming ports are in use.
     */
    private LayeredGraph createAuxiliaryGraph(int rate, double RxTx, double SubRxTx, double elp, double plp, int modulation, int k, int subTransponders, int capacitySubTransponder) {
        WeightedGraph eletricalLayer = this.cp.getVT().getWeightedLightpathsGraph(rate, elp);
        WeightedGraph subTransponderLayer = weightedGraphAvailableOpticalGrooming(k, rate, modulation, plp, subTransponders, capacitySubTransponder);
        WeightedGraph transponderLayer = weightedGraphAvailableSpectrum(k, rate, modulation, plp, capacitySubTransponder);
        LayeredGraph auxiliaryGraph = new LayeredGraph(eletricalLayer, subTransponderLayer, transponderLayer);

        for (int i = 0; i < eletricalLayer.size(); i++) {
            if(this.cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
                auxiliaryGraph.addEdge(0, 2, i, i*2, RxTx); // eletric to tunel
            }
            if(this.cp.getPT().getNode(i).hasFreeGroomingOutputPort()) {
                auxiliaryGraph.addEdge(2, 0, i*2+1, i, RxTx);
            }
            if(!this.cp.getPT().getNode(i).allFreeGroomingInputPort()) {
                auxiliaryGraph.addEdge(0, 1, i, i*2, SubRxTx); // eletric to substributary
            }
            if(!this.cp.getPT().getNode(i).allFreeGroomingOutputPort()) {
                auxiliaryGraph.addEdge(1, 0, i*2+1, i, SubRxTx);
            }
        }
        
        return auxiliaryGraph;
    }

    /**
     * For each k-shortest route, asks the virtual topology for the best lightpath from the source
     * to groom into, and discards it if k slots cannot be added. It returns the route's node count
     * on the first success, and 0 otherwise.
     */
    private int canCreateLightpathInOpticalGrooming(int source, int destination, int ksp, int k) {
        ArrayList<Integer> kpaths[] = routes.getKShortestPaths(source, destination);
        ArrayList<LightPath> lpsSource = cp.getVT().getLightpathsSrc(source);
        for (ArrayList<Integer> path: kpaths) {
            LightPath candidate = this.cp.getVT().searchBestCandidate(path, lpsSource);
            while (candidate != null) {
                if (this.cp.getVT().canCreateLightpathInOpticalGrooming(path, candidate, k)) {
                    return path.size();
                }
                // Removing the refused candidate lets searchBestCandidate offer the next one; the
                // loop ends when it returns null.
                lpsSource.remove(candidate);
                candidate = this.cp.getVT().searchBestCandidate(path, lpsSource);
            }
        }
        return 0;
    }

    /**
     * Finds the same kind of candidates as canCreateLightpathInOpticalGrooming but actually
     * creates the groomed lightpath, first padding k to a full sub-transponder on an unreserved
     * pair. It returns null when every route and candidate fails.
     */
    private LightPath createLightpathInOpticalGrooming(int source, int destination, int ksp, int rate, int modulation, int capacitySubTransponder) {
        LightPath lp = null;
        int k = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
        if (k < capacitySubTransponder && !graphStatus.isReserved(source, destination)) {
            k = capacitySubTransponder;
        }
        /* For path choosen.*/
        ArrayList<Integer> kpaths[] = routes.getKShortestPaths(source, destination);
        ArrayList<LightPath> lpsSource = cp.getVT().getLightpathsSrc(source);
        for (ArrayList<Integer> path: kpaths) {
            LightPath candidate = this.cp.getVT().searchBestCandidate(path, lpsSource);
            while (candidate != null) {
                lp = createLightPathInOpticalGrooming(path, k, candidate, modulation);
                if (lp != null) {
                    return lp;
                }
                lpsSource.remove(candidate);
                candidate = this.cp.getVT().searchBestCandidate(path, lpsSource);
            }
        }
        return lp;
    }

    private LightPath createLightPathInOpticalGrooming(ArrayList<Integer> path, int k, LightPath candidate, int modulation) {
        // Converts the slot count back into a rate at this modulation, so padding k from 2 to 4
        // asks for the rate that four slots carry.
        int rate = Modulation.convertSlotToRate(k, EONPhysicalTopology.getSlotSize(), modulation);
        long id;
        LightPath lp = null;
        if((id = this.cp.getVT().createLightpathInOpticalGrooming(path, candidate, rate)) >= 0) { //Verifies if it is possible to create the candidate EONLightPath.
             return this.cp.getVT().getLightpath(id);
        }
        return lp;
    }

    /**
     * Used after a rejected modulation check: it releases only lightpaths left idle, then frees
     * the pair reservations owned by this flow.
     */
    private void deallocatedLightpaths(LightPath[] lps, Flow flow) {
        for(LightPath lp: lps) {
            if (this.cp.getVT().isLightpathIdle(lp.getID())) {
                this.cp.getVT().deallocatedLightpath(lp.getID());
            }
            if (graphStatus.whoReserved(lp.getSource(), lp.getDestination()) == flow.getID()) {
                graphStatus.free(lp.getSource(), lp.getDestination(), flow.getID());
            }
        }
    }
}
