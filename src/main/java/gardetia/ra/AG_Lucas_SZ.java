/*
 * Routes each arriving flow through a layered auxiliary graph and sets up the lightpaths the
 * chosen path needs. Layer 0 holds existing lightpaths, weighted by how occupied their links are.
 * Layers 1 to T offer slots next to existing lightpaths, where T is the slot count of link 0, and
 * layers T+1 to 2T offer free slots. Dijkstra runs over the merged graph, and each step of the
 * result either grooms the flow onto an existing lightpath or closes a run through a spectrum
 * layer as a new lightpath, plain or by optical grooming. Per-slot reservation counts in the
 * static graphStatus array feed the edge weights and are adjusted on grooming, creation, blocking
 * and departure. simulationInterface must run first because it sets cp, graph and graphStatus.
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
import gardetia.util.LayeredGraph;
import gardetia.util.WeightedGraph;

import java.util.ArrayList;
import java.util.TreeSet;

public class AG_Lucas_SZ implements RA {

	/**
	 * Set only by simulationInterface; every other method dereferences it, so calling them earlier
	 * throws NullPointerException.
	 */
	private ControlPlaneForRA cp;
	/**
	 * Physical graph whose nodes and neighbor lists decide which links get edges in each spectrum
	 * layer.
	 */
	private WeightedGraph graph;
	// TODO: apagar;
	static int contaErro = 0;
	/**
	 * contaG counts groomings onto existing lightpaths and contaErro counts flows blocked while
	 * creating an optical-grooming lightpath; both only feed log lines.
	 */
	static int contaG = 0;
	static int time = 0;
	
	/**
	 * One GraphStatus per slot index, addressed by a lightpath's first slot. It is static, so all
	 * instances share it, and each simulationInterface call replaces it.
	 */
	private static GraphStatus[] graphStatus;
	/**
	 * Used for every rate-to-slot conversion and for new lightpaths; simulationInterface resets it
	 * to 1, so setModulation only sticks if called afterwards.
	 */
	private int modulation;

	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		graph = cp.getPT().getWeightedGraph();
		modulation = 1;
		
		// Sized from link 0 alone, so any slot index used as a layer must stay below link 0's slot
		// count.
		graphStatus = new GraphStatus[((EONLink) cp.getPT().getLink(0)).getNumSlots()];
		for (int i = 0; i < graphStatus.length; i++)
			graphStatus[i] = new GraphStatus(graph);

	}

	@Override
	public void setModulation(int modulation) {
		this.modulation = modulation;

	}

	@Override
	public void flowArrival(Flow flow) {

		// Passed to the virtual-topology graph; getWeightedLightpathsGraph then replaces each of
		// those edge weights with a link-occupancy sum.
		double lpEdge = 1.0;
		// Multiplied by slot index plus one, so lower slots cost slightly less: slot 0 adds
		// 0.00001 and slot 9 adds 0.0001.
		double specEdge = 0.00001;
		// Smallest positive double, so moving between layers at a node is nearly free but still
		// has a positive weight.
		double transEdge = Double.MIN_VALUE;

		// Needed to tell grooming layers from normal layers when decoding a layer number into a
		// slot.
		int maxSlots = ((EONLink) cp.getPT().getLink(0)).getNumSlots();
		long start = System.currentTimeMillis();

		// Passo 1. Crio o AG completo, com lightpaths no espectro abaixo das capacidades residuais.
		LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow.getRate(), lpEdge, specEdge, transEdge, modulation);

		// Passo 2. Crio o bigGraph para aplicar o roteamento e encontro os nós do caminho escolhido.
		WeightedGraph bigGraph = auxiliaryGraph.getBigGraph();
		System.out.println("Tamanho do bibgraph: " + bigGraph.size());
		System.out.println("Quantidade de camadas: " + auxiliaryGraph.getNumberLayer());
		ArrayList<LightPath> lightpaths = new ArrayList<LightPath>();
		// Source and destination go to Dijkstra unchanged as bigGraph indices; an empty result
		// means no path.
		int[] nodes = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());
		bigGraph = null;
		long delay = System.currentTimeMillis() - start;
		System.out.println("Fluxo: " + flow.toString() + " Demorou " + delay + " milissegundos ou " + delay / 1000.0f
				+ " segundos para criar o AG");
		start = System.currentTimeMillis();
		// Passo 3. Cordenação dos lightpaths via Grooming
		ArrayList<Integer> linksArrayNodes = new ArrayList<Integer>();
		if (nodes.length == 0) {
			cp.blockFlow(flow.getID());
			System.err.println("Fluxo: " + flow.toString() + "; BLOQUEADO");
			return;
		} else {
			// Slot count of the flow, used for the last slot of each new lightpath.
			int requiredSlots = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(),
					modulation);
			int srcNode = flow.getSource();
			// Holds the physical nodes of the current optical run; it is reset whenever the walk
			// enters a spectrum layer.
			linksArrayNodes.add(srcNode);

			for (int i = 1; i < nodes.length; i++) {

				// Element 0 is the layer, with 0 being the electrical layer, and element 1 is the
				// physical node.
				int[] spectrumNodeS = auxiliaryGraph.mapping(nodes[i - 1]);
				int[] spectrumNodeD = auxiliaryGraph.mapping(nodes[i]);

				// Para usar o lightpath melhor roteado.				
				if (spectrumNodeS[0] == 0 && spectrumNodeD[0] == 0) {
					// Both ends in layer 0 means the step follows an existing lightpath. Among the
					// lightpaths between these nodes that are available for the rate, the one with
					// the fewest hops is used.
					LightPath lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], flow.getRate()));
					lightpaths.add(lp_aux);
					// desconta os slots do fluxo das reservas nos links do lightpath usado
					usedLinks(((EONLightPath) lp_aux).getFirstSlot(), flow.getRate(),
							((EONLightPath) lp_aux).getModulation(), lp_aux.getLinks());
					System.err.println("Grooming:"+contaG++);
							
				}else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] != 0) {
					// inicio da parte elétrica que precisa ser criada
					linksArrayNodes.clear();
					// Entering a spectrum layer starts a new run at this node and discards nodes
					// gathered before it.
					srcNode = spectrumNodeS[1];
					linksArrayNodes.add(srcNode);					
				}else if (spectrumNodeS[0] != 0 && spectrumNodeD[0] == 0) {
					// Final da parte elétrica que precisa ser criada
					// Mapear camada do auxiliar para Lightpath espectral
					int firstSlot;					
					// Layers 1..T are grooming layers and T+1..2T are normal layers. With T=320,
					// layer 5 gives slot 4 and layer 325 gives 325-1-320 = 4.
					if (spectrumNodeS[0] - 1 >= maxSlots) {
						firstSlot = spectrumNodeS[0] - 1 - maxSlots;
					} else {
						firstSlot = spectrumNodeS[0] - 1;
					}
					// For example, firstSlot 4 with 3 required slots gives lastSlot 6.
					int lastSlot = (firstSlot + requiredSlots - 1);

					// Turns the run's nodes into link IDs for the candidate lightpath.
					int[] links = arrayListNodesToArrayLinks(linksArrayNodes);
					
					LightPath lp_aux = cp.createCandidateEONLightPath(srcNode, spectrumNodeD[1], links, firstSlot,
							lastSlot, modulation);
					// Verificar se o novo Lightpath pode ser criado. 					
					long lpCase;
					// findCase returns the ID of a lightpath adjacent on the first link, or 0 when
					// there is none. 0 leads to a plain lightpath; any other value leads to
					// optical grooming with that neighbor.
					if ((lpCase = findCase(lp_aux)) == 0) {

						// Criar novo lightpath comum
						long id;
						// A negative ID means creation failed. Reservations changed earlier in
						// this call are given back, the lightpaths collected so far are
						// deallocated, and the flow is blocked.
						if ((id = cp.getVT().createLightpath(lp_aux)) < 0) {
							undoReservations(flow, lightpaths);
							cp.getVT().deallocatedLightpaths(arrayListLPToArrayLP(lightpaths));
							cp.blockFlow(flow.getID());
							return;
						} else {
							// Kept so the flow is accepted over it once the walk ends.
							lightpaths.add(cp.getVT().getLightpath(id));
							// como foi criado um novo lighpath os slots são retirados depois										
							int reserved = requiredSlots - Modulation.convertRateToSlot(flow.getRate(),
									EONPhysicalTopology.getSlotSize(), modulation);
							// Writes the reservation into layer firstSlot for every hop of the
							// run, replacing any value already there.
							reserveLinks(firstSlot, linksArrayNodes, reserved);
							// TODO não reservar os links que fazem parte desse novo lightpath
							// criado.
							System.err.println("Criando LP Normal");
						}
					} else {						
						// Se existir algum lightpath que pode ser usado para ligar o source ao destino
						long id;
						// Builds the lightpath from the run's nodes together with the adjacent
						// lightpath found by findCase; failure rolls back the same way as plain
						// creation.
						if((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodes,
										cp.getVT().getLightpath(lpCase), flow.getRate())) < 0){
							
							undoReservations(flow, lightpaths);
							cp.getVT().deallocatedLightpaths(arrayListLPToArrayLP(lightpaths));
							cp.blockFlow(flow.getID());
							System.err
								.println("Fluxo: " + flow.toString() + "; BLOQUEADO em OG");
							System.out.println("contaErro ="+contaErro++);
							return;
							
						}else {
							lightpaths.add(cp.getVT().getLightpath(id));
							// como foi criado um novo lighpath os slots são retirados depois										
							int reserved = requiredSlots - Modulation.convertRateToSlot(flow.getRate(),
										EONPhysicalTopology.getSlotSize(), modulation);
							reserveLinks(firstSlot, linksArrayNodes, reserved);
							// TODO não reservar os links que fazem parte desse novo lightpath
							// criado.
							System.err.println("Criando LP com OG");
						}
					}
				
				} else {
					// TODO | aqui ele está pertencendo em um nó que não faz parte do caminho ótico
					// e deveria ter desviado para outro que possa ter um caminho ótico
					linksArrayNodes.add(spectrumNodeD[1]);
				}
			}
		}
		
		delay = System.currentTimeMillis() - start;
		// An empty list means the walk produced nothing that could carry the flow.
		if (!lightpaths.isEmpty()) {
			LightPath[] lps = arrayListLPToArrayLP(lightpaths);
			// If the control plane refuses the flow, the flow's slots are added back on every
			// lightpath before the lightpaths are deallocated.
			if (!cp.acceptFlow(flow.getID(), lps)) {
				for (LightPath lightpath : lightpaths) {
					freeLinks(((EONLightPath) lightpath).getFirstSlot(), flow.getRate(),
							((EONLightPath) lightpath).getModulation(), lightpath.getLinks());
					// When the lightpath's used bandwidth does not exceed the flow's rate, every
					// reservation in its first-slot layer is cleared rather than only the flow's
					// share.
					if (cp.getVT().getLightpathBWUsed(lightpath.getID()) <= flow.getRate()) {
						forcedFree(lightpath);
					}
				}
				cp.getVT().deallocatedLightpaths(lps);
				cp.blockFlow(flow.getID());
			}
		} else {
			// Bloquear fluxo
			cp.blockFlow(flow.getID());
			System.err.println("Fluxo: " + flow.toString() + "; BLK???");
		}

	}

	@Override
	public void flowDeparture(long id) {
		Flow flow = cp.getFlow(id);
		// Flows missing from the single-path map, such as blocked ones, are skipped.
		if (flow != null && cp.getMappedFlowsSinglePath().containsKey(flow)) {
			// Releases the same way as the refusal path in flowArrival, but without deallocating
			// the lightpaths.
			LightPath[] lightpaths = cp.getMappedFlowsSinglePath().get(flow).getLightpaths();
			for (LightPath lightpath : lightpaths) {
				freeLinks(((EONLightPath) lightpath).getFirstSlot(), flow.getRate(),
						((EONLightPath) lightpath).getModulation(), lightpath.getLinks());
				if (cp.getVT().getLightpathBWUsed(lightpath.getID()) <= flow.getRate()) {
					forcedFree(lightpath);
				}
			}
		}
	}

	private LayeredGraph createAuxiliaryGraph(int rate, double lpEdge, double specEdge, double transEdge,
			int modulation) {
		// Insertion order fixes the layer numbers: 0 is electrical, 1..T are grooming layers and
		// T+1..2T are normal layers. flowArrival's slot decoding relies on this order.
		ArrayList<WeightedGraph> layers = new ArrayList<WeightedGraph>();

		WeightedGraph eletricalLayer; // 01) a

		eletricalLayer = getWeightedLightpathsGraph(rate, lpEdge); // 01) a.1

		layers.add(eletricalLayer);
		int T = ((EONLink) cp.getPT().getLink(0)).getNumSlots(); // 01) b
		// b slots must fit at a start slot for that slot to get an edge in any spectrum layer.
		int b = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation); // 01) c
		int totalNumSpecLayer = (T);
		WeightedGraph[] spectrumLayer; // 01) e
		// GRooming
		spectrumLayer = getSpectrumLayersOG(b, totalNumSpecLayer, specEdge); // 01) e.1
		for (int i = 0; i < totalNumSpecLayer; i++)
			layers.add(spectrumLayer[i]);
		
		// Normal
		spectrumLayer = getSpectrumLayersNormal(b, totalNumSpecLayer, specEdge); // 01) e.2
		for (int i = 0; i < totalNumSpecLayer; i++)
			layers.add(spectrumLayer[i]);
		
		LayeredGraph auxiliaryGraph = new LayeredGraph(layers); // 01) f															
		// Insere as arestas na camadas eletrica,
		for (int i = 0; i < eletricalLayer.size(); i++) {
			
			// At each node, edges of weight transEdge link layer 0 with every spectrum layer at
			// that same node. Four port checks on the node decide which directions exist; entry
			// into the grooming layers requires that allFreeGroomingInputPort is false.
			if (!cp.getPT().getNode(i).allFreeGroomingInputPort()) { // verifica se o nó é tradicional
				for (int j = 1; j < totalNumSpecLayer + 1; j++) {
					auxiliaryGraph.addEdge(0, j, i, i, transEdge);
				}
			}
			// Exit from the grooming layers back to layer 0.
			if (cp.getPT().getNode(i).hasFreeGroomingOutputPort()) {
				for (int j = 1; j < totalNumSpecLayer + 1; j++) {
					auxiliaryGraph.addEdge(j, 0, i, i, transEdge);
				}
			}
			// Entry into the normal layers.
			if (cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
				for (int j = totalNumSpecLayer + 1; j < totalNumSpecLayer * 2 + 1; j++) {
					auxiliaryGraph.addEdge(0, j, i, i, transEdge);
				}
			}
			// Exit from the normal layers.
			if (cp.getPT().getNode(i).hasFreeGroomingOutputPort()) {
				for (int j = totalNumSpecLayer + 1; j < totalNumSpecLayer * 2 + 1; j++) {
					auxiliaryGraph.addEdge(j, 0, i, i, transEdge);
				}
			}
		}
		return auxiliaryGraph; // 02)
	}

	private WeightedGraph getWeightedLightpathsGraph(int rate, double lpEdge) {
		
		// Starts from the virtual-topology graph built for this rate; the loops below give each of
		// its edges a new weight.
		WeightedGraph g = cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);
		
		for (int i = 0; i < g.size(); i++) {
			for (int j = 0; j < g.size(); j++) {
				double weight = 0.0;
				if (g.isEdge(i, j)) {
					// Only the fewest-hop lightpath between i and j sets the weight.
					LightPath lightPath = cp.getVT().getMinHops(cp.getVT().getLightpaths(i, j));
					for (int k = 0; k < lightPath.getLinks().length; k++)
					{
						// Each link adds its used slots minus its reservations summed over all
						// slot layers; 12 used and 4 reserved adds 8.
						weight += ((EONLink) cp.getPT().getLink(lightPath.getLinks()[k])).getUsedSlots() - allreserved(cp.getPT().getLink(lightPath.getLinks()[k]).getSource(),cp.getPT().getLink(lightPath.getLinks()[k]).getDestination());
					}
					g.addEdge(i, j, weight);
				}
			}
		}
		return g;
	}

	private WeightedGraph[] getSpectrumLayersOG(int b, int totalNumSpecLayer, double specEdge) { // Grooming
		
		// One graph per slot index, each sized to the physical graph.
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers[i] = new WeightedGraph(graph.size());
		}
		
		for (int i = 0; i < graph.size(); i++) { // nó source			
			int[] neighbors = graph.neighbors(i);
			for (int j = 0; j < neighbors.length; j++) { // nó destino	
				// Start slots where an existing lightpath from i on this link could be widened by
				// b slots.
				int[] slots = getSlotsPossibilitiesOG(i, neighbors[j], b);
				for (int k = 0; k < slots.length; k++) {					
					int used = ((EONLink) cp.getPT().getLink(i, neighbors[j])).getUsedSlots() - allreserved(i,neighbors[j]);
					 // For example, slot 3 with reservation 2 and 10 used gives 0.00004 + 200000 +
					 // 10, so reserved slots are strongly avoided. slots[k] must lie in 0..T-1.
					 layers[slots[k]].addEdge(i, neighbors[j],
					 specEdge * (slots[k] + 1) + (100000 * graphStatus[slots[k]].whoReserved(i, neighbors[j])) + used);					 
				}

			}
		}
		return layers;
	}

	private WeightedGraph[] getSpectrumLayersNormal(int b, int totalNumSpecLayer, double specEdge) { // Normal
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers[i] = new WeightedGraph(graph.size());
		}
		
		for (int i = 0; i < graph.size(); i++) {
			
			int[] neighbors = graph.neighbors(i);
			for (int j = 0; j < neighbors.length; j++) {				
				// Start slots on this link where b free slots fit.
				int[] slots = ((EONLink) cp.getPT().getLink(i, neighbors[j])).getSlotsAvailableToArray(b);
				for (int k = 0; k < slots.length; k++) {					
					int used = ((EONLink) cp.getPT().getLink(i, neighbors[j])).getUsedSlots()- allreserved(i,neighbors[j]);					
					 layers[slots[k]].addEdge(i, neighbors[j],
					 specEdge * (slots[k] + 1) + (100000 * graphStatus[slots[k]].whoReserved(i, neighbors[j])) + used);					 
				}

			}
		}
		
		return layers;
	}

	private int[] arrayListNodesToArrayLinks(ArrayList<Integer> linksArray) {
		// Nodes [2,5,7] become links 2→5 and 5→7. A one-node list gives an empty array, and an
		// empty list gives a negative array size.
		int[] links = new int[linksArray.size() - 1];
		for (int i = 0; i < (linksArray.size() - 1); i++) {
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

	private long findCase(LightPath lpCandidate){
		// Only the first link of the candidate is inspected.
		EONLink link = (EONLink) cp.getPT().getLink(lpCandidate.getLinks()[0]);
		int firstSlot = ((EONLightPath) lpCandidate).getFirstSlot();
		int lastSlot = ((EONLightPath) lpCandidate).getLastSlot();
		
		// Slot 0 has no left neighbor. A positive value from getLeftSlot is returned and later
		// used as a lightpath ID.
		if (firstSlot != 0) {
			if (link.getLeftSlot(firstSlot) > 0) {
				return link.getLeftSlot(firstSlot);
			}
		}
		// The link's last slot has no right neighbor.
		if (lastSlot != (link.getNumSlots() - 1)) {
			if (link.getRightSlot(lastSlot) > 0) {
				return link.getRightSlot(lastSlot);
			}
		}

		return 0;
	}
	
	private int[] getSlotsPossibilitiesOG(int src, int dst, int requiredSlots) {
		TreeSet<Integer> slots = new TreeSet<Integer>();
		// Lightpaths starting at src whose route includes link src→dst.
		ArrayList<LightPath> lps = cp.getVT().getLightpathsSrc(src, cp.getPT().getLink(src, dst).getID());
							
		for (LightPath lp_aux : lps) {
			if (((EONPhysicalTopology) cp.getPT()).canExtendLightpathToLeft(requiredSlots, lp_aux,
						cp.getVT().getTunnelSize(lp_aux.getID()))) {
					// For a lightpath on slots 10-13 with 3 required slots, the left start is 7.
					slots.add(((EONLightPath) lp_aux).getFirstSlot() - requiredSlots);
			}			
			if (((EONPhysicalTopology) cp.getPT()).canExtendLightpathToRight(requiredSlots, lp_aux,
						cp.getVT().getTunnelSize(lp_aux.getID()))) {
					// For the same lightpath, the right start is 14.
					slots.add(((EONLightPath) lp_aux).getLastSlot() + 1);
			}
			
		}
		
		// The TreeSet drops duplicates, and pollFirst empties it in ascending order.
		int array[] = new int[slots.size()];
		for(int i=0; i < array.length; i++) {
			array[i] = slots.pollFirst();
		}
		
		return array;
	}

	// Reserva os slots em cada link do subcaminho novo
	private void reserveLinks(int layer, ArrayList<Integer> linksArrayNodes, int reserved) {
		// TODO este método abaixo faz o grafo ignorar as reservas feitas em
		// outros lightpaths
		for (int i = 1; i < linksArrayNodes.size(); i++) {
			// Clears the hop's earlier value first, so each hop holds one value per layer.
			if (graphStatus[layer].isReserved(linksArrayNodes.get(i - 1), linksArrayNodes.get(i))) {
				long id = graphStatus[layer].whoReserved(linksArrayNodes.get(i - 1), linksArrayNodes.get(i));
				graphStatus[layer].free(linksArrayNodes.get(i - 1), linksArrayNodes.get(i), id);

			}
			graphStatus[layer].reserve(linksArrayNodes.get(i - 1), linksArrayNodes.get(i), reserved);
		}
	}

	// Desconta os slots do fluxo das reservas em cada link do caminho escolhido, existente
	private void usedLinks(int layer, int rate, int modulation, int[] links) {
		// The flow's share in slots, subtracted from each link's reservation.
		int slots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
		int reserved;
		for (int i = 0; i < links.length; i++) {
			// For example, a reservation of 5 with a 2-slot flow becomes 3, while a reservation of
			// 1 is clamped to 0.
			reserved = (int) graphStatus[layer].whoReserved(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination());
			graphStatus[layer].free(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination(), reserved);
			reserved -= slots;
			if (reserved < 0) {
				reserved = 0;
			}
			graphStatus[layer].reserve(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination(), reserved);

		}
	}

	private void freeLinks(int layer, int rate, int modulation, int[] links) {
		int free;
		// The flow's share in slots, added back to each link's reservation.
		int unreserved = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
		for (int i = 0; i < links.length; i++) {
			free = (int) graphStatus[layer].whoReserved(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination());
			graphStatus[layer].free(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination(), free);
			free += unreserved;
			// For example, 3 plus 2 gives 5; if node 0's OXC capacity is 5, the value resets to 0.
			if (free >= ((EONOXC) cp.getPT().getNode(0)).getCapacity()) {
				free = 0;
			}
			graphStatus[layer].reserve(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination(), free);

		}
	}

	private int allreserved(int source, int destination) {
		int reserved = 0;
		// Sums over every slot layer; 2 in slot 4 and 1 in slot 9 give 3.
		for (GraphStatus g : graphStatus) {
			reserved += g.whoReserved(source, destination);
		}
		return reserved;
	}

	// Gives back what usedLinks and reserveLinks took for a flow that is then blocked before it
	// is accepted. The flow is on none of the lightpaths yet, so an idle one is one created for it.
	private void undoReservations(Flow flow, ArrayList<LightPath> lightpaths) {
		for (LightPath lightpath : lightpaths) {
			freeLinks(((EONLightPath) lightpath).getFirstSlot(), flow.getRate(),
					((EONLightPath) lightpath).getModulation(), lightpath.getLinks());
			// Only idle lightpaths have their reservations wiped entirely.
			if (cp.getVT().isLightpathIdle(lightpath.getID())) {
				forcedFree(lightpath);
			}
		}
	}

	private void forcedFree(LightPath lp) {
		// The first slot is the layer where usedLinks and reserveLinks write this lightpath's
		// values.
		int layer = ((EONLightPath) lp).getFirstSlot();
		int[] links = lp.getLinks();
		int free;
		for (int i = 0; i < links.length; i++) {
			// Clears the whole value on each link rather than subtracting a share.
			free = (int) graphStatus[layer].whoReserved(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination());
			graphStatus[layer].free(cp.getPT().getLink(links[i]).getSource(),
					cp.getPT().getLink(links[i]).getDestination(), free);

		}
	}

}
