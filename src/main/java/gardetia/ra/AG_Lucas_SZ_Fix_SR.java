/*
 * Routes each arriving flow over a layered auxiliary graph with three kinds of layer: a layer of
 * existing lightpaths, a pair of grooming layers per active lightpath for widening it to the left
 * or right in spectrum, and one layer per possible first slot of a new lightpath. flowArrival
 * builds this graph with createAuxiliaryGraph, runs Dijkstra between the flow's endpoints, and
 * walks the resulting vertices, using mapping to turn each hop into a reused lightpath, a widened
 * lightpath or a new one. Lightpaths created during that walk are released again if a later step
 * fails. The static graphStatus decides whether new lightpaths are sized by the flow's rate or by
 * full OXC capacity, and flowDeparture releases that reservation.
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
import gardetia.util.WeightedMultiGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class AG_Lucas_SZ_Fix_SR implements RA {

	/**
	 * Set by simulationInterface, which must run before any arrival; all topology and
	 * virtual-topology access goes through it.
	 */
	private ControlPlaneForRA cp;
	private WeightedGraph graph;

	static int contaErro = 1;

	static int time = 0;
	/**
	 * Static but assigned in simulationInterface, so each call replaces the reservation state seen
	 * by every instance.
	 */
	private static GraphStatus graphStatus;
	/**
	 * Precomputed shortest paths (ksp of them); only nodes on these paths contribute grooming
	 * layers.
	 */
	private KSPOffline routes;
	private int modulation;

	private final int ksp = 1;

	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		this.graph = this.cp.getPT().getWeightedGraph();
		// Default modulation until setModulation overrides it.
		this.modulation = 1;
		this.graphStatus = new GraphStatus(this.graph);
		this.routes = KSPOffline.getKSPOfflineObject(graph, ksp);
	}

	@Override
	public void setModulation(int modulation) {
		this.modulation = modulation;
	}

	@Override
	public void flowArrival(Flow flow) {

		// Edge weights for the auxiliary graph; spectrum-layer edges are later multiplied by first
		// slot + 1, so lower slots cost less.
		double lpEdge = Double.MAX_VALUE;
		double specEdge = 0.0001;
		double specEdgeOG = 0.0001;
		double transEdgeSpec = 1;
		double transEdgeOG = 1;

		// The slot count is read from link 0 only, so every link is treated as having the same
		// spectrum size.
		EONLink link = (EONLink) cp.getPT().getLink(0);
		int totalNumSlots = link.getNumSlots();

		ArrayList<Integer>[] kpaths = routes.getKShortestPaths(flow.getSource(), flow.getDestination());
		// Nodes on the k paths, excluding the destination, select which active lightpaths get
		// grooming layers; two layers per lightpath must match the count that createAuxiliaryGraph
		// uses.
		TreeSet<Integer> nodeKPaths = getNodesKPaths(kpaths);
		nodeKPaths.remove(flow.getDestination());
		int totalNumSpecLayerOG = 0;
		// Layer numbering: 0 is the lightpath layer, 1..totalNumSpecLayerOG are grooming layers,
		// and higher indices are normal layers whose first slot is index - 1 -
		// totalNumSpecLayerOG.
		totalNumSpecLayerOG = cp.getVT().getNumberOfActiveLightPaths(nodeKPaths) * 2;

		LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow, lpEdge, specEdge, specEdgeOG, transEdgeSpec,
				transEdgeOG, modulation, nodeKPaths);
		WeightedMultiGraph bigGraph = auxiliaryGraph.getBigGraph2();

		// Verifica se o grafo não é vazio ou se as duas extremidades não pertencem a
		// mesma componente conexa

		ArrayList<LightPath> lightpaths = new ArrayList<LightPath>();
		LightPath lp_aux = null;

		// The flow's source and destination ids are used directly as big-graph vertices; an empty
		// result means no route.
		int[] nodes = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());

		bigGraph = null;
		int[] links = null;

		ArrayList<Integer> linksArrayNodesNormal = new ArrayList<Integer>();
		ArrayList<Integer> linksArrayNodesOG = new ArrayList<Integer>();
		ArrayList<LightPath> lightpathsInGrooming = new ArrayList<LightPath>();

		if (nodes.length == 0) {
			cp.blockFlow(flow.getID());
			return;
		}

		// Rejects routes in which one physical node occurs too often across layers.
		if (repeatedNodes(nodes, auxiliaryGraph)) {
			cp.blockFlow(flow.getID());
			return;
		}

		// No Dijkstra eu achei a menor rota considerando as rotas OG também, logo o
		// nodes[]
		// identifica quais nos do vetor abaixo pertencem as camadas de OG ou
		// direcionamento
		// direto entre os lightpaths

		int rate = flow.getRate();
		int requiredSlots = 0;

		// Same sizing rule as createAuxiliaryGraph; both must agree, because the normal-layer
		// count is derived from it.
		if (graphStatus.isReserved(flow)) {
			requiredSlots = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
		} else {
			requiredSlots = ((EONOXC) cp.getPT().getNode(0)).getCapacity();
		}

		// estou resetando os arraylist, pois irei formar o array de saltos de cada
		// destino a cada vez que
		// o mapeamento se repetir.
		int nodeS = flow.getSource();
		// Each consecutive vertex pair is mapped to {layer, physical node}, and the branches below
		// switch on the layer ranges.
		linksArrayNodesNormal.add(nodeS);
		for (int i = 1; i < nodes.length; i++) {

			int[] spectrumNodeS = auxiliaryGraph.mapping(nodes[i - 1]);
			int[] spectrumNodeD = auxiliaryGraph.mapping(nodes[i]);

			// Both ends lie in the lightpath layer: the hop reuses the existing lightpath with the
			// fewest hops that can carry the rate, and it is marked so failure cleanup skips it.
			if (spectrumNodeS[0] == 0 && spectrumNodeD[0] == 0) {
				// salto dentro da camada de lightpaths: reutiliza um lightpath existente
				lp_aux = cp.getVT().getMinHops(
						cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], rate));
				lightpaths.add(lp_aux);
				lightpathsInGrooming.add(lp_aux);
			} else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] > 0 && spectrumNodeD[0] <= totalNumSpecLayerOG) {
				linksArrayNodesNormal.clear();
				linksArrayNodesOG.clear();
				nodeS = spectrumNodeS[1];
				linksArrayNodesOG.add(nodeS);
			} else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] > totalNumSpecLayerOG) {
				linksArrayNodesNormal.clear();
				linksArrayNodesOG.clear();
				nodeS = spectrumNodeS[1];
				linksArrayNodesNormal.add(nodeS);
			} else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > 0
					&& spectrumNodeD[0] <= totalNumSpecLayerOG) {
				linksArrayNodesOG.add(spectrumNodeD[1]);
			} else if (spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) {
				linksArrayNodesNormal.add(spectrumNodeD[1]);
			} else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
				lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));

				long id;
				if ((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, rate)) < 0) {
					for (LightPath lightpath : lightpaths) {
						if (!lightpathsInGrooming.contains(lightpath))
							cp.getVT().deallocatedLightpath(lightpath.getID());
					}
					cp.blockFlow(flow.getID());
					return;
				} else
					lightpaths.add(cp.getVT().getLightpath(id));
			} else if (spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
				if (linksArrayNodesOG.isEmpty()) {

					int firstSlot;
					int lastSlot;

					firstSlot = spectrumNodeS[0] - 1 - totalNumSpecLayerOG;
					lastSlot = firstSlot + requiredSlots - 1;
					links = arrayListNodesToArrayLinks(linksArrayNodesNormal);
					lp_aux = cp.createCandidateEONLightPath(nodeS, spectrumNodeD[1], links, firstSlot, lastSlot,
							modulation);
					
					long id;
					if ((id = cp.getVT().createLightpath(lp_aux)) < 0) {
						for (LightPath lightpath : lightpaths) {
							if (!lightpathsInGrooming.contains(lightpath))
								cp.getVT().deallocatedLightpath(lightpath.getID());
						}
						cp.blockFlow(flow.getID());
						return;
					} else
						lightpaths.add(cp.getVT().getLightpath(id));
				} else {

					// Reached after a route crossed from a grooming layer into a normal layer, so
					// the normal nodes are appended to the grooming nodes and lp_aux, saved on
					// that crossing, is widened over the whole sequence.
					linksArrayNodesOG.addAll(linksArrayNodesNormal);

					long id;
					if ((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, rate)) < 0) {
						for (LightPath lightpath : lightpaths) {
							if (!lightpathsInGrooming.contains(lightpath))
								cp.getVT().deallocatedLightpath(lightpath.getID());
						}
						cp.blockFlow(flow.getID());
						return;
					} else
						lightpaths.add(cp.getVT().getLightpath(id));

				}
			} else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG
					&& spectrumNodeD[0] > totalNumSpecLayerOG) {
				linksArrayNodesNormal.add(spectrumNodeD[1]);
				lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
				
			}

		}

		// All lightpaths are offered in route order; if acceptance is refused they are all passed
		// to deallocation and the flow is blocked.
		if (!lightpaths.isEmpty()) {
			LightPath lps[] = arrayListLPToArrayLP(lightpaths);

				if (!cp.acceptFlow(flow.getID(), lps)) {
					cp.getVT().deallocatedLightpaths(lps);
					cp.blockFlow(flow.getID());
				} else {
					// Only an accepted flow records a reservation, and only when none exists yet.
					if (!graphStatus.isReserved(flow)) {
						graphStatus.reserve(flow);
					}
				}
			

		} else {
			// No lightpath was produced because the route never returned to the lightpath layer.
			cp.blockFlow(flow.getID());
			System.err.println("Fluxo: " + flow.toString() + "; BLK???");
			
		}

	}

	@Override
	public void flowDeparture(long id) {
		// Unknown ids are ignored, and a reservation is released only by the flow recorded as its
		// owner.
		Flow flow = this.cp.getFlow(id);
		if (flow != null) {
			if (this.graphStatus.isReserved(flow)) {
				if (this.graphStatus.whoReserved(flow) == flow.getID())
					this.graphStatus.free(flow);
			}
		}

	}

	/**
	 * Layer order must match layersTags index by index: layer 0 tagged 0, grooming layers tagged
	 * with lightpath ids, normal layers tagged 0.
	 */
	private LayeredGraph createAuxiliaryGraph(Flow flow, double lpEdge, double specEdge, double specEdgeOG,
			double transEdgeSpec, double transEdgeOG, int modulation, TreeSet<Integer> nodeKPaths) {
		// cria uma WeightedGraph para cada layer do auxiliary graph
		ArrayList<WeightedGraph> layers = new ArrayList<WeightedGraph>();
		ArrayList<Long> layersTags = new ArrayList<Long>();

		WeightedGraph eletricalLayer = getWeightedLightpathsGraph(flow.getRate(), lpEdge);
		layers.add(eletricalLayer);
		layersTags.add(0L);

		EONLink link = (EONLink) cp.getPT().getLink(0);
		int numSlots = link.getNumSlots();

		int requiredSlots = 0;
		if (graphStatus.isReserved(flow)) {
			requiredSlots = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
		} else {
			requiredSlots = ((EONOXC) cp.getPT().getNode(0)).getCapacity();
		}

		// Grooming only adds the flow's own slots beside an existing lightpath, so this size
		// always follows the rate.
		int requiredSlotsOG = 0;
		requiredSlotsOG = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
		// One normal layer per feasible first slot, e.g. 320 slots and 4 required give 317 layers.
		int totalNumSpecLayer = numSlots - requiredSlots + 1;
		int totalNumSpecLayerOG = cp.getVT().getNumberOfActiveLightPaths(nodeKPaths) * 2;

		WeightedGraph spectrumLayerOG[] = getSpectrumLayersOG(requiredSlotsOG, totalNumSpecLayerOG, specEdgeOG, layersTags,
				nodeKPaths);
		
		// coloca cada camadas OG no auxiliary Graph
		for (int i = 0; i < totalNumSpecLayerOG; i++) {
			layers.add(spectrumLayerOG[i]);

		}

		WeightedGraph[] spectrumLayer = getSpectrumLayersNormal(requiredSlots, totalNumSpecLayer, specEdge);

		// coloca cada camadas normal no auxiliary Graph
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers.add(spectrumLayer[i]);
			layersTags.add(0L);
		}

		LayeredGraph auxiliaryGraph = new LayeredGraph(layers, layersTags);

		// Edges entre Grafo de Ligthpaths e Spectrum Layers OG
		for (int layer = 1; layer <= totalNumSpecLayerOG; layer++) {
			int node = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layer)).getSource();
			auxiliaryGraph.addEdge(0, layer, node, node, transEdgeOG);
		}

		// Edges entre Grafo de Ligthpaths, Spectrum Layers OG & [Spectrum Layers L1 -->
		// Ln]
		for (int i = 0; i < eletricalLayer.size(); i++) {
			for (int j = 1; j <= totalNumSpecLayerOG; j++) {
				if (cp.getPT().getNode(i).hasFreeGroomingOutputPort(j)) {
					auxiliaryGraph.addEdge(j, 0, i, i, transEdgeOG);
				}
			}
			// Normal layers are entered at a node only if it has a free grooming input port and
			// left only if it has a free grooming output port.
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

		// Edges entre Spectrum Layers OG & Spectrum Layers L1 --> Ln
		for (int layersGroomingOG = 0; layersGroomingOG < totalNumSpecLayerOG; layersGroomingOG += 2) {
			createPotentialLightPaths(auxiliaryGraph, totalNumSpecLayerOG, layersGroomingOG + 1, requiredSlots, specEdge);
		}

		return auxiliaryGraph;
	}

	private WeightedGraph getWeightedLightpathsGraph(int rate, double lpEdge) {
		return cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);
	}

	/**
	 * Two layers are allocated per lightpath leaving an active grooming input port at a k-path
	 * node; the left layer gets links where the lightpath can widen downward, the right layer
	 * links where it can widen upward.
	 */
	private WeightedGraph[] getSpectrumLayersOG(int requiredSlots, int totalNumSpecLayer, double specEdgeOG,
			ArrayList<Long> layersTags, TreeSet<Integer> nodeKPaths) {
		WeightedGraph layers[] = new WeightedGraph[totalNumSpecLayer];
		int layer = 0;

		for (int i = 0; i < totalNumSpecLayer; i++) {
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
								if (possibleOGLeft(lp, lpLinks[l], requiredSlots)) {

									layers[layer].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(),
											cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
								}
								if (possibleOGRight(lp, lpLinks[l], requiredSlots)) {

									layers[layer + 1].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(),
											cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
								}
							}
						}

						// Tags and the layer counter advance even for lightpaths that repeat a
						// node, so numbering stays aligned with totalNumSpecLayer.
						layersTags.add(lp.getID());
						layersTags.add(lp.getID());

						layer++;
						layer++;
					}

				}
			}
		}

		// layersTags arrived holding only the layer-0 tag and gains two per lightpath, so the
		// inner test holds after the loop and this throws whenever fewer layers were filled than
		// allocated.
		if (layer != layers.length)
			if (layer + 1 == layersTags.size())
				throw new IllegalArgumentException("Alguma coisa Errada!");

		return layers;
	}

	/**
	 * The layer index is the first slot: each link adds an edge to every layer whose start slot it
	 * reports free, weighted specEdge × (slot + 1), e.g. 0.0001 at slot 0 and 0.0005 at slot 4.
	 */
	private WeightedGraph[] getSpectrumLayersNormal(int requiredSlots, int totalNumSpecLayer, double specEdge) {

		WeightedGraph layers[] = new WeightedGraph[totalNumSpecLayer];
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers[i] = new WeightedGraph(graph.size());
		}

		for (int i = 0; i < graph.size(); i++) {
			int[] neighbors = graph.neighbors(i);
			// Edges entre Spectrum Layers Normal
			for (int j = 0; j < neighbors.length; j++) {
				int[] slots = ((EONLink) cp.getPT().getLink(i, neighbors[j]))
						.getSlotsAvailableToArray(requiredSlots);
				for (int k = 0; k < slots.length; k++) {
					layers[slots[k]].addEdge(i, neighbors[j], specEdge * (slots[k] + 1));
				}
			}
		}

		return layers;
	}

	/**
	 * Adds edges that let a route leave the tagged lightpath's links at a node past its source and
	 * continue into the normal layer of the adjoining slot block, e.g. a lightpath on slots 10-13
	 * with 3 required slots gives a left block 7-9 and a right block 14-16.
	 */
	private void createPotentialLightPaths(LayeredGraph auxiliaryGraph, int totalNumSpecLayerOG, int layerOG,
			int requiredSlots, double specEdge) {

		int firstSlot;
		int lastSlot;

		LightPath lp = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layerOG));

		int[] links = lp.getLinks();

		int[] nodes = convertLinksToNodes(links);

		if (isLightpathRedundant(lp)) {
			return;
		}

		for (int i = 1; i < nodes.length; i++) {
			int[] neighbors = this.graph.neighbors(nodes[i]);
			for (int j = 0; j < neighbors.length; j++) {
				// se o lightpath candidato pode ser estendido a esquerda ate o no i
				// e se, no enlace de i para j, os slots antes do inicio do lightpath estao livres,
				// criamos um edge entre a regiao de Spectrum Layers OG e uma regiao em
				// Spectrum Layers Normal
				firstSlot = ((EONLightPath) lp).getFirstSlot() - requiredSlots;
				lastSlot = firstSlot + requiredSlots - 1;
				// The block must be widenable on every lightpath link up to node i, lie inside the
				// spectrum, and be free on the outgoing link.
				if (canExtendLightpath(lp, nodes[i], firstSlot, requiredSlots)) {
					if (firstSlot >= 0) {
						if (lastSlot < ((EONLink) cp.getPT().getLink(0)).getNumSlots()) {
							if (firstSlot <= lastSlot) {
								if (((EONLink)
										cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)) {
									auxiliaryGraph.addEdge(layerOG, firstSlot + totalNumSpecLayerOG + 1, nodes[i],
											neighbors[j], specEdge * (firstSlot + 1));
								}
							}
						}
					}
				}

				// Avalia a extensao a direita, apos o ultimo slot do lightpath
				firstSlot = ((EONLightPath) lp).getLastSlot() + 1;
				lastSlot = firstSlot + requiredSlots - 1;
				if (canExtendLightpath(lp, nodes[i], firstSlot, requiredSlots)) {
					if (firstSlot >= 0) {
						if (lastSlot < ((EONLink) cp.getPT().getLink(0)).getNumSlots()) {
							if (firstSlot <= lastSlot) {
								if (((EONLink)
										cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)) {
									auxiliaryGraph.addEdge(layerOG + 1, firstSlot + totalNumSpecLayerOG + 1, nodes[i],
											neighbors[j], specEdge * (firstSlot + 1));
								}
							}
						}
					}
				}

			}
		}
	}

	private int[] arrayListNodesToArrayLinks(ArrayList<Integer> linksArray) {

		// n nodes give n-1 link ids; an empty list produces a negative array size and throws.
		int links[] = new int[linksArray.size()-1 ];

		for (int i = 0; i < linksArray.size() - 1; i++) {
			links[i] = cp.getPT().getLink(linksArray.get(i), linksArray.get(i + 1)).getID();
		}

		return links;
	}

	private LightPath[] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths) {

		LightPath lps[] = new LightPath[lightpaths.size()];

		for (int i = 0; i < lightpaths.size(); i++) {
			lps[i] = lightpaths.get(i);
	
		}

		return lps;
	}

	private boolean possibleOGLeft(LightPath lpCandidate, int linkId, int requiredSlots) {

		// Fails when the lightpath's tunnel plus the new slots exceed the capacity of its source
		// OXC, or when the link does not carry the lightpath; otherwise the link's leftExtend
		// decides.
		if (cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC) cp.getPT()
				.getNode(lpCandidate.getSource())).getCapacity()) {
			return false;
		} else if (((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID())) {
			if (((EONLink) cp.getPT().getLink(linkId)).leftExtend(requiredSlots, lpCandidate.getID())) {

				return true;
			}
		} else {

			return false;
		}
		return false;
	}

	private boolean possibleOGRight(LightPath lpCandidate, int linkId, int requiredSlots) {

		// Mirrors possibleOGLeft using rightExtend.
		if (cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC) cp.getPT()
				.getNode(lpCandidate.getSource())).getCapacity()) {
			return false;
		} else if (((EONLink) cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID())) {
			if (((EONLink) cp.getPT().getLink(linkId)).rightExtend(requiredSlots, lpCandidate.getID())) {

				return true;
			}
		} else {

			return false;
		}
		return false;
	}

	private TreeSet<Integer> getNodesKPaths(ArrayList<Integer>[] kpaths) {
		// Union of every node on the k paths; the TreeSet removes duplicates.
		TreeSet<Integer> nodesKPaths = new TreeSet<Integer>();
		for (ArrayList<Integer> kpath : kpaths) {
			for (Integer node : kpath) {
				nodesKPaths.add(node);
			}
		}
		return nodesKPaths;
	}

	private int[] convertLinksToNodes(int[] links) {

		// The first link's source followed by each link's destination; at least one link is
		// required.
		int[] nodes = new int[links.length + 1];

		nodes[0] = cp.getPT().getLink(links[0]).getSource();

		for (int i = 0; i < links.length; i++) {
			nodes[i + 1] = cp.getPT().getLink(links[i]).getDestination();
		}

		return nodes;
	}

	private boolean canExtendLightpath(LightPath lp, int node, int firstSlot, int requiredSlots) {
		// Walks the lightpath from its start, choosing left or right by comparing firstSlot with
		// the lightpath's first slot; returns true at the first link ending at node, and false if
		// a link cannot widen or node is never reached.
		int[] links = lp.getLinks();
		for (int i = 0; i < links.length; i++) {
			if (firstSlot < ((EONLightPath) lp).getFirstSlot()) {
				if (!((EONLink) cp.getPT().getLink(links[i])).leftExtend(requiredSlots, lp.getID())) {
					return false;
				}
			} else if (!((EONLink) cp.getPT().getLink(links[i])).rightExtend(requiredSlots, lp.getID())) {
				return false;
			}

			if (cp.getPT().getLink(links[i]).getDestination() == node) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any physical node appears twice along the lightpath.
	 */
	private boolean isLightpathRedundant(LightPath lp) {
		int[] lpLinks = lp.getLinks();
		int[] nodes = new int[lpLinks.length + 1];
		nodes[0] = cp.getPT().getLink(lpLinks[0]).getSource();
		for (int i = 0; i < lpLinks.length; i++) {
			nodes[i + 1] = cp.getPT().getLink(lpLinks[i]).getDestination();

		}

		Set<Integer> lump = new HashSet<>();

		for (int i : nodes) {
			if (lump.contains(i))
				return true;
			lump.add(i);
		}
		return false;
	}

	/**
	 * Counts matches against every other position, so true means some physical node occurs at
	 * least four times on the route; same-node layer changes normally give two occurrences.
	 */
	private boolean repeatedNodes(int nodes[], LayeredGraph auxiliaryGraph) {
		int aux[] = new int[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			aux[i] = auxiliaryGraph.mapping(nodes[i])[1];
		}
		int count = 0;
		for (int i = 0; i < aux.length; i++) {
			count = 0;
			for (int j = 0; j < aux.length; j++) {
				if (i != j) {
					if (aux[i] == aux[j]) {
						count++;
					}
					if (count == 3)
						return true;
				}
			}
		}

		return false;
	}
}
