/*
 * Routes and grooms each arriving flow in an elastic optical network by building a three-layer
 * auxiliary graph, finding its shortest path with Dijkstra, and turning each hop into one of three
 * actions. Layer 0 reuses an existing lightpath, layer 1 grooms a new lightpath beside an existing
 * one through a sub-transponder, and layer 2 sets up a brand-new lightpath. The static GraphStatus
 * records which flow first reserved each source–destination pair; that reservation decides whether
 * a request is padded to a full sub-transponder capacity, and it is freed on rollback or
 * departure. simulationInterface must run before flowArrival because it sets cp, graph and
 * graphStatus.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class AG_Zhang_SRNP_MVH implements RA {

	private ControlPlaneForRA cp; // The interface with the control plane.
	/**
	 * Physical topology graph; its size is the physical node count used to size both optical
	 * layers.
	 */
	private WeightedGraph graph;
	/**
	 * Passed to every rate-to-slot conversion; starts at 1 when simulationInterface runs, until
	 * setModulation changes it.
	 */
	private int modulation;
	static int conta=0;
	static int time =0;
	/**
	 * Static, so every instance of this class shares one reservation table mapping node pairs to
	 * the ID of the reserving flow.
	 */
	private static GraphStatus graphStatus; 
	/**
	 * Rebuilt with k = 3 on each arrival and then read by the layer builders and the lightpath
	 * creators.
	 */
	private KSPOffline routes;
	
	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		// Also resets modulation and replaces the shared reservation table, so calling this again
		// discards all earlier reservations.
		this.cp = cp;
		graph = cp.getPT().getWeightedGraph();
		modulation = 1;
		graphStatus = new GraphStatus(graph);
	}



	@Override
	public void setModulation(int modulation) {
		this.modulation = modulation;
		
	}

	@Override
	public void flowArrival(Flow flow) {
		
		// RxTx and SubRxTx weight the edges between layers; elp weights electrical-layer edges and
		// plp is the per-hop weight in the optical layers (weight = plp * hops).
		double RxTx = 50.0;
		double SubRxTx = 50.0;
		double elp = 0.01;
		double plp = 0.01;
		int ksp = 3;
		int subTransponders = ((EONOXC) cp.getPT().getNode(0)).getCapacity(); //assumindo o numero de sub-transponders igual à capacidade do OXC
		// Takes the same OXC capacity of node 0 as the slot capacity of one sub-transponder, so
		// every node is treated as node 0.
		int capacitySubTransponder = ((EONOXC) cp.getPT().getNode(0)).getCapacity();
		
		
		routes = KSPOffline.getKSPOfflineObject(graph, ksp);
		
		LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow.getRate(), RxTx, SubRxTx, elp, plp, modulation, ksp, subTransponders, capacitySubTransponder);
		
		WeightedGraph bigGraph = auxiliaryGraph.getBigGraph();
		ArrayList<LightPath> lightpaths = new ArrayList<LightPath>();
		ArrayList<LightPath> lightpathsInGrooming = new ArrayList<LightPath>();
		
		// The flow's endpoints are used directly as big-graph indices, so they must coincide with
		// the electrical-layer node indices.
		int [] nodes = Dijkstra.getShortestPath(bigGraph, flow.getSource(), flow.getDestination());
		bigGraph = null;
		LightPath lp_aux;

		if(nodes.length == 0){
			cp.blockFlow(flow.getID());
			return;
		}
		
	
		// Each consecutive pair of path nodes is mapped to (layer, physical node), and the pair's
		// layers pick the action. Same-layer pairs 0→0, 1→1 and 2→2 and the mixed pair 1→2 get an
		// action; every other mixed pair is an Rx/Tx edge between layers and needs none.
		for (int i=1; i<nodes.length; i++){
			int nodeS [] = mapping(auxiliaryGraph, nodes[i-1]);
			int nodeD [] = mapping(auxiliaryGraph, nodes[i]);

			if(nodeS[0] == 0 && nodeD[0] == 0){
				// Reuses the fewest-hop lightpath that can carry the rate. It goes into both lists
				// so a later rollback does not deallocate a lightpath this flow did not create.
				lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(nodeS[1], nodeD[1], flow.getRate()));
				lightpaths.add(lp_aux);
				lightpathsInGrooming.add(lp_aux);
			}
			else if(nodeS[0] == 1 && nodeD[0] == 1){

				// Grooms a new lightpath onto spectrum next to an existing s→d lightpath.
				lp_aux = createLightPathInOpticalGrooming(nodeS[1], nodeD[1], flow.getRate(), modulation, subTransponders, capacitySubTransponder);
				
				if(lp_aux == null){
					// Rollback: deallocates every lightpath this call added that was not reused,
					// frees each pair this flow reserved, then blocks the flow.
					for (LightPath lightpath: lightpaths){
						if(!lightpathsInGrooming.contains(lightpath)){
							cp.getVT().deallocatedLightpath(lightpath.getID());
						}
						if(graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()){
							graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
						}

					}
					cp.blockFlow(flow.getID());
					return;
				}
				else{	
					// Only the first flow on a pair becomes its owner; later flows find it
					// reserved and ask for unpadded slots.
					if(!graphStatus.isReserved(nodeS[1], nodeD[1])){
						graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
					}
					
				}

				lightpaths.add(lp_aux);
			}
			else if(nodeS[0] == 2 && nodeD[0] == 2){
				
				// No caso o path ja direto, sempre com spare capacity suficiente para receber o lightpath, então devemos alocar.
				
				ArrayList<Integer> [] kpaths = routes.getKShortestPaths(nodeS[1], nodeD[1]);
				
				// Tries the k shortest physical paths for a fresh lightpath, padded when the pair
				// is unreserved.
				lp_aux =  createLightPath(kpaths, flow.getRate(), modulation, capacitySubTransponder);
				
				if(lp_aux == null){
					for(LightPath lightpath: lightpaths){
						if(!lightpathsInGrooming.contains(lightpath)){
							cp.getVT().deallocatedLightpath(lightpath.getID());
						}
						if(graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()){
							graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
						}

					}
					cp.blockFlow(flow.getID());
					return;
				}
				
				lightpaths.add(lp_aux);
				if(!graphStatus.isReserved(nodeS[1], nodeD[1])){
					graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
				}
			}
			
			else if(nodeS[0] == 1 && nodeD[0] == 2){//from Sub-Transponder to Transponder [Create Lightpaths in OpticalGroomming]
				
				// Grooms along one of the k shortest paths next to a lightpath that starts at the
				// source node.
				lp_aux = createLightpathInOpticalGrooming( nodeS[1], nodeD[1], ksp, flow.getRate(), modulation, capacitySubTransponder);
				if(lp_aux == null){
					for (LightPath lightpath: lightpaths){
						if(!lightpathsInGrooming.contains(lightpath)){
							cp.getVT().deallocatedLightpath(lightpath.getID());
						}
						if(graphStatus.whoReserved(lightpath.getSource(), lightpath.getDestination()) == flow.getID()){
							graphStatus.free(lightpath.getSource(), lightpath.getDestination(), flow.getID());
						}

					}
					cp.blockFlow(flow.getID());
					return;
				}

				lightpaths.add(lp_aux);
				if(!graphStatus.isReserved(nodeS[1], nodeD[1])){
					graphStatus.reserve(nodeS[1], nodeD[1], flow.getID());
				}
			}
		}
		if(!lightpaths.isEmpty()){
			LightPath lps [] =  arrayListLPToArrayLP(lightpaths);
			// The lightpaths are passed in path order, from source to destination.
			cp.acceptFlow(flow.getID(), lps);
		}
		else{
			cp.blockFlow(flow.getID());
		}
		
	}

	@Override
	public void flowDeparture(long id) {
		
		
		
		if(cp.getFlow(id) != null){
			// Frees the reservation only when the departing flow owns it; the flow's lightpaths
			// are not touched here.
			if(graphStatus.whoReserved(cp.getFlow(id)) == id){
				graphStatus.free(cp.getFlow(id));
			}
		}
		
		
	}

	/**
	 * Builds layer 1: an edge from 2i to 2j+1 weighted w*hops when some existing i→j lightpath can
	 * be extended. Node i must have a grooming input port in use and node j a grooming output port
	 * in use. Candidates are tried in fewest-hop order and the first extendable one wins.
	 */
	private WeightedGraph weightedGraphAvailableOpticalGrooming(int ksp, int rate, int modulation, double w, int subTransponders, int capacitySubTransponder){
		int requiredSlots;
		// Each physical node i becomes two layer nodes: 2i for input and 2i+1 for output.
		WeightedGraph g = new WeightedGraph(this.graph.size()*2);
		requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
		int requiredSlotsPlus = requiredSlots;
		// Unreserved pairs must take a whole sub-transponder; for example, 2 required slots with
		// capacity 4 become 4.
		if(requiredSlots < capacitySubTransponder){
			requiredSlotsPlus = capacitySubTransponder;
		}
		for (int i=0; i<graph.size(); i++){
			if(cp.getPT().getNode(i).allFreeGroomingInputPort() == false){
				for (int j=0; j<graph.size(); j++)
					if(cp.getPT().getNode(j).allFreeGroomingOutputPort() == false && i!=j){
						int slots;
						if(graphStatus.isReserved(i, j)){
							slots = requiredSlots;
						}
						else{
							slots = requiredSlotsPlus;
						}
						
						TreeSet<LightPath> lightpaths = cp.getVT().getLightpaths(i, j);
						LightPath lightPath;
						int hops;
						while(!lightpaths.isEmpty()){
							lightPath = cp.getVT().getMinHops(lightpaths);
							lightpaths.remove(lightPath);
							if((hops = areAvailableSpectrumToOpticalGrooming(lightPath, slots, modulation, subTransponders, capacitySubTransponder)) > 0){
								g.addEdge(i*2, j*2+1, w*hops);
								break;
							}
						}
					}
			}
		}
		return g;
	}
	/**
	 * Builds layer 2: an edge from 2i to 2j+1 weighted w*hops when i has a free grooming input
	 * port, j has a free output port, and some k-shortest path has room for a new lightpath.
	 */
	private WeightedGraph weightedGraphAvailableSpectrum(int k, int rate, int modulation, double w, int capacitySubTransponder){
		WeightedGraph g = new WeightedGraph(this.graph.size()*2);
				
		for (int i=0; i<graph.size(); i++){
			if(cp.getPT().getNode(i).hasFreeGroomingInputPort() == true){ 
				for (int j=0; j<graph.size(); j++)
					if(cp.getPT().getNode(j).hasFreeGroomingOutputPort() == true && i!=j){
							ArrayList<Integer> [] kpaths = routes.getKShortestPaths(i, j);
							int hops;
							if((hops = areAvailableSpectrum(kpaths, rate, modulation, capacitySubTransponder)) > 0)
								g.addEdge(i*2, j*2+1, w*hops);
					}
			}
		}
		return g;
	}

	/**
	 * Returns the hop count of the first physically creatable candidate, or 0 if none. Slots are
	 * padded when the pair given by the first path's endpoints is unreserved.
	 */
	private int areAvailableSpectrum(ArrayList<Integer> [] kpaths, int rate, int modulation, int capacitySubTransponder){

		int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
		if(requiredSlots < capacitySubTransponder && graphStatus.isReserved(kpaths[0].get(0), kpaths[0].get(kpaths[0].size()-1)) == false){
			requiredSlots = capacitySubTransponder;
		}
		for (ArrayList<Integer> path: kpaths){
			int nodes[] = arrayListToArray(path);
			// An empty path returns 0 at once and ends the search over the remaining paths.
			if(nodes.length == 0){
				return 0;
			}
			int links[] = new int [nodes.length-1];
			
			
			for (int j=0 ; j<nodes.length-1; j++){
				links[j] = cp.getPT().getLink(nodes[j],nodes[j+1]).getID();
			}
			
			// Every free start slot of every link on the path is tried as a candidate spanning the
			// whole path. For example, 4 slots starting at 10 cover slots 10..13.
			for(int i=0;i< links.length;i++){ // get links
				int firstSlot[] = ((EONLink) cp.getPT().getLink(links[i])).getSlotsAvailableToArray(requiredSlots);
				for (int j=0;j<firstSlot.length;j++){ // get all masks available 
					EONLightPath lp = cp.createCandidateEONLightPath(nodes[0], nodes[nodes.length-1], links, firstSlot[j], firstSlot[j]+requiredSlots-1, modulation);
					if(cp.getPT().canCreatePhysicalLightpath(lp)){
						return lp.getHops();
					}
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Needs a free sub-transponder in the tunnel, meaning fewer tunnel lightpaths than
	 * subTransponders. With exactly one left, it first asks for the rest of the OXC capacity, then
	 * falls back to requiredSlots. For example, capacity 8, tunnel size 5 and 2 required give 3.
	 */
	private int areAvailableSpectrumToOpticalGrooming(LightPath lp, int requiredSlots, int modulation, int subTransponders, int capacitySubTransponder){
		int requiredSlotsPlus = requiredSlots;
		int numLps; 
		if((numLps=cp.getVT().numOfLightpathsTunnel(lp.getID())) < subTransponders){
			int subTranspondersAvailable = subTransponders - numLps;
			if(subTranspondersAvailable == 1){
				requiredSlotsPlus = ((EONOXC)cp.getPT().getNode(lp.getSource())).getCapacity() - cp.getVT().getTunnelSize(lp.getID());
				if(requiredSlotsPlus < requiredSlots){
					requiredSlotsPlus = requiredSlots;
				}
			}
			if(((EONPhysicalTopology)cp.getPT()).canExtendLightpath(requiredSlotsPlus, lp, cp.getVT().getTunnelSize(lp.getID()))){
				
				return lp.getHops();
			}
			else if (((EONPhysicalTopology)cp.getPT()).canExtendLightpath(requiredSlots, lp, cp.getVT().getTunnelSize(lp.getID())))
				return lp.getHops();
		}
		return 0;
	}

	private int [] arrayListToArray(ArrayList<Integer> kpath){
		int nodes [] = new int [kpath.size()];
		for (int i=0; i<kpath.size(); i++){
			nodes[i] = kpath.get(i);
		}
		return nodes;
	}
	
	private LightPath [] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths){
		LightPath lps [] = new LightPath [lightpaths.size()];
		for (int i=0; i<lightpaths.size(); i++){
			lps[i] = lightpaths.get(i);
		}
		return lps;
	}
	
	
	/**
	 * Removes in place every lightpath with more than threshold slots and returns the same set.
	 */
	private TreeSet<LightPath> lightpathsBetween(TreeSet<LightPath> lightpaths, int threshold){
		for(Iterator<LightPath> it = lightpaths.iterator() ; it.hasNext(); ){
			if( ((EONLightPath)it.next()).getSlots() > threshold)
				it.remove();
		}
		return lightpaths;
	}
	
	
	/**
	 * Uses the same search as areAvailableSpectrum but commits through the virtual topology. It
	 * returns the first lightpath that gets a non-negative ID, or null.
	 */
	private LightPath createLightPath(ArrayList<Integer> [] kpaths, int rate, int modulation, int capacitySubTransponder){
		long id;
		
		int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
		if(requiredSlots < capacitySubTransponder && graphStatus.isReserved(kpaths[0].get(0), kpaths[0].get(kpaths[0].size()-1)) == false){
			requiredSlots = capacitySubTransponder;
		}
		for (ArrayList<Integer> path: kpaths){
			int nodes[] = arrayListToArray(path);
			if(nodes.length == 0){
				return null;
			}
			int links[] = new int [nodes.length-1];
			
			
			for (int j=0 ; j<nodes.length-1; j++){
				links[j] = cp.getPT().getLink(nodes[j],nodes[j+1]).getID();
			}
			
			for(int i=0;i< links.length;i++){ // get links
				int firstSlot[] = ((EONLink) cp.getPT().getLink(links[i])).getSlotsAvailableToArray(requiredSlots);
				for (int j=0;j<firstSlot.length;j++){ // get all masks available 
					EONLightPath lp = cp.createCandidateEONLightPath(nodes[0], nodes[nodes.length-1], links, firstSlot[j], firstSlot[j]+requiredSlots-1, modulation);
					if((id = cp.getVT().createLightpath(lp)) >= 0)
						return cp.getVT().getLightpath(id);
				}
			}
		}
		return null;
	}
	
	/**
	 * For each existing s→d lightpath in fewest-hop order that still has a free sub-transponder,
	 * tries four placements: padded just after its last slot, padded just before its first slot,
	 * then unpadded after and before. For example, with slots 20..23, 4 padded and 2 required, it
	 * tries 24..27, 16..19, 24..25 and 18..19. Returns null if every placement fails.
	 */
	private LightPath createLightPathInOpticalGrooming(int s, int d, int rate, int modulation, int subTransponders, int capacitySubTransponder){
		LightPath lp = null;
		int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
		if(requiredSlots < capacitySubTransponder && graphStatus.isReserved(s, d) == false){
			requiredSlots = capacitySubTransponder;
		}
		int requiredSlotsPlus = requiredSlots;
		TreeSet<LightPath> lightpaths = cp.getVT().getLightpaths(s, d);
		
		while(lightpaths.isEmpty() == false){			
			LightPath lightPath = cp.getVT().getMinHops(lightpaths);
			lightpaths.remove(lightPath);
			
			int numLps; 
			if((numLps=cp.getVT().numOfLightpathsTunnel(lightPath.getID())) < subTransponders){
				int subTranspondersAvailable = subTransponders - numLps;
				// Reset for each candidate because the one-sub-transponder case overwrites it with
				// a tunnel-specific value.
				requiredSlotsPlus = requiredSlots;
				if(subTranspondersAvailable == 1){
					requiredSlotsPlus = ((EONOXC)cp.getPT().getNode(lightPath.getSource())).getCapacity() - cp.getVT().getTunnelSize(lightPath.getID());
					if(requiredSlotsPlus < requiredSlots){
						requiredSlotsPlus = requiredSlots;
					}
				}

				int firstSlot = ((EONLightPath)lightPath).getLastSlot()+1;
				int lastSlot = firstSlot + requiredSlotsPlus -1;
				EONLightPath lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
				long id;
				if((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0){
					return cp.getVT().getLightpath(id);
				}
				lastSlot = ((EONLightPath)lightPath).getFirstSlot()-1;
				firstSlot = lastSlot - requiredSlotsPlus + 1;
				lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
				if((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0){
					return cp.getVT().getLightpath(id);
				}
				firstSlot = ((EONLightPath)lightPath).getLastSlot()+1;
				lastSlot = firstSlot + requiredSlots -1;
				lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
				if((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0){
					return cp.getVT().getLightpath(id);
				}
				lastSlot = ((EONLightPath)lightPath).getFirstSlot()-1;
				firstSlot = lastSlot - requiredSlots + 1;
				lp_aux = cp.createCandidateEONLightPath(s, d, lightPath.getLinks(), firstSlot, lastSlot, modulation);
				if((id = cp.getVT().createLightpathInOpticalGrooming(lp_aux, lightPath)) >= 0){
					return cp.getVT().getLightpath(id);
				}
			}
		}
		return lp;
	}
	
	// Maps an auxiliary graph node to its layer and the physical node index.
	private int [] mapping(LayeredGraph auxiliaryGraph, int n){
		int [] map = new int[2];
		int [] aux = auxiliaryGraph.mapping(n);
		
		map[0] = aux[0];
		
		// Layer 0 indices are physical nodes already, while the optical layers hold two nodes per
		// physical node; for example, index 7 maps to node 3.
		if(aux[0] == 0){
			map[1] = aux[1];
		}
		else{
			map[1] = (int) Math.floor(aux[1]/2);
		}
		return map;
	}
	/**
	 * Charges one sub-transponder per tunnel lightpath, plus one more above capacitySubTransponder
	 * slots and another above twice that. With capacity 4, 9 slots cost 3. The result can go below
	 * zero.
	 */
	private int availableSubTransponder(LightPath lightPath, int subTransponders, int capacitySubTransponder){
		ArrayList<LightPath> tunel = cp.getVT().getTunnel(lightPath.getID());
		int subTranspondersAvailable = subTransponders;
		for (LightPath lp : tunel){
			if(((EONLightPath)lp).getSlots() > capacitySubTransponder){
				if(((EONLightPath)lp).getSlots() > 2*capacitySubTransponder)
					subTranspondersAvailable--;
				subTranspondersAvailable--;
			}
			subTranspondersAvailable--;
		}
		return  subTranspondersAvailable;
	}
	
	
	/**
	 * Re-adds each virtual-topology edge with 100 added to its weight, so each electrical-layer
	 * edge costs far more than the optical weights and Dijkstra favours paths with fewer of them.
	 */
	private WeightedGraph getWeightedLightpathsGraphForMVH(int rate,double elp){
		WeightedGraph g = cp.getVT().getWeightedLightpathsGraph(rate, elp);
		double weight;
		for (int i=0; i<g.size(); i++)
			for (int j=0; j<g.size(); j++)
				if(g.isEdge(i, j)){
					weight = g.getWeight(i, j);
					g.addEdge(i, j, weight+100);
				}
		return g;
	}
	
	/**
	 * Layers are ordered 0 electrical, 1 sub-transponder, 2 transponder, which is the numbering
	 * flowArrival's branches test. For each node i, a free grooming port links i with 2i or 2i+1
	 * in layer 2 at cost RxTx. A grooming port in use links i with the same nodes in layer 1 at
	 * cost SubRxTx.
	 */
	private LayeredGraph createAuxiliaryGraph(int rate, double RxTx, double SubRxTx, double elp, double plp, int modulation, int k, int subTransponders, int capacitySubTransponder){
		WeightedGraph eletricalLayer = getWeightedLightpathsGraphForMVH(rate, elp);
		WeightedGraph subTransponderLayer = weightedGraphAvailableOpticalGrooming(k, rate, modulation, plp, subTransponders, capacitySubTransponder);
		WeightedGraph transponderLayer = weightedGraphAvailableSpectrum(k, rate, modulation, plp, capacitySubTransponder);
		
		LayeredGraph auxiliaryGraph = new LayeredGraph(eletricalLayer, subTransponderLayer, transponderLayer);
		
		for (int i=0; i<eletricalLayer.size(); i++){
			if(cp.getPT().getNode(i).hasFreeGroomingInputPort()){
				auxiliaryGraph.addEdge(0, 2, i, i*2, RxTx);
			}
			if(cp.getPT().getNode(i).hasFreeGroomingOutputPort()){
				auxiliaryGraph.addEdge(2, 0, i*2+1, i, RxTx);
			}
			if(cp.getPT().getNode(i).allFreeGroomingInputPort() == false){
				auxiliaryGraph.addEdge(0, 1, i, i*2, SubRxTx);
			}
			if(cp.getPT().getNode(i).allFreeGroomingOutputPort() == false){
				auxiliaryGraph.addEdge(1, 0, i*2+1, i, SubRxTx);
			}
		}
		return auxiliaryGraph;
	}
	
	/**
	 * Returns the node count of the first path on which some source lightpath allows grooming, or
	 * 0. Rejected candidates are removed from the shared list, so they are not retried on later
	 * paths.
	 */
	private int canCreateLightpathInOpticalGrooming(int source, int destination, int ksp, int requiredSlots){
		ArrayList<Integer> [] kpaths = routes.getKShortestPaths(source, destination);
		ArrayList<LightPath> lpsSource = cp.getVT().getLightpathsSrc(source);
		for (ArrayList<Integer> path: kpaths){
			LightPath candidate = cp.getVT().searchBestCandidate(path, lpsSource);
			while(candidate != null){
				if(cp.getVT().canCreateLightpathInOpticalGrooming(path, candidate, requiredSlots))
					return path.size();
				lpsSource.remove(candidate);
				candidate = cp.getVT().searchBestCandidate(path, lpsSource);
			}
		}
		return 0;
	}
	
	/**
	 * Grooms with the padding rule applied first. It walks the candidate lightpaths from the
	 * source for each k-shortest path and stops at the first creation that succeeds; candidates
	 * are dropped from one shared list as they fail.
	 */
	private LightPath createLightpathInOpticalGrooming(int source, int destination, int ksp, int rate, int modulation, int capacitySubTransponder){
		LightPath lp = null;
		int requiredSlots = Modulation.convertRateToSlot(rate, EONPhysicalTopology.getSlotSize(), modulation);
		if(requiredSlots < capacitySubTransponder && graphStatus.isReserved(source, destination) == false){
			requiredSlots = capacitySubTransponder;
		}
		ArrayList<Integer> [] kpaths = routes.getKShortestPaths(source, destination);
		ArrayList<LightPath> lpsSource = cp.getVT().getLightpathsSrc(source);
		for (ArrayList<Integer> path: kpaths){
			LightPath candidate = cp.getVT().searchBestCandidate(path, lpsSource);			
			while(candidate != null){
				if((lp = createLightPathInOpticalGrooming(path, requiredSlots, candidate, modulation)) != null)
					return lp;
				lpsSource.remove(candidate);
				candidate = cp.getVT().searchBestCandidate(path, lpsSource);
			}
		}
		return lp;
	}
	
	private LightPath createLightPathInOpticalGrooming(ArrayList<Integer> path, int requiredSlots, LightPath candidate, int modulation){
		long id;
		LightPath lp = null;
		// Turns the possibly padded slot count back into a rate, since the virtual topology
		// creates groomed lightpaths by rate; returns null when the ID is negative.
		int rate = Modulation.convertSlotToRate(requiredSlots, EONPhysicalTopology.getSlotSize(), modulation);
		if((id = cp.getVT().createLightpathInOpticalGrooming(path, candidate, rate)) >= 0){
			return cp.getVT().getLightpath(id);
		}
		return lp;
	}
	
}
