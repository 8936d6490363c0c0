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
 * Multi-hop routing over K precomputed shortest-path tables; each hop is handed to
 * {@link MBM} through a pseudo control plane.
 */
public class LMAdap_MBM implements RA{

    private ControlPlaneForRA cp;
    private ControlPlaneForRA pseudoCP;
    private WeightedGraph graph;
    int conta=0;
    static int time=0;
    private final RA rsa;
    int maxM;
    double T,factor;
    int C,K;
    WeightedGraphMultiWeight[] P;

    /**
     * Three tables are kept, one for each precomputed shortest path. Modulation levels run from 0
     * to maxM.
     */
    public LMAdap_MBM(){

        factor=0.25;
        K=3;
        maxM=EONPhysicalTopology.getMaxModulation();
        P = new WeightedGraphMultiWeight[K];
        rsa = new MBM();
    }

    @Override
    public void simulationInterface(ControlPlaneForRA cp) {

        this.cp = cp;
        this.graph = cp.getPT().getWeightedGraph();

        // The inner algorithm gets the pseudo control plane, so the hops it places are recorded
        // there and read back with getPath.
        this.pseudoCP = new PseudoControlPlane(cp, this.rsa);
        this.rsa.simulationInterface(pseudoCP);
        //T is the longest logic distance that allowed
        T=graph.getGraphDiameter()*factor;
        // C is the maximum number of logical hops for a flow
        C=(int)Math.ceil(T/Modulation.getModulationReach(maxM));
        // The tables need graph, so they can only be built here. For a diameter of 4000 and a
        // top-level reach of 300, T is 1000 and C is ceil(3.33) = 4 hops.
        for(int k=0;k<K;k++){

         P[k]=new WeightedGraphMultiWeight(graph.size(),(maxM+1));
         initializeTable(k);

        }


    }

    @Override
    public void setModulation(int modulation) {

    }

    /**
     * Tables 0 to K-1 are tried at the highest modulation first. Then the modulation drops by one
     * and the search restarts at table 0. The flow is blocked once the modulation goes below 0.
     */
    @Override
    public void flowArrival(Flow flow) {

        int modulation=maxM; // max modulation
        int ksp=0;

        while(true){

            ArrayList<Flow> disposal=path(flow,P[ksp],modulation);

            // An empty hop list, or one longer than C, moves the search on to the next table.
            if(!disposal.isEmpty() && disposal.size()<=C){
                boolean flag=false;
                this.rsa.setModulation(modulation);

                for (Flow f : disposal) {

                    this.rsa.flowArrival(f);

                    // A null path means this hop failed, so the remaining hops are not tried.
                    if (pseudoCP.getPath(f) == null) {

                        flag = true;
                        break;
                    }
                }

                if (flag == true) {
                    ksp++;
                    if(ksp==K){
                        modulation--;
                        if (modulation < 0) {

                            cp.blockFlow(flow.getID());
                            break;
                        }
                        ksp=0;
                        continue;
                            }

                    continue;
                }


                // removes the flow from the lightpaths found by the pseudo control plane
                for (LightPath lightpath : pseudoCP.getPath(flow).getLightpaths()) {

                    // The lightpaths are read back for the parent flow, whose ID every hop
                    // carries.
                    cp.getPT().removeFlow(flow, lightpath);
                }
                cp.acceptFlow(flow.getID(), pseudoCP.getPath(flow).getLightpaths());


                break;

            }
            ksp++;
            if(ksp==K){
                modulation--;
                if(modulation<0){
                                pseudoCP.blockFlow(flow.getID());
                    cp.blockFlow(flow.getID());
                                break;
                }
                ksp=0;
                            }


        }

    }



    @Override
    public void flowDeparture(long id) {


        this.rsa.flowDeparture(id);
    }

    private void initializeTable(int ksp) {

        int i,j,total;
        total=P[ksp].size();

        // fills the table with the k-th shortest path of every node pair
        for (i = 0; i < total; i++) {
            for (j = 0; j < total; j++){
                // Self pairs are skipped. ksp chooses which shortest path fills this table.
                if(i!=j){
                    int [] path=YenKSP.kShortestPathsIndex(graph, i, j, ksp);
                    modulationPath(i, j,path,ksp);
                }
            }
        }

    }

    private void modulationPath(int src,int dst,int [] path,int k1){

        double cost=0;
        int k;

        int totalN=path.length;

        // computes the path length
        for(k=0;k<totalN-1;k++){
            cost+=graph.getWeight(path[k], path[k+1]);
        }

        // assign a modulation level according the distances
        for(k=0;k<maxM+1;k++){

            // An edge is added at every level whose reach covers the whole path. For example,
            // links of 100 and 250 give a cost of 350.
            if(cost <= Modulation.getModulationReach(k)){

                P[k1].addEdge(src, dst, cost, k);
            }

        }



    }

    private ArrayList<Flow> path(Flow flow,WeightedGraphMultiWeight P, int modulation) {

        int i = 0;
        final ArrayList<Flow> disposal=new ArrayList<>();

        //get the shortest path in the logical graph for the given modulation
        int[] nos = Dijkstra.getShortestPath(P, flow.getSource(), flow.getDestination(),modulation);
        // A node list of [2,5,7] gives the hops 2->5 and 5->7. A single node gives no hops.
        if(nos==null || nos.length==0) return disposal;

        // the number of nodes in the path
        int total = nos.length;

        // decodes for single-hops
        while (i < total - 1) {

            disposal.add(new Flow(flow.getID(), nos[i], nos[i + 1], flow.getRate(), flow.getDuration(), flow.getCOS()));
            i++;
        }

        return disposal;

    }
}
