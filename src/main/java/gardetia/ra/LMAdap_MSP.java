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
 * Define a ranking dinâmico da distância dos caminhos para roteamento com multi-haps em redes de sub-carregamento. Usa como política o MSP.
 */
public class LMAdap_MSP implements RA{
    private ControlPlaneForRA cp;                 //Control Plane real da topologia
    private ControlPlaneForRA pseudoCP;          //Control Plane controlado para definir qual melhor RA
    private WeightedGraph graph;                //Topologia da rede
    int conta = 0;
    static int time = 0;
    
    private final RA rsa = new MSP();
    
    int maxM = EONPhysicalTopology.getMaxModulation();    
    double T;
    double factor = 0.25;
    int C;
    int K = 3;                                   //Adotado 3 para todas as matrizes
    WeightedGraphMultiWeight[] P = new WeightedGraphMultiWeight[K];

    
    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        this.cp = cp;
        this.graph = cp.getPT().getWeightedGraph();
        
        // MSP is bound to the pseudo control plane. Its per-hop trials can then be inspected in
        // flowArrival before cp is touched.
        this.pseudoCP = new PseudoControlPlane(cp, rsa);
        rsa.simulationInterface(this.pseudoCP);   //Cria um control plano pseudo que aponta para o rsa a ser simulado
        this.T = graph.getGraphDiameter();
        // Only a quarter of the diameter is used, which lowers the hop limit C.
        T = T*factor;
        // For example, diameter 8000 scaled to 2000, with maximum-modulation reach 1500, gives C =
        // ceil(1.33) = 2 hops.
        this.C = (int) Math.ceil(T/Modulation.getModulationReach(maxM));
        for (int k=0; k<K; k++){
            // Each KSP rank gets its own virtual graph, with one weight layer per modulation index
            // 0..maxM.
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
        // The loop tries ranks 0..K-1 at modulation m, then lowers m. Once m falls below 0, the
        // flow is blocked.
        while (cont){
                disposal = path(flow, P[ksp], m); //get path P[ksp] save in disposal
                // Routes with zero hops or more than C hops move to the next rank without any call
                // to rsa.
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
                // Each hop goes to rsa as its own sub-flow. One unplaced hop makes this rank and
                // modulation fail.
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
                // Every hop succeeded. The flow is removed from the lightpaths used in the pseudo
                // run, then cp accepts it on the same lightpaths.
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
                    // This is the k-th shortest path between i and j, where k starts at 0.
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
        // One direct edge is added per modulation whose reach is at least the route length d. A
        // longer route therefore lands in fewer layers.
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
        // The shortest path is taken within this modulation's layer only, so each hop is a route
        // that modulation can reach.
        int[] nodes = Dijkstra.getShortestPath(P, flow.getSource(), flow.getDestination(), modulation);
        int i, numNodes;
        // No route, signalled by null or length 0, yields an empty list.
        if (nodes == null || nodes.length == 0){ 
            return disposal;
        }
        // A route of n nodes yields n-1 sub-flows, each keeping the parent's ID, rate, duration
        // and class of service.
        for (i=0, numNodes = nodes.length; i<numNodes-1; i++)
            disposal.add(new Flow(flow.getID(), nodes[i], nodes[i+1], flow.getRate(), flow.getDuration(),flow.getCOS()));
        return disposal;
    }    
}
