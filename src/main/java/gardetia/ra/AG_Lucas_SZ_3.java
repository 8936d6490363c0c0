/*
 * Routes each arriving flow by building a layered auxiliary graph and running Dijkstra over it,
 * mixing reuse of existing lightpaths, new spectrum-contiguous lightpaths and optical grooming
 * that widens an existing lightpath's spectrum. simulationInterface must run first: it stores the
 * control plane, the physical weighted graph and a one-route KSPOffline table that flowArrival and
 * the layer builders read. createAuxiliaryGraph stacks an electrical layer at index 0, two
 * grooming layers per active lightpath leaving a node of the precomputed route, and one spectrum
 * layer per feasible first slot, then joins them with transition edges. flowArrival walks the
 * shortest path hop by hop, classifying each hop by the layer indices of its two ends. Each return
 * to layer 0 becomes a reused, new or groomed lightpath before the control plane is asked to
 * accept the flow.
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

public class AG_Lucas_SZ_3 implements RA {
	private ControlPlaneForRA cp;
	private WeightedGraph graph;
	static int contaErro = 1;
	static int time = 0;
	private KSPOffline routes;
	/**
	 * Modulation used for slot counts and new lightpaths; simulationInterface resets it to 1 and
	 * setModulation overwrites it.
	 */
	private int modulation;
	/**
	 * Only one route per node pair is precomputed, so the node set that limits grooming layers
	 * comes from that single route.
	 */
	private final int ksp = 1;

	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		this.graph = cp.getPT().getWeightedGraph();
		this.modulation = 1;
		this.routes = KSPOffline.getKSPOfflineObject(this.graph,ksp);
	}

	@Override
	public void setModulation(int modulation) {
		this.modulation = modulation;
	}

	@Override
	public void flowArrival(Flow flow) {

		double lpEdge = Double.MAX_VALUE;
		double specEdge;
		double specEdgeOG;
		double transEdgeOG;
		double transEdgeSpec;

		// Weights of the auxiliary graph: spectrum-layer links cost 2, grooming-layer links 3,
		// electrical/spectrum transitions 1 and grooming transitions 1.5, and Dijkstra compares
		// paths by the sum of these per-hop costs.
		specEdge = 2;
		specEdgeOG = 3;
		transEdgeSpec = 1;
		transEdgeOG = 1.5;
		/*Fatores podem ser alterados */

		int T = ((EONLink) cp.getPT().getLink(0)).getNumSlots(); // espectrum slots
		ArrayList<Integer>[] kpaths = routes.getKShortestPaths(flow.getSource(), flow.getDestination());
		TreeSet<Integer> nodeKPaths = getNodesKPaths(kpaths);
		// Dropping the destination means lightpaths starting there get no grooming layers; only
		// the remaining route nodes are grooming sources.
		nodeKPaths.remove(flow.getDestination());

		// Must equal the count computed inside createAuxiliaryGraph from the same set, because
		// layer indices 1..totalNumSpecLayerOG are read below as grooming layers and anything
		// higher as spectrum layers.
		int totalNumSpecLayerOG = cp.getVT().getNumberOfActiveLightPaths(nodeKPaths) * 2;

		LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow, lpEdge, specEdge, specEdgeOG, transEdgeSpec, transEdgeOG,
				modulation, nodeKPaths);

		WeightedMultiGraph bigGraph = auxiliaryGraph.getBigGraph2();

		ArrayList<LightPath> lightpaths = new ArrayList<LightPath>();
		LightPath lp_aux = null;

		// Dijkstra returns node indices of the big graph; auxiliaryGraph.mapping turns each into
		// {layer, physical node}. An empty result means no route, and the flow is blocked.
		int[] nodes = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());
		bigGraph = null;
		
		int[] links = null ;
		
		int srcNode;
		ArrayList<Integer> linksArrayNodesNormal = new ArrayList<Integer>();
		ArrayList<Integer> linksArrayNodesOG = new ArrayList<Integer>();
		ArrayList<LightPath> lightpathsInGrooming = new ArrayList<LightPath> () ;
		if (nodes.length == 0) {
			cp.blockFlow(flow.getID());
			return;
		}

		// A path that puts one physical node at four or more positions across layers is rejected
		// before anything is allocated.
		if (repeatedNodes(nodes, auxiliaryGraph)) {
			cp.blockFlow(flow.getID());
			return;
		}
		// Same slot count b that sized the spectrum layers, so a spectrum layer index can be
		// mapped back to a first slot.
		int requiredSlots = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);

		// srcNode and the two node lists describe the segment being built; they are reset each
		// time the path leaves the electrical layer.
		srcNode = flow.getSource() ;
		linksArrayNodesNormal.add(srcNode) ;
		for (int i = 1; i < nodes.length; i++) {
			int[] spectrumNodeS = auxiliaryGraph.mapping(nodes[i - 1]);
			int[] spectrumNodeD = auxiliaryGraph.mapping(nodes[i]);

			/**
			 * REDE IP
			 */
			if (spectrumNodeS[0] == 0 && spectrumNodeD[0] == 0) {
				// A hop inside the electrical layer reuses the fewest-hop existing lightpath with
				// room for the rate; it is also put in lightpathsInGrooming so failure cleanup
				// never releases it.
				lp_aux = cp.getVT().getMinHops(
						cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], flow.getRate()));
				lightpaths.add(lp_aux);
				lightpathsInGrooming.add(lp_aux) ;

			}

			/**
			 * Da camada eletrica para uma camada de grooming
			 */
			else if (spectrumNodeS[0] == 0 && (spectrumNodeD[0] > 0 && spectrumNodeD[0] <= totalNumSpecLayerOG)) {
				
				// Entering a grooming layer starts a new segment whose OG node list begins at the
				// current physical node.
				linksArrayNodesNormal.clear();
				linksArrayNodesOG.clear();
				srcNode = spectrumNodeS[1] ;
				linksArrayNodesOG.add(srcNode) ;
				/**SE EU TENHO O OG ENTAO SO DEPOIS COMEÇO A ADD OS.*/
				
				
			}

			/**
			 * Da camada eletrica para uma camada de espectro
			 */
			else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] > totalNumSpecLayerOG) {
				
				// Entering a spectrum layer starts a new ungroomed segment in the normal node
				// list.
				linksArrayNodesNormal.clear();
				linksArrayNodesOG.clear();
				srcNode = spectrumNodeS[1] ;
				linksArrayNodesNormal.add(srcNode) ;
				
				/**É UM VINCULO FISICO ENTAO E SE ELE FOR "entre os slots"?
				 * Pode-se armazenar os nós mas so apartir da segunda parte da grafo auxiliar
				 */
			}

			/**
			 * Se for grooming para grooming
			 */
			else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > 0
					&& spectrumNodeD[0] <= totalNumSpecLayerOG) {
				
				// A hop inside a grooming layer only appends the next physical node to the OG
				// list.
				linksArrayNodesOG.add(spectrumNodeD[1]);
			}

			/**
			 * Se for espectro para espectro
			 */
			else if (spectrumNodeS[0] > totalNumSpecLayerOG && (spectrumNodeD[0] > totalNumSpecLayerOG)) {
				
				// A hop inside a spectrum layer only appends the next physical node to the normal
				// list.
				linksArrayNodesNormal.add(spectrumNodeD[1]);
			}

			/**
			 * Se for grooming para camada eletrica
			 */
			else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
					// The layer tag is the ID of the lightpath being widened, and the collected
					// nodes go to createLightpathInOpticalGrooming; a negative ID means failure,
					// so each lightpath this flow created, but none it reused, is released and the
					// flow blocked.
					lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
					long id;
					if ((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0) {
						for (LightPath lightpath : lightpaths) {
							if(!lightpathsInGrooming.contains(lightpath)) {
								cp.getVT().deallocatedLightpath(lightpath.getID());
	
							}						
						}
						cp.blockFlow(flow.getID());
						return;
					}
					lightpaths.add(cp.getVT().getLightpath(id));

			}

			/**
			 * Se for espectro para camada eletrica
			 */
			else if (spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
				
				// An empty OG list means the segment never passed through a grooming layer, so a
				// fresh lightpath is built from the normal list.
				if (linksArrayNodesOG.isEmpty()) {
					
					// The layer index gives the first slot: with 4 grooming layers, layer 7 starts
					// at slot 7-1-4 = 2, and with 3 required slots the range is 2..4.
					int firstSlot = spectrumNodeS[0] - 1 - totalNumSpecLayerOG;
					int lastSlot = firstSlot + requiredSlots - 1;
					links = arrayListNodesToArrayLinks(linksArrayNodesNormal) ;
					lp_aux = cp.createCandidateEONLightPath(srcNode, spectrumNodeD[1], links, firstSlot, lastSlot, modulation);
					
				long id;
					if ((id = cp.getVT().createLightpath(lp_aux)) < 0) {
						for (LightPath lightpath : lightpaths) {
							if(!lightpathsInGrooming.contains(lightpath)) {
								cp.getVT().deallocatedLightpath(lightpath.getID());
	
							}
						}
						cp.blockFlow(flow.getID());
						return;
					}
					
					lightpaths.add(cp.getVT().getLightpath(id));
				}

				else {
					// A segment that went through grooming and then spectrum is joined into one
					// node list and groomed onto lp_aux, which was set when the path left the
					// grooming layer.
					linksArrayNodesOG.addAll(linksArrayNodesNormal);
					long id;
					
					if ((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0) {
						for (LightPath lightpath : lightpaths) {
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

			/**
			 * SE for de grooming para espectro
			 */
			else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) {  
				// Going from a grooming layer into a spectrum layer keeps the OG list and
				// remembers which lightpath is being widened.
				linksArrayNodesNormal.add(spectrumNodeD[1]);
				lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
			}

		}

		// With at least one lightpath the control plane decides acceptance; on refusal the whole
		// array is passed to deallocatedLightpaths and the flow blocked, and an empty list blocks
		// directly.
		if (!lightpaths.isEmpty()) {
				LightPath[] lps = arrayListLPToArrayLP(lightpaths);
				if (!cp.acceptFlow(flow.getID(), lps)) {
					cp.getVT().deallocatedLightpaths(lps);
					cp.blockFlow(flow.getID());
	

				}

		} else {
			cp.blockFlow(flow.getID());

		}

	}

	@Override
	public void flowDeparture(long id) {

	}

	/**
	 * Builds layers in the order flowArrival's index tests rely on: electrical layer 0, then
	 * totalNumSpecLayerOG grooming layers tagged with lightpath IDs, then T-b+1 spectrum layers
	 * tagged 0.
	 */
	private LayeredGraph createAuxiliaryGraph(Flow flow, double lpEdge, double specEdge, double specEdgeOG,
			double transEdgeSpec, double transEdgeOG, int modulation, TreeSet<Integer> nodeKPaths) {

		ArrayList<WeightedGraph> layers;
		ArrayList<Long> layersTags;
		WeightedGraph eletricalLayer;
		int T;
		int b;
		int totalNumSpecLayer;
		int totalNumSpecLayerOG;
		WeightedGraph[] spectrumLayerOG;
		WeightedGraph[] spectrumLayer;

		layers = new ArrayList<WeightedGraph>();
		layersTags = new ArrayList<Long>();
		eletricalLayer = getWeightedLightpathsGraph(flow.getRate(), lpEdge);
		layers.add(eletricalLayer);
		layersTags.add(0L);
		T = ((EONLink) cp.getPT().getLink(0)).getNumSlots(); // numero de slots de espectro
		b = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);

		// One spectrum layer per possible first slot: T=10 and b=3 give 8 layers, for first slots
		// 0..7.
		totalNumSpecLayer = T - b + 1;
		totalNumSpecLayerOG = cp.getVT().getNumberOfActiveLightPaths(nodeKPaths) * 2;

		// getSpectrumLayersOG appends two tags per lightpath after the electrical tag, so tag i
		// belongs to layer i.
		spectrumLayerOG = getSpectrumLayersOG(b, totalNumSpecLayerOG, specEdgeOG, layersTags, nodeKPaths);

		for (int i = 0; i < totalNumSpecLayerOG; i++) {
			layers.add(spectrumLayerOG[i]);
		}

		spectrumLayer = getSpectrumLayersNormal(b, totalNumSpecLayer, specEdge);
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers.add(spectrumLayer[i]);
			layersTags.add(0L);
		}

		LayeredGraph auxiliaryGraph = new LayeredGraph(layers, layersTags);

		// Verifica se existe ligacao entre a camada eletrico e camada OG
		for (int layer = 1; layer <= totalNumSpecLayerOG; layer++) {
			// Each grooming layer is entered from the electrical layer at the source node of its
			// tagged lightpath.
			int srcNode = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layer)).getSource();
			auxiliaryGraph.addEdge(0, layer, srcNode, srcNode, transEdgeOG);
		}

		// Verifica se ele tem a possibilidade de conectanar a camada eletrico com a
		// camada de espectro
		for (int i = 0; i < eletricalLayer.size(); i++) {
			for (int j = 1; j <= totalNumSpecLayerOG; j++) {
				// Leaving grooming layer j at node i depends on hasFreeGroomingOutputPort(j); a
				// free input port opens entry into every spectrum layer at node i, and a free
				// output port opens exit from every one.
				if (cp.getPT().getNode(i).hasFreeGroomingOutputPort(j)) {
					auxiliaryGraph.addEdge(j, 0, i, i, transEdgeOG);
				}
			}
			if (cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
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

		// Verifica a possibilidde de estender os caminhos opticos da camada de
		// grooming
		// APENAS NOS PARES, PQ O TX PODE IR PARA CADA LIGACAO,OS PAIRS SAO TX E GRAPHOG
		for (int layerOG = 0; layerOG < totalNumSpecLayerOG; layerOG += 2) {
			// Called only for odd layers 1,3,5..., the left layer of each pair;
			// createPotentialLightPaths handles the right layer as layerOG+1.
			createPotentialLightPaths(auxiliaryGraph, totalNumSpecLayerOG, layerOG + 1, b, specEdge);
		}

		return auxiliaryGraph;

	}

	private WeightedGraph getWeightedLightpathsGraph(int rate, double lpEdge) {
		return cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);

	}

	/**
	 * Fills two layers per lightpath that leaves a route node on an active grooming input port:
	 * the first holds links where it can grow to lower slots, the second to higher slots. Layers
	 * are filled in node and port scan order, and that count must match the one used to size the
	 * array.
	 */
	private WeightedGraph[] getSpectrumLayersOG(int b, int totalNumSpecLayer, double specEdgeOG,
			ArrayList<Long> layersTags, TreeSet<Integer> nodeKPaths) {

		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];

		int layer = 0;

		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers[i] = new WeightedGraph(graph.size());
		}
		// cada lightpath ocupa duas camadas: extensao a esquerda e a direita
		for (int node = 0; node < graph.size(); node++) {
			if (nodeKPaths.contains(node)) {
				int[] activeTx = cp.getPT().getNode(node).getActiveGroomingInputPorts();

				for (int tx = 0; tx < activeTx.length; tx++) {
					ArrayList<LightPath> lps = cp.getVT().getLightpathsSrcTx(node, activeTx[tx]);
					for (LightPath lp : lps) {
						// Lightpaths that revisit a node get no edges but still take their two
						// layers and tags, keeping later indices aligned.
						if (!isLightpathRedundant(lp)) {

							int[] lpLinks = lp.getLinks();
							for (int l = 0; l < lpLinks.length; l++) {
								if (possibleOGLeft(lp, lpLinks[l], b)) {
									layers[layer].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(),
											cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
								}
								if (possibleOGRight(lp, lpLinks[l], b)) {
									layers[layer + 1].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(),
											cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
								}
							}
						}
						layersTags.add(lp.getID());
						layersTags.add(lp.getID());
						layer++;
						layer++;
					}

				}
			}

		}

		// layersTags holds the electrical tag plus two per lightpath, so its size is normally
		// layer+1; this throws only when that holds yet the layer count differs from the array
		// length.
		if (layer != layers.length && layer + 1 == layersTags.size()) {
			throw new IllegalArgumentException("Alguma coisa Errada!");
		}

		return layers;
	}

	/**
	 * For each directed physical link, every index returned by getSlotsAvailableToArray(b) gets an
	 * edge of weight specEdge in the layer with that index.
	 */
	private WeightedGraph[] getSpectrumLayersNormal(int b, int totalNumSpecLayer, double specEdge) {

		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers[i] = new WeightedGraph(graph.size());
		}

		for (int i = 0; i < graph.size(); i++) {
			int[] neighbors = graph.neighbors(i);
			for (int j = 0; j < neighbors.length; j++) {
				int[] slots = ((EONLink) cp.getPT().getLink(i, neighbors[j])).getSlotsAvailableToArray(b);
				for (int k = 0; k < slots.length; k++) {
					layers[slots[k]].addEdge(i, neighbors[j], specEdge);
				}

			}
		}
		return layers;

	}

	/**
	 * Links a grooming layer pair to spectrum layers wherever the tagged lightpath could be
	 * widened up to one of its nodes and continue to a neighbor on the b slots next to it.
	 */
	private void createPotentialLightPaths(LayeredGraph auxiliaryGraph, int totalNumSpecLayerOG, int layerOG, int b,
			double specEdge) {

		LightPath lp = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layerOG));
		int[] nodes = convertLinksToNodes(lp.getLinks());
		if (isLightpathRedundant(lp)) {
			return;
		}

		// i starts at 1, so the widening point is never the lightpath's source.
		for (int i = 1; i < nodes.length; i++) {
			int[] neighbors = graph.neighbors(nodes[i]);

			for (int j = 0; j < neighbors.length; j++) {
				// Left widening uses the b slots just below the lightpath: first slot 10 and b=2
				// give slots 8..9, reached through spectrum layer 8+totalNumSpecLayerOG+1.
				int firstSlot = ((EONLightPath) lp).getFirstSlot() - b, lastSlot = (firstSlot + b) - 1;
				// The bounds keep the new block inside the link's slots, and the neighbor link
				// must have those slots free.
				if (canExtendLightpath(lp, nodes[i], firstSlot, b) && firstSlot >= 0
						&& lastSlot < ((EONLink) cp.getPT().getLink(0)).getNumSlots() && firstSlot <= lastSlot && ((EONLink) cp.getPT()
						.getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)) {
					auxiliaryGraph.addEdge(layerOG, firstSlot + totalNumSpecLayerOG + 1, nodes[i], neighbors[j],
							specEdge);
				}

				// Right widening uses the b slots just above: last slot 13 and b=2 give 14..15.
				firstSlot = ((EONLightPath) lp).getLastSlot() + 1;
				lastSlot = (firstSlot + b) - 1;
				if (canExtendLightpath(lp, nodes[i], firstSlot, b) && firstSlot >= 0
						&& lastSlot < ((EONLink) cp.getPT().getLink(0)).getNumSlots() && firstSlot <= lastSlot && ((EONLink) cp.getPT()
						.getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)) {
					auxiliaryGraph.addEdge(layerOG + 1, firstSlot + totalNumSpecLayerOG + 1, nodes[i], neighbors[j],
							specEdge);
				}
			}
		}
	}

	/**
	 * Turns n consecutive nodes into n-1 link IDs; a single node yields an empty array.
	 */
	private int[] arrayListNodesToArrayLinks(ArrayList<Integer> nodes) {

		int[] links = new int[nodes.size() - 1];

		for (int i = 0; i < nodes.size() - 1; i++) {
			links[i] = cp.getPT().getLink(nodes.get(i), nodes.get(i + 1)).getID();

		}

		return links;

	}

	/**
	 * Traduz lightpaths arraylist para lightpath
	 */
	private LightPath[] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths) {
		LightPath[] lps = new LightPath[lightpaths.size()];
		for (int i = 0; i < lightpaths.size(); i++) {

			lps[i] = lightpaths.get(i);

		}
		return lps;

	}

	/**
	 * False when the lightpath's tunnel plus the required slots would exceed its source node's
	 * capacity; otherwise true only if this link carries the lightpath and leftExtend allows
	 * growth by that many slots.
	 */
	private boolean possibleOGLeft(LightPath lpCandidate, int linkId, int requiredSlots) {

		if (((cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots) > ((EONOXC) cp.getPT()
				.getNode(lpCandidate.getSource())).getCapacity())) {
			return false;
		}
		if (((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID())) {
			if (((EONLink) cp.getPT().getLink(linkId)).leftExtend(requiredSlots, lpCandidate.getID())) {
				return true;
			}

		}

		return false;

	}

	/**
	 * Same capacity and link test as possibleOGLeft, but toward higher slots through rightExtend.
	 */
	private boolean possibleOGRight(LightPath lpCandidate, int linkId, int requiredSlots) {

		if (((cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots) > ((EONOXC) cp.getPT()
				.getNode(lpCandidate.getSource())).getCapacity())) {
			return false;
		}
		if (((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID())) {
			if (((EONLink) cp.getPT().getLink(linkId)).rightExtend(requiredSlots, lpCandidate.getID())) {

				return true;
			}

		}

		return false;

	}

	/**
	 * Sorted union of the nodes of every precomputed route.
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
	 * Expects at least one link: nodes[0] is the first link's source, then each link adds its
	 * destination.
	 */
	private int[] convertLinksToNodes(int[] links) {
		int[] nodes = new int[links.length + 1];
		nodes[0] = cp.getPT().getLink(links[0]).getSource();
		for (int i = 0; i < links.length; i++) {
			nodes[i + 1] = cp.getPT().getLink(links[i]).getDestination();
		}
		return nodes;
	}

	/**
	 * Walks the lightpath's links from its source, requiring each to allow widening in the chosen
	 * direction (left when firstSlot is below the lightpath's first slot), and succeeds at the
	 * link ending at node; false if node is never reached.
	 */
	private boolean canExtendLightpath(LightPath lp, int node, int firstSlot, int requiredSlots) {
		int[] links = lp.getLinks();
		for (int i = 0; i < links.length; i++) {
			if (firstSlot < ((EONLightPath) lp).getFirstSlot()) { // extent left
				if (!((EONLink) cp.getPT().getLink(links[i])).leftExtend(requiredSlots, lp.getID())) {
					return false;
				}

			} else { // extent right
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

	/**
	 * True when the lightpath's node sequence visits any node twice.
	 */
	private boolean isLightpathRedundant(LightPath lp) {

		int[] lpLinks = lp.getLinks();
		int[] nodes = new int[lpLinks.length + 1];
		nodes[0] = cp.getPT().getLink(lpLinks[0]).getSource();
		for (int i = 0; i < lpLinks.length; i++) {

			nodes[i + 1] = cp.getPT().getLink(lpLinks[i]).getDestination();

		}
		Set<Integer> lump = new HashSet<Integer>();
		for (int i : nodes) {
			if (lump.contains(i))
				return true;
			lump.add(i);
		}

		return false;

	}

	/**
	 * Retorna verdadeiro caso o caminho eletrico repita nos tres vezes
	 */
	private boolean repeatedNodes(int[] nodes, LayeredGraph auxiliaryGraph) {
		// For each position, counts the other positions with the same physical node; reaching 3
		// means that node appears at least four times, e.g. node 5 at four positions in different
		// layers.
		int[] aux = new int[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			aux[i] = auxiliaryGraph.mapping(nodes[i])[1];
		}

		for (int i = 0; i < aux.length; i++) {
			int count = 0;
			for (int j = 0; j < aux.length; j++) {
				if (i == j) {
					continue;
				}
				if (aux[i] == aux[j]) {
					count++;
				}
				if (count == 3) {
					return true;
				}
			}
		}
		return false;
	}

}
