/*
 * Routes each arriving flow over a layered auxiliary graph that combines three kinds of resources.
 * Existing lightpaths form the electrical layer. Extensions of existing lightpaths into the slots
 * beside them form the optical grooming (OG) layers, two per candidate lightpath. Free contiguous
 * slot blocks form the spectrum layers, one per possible first slot. flowArrival builds this graph
 * through createAuxiliaryGraph, runs Dijkstra from source to destination, then walks the node
 * sequence and, for each hop's pair of layers, reuses, extends or creates lightpaths through the
 * virtual topology. simulationInterface must run before any flow, since it sets the control plane,
 * physical graph and precomputed routes that every other method reads.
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

public class AG_Lucas_SZ_2 implements RA {
	/**
	 * Control plane giving access to the physical topology (getPT), the virtual topology (getVT)
	 * and the accept/block calls; set only in simulationInterface.
	 */
	private ControlPlaneForRA cp;
	private WeightedGraph graph;//Grafo físico
	
	static int contaErro = 1;
	static int time = 0;

	/**
	 * Precomputed routes with k = ksp = 1; flowArrival uses only the set of nodes they visit, to
	 * limit which lightpaths get OG layers.
	 */
	private KSPOffline routes;
	/**
	 * Starts at 1 in simulationInterface; drives the rate-to-slot conversion and the modulation of
	 * newly created lightpaths.
	 */
	private int modulation;
	private final int ksp = 1;

	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		graph = cp.getPT().getWeightedGraph();
		modulation = 1;
		routes = KSPOffline.getKSPOfflineObject(graph,ksp);
	}

	public void setModulation(int modulation) {
		this.modulation = modulation;
	}

	public void flowArrival(Flow flow) {

		double lpEdge = Double.MAX_VALUE;
		double specEdge = 0.5;
		double specEdgeOG = 0.5;
		double transEdgeSpec = 0.1;
		double transEdgeOG = 0.1;

		int numSlots = ((EONLink)cp.getPT().getLink(0)).getNumSlots();

		// The destination is removed from the node set before the set is used to count and select
		// grooming candidates.
		ArrayList<Integer> kpaths[] = routes.getKShortestPaths(flow.getSource(), flow.getDestination());
		TreeSet<Integer> nodeKPaths = getNodesKPaths(kpaths);
		nodeKPaths.remove(flow.getDestination());
		// Two OG layers per counted lightpath, one for left and one for right extension. This
		// value fixes the layer index ranges used below: 0 is electrical, 1..totalNumSpecLayerOG
		// are OG, and anything above is spectrum. createAuxiliaryGraph recomputes it with the same
		// expression, so both must agree.
		int totalNumSpecLayerOG = 2 * cp.getVT().getNumberOfActiveLightPaths(nodeKPaths);
		
		LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow, lpEdge, specEdge, specEdgeOG, transEdgeSpec, transEdgeOG, modulation, nodeKPaths);

		WeightedMultiGraph bigGraph = auxiliaryGraph.getBigGraph2();
		ArrayList<LightPath> lightpaths = new ArrayList<>();
		LightPath lp_aux = null;
		// An empty result means no route exists in the auxiliary graph, and the flow is blocked.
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
		
		// Layer changes keep the same physical node, so a node naturally appears twice. The path
		// is rejected only when repeatedNodes finds one node at four or more positions.
		if(repeatedNodes(nodes, auxiliaryGraph)) {
			cp.blockFlow(flow.getID());
			return;
		}
		
		// Same slot count b as in createAuxiliaryGraph, so a spectrum layer index maps back to its
		// first slot below.
		int requiredSlots = Modulation.convertRateToSlot(flow.getRate(),EONPhysicalTopology.getSlotSize(),modulation);
		int srcNode = flow.getSource();
		
		
		// linksArrayNodesNormal gathers the physical nodes of the segment inside a spectrum layer,
		// linksArrayNodesOG those inside an OG layer, and srcNode marks where the current segment
		// started.
		linksArrayNodesNormal.add(srcNode);
		
		for (int i=1; i<nodes.length;i++) {
			// mapping returns {layer, physical node} for a node of the big graph.
			int[] spectrumNodeS = auxiliaryGraph.mapping(nodes[i-1]);
			int[] spectrumNodeD = auxiliaryGraph.mapping(nodes[i]);
			
				if(spectrumNodeS[0] == 0 && spectrumNodeD[0] == 0) {	//if both of nodes are in electrical layer: reuse an existing lightpath between them			
					// The reused lightpath is also recorded in lightpathsInGrooming, so the
					// rollback loops below leave it allocated.
					lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], flow.getRate()));
					lightpaths.add(lp_aux);	
					lightpathsInGrooming.add(lp_aux);
				}
				
				else if(spectrumNodeS[0] == 0 && spectrumNodeD[0] > 0 && spectrumNodeD[0] <=  totalNumSpecLayerOG) { // if source node is in electrical and destination is in OG.
																													// reset linksArrayNodesNormal and linksArrayNodesOG. And set new source. 
					linksArrayNodesNormal.clear();
					linksArrayNodesOG.clear();
					
					// Entering a layer happens at the same physical node, so that node starts the
					// new segment.
					srcNode = spectrumNodeS[1];
					
					linksArrayNodesOG.add(srcNode);
				}
				
				else if(spectrumNodeS[0] == 0 && spectrumNodeD[0] > totalNumSpecLayerOG) { // if source node is in electrical and destination is in spectrum. Reset linksArrayNodesNormal and linksArrayNodesOG. And set new source. 
					linksArrayNodesNormal.clear();
					linksArrayNodesOG.clear();

					srcNode = spectrumNodeS[1];
					
					linksArrayNodesNormal.add(srcNode);
				}
				
				else if(spectrumNodeS[0] > 0 && spectrumNodeS[0] <=  totalNumSpecLayerOG && spectrumNodeD[0] > 0 && spectrumNodeD[0] <=  totalNumSpecLayerOG) { 		// if nodes are in OG layers. 
						linksArrayNodesOG.add(spectrumNodeD[1]);	
					}

				else if(spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) {	// if both of nodes are in spectrum layers.									
						linksArrayNodesNormal.add(spectrumNodeD[1]);								
				}
				
				else if(spectrumNodeS[0] > 0 && spectrumNodeS[0] <=  totalNumSpecLayerOG && spectrumNodeD[0] == 0) { // if destination is in electrical layers and source is in OG layerOG. Grooming!
					
					// The OG layer's tag is the ID of the lightpath being extended. A negative
					// return from createLightpathInOpticalGrooming means the extension failed.
					lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
					long id;
					if((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0) { 
						
						// Rollback releases only lightpaths created during this call and keeps the
						// reused ones.
						for(LightPath lightpath : lightpaths) {
							if(!lightpathsInGrooming.contains(lightpath)) {
							cp.getVT().deallocatedLightpath(lightpath.getID());
							}
						}
						cp.blockFlow(flow.getID());
						return;
					}
					lightpaths.add(cp.getVT().getLightpath(id));
				}
				
				else if(spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] == 0) {	
					
					if(linksArrayNodesOG.isEmpty()) { // if grooming not happened
						
						// Spectrum layers start just after the OG layers. For example, with
						// totalNumSpecLayerOG = 4 and layer 7, firstSlot = 2, and with
						// requiredSlots = 3, lastSlot = 4.
						int firstSlot = (spectrumNodeS[0]-1) - totalNumSpecLayerOG;
						int lastSlot =  firstSlot + requiredSlots - 1;
						
						links = arrayListNodesToArrayLinks(linksArrayNodesNormal);		
						lp_aux = cp.createCandidateEONLightPath(srcNode,spectrumNodeD[1],links,firstSlot,lastSlot,modulation);
						long id;
						if((id = cp.getVT().createLightpath(lp_aux)) < 0) {
							for(LightPath lightpath : lightpaths) {
								if(!lightpathsInGrooming.contains(lightpath)) {
								cp.getVT().deallocatedLightpath(lightpath.getID());
								}
							}
							cp.blockFlow(flow.getID());
							return;
						}
						lightpaths.add(cp.getVT().getLightpath(id));
					}
					else { // OG hops followed by spectrum hops: extend the groomed lightpath over all of them
						// The OG node list ends where the path left the OG layer, and the normal
						// list begins at the neighbor reached by that jump. Concatenating them
						// gives one continuous node sequence for the extended lightpath.
						linksArrayNodesOG.addAll(linksArrayNodesNormal);
						long id;
						if((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0) { 
							
							for(LightPath lightpath : lightpaths) {
								if(!lightpathsInGrooming.contains(lightpath)) {
								cp.getVT().deallocatedLightpath(lightpath.getID());
								}
							}
							cp.blockFlow(flow.getID());
							return;
						}
						lightpaths.add(cp.getVT().getLightpath(id));	
					}
				}
				
				else if(spectrumNodeS[0] > 0 && spectrumNodeS[0] <=  totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) { 

					// The OG-to-spectrum edges built in createPotentialLightPaths jump to a
					// neighboring physical node, so that neighbor starts the spectrum part. lp_aux
					// keeps the lightpath that the later spectrum-to-electrical hop extends.
					linksArrayNodesNormal.add(spectrumNodeD[1]);
					lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
				}		
			}
	

		if(!lightpaths.isEmpty()) {		
			LightPath[] lps = arrayListLPToArrayLP(lightpaths);

			// If the control plane refuses the flow, every collected lightpath is deallocated and
			// the flow is blocked.
			if(!(cp.acceptFlow(flow.getID(),lps))) {
				cp.getVT().deallocatedLightpaths(lps);
				cp.blockFlow(flow.getID());
			}
		}
		else {
			cp.blockFlow(flow.getID());
		}
	}

	public void flowDeparture(long id) {
		
	}
	

	/**
	 * Layers are appended in the order electrical, OG, spectrum, and layersTags must hold one tag
	 * per layer in the same order. The tag is 0 for electrical and spectrum layers, and the
	 * lightpath ID for OG layers; those IDs are appended inside getSpectrumLayersOG. For example,
	 * T = 320 slots and b = 4 give 317 spectrum layers.
	 */
	private LayeredGraph createAuxiliaryGraph(Flow flow, double lpEdge, double specEdge, double specEdgeOG, double transEdgeSpec, double transEdgeOG, int modulation, TreeSet<Integer> nodeKPaths) {
		ArrayList<WeightedGraph> layers = new ArrayList<>();
		ArrayList<Long> layersTags = new ArrayList<>();

		WeightedGraph eletricalLayer = getWeightedLightpathsGraph(flow.getRate(), lpEdge);
		layers.add(eletricalLayer);
		layersTags.add((long) 0);
		
		int T = ((EONLink)cp.getPT().getLink(0)).getNumSlots();
		int b = Modulation.convertRateToSlot(flow.getRate(),EONPhysicalTopology.getSlotSize(),modulation);
		int totalNumSpecLayer = (T - b + 1);
		int totalNumSpecLayerOG = 2 * cp.getVT().getNumberOfActiveLightPaths(nodeKPaths);

		
		WeightedGraph[] spectrumLayerOG = getSpectrumLayersOG(b,totalNumSpecLayerOG,specEdgeOG, layersTags, nodeKPaths);
		for(int i = 0; i < totalNumSpecLayerOG; i++) {
			layers.add(spectrumLayerOG[i]);
		}
		
		WeightedGraph[] spectrumLayer = getSpectrumLayersNormal(b,totalNumSpecLayer,specEdge);
		for(int i = 0; i < totalNumSpecLayer; i++) {
			layers.add(spectrumLayer[i]);
			layersTags.add((long) 0);
		}

		//Creates a unified graph (Bigest graph)
		LayeredGraph auxiliaryGraph = new LayeredGraph(layers, layersTags);
		
		//Create edges between electrical and OG layers
		for(int layer = 1; layer <= totalNumSpecLayerOG; layer++) {
			// Each OG layer is entered from the electrical layer only at the source node of the
			// lightpath it extends.
			int srcNode = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layer)).getSource();
			auxiliaryGraph.addEdge(0,layer,srcNode,srcNode,transEdgeOG);
			
		}
		
		//Create edges from OG layers to the electrical layer and between electrical and spectrum layers
		for(int i = 0; i < eletricalLayer.size(); i++) {
			
			for(int j = 1; j <= totalNumSpecLayerOG; j++) {
				// An OG layer can return to the electrical layer at any node that has a free
				// grooming output port for that layer index.
				if(cp.getPT().getNode(i).hasFreeGroomingOutputPort(j)) {	
					auxiliaryGraph.addEdge(j,0,i,i,transEdgeOG);
				}
			}
			
			// Moving from electrical to a spectrum layer needs a free grooming input port at the
			// node, and moving back needs a free output port.
			if(cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
				for(int j = totalNumSpecLayerOG + 1; j < totalNumSpecLayer+totalNumSpecLayerOG+1; j++) { 
					auxiliaryGraph.addEdge(0,j,i,i,transEdgeSpec);
				}	
			}
			
			if(cp.getPT().getNode(i).hasFreeGroomingOutputPort()) {
				for(int j = totalNumSpecLayerOG + 1; j < totalNumSpecLayer+totalNumSpecLayerOG+1; j++) { 
					auxiliaryGraph.addEdge(j,0,i,i,transEdgeSpec);
				}			
			}
		}
		
		/* It is necessary to connect all lightpaths that are candidates to OG (in the same src/dst node)
		 only with free spectrums slots. */
		
		for(int layerOG = 0; layerOG < totalNumSpecLayerOG; layerOG+=2) {
			// layerOG + 1 is the first layer of each pair (1, 3, 5, ...).
			// createPotentialLightPaths also fills the pair's second layer.
			createPotentialLightPaths(auxiliaryGraph, totalNumSpecLayerOG, layerOG + 1, b, specEdge);
		}
		return auxiliaryGraph;
	}

	private WeightedGraph getWeightedLightpathsGraph(int rate, double lpEdge) {
		return cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);
	}
	
	/**
	 * Each lightpath found gets two consecutive layers: the first holds its links where left
	 * extension by b slots is possible, the second its links where right extension is possible.
	 */
	private WeightedGraph[] getSpectrumLayersOG(int b, int totalNumSpecLayer, double specEdgeOG, ArrayList<Long> layersTags, TreeSet<Integer> nodeKPaths) {
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		int layer = 0;
		
		for(int i = 0; i < totalNumSpecLayer; i++) 
			layers[i] = new WeightedGraph(graph.size());
		
		for(int node = 0; node < graph.size(); node++) {
			if(nodeKPaths.contains(node)) {
				int[] activeTx = cp.getPT().getNode(node).getActiveGroomingInputPorts();
				

				for(int tx = 0; tx < activeTx.length; tx++) {
					ArrayList<LightPath> lps = cp.getVT().getLightpathsSrcTx(node, activeTx[tx]);
					
					for(LightPath lp: lps) {
						
						if (isLightpathRedundant(lp) == false) {
							
							int[] lpLinks = lp.getLinks();
							
							for(int l = 0; l < lpLinks.length; l++) { 
								if(possibleOGLeft(lp, lpLinks[l], b)) layers[layer].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(),cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG); 
								
								if(possibleOGRight(lp, lpLinks[l], b)) layers[layer+1].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(),cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
								
							}
						}
						// Tags and layer indices advance even for redundant lightpaths, whose
						// layers stay empty, so positions remain aligned with layersTags.
						layersTags.add(lp.getID());
						layersTags.add(lp.getID());
						layer++;
						layer++;
					}
				}
			}
		}
		if((layer != layers.length) && layer + 1== layersTags.size()) throw new IllegalArgumentException("Alguma coisa Errada!");
		
		return layers;
	}

	/**
	 * Each directed adjacency is checked, and each index returned by getSlotsAvailableToArray(b)
	 * selects the layer of that first slot, where the link is added.
	 */
	private WeightedGraph[] getSpectrumLayersNormal(int b, int totalNumSpecLayer, double specEdge) {
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		for(int i = 0; i < totalNumSpecLayer; i++) 
			layers[i] = new WeightedGraph(graph.size());

		for(int i = 0; i < graph.size(); i++) {
			int[] neighbors = graph.neighbors(i);
			for(int j = 0; j < neighbors.length; j++) {
				int[] slots = ((EONLink)cp.getPT().getLink(i,neighbors[j])).getSlotsAvailableToArray(b);

				for(int k = 0; k < slots.length; k++){
					layers[slots[k]].addEdge(i,neighbors[j],specEdge);
				}
			}
		}
		return layers;
	}

	/**
	 * Connects an OG pair to the spectrum layers. From every node after the lightpath's source,
	 * each neighbor gets an edge into the spectrum layer of the block adjacent to the lightpath,
	 * provided the extension is feasible up to that node.
	 */
	private void createPotentialLightPaths(LayeredGraph auxiliaryGraph, int totalNumSpecLayerOG, int layerOG, int b, double specEdge) {
		
		LightPath lp = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layerOG));
		int[] nodes = convertLinksToNodes(lp.getLinks());

		if (isLightpathRedundant(lp)) return;

		for(int i = 1; i < nodes.length; i++) {
			int[] neighbors = graph.neighbors(nodes[i]);
			for(int j = 0; j < neighbors.length; j++) {
				// Left block ends just before the lightpath. For a lightpath on slots 10..13 with
				// b = 2, the left block is 8..9 and the right block is 14..15.
				int firstSlot = ((EONLightPath)lp).getFirstSlot() - b;
				int lastSlot =  firstSlot + b - 1;
				// The block must lie within the link's slot range, and be free on the link from
				// nodes[i] to the neighbor. The edge leads into spectrum layer firstSlot +
				// totalNumSpecLayerOG + 1.
				if(canExtendLightpath(lp, nodes[i], firstSlot, b) && firstSlot >= 0 && lastSlot < ((EONLink)cp.getPT().getLink(0)).getNumSlots() && firstSlot <= lastSlot && ((EONLink)cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot))
					auxiliaryGraph.addEdge(layerOG,firstSlot + totalNumSpecLayerOG + 1,nodes[i],neighbors[j],specEdge);

				firstSlot = ((EONLightPath)lp).getLastSlot() + 1;
				lastSlot =  firstSlot + b - 1; 
				if(canExtendLightpath(lp, nodes[i], firstSlot, b) && firstSlot >= 0 && lastSlot < ((EONLink)cp.getPT().getLink(0)).getNumSlots() && firstSlot <= lastSlot && ((EONLink)cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot))
					auxiliaryGraph.addEdge(layerOG+1,firstSlot + totalNumSpecLayerOG + 1,nodes[i],neighbors[j],specEdge);
			}
		}
	}
	
	/**
	 * Turns n consecutive nodes into n−1 link IDs by looking up the link between each neighboring
	 * pair.
	 */
	private int[] arrayListNodesToArrayLinks(ArrayList<Integer> linksArray) {
		int[] links = new int[linksArray.size() - 1];
		
		for(int i = 0 ; i < (linksArray.size() - 1); i++) {
			links[i] = cp.getPT().getLink(linksArray.get(i), linksArray.get(i+1)).getID();
		}
		return links;
	}
	
	private LightPath[] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths) {
		LightPath[] lps = new LightPath[lightpaths.size()];
		
		for(int i = 0; i < lightpaths.size(); i++) {
			lps[i] = lightpaths.get(i);
		}
		return lps;
	}


	/**
	 * Rejects first when the lightpath's tunnel size plus the extra slots exceeds the capacity of
	 * its source node. Otherwise the link must carry the lightpath and allow a left extension of
	 * requiredSlots.
	 */
	private boolean possibleOGLeft(LightPath lpCandidate, int linkId, int requiredSlots) {
		if((cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots) > ((EONOXC)cp.getPT().getNode(lpCandidate.getSource())).getCapacity()) return false;
		if(((EONLink)cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID())) {
			if(((EONLink)cp.getPT().getLink(linkId)).leftExtend(requiredSlots, lpCandidate.getID())) {
					return true; 
			}
		}
		return false;
	}
	
	/**
	 * Same checks as possibleOGLeft, but for extension to the right.
	 */
	private boolean possibleOGRight(LightPath lpCandidate, int linkId, int requiredSlots) {
		if((cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots) > ((EONOXC)cp.getPT().getNode(lpCandidate.getSource())).getCapacity()) return false;
		if(((EONLink)cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID())) {
			if(((EONLink)cp.getPT().getLink(linkId)).rightExtend(requiredSlots, lpCandidate.getID())) {
					return true; 
			}
		}
			return false;
	}
	
	/**
	 * Union of the nodes across all k paths; the TreeSet keeps them sorted and drops duplicates.
	 */
	private TreeSet<Integer> getNodesKPaths(ArrayList<Integer>[] kpaths) {
		TreeSet<Integer> nodesKPaths = new TreeSet<Integer>();


		for (ArrayList<Integer> kpath : kpaths) {
			for (Integer node : kpath) {
				nodesKPaths.add(node);
			}
		}
		return nodesKPaths;
	}

	/**
	 * Source of the first link followed by each link's destination. This needs at least one link,
	 * since links[0] is read.
	 */
	private int[] convertLinksToNodes(int[] links) {
		int[] nodes = new int[(links.length + 1)];
		nodes[0] = cp.getPT().getLink(links[0]).getSource();
		for(int i = 0; i < links.length; i++) {
			nodes[i + 1] = cp.getPT().getLink(links[i]).getDestination();
		}
		return nodes;
	}
	
	/**
	 * Walks the lightpath's links from its source, checking the extension on each link up to and
	 * including the one that ends at node. Extension is to the left when firstSlot lies before the
	 * lightpath's first slot, otherwise to the right. Returns false if any check fails or node is
	 * never reached.
	 */
	private boolean canExtendLightpath(LightPath lp, int node, int firstSlot, int requiredSlots) {
		int[] links = lp.getLinks();

		for (int i = 0; i < links.length; i++) {
			if(firstSlot < ((EONLightPath)lp).getFirstSlot()) { //Extend Left
				if(!(((EONLink)cp.getPT().getLink(links[i])).leftExtend(requiredSlots, lp.getID()))) return false;
			}
			else { //Extend Right
				if(!(((EONLink)cp.getPT().getLink(links[i])).rightExtend(requiredSlots, lp.getID()))) return false;
			}
			if(cp.getPT().getLink(links[i]).getDestination() == node) return true;
		}
		return false;
	}
	
	/**
	 * A lightpath counts as redundant when its node sequence revisits a node, for example 1→2→3→2.
	 */
	private boolean isLightpathRedundant(LightPath lp) {
		int[] lpLinks = lp.getLinks();
		int[] nodes = new int[(lpLinks.length + 1)];	
		nodes[0] = cp.getPT().getLink(lpLinks[0]).getSource();
		for(int i = 0; i < lpLinks.length; i++) {
			nodes[i + 1] = cp.getPT().getLink(lpLinks[i]).getDestination();
		}
		
		Set<Integer> lump = new HashSet<Integer>(); 
		for (int i : nodes) { 
		    if (lump.contains(i)) return true;
		    lump.add(i);
		}
		return false;
	}
	
	
	/**
	 * For each position, counts the other positions holding the same physical node. A count of 3
	 * means at least four occurrences, so a path such as 5,5,7,5,5 is rejected, while three
	 * occurrences pass.
	 */
	private boolean repeatedNodes(int[] nodes, LayeredGraph auxiliaryGraph) {
		int[] aux = new int[nodes.length];
		
		for(int i=0;i<nodes.length;i++) {
			aux[i] = auxiliaryGraph.mapping(nodes[i])[1];
		}
		
		for(int i=0, count=0;i<aux.length;i++, count=0) {
			for(int j=0;j<aux.length;j++) {
				if(i!=j) {
					if(aux[i]==aux[j]) {					
						count=count+1;
					}
					if(count==3) {	
						return true;
					}
				}
			}
		}
		return false;
	}	
	
}
