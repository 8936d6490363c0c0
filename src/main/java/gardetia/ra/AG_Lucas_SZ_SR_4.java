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
import gardetia.util.WeightedMultiGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class AG_Lucas_SZ_SR_4 implements RA {

    //Interfaces
    private ControlPlaneForRA cp;
    private WeightedGraph graph;

    static int contaErro = 1;
    static int time = 0;
    private static GraphStatus graphStatus;

    private KSPOffline routes;
    private int modulation;
    private final int ksp = 1;

    @Override
    public void simulationInterface(ControlPlaneForRA cp) {
        this.cp = cp;
        this.graph = cp.getPT().getWeightedGraph();
        this.modulation = 1;
        this.graphStatus = new GraphStatus(graph);
        this.routes = KSPOffline.getKSPOfflineObject(graph, ksp);
     
    }

    @Override
    public void setModulation(int modulation) {
        this.modulation = modulation;
    }

    @Override
    public void flowArrival(Flow flow) {
        
        double lpEdge = 1.0D;               //Peso das referencias aos grafos da camada de eletricos
        double specEdge = 0.01D;            //Peso das referencias aos grafos das camadas normais
        double specEdgeOG = specEdge;  
        //Peso das referencias aos grafos da camadas dos OG
        double transEdgeSpec = 50D;         //Peso das transicoes no eixo do espectro
        double transEdgeOG = 50D;           //peso das transicções para OG
        
        ArrayList<Integer>[] kpaths = routes.getKShortestPaths(flow.getSource(), flow.getDestination());
        TreeSet<Integer> nodeKPaths = getNodesKPaths(kpaths);
        nodeKPaths.remove(flow.getDestination());
        // Sized the same way as in createAuxiliaryGraph: two OG layers per active lightpath
        // leaving a node on the k paths, so layer numbers 1..totalNumSpecLayerOG are OG layers and
        // higher numbers are normal spectrum layers. Both counts must agree or the layer ranges
        // below are misread.
        int totalNumSpecLayerOG = 2 * cp.getVT().getNumberOfActiveLightPaths(nodeKPaths);

        //Criamos o grafo de camadas
        LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow, lpEdge, specEdge, specEdgeOG, transEdgeSpec, transEdgeOG, modulation, nodeKPaths);
        WeightedMultiGraph bigGraph = auxiliaryGraph.getBigGraph2();
        ArrayList<LightPath> lightpaths = new ArrayList<>();
        LightPath lp_aux = null;

        //Obtemos nodos deverias para o dijkstra clássicos
        int[] nodes = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());
        bigGraph = null;
        int[] links = null;
        ArrayList<Integer> linksArrayNodesNormal = new ArrayList<>();
        ArrayList<Integer> linksArrayNodesOG = new ArrayList<>();
        ArrayList<LightPath> lightpathsInGrooming = new ArrayList<>();

        if (nodes.length == 0) {
            cp.blockFlow(flow.getID());
            return;
        }

        // A path that visits the same physical node too often across layers is rejected before any
        // lightpath is created, so nothing needs to be rolled back here.
        if (repeatedNodes(nodes, auxiliaryGraph)) {
            cp.blockFlow(flow.getID());
            return;
        }

        //Temos duas camadas para o OG
        /**
         * Esta variavel que é uma div inteira ela armazena a quantidade de
         * slots necessária para enviar o fluxo, é possivel que com a
         * modulacao este slot possa ser diminuido
         */
        int requiredSlots;

        // A flow that already holds a reservation in graphStatus uses only the slots its rate
        // needs; otherwise the full OXC capacity of node 0 is used, so the layers and the new
        // lightpath match a whole tunnel. This must stay identical to the choice in
        // createAuxiliaryGraph.
        if (graphStatus.isReserved(flow)) {
            requiredSlots = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
       
        } else {
            /*
            Precisamos usar a linha abaixo para determinar a capacidade maxima de 
            um tunel do OG, pois precisamos disso para criar corretamente as camadas
             */
            requiredSlots = ((EONOXC) cp.getPT().getNode(0)).getCapacity();

        }
        int srcNode = flow.getSource();
        linksArrayNodesNormal.add(srcNode);
        for (int i = 1; i < nodes.length; i++) {

            // mapping returns {layer, physical node}; layer 0 is the electrical layer,
            // 1..totalNumSpecLayerOG are OG layers, and anything above is a normal spectrum layer
            // whose slot is layer - 1 - totalNumSpecLayerOG.
            int[] spectrumNodeS = auxiliaryGraph.mapping(nodes[i - 1]);
            int[] spectrumNodeD = auxiliaryGraph.mapping(nodes[i]);

            //CAMADA ELETRICA _ CAMADA ELECTRICA (comutacao eletrica)
            if (spectrumNodeS[0] == 0 && spectrumNodeD[0] == 0) {
                //possivel que dê pau 
                lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], flow.getRate()));
                lightpaths.add(lp_aux);
                lightpathsInGrooming.add(lp_aux);
            } //Começa NODE que Tx , vai pra algum Rx com NODE OG
            else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] > 0 && spectrumNodeD[0] <= totalNumSpecLayerOG) {
                linksArrayNodesNormal.clear();
                linksArrayNodesOG.clear();
                srcNode = spectrumNodeS[1];
                linksArrayNodesOG.add(srcNode);
            } //Começa NODE que Tx , vai pra algum Rx com NODE em camada normal
            else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] > totalNumSpecLayerOG) {
                linksArrayNodesNormal.clear();
                linksArrayNodesOG.clear();
                srcNode = spectrumNodeS[1];
                linksArrayNodesNormal.add(srcNode);
            }

            //CAMADAS OG _ CAMADAS OG
            if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > 0 && spectrumNodeD[0] <= totalNumSpecLayerOG) {
                linksArrayNodesOG.add(spectrumNodeD[1]);
            } //CAMADAS NORMAIS _ CAMADAS NORMAIS
            else if (spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) {
                linksArrayNodesNormal.add(spectrumNodeD[1]);
            } //CAMADAS OG _ CAMADA ELECTRICA (comutacao eletrica) -- para de empacotar o fluxo em tunel anterior, cria outro Lightpath e continua empacotando no seguinte OG
            else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
                /*
                Aqui o tunel de grooming chegou a sua 
                capacidade maxima, então preciso criar um novo tunel
                 */
                lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0])); // retorno o ID do LP                
                long id;

                // On failure, only lightpaths created for this flow are released; lightpaths
                // reused through electrical grooming were already there and must survive.
                if ((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0) {
                    for (LightPath lightpath : lightpaths) {
                        if (!lightpathsInGrooming.contains(lightpath)) {
                            cp.getVT().deallocatedLightpath(lightpath.getID());
                        }
                    }
                    cp.blockFlow(flow.getID());
                    return;
                }
                lightpaths.add(cp.getVT().getLightpath(id));
            } //CAMADAS NORMAIS _ CAMADA ELECTRICA (comutacao eletrica) -- Quando estamos em camadas normais e passamos para camadas eletricas
            else if (spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
                if (linksArrayNodesOG.isEmpty()) {
                    //CASO VOCE SAIU DE UMA CAMADA NORMAL PARA UMA ELETRONICA...
                    //VOCE TERA QUE CRIAR UM DE ALGUMA FORMA
                    int firstSlot = ((spectrumNodeS[0] - 1) - totalNumSpecLayerOG);
                    int lastSlot = firstSlot + requiredSlots - 1;
                    links = arrayListNodesToArrayLinks(linksArrayNodesNormal);
                    lp_aux = cp.createCandidateEONLightPath(srcNode, spectrumNodeD[1], links, firstSlot, lastSlot, modulation);
                    long id;

                    if ((id = cp.getVT().createLightpath(lp_aux)) < 0) {
                        for (LightPath lightpath : lightpaths) {
                            if (!lightpathsInGrooming.contains(lightpath)) {
                                cp.getVT().deallocatedLightpath(lightpath.getID());
                            }
                        }
                        cp.blockFlow(flow.getID());
                        return;
                    }

                    lightpaths.add(cp.getVT().getLightpath(id));
                } else {
                    // The OG hops collected so far are prefixed to the normal-layer hops, so the
                    // groomed tunnel is extended over both segments; lp_aux is the tunnel set when
                    // the OG-to-normal transition was seen.
                    linksArrayNodesOG.addAll(linksArrayNodesNormal);
                    long id;

                    if ((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0) {
                        for (LightPath lightpath : lightpaths) {
                            if (!lightpathsInGrooming.contains(lightpath)) {
                                cp.getVT().deallocatedLightpath(lightpath.getID());
                            }
                        }
                        cp.blockFlow(flow.getID());
                        return;
                    }
                    lightpaths.add(cp.getVT().getLightpath(id));
                }

            } //CAMADAS OG _ CAMADAS NORMAIS
            else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) {
                linksArrayNodesNormal.add(spectrumNodeD[1]);
                // Remembers which existing tunnel is being extended, for the later OG-or-normal to
                // electrical step.
                lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));

            }

        }

        // An empty list means Dijkstra found a path with no layer transition that creates or
        // reuses a lightpath, so the flow is blocked.
        if (!lightpaths.isEmpty()) {
            LightPath[] lps = arrayListLPToArrayLP(lightpaths);
            if (!cp.acceptFlow(flow.getID(), lps)) {
                // If the control plane refuses the flow, the lightpaths in the list that carry no
                // flow are deallocated; reused ones keep the flows they carry.
                cp.getVT().deallocatedLightpaths(lps);
                cp.blockFlow(flow.getID());
            } else {
                // Only the first accepted flow reserves; later flows see isReserved and size by
                // their own rate.
                if (!graphStatus.isReserved(flow)) {
                    graphStatus.reserve(flow);
                }
            }
        } else {
            cp.blockFlow(flow.getID());
            System.err.println("Fluxo: " + flow.toString() + "; BLK???");
        }
    }

    @Override
    public void flowDeparture(long id) {
        Flow flow = cp.getFlow(id);
        if (flow != null) {
            // The reservation is freed only by the flow that made it, keyed by ID.
            if (graphStatus.isReserved(flow)) {
                if (graphStatus.whoReserved(flow) == flow.getID()) {
                    graphStatus.free(flow);
                }
            }
        }
    }

    /**
     * Builds the layered graph: layer 0 electrical, then two OG layers per candidate lightpath
     * (left and right extension), then one normal layer per feasible first slot. layersTags keeps
     * one tag per layer, the lightpath ID for OG layers and 0 otherwise.
     */
    private LayeredGraph createAuxiliaryGraph(Flow flow, double lpEdge, double specEdge, double specEdgeOG, double transEdgeSpec, double transEdgeOG, int modulation, TreeSet<Integer> nodeKPaths) {
        ArrayList<WeightedGraph> layers = new ArrayList<>();
        ArrayList<Long> layersTags = new ArrayList<>();
        WeightedGraph eletricalLayer = getWeightedLightpathsGraph(flow.getRate(), lpEdge);
        layers.add(eletricalLayer);
        layersTags.add(0L);

        int numSlots = ((EONLink) cp.getPT().getLink(0)).getNumSlots();
        int requiredSlots;

        if (graphStatus.isReserved(flow)) {
            requiredSlots = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
        } else {
            // Pegamos a capacidade máxima de um node uma vez que seu tunel sera criado 
            // utilizando todo espectro
            requiredSlots = ((EONOXC) cp.getPT().getNode(0)).getCapacity();

        }

        //Obtem o numero de slots para aquele fluxo
        int slotsForRate = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);

        // One normal layer per starting slot that still fits requiredSlots. Example: 320 slots and
        // 5 required give layers for first slots 0..315, i.e. 316 layers.
        int totalNumSpecLayer = numSlots - requiredSlots + 1;
        int totalNumSpecLayerOG = 2 * cp.getVT().getNumberOfActiveLightPaths(nodeKPaths);

        WeightedGraph[] spectrumLayerOG = getSpectrumLayersOG(slotsForRate, totalNumSpecLayerOG, specEdgeOG, layersTags, nodeKPaths);
        for (int i = 0; i < totalNumSpecLayerOG; i++) {
            layers.add(spectrumLayerOG[i]);
        }

        WeightedGraph[] spectrumLayer = getSpectrumLayersNormal(requiredSlots, totalNumSpecLayer, specEdge);
        for (int i = 0; i < totalNumSpecLayer; i++) {
            layers.add(spectrumLayer[i]);
            layersTags.add(0L);
        }

        LayeredGraph auxiliaryGraph = new LayeredGraph(layers, layersTags);

        // OG layers are entered only at the source node of their tunnel, since a groomed tunnel
        // can only be extended from its transmitter.
        for (int i = 1; i <= totalNumSpecLayerOG; i++) {
            int srcNode = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(i)).getSource();
            auxiliaryGraph.addEdge(0, i, srcNode, srcNode, transEdgeOG);
        }

        for (int i = 0; i < eletricalLayer.size(); i++) {
            for (int j = 1; j <= totalNumSpecLayerOG; j++) {
                if (cp.getPT().getNode(i).hasFreeGroomingOutputPort(j)) {
                    auxiliaryGraph.addEdge(j, 0, i, i, transEdgeOG);
                }

            }

            if (cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
                // Normal layers run from totalNumSpecLayerOG + 1 up to totalNumSpecLayerOG +
                // totalNumSpecLayer inclusive.
                for (int j = totalNumSpecLayerOG + 1; j < totalNumSpecLayer + totalNumSpecLayerOG + 1; j++) {
                    auxiliaryGraph.addEdge(0, j, i, i, transEdgeSpec);
                }
            }

            if (cp.getPT().getNode(i).hasFreeGroomingOutputPort()) {
                for (int j = totalNumSpecLayerOG + 1; j < totalNumSpecLayer + totalNumSpecLayerOG + 1; j++) {
                    auxiliaryGraph.addEdge(j, 0, i, i, transEdgeSpec);
                }

            }

        }

        // Steps by two because each lightpath owns a left/right pair of layers; i + 1 is the left
        // layer and layerOG + 1 inside is the right layer.
        for (int i = 0; i < totalNumSpecLayerOG; i = i + 2) {
            createPotentialLightPaths(auxiliaryGraph, totalNumSpecLayerOG, i + 1, requiredSlots, specEdge);
        }
        return auxiliaryGraph;
    }

    //OBTEM O GRAFO DE LIGHTPATHS EXISTENTES QUE CONSIDERA A BANDA ATUAL E O WEIGHT
    //APENAS LIGHTPATHS COM A BANDA NECESSÁRIA SERAO COLOCADOS
    private WeightedGraph getWeightedLightpathsGraph(int rate, double lpEdge) {
        return cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);
    }

    /**
     * Criando Camadas de LPs, duas por LP: 1) Esquerda do LP 2) Direita do LP
     */
    private WeightedGraph[] getSpectrumLayersOG(int b, int totalNumSpecLayer, double specEdgeOG, ArrayList<Long> layersTags, TreeSet<Integer> nodeKPaths) {
        WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
        int layer = 0,
                i;
        for (i = 0; i < totalNumSpecLayer; i++) {
            layers[i] = new WeightedGraph(graph.size());
        }

        for (int node = 0; node < graph.size(); node++) {
            if (nodeKPaths.contains(node)) {
                int[] activeTx = cp.getPT().getNode(node).getActiveGroomingInputPorts();

                for (int tx = 0; tx < activeTx.length; tx++) {
                    ArrayList<LightPath> lps = cp.getVT().getLightpathsSrcTx(node, activeTx[tx]);
                    for (LightPath lp : lps) {
                        if (!isLightpathRedundant(lp)) {
                            int[] lpLinks = lp.getLinks();

                            for (int l = 0; l < lpLinks.length; l++) {
                                if (possibleOGLeft(lp, lpLinks[l], b)) {
                                    layers[layer].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(), cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
                                }
                                if (possibleOGRight(lp, lpLinks[l], b)) {
                                    layers[layer + 1].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(), cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
                                }
                            }
                        }
                        // Tags are added even for redundant lightpaths, whose layers stay without
                        // edges, to keep the two-per-lightpath count aligned with
                        // totalNumSpecLayerOG.
                        layersTags.add(lp.getID());
                        layersTags.add(lp.getID());
                        layer++;
                        layer++;
                    }
                }
            }
        }

        if (layer != layers.length && (layer + 1) == layersTags.size()) {
            throw new IllegalArgumentException("Alguma coisa Errada!");
        }

        return layers;
    }

    private WeightedGraph[] getSpectrumLayersNormal(int b, int totalNumSpecLayer, double specEdge) {
        WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
        int i, j, k;

        for (i = 0; i < totalNumSpecLayer; i++) {
            layers[i] = new WeightedGraph(graph.size());
        }

        for (i = 0; i < graph.size(); i++) {
            int[] neighbors = graph.neighbors(i);
            for (j = 0; j < neighbors.length; j++) {
                // slots[k] is used directly as a layer index, so every returned start slot must be
                // below totalNumSpecLayer.
                int[] slots = ((EONLink) cp.getPT().getLink(i, neighbors[j])).getSlotsAvailableToArray(b);
                for (k = 0; k < slots.length; k++) {
                    //colocando todos slots possiveis em seus respectivos SpectrumLayers
                    layers[slots[k]].addEdge(i, neighbors[j], specEdge * (slots[k] + 1));

                }
            }
        }

        return layers;
    }

    /**
     * Adds edges that leave an OG layer from an intermediate or end node of the tunnel into the
     * normal layer of the extension slots, so a path can continue beyond the tunnel with the same
     * spectrum.
     */
    private void createPotentialLightPaths(LayeredGraph auxiliaryGraph, int totalNumSpecLayerOG, int layerOG, int b, double specEdge) {
        LightPath lp = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layerOG));
        int[] nodes = convertLinksToNodes(lp.getLinks());
        int firstSlot, lastSlot;

        if (isLightpathRedundant(lp)) {
            return;
        }

        for (int i = 1; i < nodes.length; i++) {
            int[] neighbors = graph.neighbors(nodes[i]);
            for (int j = 0; j < neighbors.length; j++) {
                //LEFT
                firstSlot = ((EONLightPath) lp).getFirstSlot() - b;
                lastSlot = firstSlot + b - 1;
                if (canExtendLightpath(lp, nodes[i], firstSlot, b) && firstSlot >= 0 && lastSlot < ((EONLink) cp.getPT().getLink(0)).getNumSlots()) {
                    if (firstSlot <= lastSlot && ((EONLink) cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)) {
                        auxiliaryGraph.addEdge(layerOG, firstSlot + totalNumSpecLayerOG + 1, nodes[i], neighbors[j], specEdge * (firstSlot + 1));

                    }
                }

                //RIGHT
                firstSlot = ((EONLightPath) lp).getLastSlot() + 1;
                lastSlot = firstSlot + b - 1;
                if (canExtendLightpath(lp, nodes[i], firstSlot, b) && firstSlot >= 0 && lastSlot < ((EONLink) cp.getPT().getLink(0)).getNumSlots()) {
                    if (firstSlot <= lastSlot && ((EONLink) cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)) {
                        auxiliaryGraph.addEdge(layerOG + 1, firstSlot + totalNumSpecLayerOG + 1, nodes[i], neighbors[j], specEdge * (firstSlot + 1));
                    }
                }
            }
        }
    }

    private int[] arrayListNodesToArrayLinks(ArrayList<Integer> linksArray) {

        // Expects at least two nodes; a list of n nodes yields n - 1 link IDs.
        int[] links = new int[linksArray.size() - 1];
        for (int i = 0; i < linksArray.size() - 1; i++) {
            links[i] = cp.getPT().getLink(linksArray.get(i), linksArray.get(i + 1)).getID();
        }
        return links;
    }

    private LightPath[] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths) {
        LightPath[] lps = new LightPath[lightpaths.size()];

        for (int i = 0; i < lightpaths.size(); i++) {
            lps[i] = lightpaths.get(i);
        }

        return lps;
    }

    private boolean possibleOGLeft(LightPath lpCandidate, int linkId, int requiredSlots) {

        //verificar se ainda possui tamanho disponivel nos tuneis existentes
        if (cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC) cp.getPT().getNode(lpCandidate.getSource())).getCapacity()) {
            return false;
        }

        //Verificar a possibilidade de extensão
        //Verifcar se o Link apresenta o LPCandidato já em uso
        //verifica se é possivel fazer a extensão da esquerda
        if (((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID()) && ((EONLink) cp.getPT().getLink(linkId)).leftExtend(requiredSlots, lpCandidate.getID())) {
            return true;
        }
        return false;
    }

    private boolean possibleOGRight(LightPath lpCandidate, int linkId, int requiredSlots) {

        //verificar se ainda possui tamanho disponivel nos tuneis existentes
        if (cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC) cp.getPT().getNode(lpCandidate.getSource())).getCapacity()) {
            return false;
        }

        //Verificar a possibilidade de extensão
        //Verifcar se o Link apresenta o LPCandidato já em uso
        //verifica se é possivel fazer a extensão da right
        if (((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID()) && ((EONLink) cp.getPT().getLink(linkId)).rightExtend(requiredSlots, lpCandidate.getID())) {
            return true;
        }
        return false;
    }

    private TreeSet<Integer> getNodesKPaths(ArrayList<Integer>[] kpaths) {
        TreeSet<Integer> nodesKPaths = new TreeSet<>();

        for (ArrayList<Integer> kpath : kpaths) {
            for (Integer node : kpath) {
                nodesKPaths.add(node);
            }
        }
        return nodesKPaths;
    }

    private int[] convertLinksToNodes(int[] links) {
        //Precisamos sempre acessar o primeiro elemento mesmo para LPs de 1 salto
        //so assim conseguiremos representar corretamente [0,1,2,3]

        int nodes[] = new int[links.length + 1];
        nodes[0] = cp.getPT().getLink(links[0]).getSource();
        for (int i = 0; i < links.length; i++) {
            nodes[i + 1] = cp.getPT().getLink(links[i]).getDestination();
        }

        return nodes;
    }

    /**
     * Verifica se é possivel estender um LP em um determinado caminho apartir
     * de um determinado nó
     *
     * @param lp Lightpath
     * @param node Node apartir do qual queremos verificar se podemos extender
     * @return true se podemos estender false  senão podemos
     */
    private boolean canExtendLightpath(LightPath lp, int node, int firstSlot, int requiredSlots) {

        int[] links = lp.getLinks();
        for (int i = 0; i < links.length; i++) {
            //Determina extensão right or left
            if (firstSlot < ((EONLightPath) lp).getFirstSlot()) {
                if (!((EONLink) cp.getPT().getLink(links[i])).leftExtend(requiredSlots, lp.getID())) {
                    return false;
                }
            } else {
                if (!((EONLink) cp.getPT().getLink(links[i])).rightExtend(requiredSlots, lp.getID())) {
                    return false;
                }
            }

            if (cp.getPT().getLink(links[i]).getDestination() == node) {
                return true;
            }
        }

        return false;
    }

    //MOSTRA QUE LIGHTPATHS COM CICLOS SAO REDUNDANTES
    private boolean isLightpathRedundant(LightPath lp) {
        int[] lpLinks = lp.getLinks();
        int[] nodes = new int[lpLinks.length + 1];
        nodes[0] = cp.getPT().getLink(lpLinks[0]).getSource();

        for (int i = 0; i < lpLinks.length; i++) {
            nodes[i + 1] = cp.getPT().getLink(lpLinks[i]).getDestination();
        }

        Set<Integer> lump = new HashSet<>();
        for (int i : nodes) {
            if (lump.contains(i)) {
                return true;
            }
            lump.add(i);
        }

        return false;
    }

    /**
     * Counts, for each entry, how many other path entries map to the same physical node; reaching
     * 3 others (a node seen four times) marks the path as rejected. Visiting a node in two layers
     * is normal because layer changes happen at one node.
     */
    private boolean repeatedNodes(int[] nodes, LayeredGraph auxiliaryGraph) {
        int i, j, count;
        int[] aux = new int[nodes.length];
        for (i = 0; i < nodes.length; i++) {
            aux[i] = auxiliaryGraph.mapping(nodes[i])[1];

        }

        for (i = 0; i < aux.length; i++) {
            count = 0;
            for (j = 0; j < aux.length; j++) {

                //Nao comparamos o nodo com ele mesmo
                if (i == j) {
                    continue;
                }

                if (aux[i] == aux[j]) {
                    count += 1;
                }

                if (count == 3) {
                    return true;
                }
            }

        }

        return false;

    }

}
