package gardetia.ra;

import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.Modulation;
import gardetia.util.Dijkstra;
import gardetia.util.PseudoControlPlane;
import gardetia.util.WeightedGraph;
import gardetia.util.WeightedGraphMultiWeight;
import gardetia.util.YenKSP;

import java.util.ArrayList;

/**
 *
 * Define the dynamic rank of the paths distance to routing with multi-hop in sub-loaded networks. Use as policy the SPV.
 */
public class LMAdap_SPV implements RA {
    private ControlPlaneForRA cp;                 //Real control plane of the topology
    private ControlPlaneForRA pseudoCP;          //Controlled control Plane to define which best RA
    private WeightedGraph graph;                //Network topology
    int conta = 0;
    static int time = 0;
    
    private final RA rsa = new SPV();
    
    int maxM = EONPhysicalTopology.getMaxModulation();    
    double T;
    double factor = 0.25;
    int C;
    int K = 3;                               //Adopted 3 for all matrices
    WeightedGraphMultiWeight[] P = new WeightedGraphMultiWeight[K];
    
    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        this.cp = cp;
        this.graph = cp.getPT().getWeightedGraph();
        
        // SPV works against the pseudo control plane. Each hop's trial placement can then be
        // examined in flowArrival before the real cp is changed.
        this.pseudoCP = new PseudoControlPlane(cp, rsa);
        rsa.simulationInterface(this.pseudoCP);   //Creates a pseudo control plane that points to the simulated RA
        this.T = graph.getGraphDiameter();
        // Scaling the diameter by 0.25 shrinks the hop limit C.
        T=T*factor;
        // For example, diameter 6000 times 0.25 is 1500, and with maximum-modulation reach 1000
        // this gives C = ceil(1.5) = 2.
        this.C = (int) Math.ceil(T/Modulation.getModulationReach(maxM));
        for (int k=0; k<K; k++){
            // There is one virtual graph per KSP rank, with a weight layer for every modulation
            // index 0..maxM.
            P[k] = new WeightedGraphMultiWeight (this.graph.size(), this.maxM+1);
            initializeTable(k);
        }
    }

    @Override
    public void setModulation(int modulation) {
        
    }

    @Override
    public void flowArrival(Flow flow) {     
        ArrayList<Flow> disposal;
        int m, ksp;
        boolean cont, esta;
        m = maxM;
        ksp = 0;
        cont = true;
        // All K ranks are tried at modulation m before m is lowered. Dropping below 0 blocks the
        // flow.
        while (cont){
                disposal = path(flow, P[ksp], m); //get path P[ksp] save in disposal
                // An empty route, or one over C hops, skips straight to the next rank and never
                // reaches rsa.
                if (disposal.isEmpty() || disposal.size()>C){
                    ksp++;
                    if (ksp == K){
                        m--;
                        if (m<0) {
                            this.pseudoCP.blockFlow(flow.getID());
                            this.cp.blockFlow(flow.getID());
                            cont = false; 
                            continue;
                        }
                        ksp = 0;
                    }
                    continue;
                }
                esta=false;
                rsa.setModulation(m);
                // Hops are handed to rsa one at a time as sub-flows. The first hop left unplaced
                // fails this rank and modulation.
                for (Flow f : disposal){
                    rsa.flowArrival(f);
                    if (pseudoCP.getPath(f) == null){
                        esta=true;
                        break;
                    }
                }
                if (esta) {
                    ksp++;
                    if (ksp == K){
                        m--;
                        if (m<0) {
                            this.cp.blockFlow(flow.getID());
                            cont = false; 
                            continue;
                        }
                        ksp = 0;
                    }
                    continue;
                }
                // With every hop placed, the flow is first removed from the lightpaths of the
                // pseudo run, then cp accepts it on those same lightpaths.
                for (LightPath lightpath: pseudoCP.getPath(flow).getLightpaths())
                            this.cp.getPT().removeFlow(flow,lightpath);
                this.cp.acceptFlow(flow.getID(),pseudoCP.getPath(flow).getLightpaths());
                cont = false;
        }
    }

    @Override
    public void flowDeparture(long id) {
        rsa.flowDeparture(id);
    }
    
    /**
    * Defines the routing tables with the KSP routes for all source / destination pairs.
    * param k indicates which KSP is being treated.
    */
    private void initializeTable (int k){
        int numNodes = P[k].size();
        int i, j, path[];
        for(i=0; i<numNodes; i++){
            for(j=0; j<numNodes; j++){
                if (i!=j){
                    // This is the k-th shortest path from i to j, with k counted from 0.
                    path = YenKSP.kShortestPathsIndex (this.graph, i, j, k);
                    modulationPath(i,j,path,k);
                }
            }
        }
    }    
    /**
    * Adds the indicated route to the routing tables for every modulation whose reach covers the route length.
    * param src Source of the path
    * param dst Destination of the path
    * param path Vector with the path
    * param k indicates which KSP is being treated.
    */   
    private void modulationPath (int src, int dst, int path[], int k){
        double d = 0;
        int i;
        for (i = 0; i<(path.length-1); i++){
            d += graph.getWeight(path[i], path[i+1]);
        }
        // The route is added as a direct edge in each modulation layer whose reach covers its
        // length d. A route of 1500 is absent from any layer with reach below 1500.
        for (i=0; i<(maxM+1); i++){
            if (d <= Modulation.getModulationReach(i))
                P[k].addEdge(src, dst, d, i);
        }
    }
    
    /**
     * Calculate the short path and subdivide the flow in flows of size lower the modulationFormat.
     */
    private  ArrayList<Flow> path(Flow flow, WeightedGraphMultiWeight P, int modulation){
        ArrayList<Flow> disposal = new ArrayList<>();
        // The search is restricted to this modulation's layer, so every hop is a route within that
        // reach.
        int[] nodes = Dijkstra.getShortestPath(P, flow.getSource(), flow.getDestination(), modulation);
        int i, numNodes;
        // If no route is found, whether null or length 0, an empty list is returned.
        if (nodes == null || nodes.length == 0){ 
            return disposal;
        }
        // Consecutive nodes form the sub-flows, so n nodes give n-1, each carrying the parent's
        // ID, rate, duration and class of service.
        for (i=0, numNodes = nodes.length; i<numNodes-1; i++)
            disposal.add(new Flow(flow.getID(), nodes[i], nodes[i+1], flow.getRate(), flow.getDuration(),flow.getCOS()));
        return disposal;
    }    
}
