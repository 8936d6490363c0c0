/*
 * Routes each arriving flow and allocates its spectrum in an elastic optical network. It builds a
 * layered auxiliary graph and follows that graph's single cheapest path. Layer 0 holds the
 * existing lightpaths. Next come two layers for each active lightpath that starts on a node of the
 * flow's precomputed route: one for widening it into lower slots and one into higher slots. Last
 * comes one layer for each possible first slot of a new lightpath. flowArrival runs Dijkstra over
 * the flattened graph and walks the result, turning each change of layer into reuse of a
 * lightpath, a new lightpath, or an optical-grooming extension of an existing one.
 * simulationInterface must run first, because it sets the control plane, the physical graph and
 * the route table.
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
import gardetia.util.KSPOffline;
import gardetia.util.LayeredGraph;
import gardetia.util.WeightedGraph;
import gardetia.util.WeightedMultiGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class AG_Lucas_SZ_4 implements RA {
	
	private ControlPlaneForRA cp;
	private WeightedGraph graph;
	
	static int contaErro = 1;
	

	static int time=0;

	private KSPOffline routes;
	
	private int modulation;
	
	/**
	 * With k fixed at one, only the nodes of a single shortest route decide which lightpaths get
	 * grooming layers.
	 */
	private final int ksp=1;
	
	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		graph = cp.getPT().getWeightedGraph();
		modulation=1;
		// Routes are computed once over the physical graph and reused for every flow.
		routes = KSPOffline.getKSPOfflineObject(graph, ksp);
	}
	
	@Override
	public void setModulation(int modulation){
		this.modulation = modulation;
	}
	
	@Override
	public void flowArrival(Flow flow) {
		// These weights make reuse far cheaper than new spectrum. Riding an existing lightpath
		// costs 1.0, while a new three-hop lightpath costs 50 + 0.03 + 50 = 100.03 through its two
		// layer transitions.
		double lpEdge= 1.0;
		double specEdge= 0.01;
		double specEdgeOG= 0.01;
		double transEdgeSpec= 50;
		double transEdgeOG= 50;
		int T = ((EONLink)cp.getPT().getLink(0)).getNumSlots();
		ArrayList<Integer>[] kpaths = routes.getKShortestPaths(flow.getSource(), flow.getDestination());
		
		
		TreeSet<Integer> nodeKPaths = getNodesKPaths(kpaths);
		
		// Removing the destination means no grooming layers are built for lightpaths that start
		// there.
		nodeKPaths.remove(flow.getDestination());

		// This must equal the count used inside createAuxiliaryGraph. Layers 1 to this value are
		// grooming layers, and any higher layer is a new-lightpath layer.
		int totalNumSpecLayerOG= cp.getVT().getNumberOfActiveLightPaths(nodeKPaths)*2; 

		LayeredGraph auxiliaryGraph= createAuxiliaryGraph(flow, lpEdge, specEdge, specEdgeOG, transEdgeSpec, transEdgeOG, modulation, nodeKPaths);


		WeightedMultiGraph bigGraph=auxiliaryGraph.getBigGraph2();
		
		ArrayList<LightPath> lightpaths= new ArrayList<LightPath>(); 
		LightPath lp_aux=null;
		
		// Returns an empty array when the destination can't be reached, which is handled just
		// below.
		int nodes[] = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());
		
		bigGraph=null; //Aumentar limite de memoria
		int links[]=null; //represents the traffic allocated in a lightpath : normal traffic
		ArrayList<Integer> linksArrayNodesNormal= new ArrayList<Integer>(); //represents traffic output of a node by a particular egress door : regular traffic
		ArrayList<Integer> linksArrayNodesOG= new ArrayList<Integer>(); //represents traffic grooming of a node G(node): optical grooming
		ArrayList<LightPath> lightpathsInGrooming=new ArrayList<LightPath>();

		if(nodes.length==0){//caso esteja em mais de um componente conexo
			cp.blockFlow(flow.getID());
            return;
		}

		// repeatedNodes maps the path back to physical nodes. A node seen four or more times, for
		// example in layers 0, 3, 0 and 7, blocks the flow.
		if(repeatedNodes(nodes, auxiliaryGraph)){ //verificar se um nó é visitado mais de 3 vezes
			cp.blockFlow(flow.getID());
            return;
		}

		int requiredSlots= Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);

		int srcNode=flow.getSource();
		linksArrayNodesNormal.add(srcNode);
		// Each auxiliary node maps to {layer, physical node}. The pair of layers on each step
		// picks the action, and srcNode plus the two node lists carry the segment being built
		// across steps.
		for(int i=1; i<nodes.length; i++){

			int[] spectrumNodeS=auxiliaryGraph.mapping(nodes[i-1]);
			int[] spectrumNodeD=auxiliaryGraph.mapping(nodes[i]);

			if(spectrumNodeS[0]==0 && spectrumNodeD[0]==0){//first op
				// An existing lightpath is reused. It also goes into lightpathsInGrooming so that
				// the failure branches below never deallocate it.
				lp_aux=cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], flow.getRate()));
				lightpaths.add(lp_aux);
				lightpathsInGrooming.add(lp_aux);
			}
			else if(spectrumNodeS[0]==0 && spectrumNodeD[0]>0 && spectrumNodeD[0]<=totalNumSpecLayerOG){//Optical Grooming sending
				// Entering a grooming layer starts a new segment. Both lists are reset so nodes
				// from an earlier segment don't leak in.
				linksArrayNodesNormal.clear(); 
				linksArrayNodesOG.clear();
				
				srcNode=spectrumNodeS[1];
				linksArrayNodesOG.add(srcNode);
			}
			else if(spectrumNodeS[0]==0 && spectrumNodeD[0]>totalNumSpecLayerOG){//Has grooming
				// Entering a new-lightpath layer starts a fresh route at this node. Its slot range
				// is read from the layer index on the way back to layer 0.
				linksArrayNodesNormal.clear(); 
				linksArrayNodesOG.clear();

				srcNode=spectrumNodeS[1];
				linksArrayNodesNormal.add(srcNode);

			}
			else if(spectrumNodeS[0]>0 && spectrumNodeS[0]<=totalNumSpecLayerOG && spectrumNodeD[0]>0 && spectrumNodeD[0]<=totalNumSpecLayerOG){//Optical Grooming propaging
				linksArrayNodesOG.add(spectrumNodeD[1]);

			}
			else if(spectrumNodeS[0]>totalNumSpecLayerOG && spectrumNodeD[0]>totalNumSpecLayerOG){//Grooming propaging
				linksArrayNodesNormal.add(spectrumNodeD[1]);
			}
			else if(spectrumNodeS[0]>0 && spectrumNodeS[0]<=totalNumSpecLayerOG && spectrumNodeD[0]==0){//Optical Grooming choice
				// Leaving a grooming layer widens the lightpath whose ID is that layer's tag over
				// the collected nodes. On failure, only lightpaths created during this call are
				// released.
				lp_aux=cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
				long id;
				if((id=cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate()))<0){
					for(LightPath lightpath : lightpaths){
						if(!lightpathsInGrooming.contains(lightpath)){
							cp.getVT().deallocatedLightpath(lightpath.getID());
						}
					}
					cp.blockFlow(flow.getID());
					return;
				}

				lightpaths.add(cp.getVT().getLightpath(id));
				}
			else if(spectrumNodeS[0]>totalNumSpecLayerOG && spectrumNodeD[0]==0){//Has grooming

				if(linksArrayNodesOG.isEmpty()){
					// The layer index gives the first slot. With 4 grooming layers, layer 7 gives
					// firstSlot 7-1-4 = 2, and with 3 required slots lastSlot is 4.
					int firstSlot=spectrumNodeS[0]-1-totalNumSpecLayerOG;
					int lastSlot = firstSlot+requiredSlots-1;
					links=arrayListNodesToArrayLinks(linksArrayNodesNormal);
					lp_aux=cp.createCandidateEONLightPath(srcNode, spectrumNodeD[1], links, firstSlot, lastSlot, modulation);

					long id;
					if((id=cp.getVT().createLightpath(lp_aux))<0){
						for(LightPath lightpath : lightpaths){
							if(!lightpathsInGrooming.contains(lightpath)){
								cp.getVT().deallocatedLightpath(lightpath.getID());
							}
						}
						cp.blockFlow(flow.getID());
						return;
					}
					
					lightpaths.add(cp.getVT().getLightpath(id));

				}
				else{//Optical Grooming choice || Has Regenerator
					// The path went grooming layer, then new-lightpath layer, then layer 0. The
					// grooming nodes followed by the new nodes form one route, widening the lp_aux
					// recorded when the path left the grooming layer.
					linksArrayNodesOG.addAll(linksArrayNodesNormal);

					long id;
					if((id=cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate()))<0){
						for(LightPath lightpath : lightpaths){
							if(!lightpathsInGrooming.contains(lightpath)){
								cp.getVT().deallocatedLightpath(lightpath.getID());
							}
						}
						cp.blockFlow(flow.getID());
						return;
					}

					lightpaths.add(cp.getVT().getLightpath(id));
				}

			}
			else if(spectrumNodeS[0]>0 && spectrumNodeS[0]<=totalNumSpecLayerOG && spectrumNodeD[0]>totalNumSpecLayerOG){//Has grooming
				
				linksArrayNodesNormal.add(spectrumNodeD[1]);
				// Recorded here because the grooming layer's tag is no longer at hand once the
				// path reaches layer 0.
				lp_aux=cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
			}
		}

		if (lightpaths.size()!=0){
			LightPath lps[] = arrayListLPToArrayLP(lightpaths);
			if (!cp.acceptFlow(flow.getID(), lps)){// lightpath criado e flow alocado, senão bloqueio
				cp.getVT().deallocatedLightpaths(lps);
				cp.blockFlow(flow.getID());
            }
		}
		else
			cp.blockFlow(flow.getID());
	}
	
	@Override
	public void flowDeparture(long id) {
		
	}
	

	/**
	 * Layers and their tags are built in matching order, so tag i always describes layer i.
	 * getSpectrumLayersOG appends its tags between the electrical tag and the normal-layer tags to
	 * keep that order.
	 */
	private LayeredGraph createAuxiliaryGraph(Flow flow,  double lpEdge, double specEdge, double specEdgeOG, double transEdgeSpec, double transEdgeOG, int modulation, TreeSet<Integer> nodeKPaths) {
		ArrayList<WeightedGraph> layers = new ArrayList<WeightedGraph>();
		ArrayList<Long> layersTags = new ArrayList<Long>();
		
		// This single layer carries existing lightpaths as edges at cost lpEdge.
		WeightedGraph eletricalLayer = getWeightedLightpathsGraph(flow.getRate(), lpEdge);
		layers.add(eletricalLayer);
		layersTags.add((long)0);

		int T= ((EONLink) cp.getPT().getLink(0)).getNumSlots();
		int b= Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
		// There is one layer per possible first slot of b contiguous slots. For example, T=320 and
		// b=4 give 317 layers for first slots 0 to 316.
		int totalNumSpecLayer=T-b+1; //Layers for alloc normal traffic
		int totalNumSpecLayerOG= cp.getVT().getNumberOfActiveLightPaths(nodeKPaths)*2;
		
		

		//Layers of OG
		WeightedGraph spectrumLayerOG[] = getSpectrumLayersOG(b, totalNumSpecLayerOG, specEdgeOG, layersTags, nodeKPaths);
		for(int i=0; i<totalNumSpecLayerOG; i++){
			layers.add(spectrumLayerOG[i]);
		}

		//Layers of normal specLayers;
		WeightedGraph[] spectrumLayer= getSpectrumLayersNormal(b, totalNumSpecLayer, specEdge);
		for(int i=0; i<totalNumSpecLayer; i++){
			layers.add(spectrumLayer[i]);
			layersTags.add((long)0);
		}

		LayeredGraph auxiliaryGraph=new LayeredGraph(layers, layersTags);
		

		//OG->electrical transition
		for(int layer=1; layer<=totalNumSpecLayerOG; layer++){
			int srcNode= cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layer)).getSource();
			auxiliaryGraph.addEdge(0, layer, srcNode, srcNode, transEdgeOG);
		}

		//Electrical->OG or normal regenerator creation
		for(int i=0; i<eletricalLayer.size(); i++){
			for(int j=1; j<=totalNumSpecLayerOG; j++){
				// Leaving a grooming layer at node i needs a free grooming output port for that
				// layer.
				if(cp.getPT().getNode(i).hasFreeGroomingOutputPort(j)){
					auxiliaryGraph.addEdge(j, 0, i, i, transEdgeOG);
				}
			}

				// New lightpaths can start at any node with a free input port and end at any node
				// with a free output port, in any slot layer.
				if(cp.getPT().getNode(i).hasFreeGroomingInputPort()){
					for(int j=totalNumSpecLayerOG+1; j<totalNumSpecLayer+totalNumSpecLayerOG+1; j++){
						auxiliaryGraph.addEdge(0, j, i, i, transEdgeSpec);
					}
				}

				if(cp.getPT().getNode(i).hasFreeGroomingOutputPort()){
					for(int j=totalNumSpecLayerOG+1; j<totalNumSpecLayer+totalNumSpecLayerOG+1; j++){
						auxiliaryGraph.addEdge(j, 0, i, i, transEdgeSpec);
					}
				}
		}

		//normal traffic alloc a propag in grooming (jung to normal lightpath)
		for(int layerOG=0; layerOG < totalNumSpecLayerOG; layerOG++){
			createPotentialLightPaths(auxiliaryGraph, totalNumSpecLayerOG, layerOG+1, b, specEdge);
			layerOG++;
		}
		
		return auxiliaryGraph;
	}

	private WeightedGraph getWeightedLightpathsGraph(int rate, double lpEdge) {
		return cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);
	}

	/**
	 * For each lightpath starting on a route node, edges go into the left layer over links where
	 * it can widen into lower slots and into the right layer where it can widen into higher slots,
	 * all at cost specEdgeOG.
	 */
	private WeightedGraph[] getSpectrumLayersOG(int b, int totalNumSpecLayer, double specEdgeOG, ArrayList<Long> layersTags, TreeSet<Integer> nodeKPaths) {
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		int layer=0;
		//Preparing the layers
		for(int i=0; i<totalNumSpecLayer; i++)
			layers[i]= new WeightedGraph(graph.size());

		for(int node=0; node<graph.size(); node++){//lightpaths on each node egree
			if(nodeKPaths.contains(node)){
				int[] activeTx=cp.getPT().getNode(node).getActiveGroomingInputPorts();
				for(int tx=0; tx<activeTx.length; tx++){
					ArrayList<LightPath> lps=cp.getVT().getLightpathsSrcTx(node, activeTx[tx]);
					for(LightPath lp:lps){
						if(!isLightpathRedundant(lp)){
							int[] lpLinks=lp.getLinks();
							for(int l=0; l<lpLinks.length; l++){
								if(possibleOGLeft(lp, lpLinks[l], b))
									layers[layer].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(), cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
								if(possibleOGRight(lp, lpLinks[l], b))
									layers[layer+1].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(), cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
							}
						}
						// Tags and the layer counter advance even for a lightpath that revisits a
						// node. Its two layers stay empty, but the numbering stays in step with
						// the lightpath count.
						layersTags.add(lp.getID());
						layersTags.add(lp.getID());
						layer++; layer++;
					}
				}
			}
		}
				
		if(layer != layers.length && layer+1 == layersTags.size())
			throw new IllegalArgumentException("Alguma coisa Errada!");

		return layers;
	}

	/**
	 * Each directed link gets an edge in every layer whose first slot starts b free contiguous
	 * slots on that link.
	 */
	private WeightedGraph[] getSpectrumLayersNormal(int b, int totalNumSpecLayer, double specEdge) {
		WeightedGraph layers[]= new WeightedGraph[totalNumSpecLayer];
        
		//Preparing the layers
        for(int i=0; i<totalNumSpecLayer; i++)
            layers[i]= new WeightedGraph(graph.size());

		for(int i=0; i<graph.size(); i++){
			int[] neighbors = graph.neighbors(i);
			for(int j=0; j < neighbors.length; j++){
				int[] slots=((EONLink)cp.getPT().getLink(i, neighbors[j])).getSlotsAvailableToArray(b);
				for(int k=0; k<slots.length; k++){
					layers[slots[k]].addEdge(i, neighbors[j], specEdge);
				}
			}
		}
		return layers;
	}


	private void createPotentialLightPaths(LayeredGraph auxiliaryGraph, int totalNumSpecLayerOG, int layerOG, int b, double specEdge){
		// The left layer is passed in, and the right layer is layerOG+1.
		LightPath lp= cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layerOG));
		int[] nodes= convertLinksToNodes(lp.getLinks());
		
		if(isLightpathRedundant(lp))
			return;
		int firstSlot, lastSlot;
		// From each node after the lightpath's source, the path may branch onto a neighbor link
		// using the b slots right next to the lightpath's band. That branch continues in the
		// normal layer with that first slot.
		for(int i=1; i<nodes.length; i++){
			int neighbors[]=graph.neighbors(nodes[i]);
			
			for(int j=0; j<neighbors.length; j++){
				// With the lightpath on slots 10 to 13 and b=2, the left candidate is slots 8 to
				// 9, going to normal layer 8+totalNumSpecLayerOG+1. The right candidate below is
				// slots 14 to 15.
				firstSlot=((EONLightPath) lp).getFirstSlot()-b;
				lastSlot= firstSlot+b-1;
				
				if(canExtendLightpath(lp, nodes[i], firstSlot, b) && 
				firstSlot>=0 &&
				lastSlot < ((EONLink)cp.getPT().getLink(0)).getNumSlots() &&
				firstSlot<=lastSlot &&
				((EONLink)cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)){
					auxiliaryGraph.addEdge(layerOG, firstSlot+totalNumSpecLayerOG+1, nodes[i], neighbors[j], specEdge);
				}
				
				firstSlot=((EONLightPath) lp).getLastSlot()+1;
				lastSlot= firstSlot+b-1;

				if(canExtendLightpath(lp, nodes[i], firstSlot, b) && 
				firstSlot>=0 &&
				lastSlot < ((EONLink)cp.getPT().getLink(0)).getNumSlots() &&
				firstSlot<=lastSlot &&
				((EONLink)cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)){
					auxiliaryGraph.addEdge(layerOG+1, firstSlot+totalNumSpecLayerOG+1, nodes[i], neighbors[j], specEdge);
				}
			}
		}
	}
	
	private int[] arrayListNodesToArrayLinks(ArrayList<Integer> linksArray) {
		// A list of n nodes gives n-1 link IDs, one for each consecutive pair.
		int[] links= new int[linksArray.size()-1];
		for(int i=0; i<linksArray.size()-1; i++){
			links[i]=cp.getPT().getLink(linksArray.get(i), linksArray.get(i+1)).getID();
		}
		return links;
	}
	
	private LightPath[] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths) {
		LightPath lps[]= new LightPath[lightpaths.size()];
		for(int i=0; i<lightpaths.size(); i++){
			lps[i]=lightpaths.get(i);
		}
		return lps;
	}
	
	//Nao pega regenerador
	private boolean possibleOGLeft(LightPath lpCandidate, int linkId, int requiredSlots){
		// Widening is refused when the tunnel size plus the new slots would exceed the capacity of
		// the source node's OXC. Otherwise the link must already carry the lightpath and allow it
		// to extend left by the required slots.
		if(cp.getVT().getTunnelSize(lpCandidate.getID())+requiredSlots>((EONOXC)cp.getPT().getNode(lpCandidate.getSource())).getCapacity()) {

			return false;
		}
		else if(((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID()) && ((EONLink) cp.getPT().getLink(linkId)).leftExtend( requiredSlots, lpCandidate.getID())) {

			return true;
		}
		else return false;
	}
	
	//Nao pega regenerador
	private boolean possibleOGRight(LightPath lpCandidate, int linkId, int requiredSlots){
		// Same as the left check, but it tests extending into higher slots.
		if(cp.getVT().getTunnelSize(lpCandidate.getID())+requiredSlots>((EONOXC)cp.getPT().getNode(lpCandidate.getSource())).getCapacity()) {
			return false;
		}
		else if(((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID()) && ((EONLink) cp.getPT().getLink(linkId)).rightExtend( requiredSlots, lpCandidate.getID())) {
			return true;
		}
		else return false;
	}
	
	private TreeSet<Integer> getNodesKPaths(ArrayList<Integer>[] kpaths){
		// Gathers the set of all nodes on the precomputed routes between the flow's endpoints.
		TreeSet<Integer> nodesKPaths= new TreeSet<Integer>();
		for(ArrayList<Integer> kpath: kpaths){
			for(Integer node : kpath){
				nodesKPaths.add(node);
			}
		}
		return nodesKPaths;
	}
	
	private int[] convertLinksToNodes(int[] links){
		// The first link's source followed by each link's destination gives links.length+1 nodes.
		int[] nodes= new int[links.length+1];
		nodes[0]=cp.getPT().getLink(links[0]).getSource();
		for(int i=0; i<links.length; i++){
			nodes[i+1]=cp.getPT().getLink(links[i]).getDestination();
		}
		return nodes;
	}
	
	// q tenha um grooming de sde origem até o destino e ela possa ser aumentado : sem regeneragor
	private boolean canExtendLightpath(LightPath lp, int node, int firstSlot, int requiredSlots){
		// Walks the lightpath's links from its source, checking on each link that it can widen
		// toward the side where firstSlot lies. It returns true once a link ends at node, and
		// false if a link refuses or node is never reached.
		int[] links= lp.getLinks();
		
		for(int i=0; i<links.length; i++){
			if(firstSlot<((EONLightPath)lp).getFirstSlot()){
				if(!((EONLink) cp.getPT().getLink(links[i])).leftExtend(requiredSlots, lp.getID())){
					return false;
				}
			}
			else{
				if(!((EONLink) cp.getPT().getLink(links[i])).rightExtend(requiredSlots, lp.getID())){
					return false;
				}
			}

			if(cp.getPT().getLink(links[i]).getDestination()==node)
				return true;
		}
		return false;
	}

	private boolean isLightpathRedundant(LightPath lp){
		// Returns true when the lightpath's node sequence visits any node twice.
		int[] lpLinks=lp.getLinks();
		int[] nodes = new int[lpLinks.length+1];

		nodes[0]=cp.getPT().getLink(lpLinks[0]).getSource();
		for(int i=0; i<lpLinks.length; i++){
			nodes[i+1]=cp.getPT().getLink(lpLinks[i]).getDestination();
		}
		Set<Integer> lump = new HashSet<Integer>();
		for (int i : nodes) {
			if (lump.contains(i)) return true;
			lump.add(i);
		}

	return false;
	}

	private boolean repeatedNodes(int[] nodes, LayeredGraph auxiliaryGraph){
		// aux holds the physical node of each path step. A node matching three other positions,
		// meaning four occurrences, returns true.
		int[] aux = new int[nodes.length];
		
		for(int i=0; i<nodes.length; i++){
			aux[i]=auxiliaryGraph.mapping(nodes[i])[1];
		}
		
		for(int i=0; i<aux.length; i++){
			int count=0;
			for(int j=0; j<aux.length; j++){
				if(i==j)
					continue;
				else{
					if(aux[i]==aux[j])
						count++;
					if(count==3)
						return true;
				}
			}
		}
		return false;
	}
}
