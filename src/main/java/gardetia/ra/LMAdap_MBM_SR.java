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
 * Define a ranking dinâmico da distância dos caminhos para roteamento com multi-haps em redes de sub-carregamento. Usa como política o MB.
 */
public class LMAdap_MBM_SR implements RA {
    private ControlPlaneForRA cp;                 //Control Plane real da topologia
    private ControlPlaneForRA pseudoCP;          //Control Plane controlado para definir qual melhor RA
    private WeightedGraph graph;                //Topologia da rede
    int conta = 0;
    static int time = 0;
    
    private final RA rsa = new MBM_SR();
    
    int maxM = EONPhysicalTopology.getMaxModulation();    
    double T;
    int C;
    int K = 3;
    WeightedGraphMultiWeight[] P = new WeightedGraphMultiWeight[K];

    
    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        this.cp = cp;
        this.graph = cp.getPT().getWeightedGraph();
        
        // The wrapped MBM_SR only sees the pseudo control plane. Its trial allocations for each
        // hop can then be checked in flowArrival before anything is committed to cp.
        pseudoCP = new PseudoControlPlane(cp, rsa);
        rsa.simulationInterface(pseudoCP);   //Cria um controle plano pseudo que aponta para o rsa a ser simulado        
        this.T = graph.getGraphDiameter();
        // C is the hop limit: the fewest segments at maximum-modulation reach that span the
        // diameter. For example, diameter 5000 and reach 2000 give C = ceil(2.5) = 3.
        this.C = (int) Math.ceil(T/Modulation.getModulationReach(maxM));
        for (int k=0; k<K; k++){
            // There is one virtual graph per KSP rank, with a separate weight layer for each
            // modulation index 0..maxM.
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
        // Search order: all K tables are tried at modulation m, then m drops by one. The flow is
        // blocked once m goes below 0.
        while (cont){
                disposal = path(flow, P[ksp], m); //get path P[ksp] save in disposal
                // A route with no hops, or with more hops than C, moves to the next table without
                // calling rsa.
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
                // Every hop is offered to rsa as a sub-flow. The first hop it cannot place rejects
                // this table and modulation.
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
                // All hops were placed. The flow is taken off the lightpaths used in the pseudo
                // run before cp accepts it on those same lightpaths.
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
    * Define as tabelas de roteamento com as KSP rotas para todos os pares de fonte/destino.
    * @param k indica qual KSP esta sendo tratado.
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
    * Acrescenta a rota indicada nas tabelas de roteamento para cada modulação cujo alcance cobre o comprimento da rota.
    * @param src Source of the path
    * @param dst Destination of the path
    * @param path Vector with the path
    * @param k indica qual KSP esta sendo tratado.
    */   
    private void modulationPath (int src, int dst, int path[], int k){
        double d = 0;
        int i;
        for (i = 0; i<(path.length-1); i++){
            d += graph.getWeight(path[i], path[i+1]);
        }
        // The route becomes one direct edge in every modulation layer whose reach covers its
        // length d. A route of 1500 appears only where reach is at least 1500.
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
        // Dijkstra runs on this modulation's layer, so every hop is a precomputed route within its
        // reach.
        int[] nodes = Dijkstra.getShortestPath(P, flow.getSource(), flow.getDestination(), modulation);
        int i, numNodes;
        // A null or empty result means no route, and the caller gets an empty list.
        if (nodes == null || nodes.length == 0){ 
            return disposal;
        }
        // Each hop becomes a sub-flow with the parent's ID, rate, duration and class of service. A
        // route of n nodes gives n-1 sub-flows.
        for (i=0, numNodes = nodes.length; i<numNodes-1; i++)
            disposal.add(new Flow(flow.getID(), nodes[i], nodes[i+1], flow.getRate(), flow.getDuration(),flow.getCOS()));
        return disposal;
    }    
}
