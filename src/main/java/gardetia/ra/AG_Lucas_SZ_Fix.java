/*
 * Routes each arriving flow by taking Dijkstra's shortest path through a layered auxiliary graph.
 * Layer 0 holds existing lightpaths as given by the virtual topology for the flow's rate. Next
 * come two optical-grooming layers, for left and right spectrum extension, per active lightpath
 * that starts on the precomputed route. Last comes one normal spectrum layer per possible starting
 * slot. Same-node edges between layers stand for entering or leaving a layer, and edge weights
 * steer the search between reusing, extending or opening lightpaths. flowArrival then maps each
 * auxiliary node back to its layer and physical node, and asks the virtual topology to reuse,
 * groom or create lightpaths each time the path returns to layer 0; any failure deallocates what
 * it created for the flow and blocks it.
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

public class AG_Lucas_SZ_Fix implements RA{

	private ControlPlaneForRA cp;
	/**
	 * Physical topology graph; its size is the node count of every layer built below, and its
	 * neighbour lists drive the spectrum and extension edges.
	 */
	private WeightedGraph graph;
	static int contaErro = 1;
        static int time = 0;
	/**
	 * Offline route table built with ksp routes per source-destination pair; with ksp fixed at 1,
	 * one route per pair supplies the node set for the grooming layers.
	 */
	private KSPOffline routes;
	/**
	 * Modulation used to turn a flow rate into a slot count; simulationInterface resets it to 1,
	 * so setModulation only takes effect when called after it.
	 */
	private int 	modulation;
	private final int ksp = 1;
        
	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		this.graph = cp.getPT().getWeightedGraph();
		this.modulation = 1;

		// Built once per simulation from the graph captured just above, so getKShortestPaths later
		// answers from this table.
		this.routes= KSPOffline.getKSPOfflineObject(graph, ksp);
                
	}

	@Override
	public void setModulation(int modulation) {
		this.modulation = modulation;
	}

	@Override
	public void flowArrival(Flow flow) {
            
            
		// Dijkstra weights: riding an existing lightpath costs 1, each link in a new spectrum slot
		// costs 40, each link along an extended lightpath costs 50, and moving between layer 0 and
		// a layer costs 0.1 for spectrum layers or 0.5 for grooming layers. E.g. two reused
		// lightpaths (2) beat a new one-link lightpath (0.1 + 40 + 0.1 = 40.2).
		double lpEdge = 1D;
		double specEdge = 40D;
                double specEdgeOG = 50D;
		double transEdgeSpec = 0.1D;
                double transEdgeOG = 0.5D;
                
                
                
        
            
                
                // Only lightpaths whose source lies in this node set get grooming layers; the
                // destination is dropped from the set.
                ArrayList<Integer>[] kpaths = routes.getKShortestPaths(flow.getSource(), flow.getDestination());
                TreeSet<Integer> nodeKPaths = getNodesKPaths(kpaths);
                nodeKPaths.remove(flow.getDestination());
                
                // Same count createAuxiliaryGraph derives from the unchanged virtual topology:
                // layers 1..totalNumSpecLayerOG are grooming layers and higher ones are normal
                // spectrum layers, which is how the loop below classifies each hop. E.g. with 3
                // such lightpaths, layers 1-6 are grooming and layer 7 is slot 0.
                int totalNumSpecLayerOG = cp.getVT().getNumberOfActiveLightPaths(nodeKPaths)*2;  
                
                
		LayeredGraph auxiliaryGraph = createAuxiliaryGraph(flow, lpEdge, specEdge, specEdgeOG, transEdgeSpec, transEdgeOG, modulation, nodeKPaths);
                
		
                
		// Flattened graph over all layers; each of its nodes maps back to a pair of layer and
		// physical node through auxiliaryGraph.mapping.
		WeightedMultiGraph bigGraph = auxiliaryGraph.getBigGraph2();

                ArrayList<LightPath> lightpaths = new ArrayList<>();
                
                LightPath lp_aux = null;
		
		// An empty array means the destination cannot be reached through any combination of
		// layers.
		int[] nodes = Dijkstra.getShortestPath(bigGraph, flow.getSource(),
				flow.getDestination());
                
                
		// Only the node sequence is needed from here on, so the reference to the flattened graph
		// is dropped.
		bigGraph = null;
		long id;
                
                int [] links = null;
                
                // Physical nodes of the current segment in a normal spectrum layer and in a
                // grooming layer; a segment starts when the path leaves layer 0 and is consumed
                // when it returns there.
                ArrayList<Integer> linksArrayNodesNormal = new ArrayList<>();
                ArrayList<Integer> linksArrayNodesOG = new ArrayList<>();
                
                // Lightpaths that already existed and are only reused; the rollback loops skip
                // them so a failure deallocates only lightpaths created for this flow.
                ArrayList<LightPath> lightpathsInGrooming = new ArrayList<>();

		if (nodes.length == 0) {
			cp.blockFlow(flow.getID());
			return;
		}
                
                // Rejects paths that revisit one physical node too often across layers before
                // anything is allocated.
                if(repeatedNodes(nodes, auxiliaryGraph)){
                    cp.blockFlow(flow.getID());
                    return;
                }
                
                // Slot count b needed for the flow's rate with the current modulation; it fixes
                // the width of every new lightpath below.
                int b = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(),
                        this.modulation);
                
               int src = flow.getSource();
               linksArrayNodesNormal.add(src);
		// Walks consecutive auxiliary nodes; mapping returns {layer, physical node}, and each
		// branch handles one kind of hop by its source and destination layer.
		for (int i = 1; i < nodes.length; i++) {
                    
                    int[] spectrumNodeS = auxiliaryGraph.mapping(nodes[i-1]);
                    int[] spectrumNodeD = auxiliaryGraph.mapping(nodes[i]);
                             
                    
                    // Hop inside layer 0: the flow rides an existing lightpath, the one with
                    // fewest hops among those available between the two nodes for the rate.
                    if (spectrumNodeS[0] == 0 && spectrumNodeD[0] == 0) { 
                            
                            lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], flow.getRate()));
                            lightpaths.add(lp_aux);
                            lightpathsInGrooming.add(lp_aux);

			} else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] <= totalNumSpecLayerOG && spectrumNodeD[0] >0) {
                           
                           // Entering a grooming layer from layer 0 starts a new segment at this
                           // node; both lists are reset so nodes of an earlier segment do not leak
                           // in.
                           linksArrayNodesNormal.clear();
                           linksArrayNodesOG.clear();
                           src = spectrumNodeS[1];
                           
                           linksArrayNodesOG.add(src);
                        
		} else if (spectrumNodeS[0] == 0 && spectrumNodeD[0] > totalNumSpecLayerOG) {
                        
                        // Entering a normal spectrum layer from layer 0 starts a new lightpath
                        // segment at this node.
                        linksArrayNodesNormal.clear();
                        linksArrayNodesOG.clear();
                        src = spectrumNodeS[1];
                            
                        linksArrayNodesNormal.add(src);
                        
		} else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > 0 && spectrumNodeD[0] <= totalNumSpecLayerOG) {
                                       
                            // Moving along the extended lightpath's links; only the destination is
                            // appended because the previous hop already added the source.
                            linksArrayNodesOG.add(spectrumNodeD[1]);
                        
		} else if (spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) {
                          
                            // Normal layers have no edges to one another, only to layer 0 and from
                            // grooming layers, so this hop stays within one slot layer and just
                            // extends the segment.
                            linksArrayNodesNormal.add(spectrumNodeD[1]);
                        
		} else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
                        
                        // Returning to layer 0 from a grooming layer: the layer's tag is the ID of
                        // the lightpath being extended, and the flow is groomed into it along the
                        // collected nodes; a negative ID means failure.
                        lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));
                            
                            if((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate()))<0){

                                
                                // Rollback: deallocates the lightpaths created earlier for this
                                // flow, skipping reused ones, then blocks the flow.
                                for (LightPath lightpath : lightpaths) {
                                    if(!lightpathsInGrooming.contains(lightpath))
                                        cp.getVT().deallocatedLightpath(lightpath.getID());
                                } 
                                
                                cp.blockFlow(flow.getID());
                                return;

                          }else{
                            
                              lightpaths.add(cp.getVT().getLightpath(id));
                            
                          }
                        
		} else if (spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] == 0) {
			
                        // An empty grooming list means the segment began in layer 0, so a
                        // brand-new lightpath is created; otherwise it began as a grooming
                        // extension and the spectrum part continues that lightpath.
                        if (linksArrayNodesOG.isEmpty()) {
                            // Normal layer l stands for starting slot l - 1 - totalNumSpecLayerOG,
                            // because layer 0 and the grooming layers come first. E.g. with 4
                            // grooming layers, layer 7 gives S_l = 2, and with b = 3, D_l = 4.
                            int S_l = spectrumNodeS[0] - 1 -  totalNumSpecLayerOG; // Slot de partida
                            int D_l = S_l + b - 1; // Slot Final
                                                

                            // A segment of n collected nodes, starting at src, yields n - 1 link
                            // IDs.
                            links = arrayListNodesToArrayLinks(linksArrayNodesNormal);
                            
                            // Candidate lightpath from the segment's first node to this node on
                            // slots S_l..D_l; createLightpath returns a negative ID when it cannot
                            // be set up.
                            lp_aux =  cp.createCandidateEONLightPath(src, spectrumNodeD[1], links, S_l, D_l, this.modulation);
                            
                             if((id = cp.getVT().createLightpath(lp_aux))<0){
                                
                                for (LightPath lightpath : lightpaths) {
                                    if(!lightpathsInGrooming.contains(lightpath))
                                        cp.getVT().deallocatedLightpath(lightpath.getID());
                                } 
                                
                                cp.blockFlow(flow.getID());
                                return;

                            }else{

                                lightpaths.add(cp.getVT().getLightpath(id));
                            }
                                                                             
                        }else{
                                                                                           
                            // The grooming list ends where the path left the lightpath, and the
                            // normal list starts at the neighbour reached by the extension edge,
                            // so appending gives the full node sequence; lp_aux still holds the
                            // lightpath set when the path crossed into the spectrum layer.
                            linksArrayNodesOG.addAll(linksArrayNodesNormal);
                            
                           
                            if((id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate()))<0){
                                
                                
                                for (LightPath lightpath : lightpaths) {
                                    if(!lightpathsInGrooming.contains(lightpath))
                                        cp.getVT().deallocatedLightpath(lightpath.getID());
                                } 

                                cp.blockFlow(flow.getID());
                                return;

                            }else{

                                lightpaths.add(cp.getVT().getLightpath(id));
                            }
                            
                        }
			
		} else if (spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG) {// OG - SE
			
			// This hop follows an extension edge built by createPotentialLightPaths; the normal
			// list, cleared when the segment entered the grooming layer, now starts at the
			// neighbour reached.
			linksArrayNodesNormal.add(spectrumNodeD[1]);
                        
                        
			// Remembers the lightpath being extended for use when the segment returns to layer 0.
			lp_aux = cp.getVT().getLightpath(
					auxiliaryGraph.getLayerGraphTag(spectrumNodeS[0]));

		}

                
	}
              

        // The list is empty only when no hop reused or created a lightpath.
        if(!lightpaths.isEmpty()){
            
            LightPath[] lps = arrayListLPToArrayLP(lightpaths);      
            // If the control plane refuses the flow, every lightpath gathered in lps is passed for
            // deallocation before blocking.
            if(!cp.acceptFlow(flow.getID(), lps)){
                    cp.getVT().deallocatedLightpaths(lps);
                    cp.blockFlow(flow.getID());
            }
            
            
        }else{
            
            cp.blockFlow(flow.getID());
            
        }
		
	}

	/**
	 * No per-flow state is kept here, so nothing is released on departure.
	 */
	@Override
	public void flowDeparture(long id) {}

	
        
	/**
	 * This method creates a layered auxiliary graph.
	 * @param flow
	 * @param lpEdge
	 * @param specEdge
	 * @param specEdgeOG
	 * @param transEdgeSpec
	 * @param transEdgeOG
	 * @param modulation
         * @param nodeKPaths
	 * @return Auxiliary Graph
	 */
	private LayeredGraph createAuxiliaryGraph(Flow flow,
                                                  double lpEdge,
						  double specEdge,
                                                  double specEdgeOG,
                                                  double transEdgeSpec, 
                                                  double transEdgeOG, 
						  int modulation,
                                                  TreeSet<Integer> nodeKPaths) {

		// Parallel lists: layersTags entry i tags layers entry i; grooming layers get their
		// lightpath's ID and all other layers get 0.
		ArrayList<WeightedGraph> layers = new ArrayList<>();
		ArrayList<Long> layersTags = new ArrayList<>();

		//(***** LAYER - ELETRICAL *****) 
		WeightedGraph eletricalLayer = getWeightedLightpathsGraph(flow.getRate(), lpEdge);
		layers.add(eletricalLayer);
		layersTags.add(0L);

                
                
                // Slot count is read from link 0, so every link is treated as having as many slots
                // as link 0.
                int T = ((EONLink) cp.getPT().getLink(0)).getNumSlots();
                
                                
                int b = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(),
                        modulation);         
                
		// One normal layer per possible starting slot of a b-slot block, starts 0..T-b. E.g. T =
		// 320 and b = 4 give 317 layers.
		int totalNumSpecLayer = T - b + 1;
                int totalNumSpecLayerOG = cp.getVT().getNumberOfActiveLightPaths(nodeKPaths)*2;

                
                

               // * LAYER - Spectrum / Optical Grooming *****) 
                WeightedGraph[] spectrumLayerOG = getSpectrumLayersOG(b, totalNumSpecLayerOG, specEdgeOG, layersTags, nodeKPaths);
		// getSpectrumLayersOG appends the grooming tags to layersTags itself, which is why this
		// loop adds no tags while the normal-layer loop does.
		for (int i = 0; i < totalNumSpecLayerOG; i++) {
			layers.add(spectrumLayerOG[i]);
		}
                
		//(***** LAYER - Spectrum / Normal *****) 
		WeightedGraph[] spectrumLayer = getSpectrumLayersNormal(b, totalNumSpecLayer, specEdge);
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers.add(spectrumLayer[i]);
			layersTags.add(0L);
		}
                
                /***********************************/
		/*****    AUXILIARY GRAPH   *****/
		/***********************************/
                
		LayeredGraph auxiliaryGraph = new LayeredGraph(layers,layersTags);
            
               
              /*****    		Build Edges Between Layers	       *****/
		/*****       LP and Spec / Optical Grooming *****/
             
                for (int l = 1; l <= totalNumSpecLayerOG; l++) { //Edges between LP - Spec/OG
			
                    // Each grooming layer is entered from layer 0 only at the source node of its
                    // tagged lightpath.
                    int srcNode = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(l)).getSource();
			

                    auxiliaryGraph.addEdge(0, l, srcNode, srcNode,
					transEdgeOG);
		}
                
                
               /*****    Build Edges Between Layers	       *****/
               /*****      EL and OG / Spectrum       *****/
                
                for (int i = 0; i < eletricalLayer.size(); i++) { //Edges between EL e Spec/OG
			for (int l = 1; l <= totalNumSpecLayerOG; l++) {
                            // Grooming layer l leads back to layer 0 at node i only when
                            // hasFreeGroomingOutputPort(l) holds there.
                            if(cp.getPT().getNode(i).hasFreeGroomingOutputPort(l)){
                                auxiliaryGraph.addEdge(l, 0, i, i,
                                        transEdgeOG);
                            }
			}

                        
                         // Normal layers, totalNumSpecLayerOG+1 through
                         // totalNumSpecLayerOG+totalNumSpecLayer, can be entered at a node only
                         // with a free grooming input port and left only with a free output port.
                         if (cp.getPT().getNode(i).hasFreeGroomingInputPort()) {
                            for (int l = totalNumSpecLayerOG+1; l < totalNumSpecLayer+totalNumSpecLayerOG+1; l++) {
                                 
                                    auxiliaryGraph.addEdge(0, l, i, i, transEdgeSpec);

			}
                            
                        
                    }
                    
                    if (cp.getPT().getNode(i).hasFreeGroomingOutputPort()) {
                        for (int l = totalNumSpecLayerOG+1; l < totalNumSpecLayer+totalNumSpecLayerOG+1; l++) {
                                    
                            auxiliaryGraph.addEdge(l, 0, i, i, transEdgeSpec);

                        }
                            
                        
                    }
			
		}

		/*****    Build Potential LightPaths           *****/
		for (int lp = 0; lp < totalNumSpecLayerOG; lp+=2) {
                        // Grooming layers come in pairs per lightpath, odd index for left
                        // extension and the next even index for right, so only the odd index is
                        // passed.
                        createPotentialLightPaths(auxiliaryGraph, totalNumSpecLayerOG, lp + 1, b, specEdge);

		}
		
		return auxiliaryGraph;
	}

	/**
	 * Returns a weighted graph that represents all the lightpaths in the network
	 * (graph layer).
	 * @param rate
	 * @param lpEdge
	 * @return Weighted Graph
	 */
	private WeightedGraph getWeightedLightpathsGraph(int rate, double lpEdge) {
		return cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);
	}

	
        
        /* Two layers per active lightpath: one for extending it to the left, one to the right. */
        private WeightedGraph[] getSpectrumLayersOG(int b, int totalNumSpecLayer, double specEdgeOG, ArrayList<Long> layersTags, TreeSet<Integer> nodeKPaths) {
		// The count received here is the grooming-layer count from the caller, despite the
		// parameter name.
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
                int layer = 0;
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers[i] = new WeightedGraph(graph.size());
		}
                
                for (int node = 0; node < graph.size(); node++) {
                    if(nodeKPaths.contains(node)){
                         int[] activeTx= this.cp.getPT().getNode(node).getActiveGroomingInputPorts();
                         for (int tx = 0; tx < activeTx.length; tx++) {
                             ArrayList<LightPath> lps =this.cp.getVT().getLightpathsSrcTx(node, activeTx[tx]);
                             for (LightPath lp : lps) {
                                 
                                 if(!isLightpathRedundant(lp)){
                                    int[] lpLinks = lp.getLinks();

                                    for (int l = 0; l < lpLinks.length; l++) {
                                                                            
                                        // A link carrying the lightpath gets an edge in the left
                                        // layer when spectrum below the lightpath can take b more
                                        // slots, and in the right layer when spectrum above can.
                                        if(possibleOGLeft(lp, lpLinks[l], b))  
                                            layers[layer].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(), cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
                                        if(possibleOGRight(lp, lpLinks[l], b))
                                            layers[layer+1].addEdge(cp.getPT().getLink(lpLinks[l]).getSource(), cp.getPT().getLink(lpLinks[l]).getDestination(), specEdgeOG);
                                      
                                    }
                                
                            }
                                
                                // Tags are added for every listed lightpath, redundant ones
                                // included, whose layers stay empty, so indices stay aligned:
                                // array entries 2k and 2k+1 are the left and right layers of the
                                // k-th lightpath, becoming auxiliary layers 2k+1 and 2k+2 behind
                                // the electrical layer.
                                layersTags.add(lp.getID());
                                layersTags.add(lp.getID());
                                layer++;
                                layer++;}
                             
                        }
                        
                    }
                }
                
                // Compares the layers filled with the preallocated count and throws only when both
                // conditions hold.
                if (layer != layers.length && layer+1 == layersTags.size()) {
                    throw new IllegalArgumentException("Alguma coisa Errada!");
                }
             
                return layers;
	}
        
 
	/**
	 * Returns a vector layers with weighted graphs that represent the frequency spectrum.
	 * @param b
	 * @param totalNumSpecLayer
	 * @param specEdge
	 * @return
	 */
	private WeightedGraph[] getSpectrumLayersNormal(int b, int totalNumSpecLayer, double specEdge) {
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		for (int i = 0; i < totalNumSpecLayer; i++) {
			layers[i] = new WeightedGraph(graph.size());
		}
		
		for (int i = 0; i < graph.size(); i++) {
			int[] neighbors = graph.neighbors(i);
			for (int j = 0; j < neighbors.length; j++) {
				// Each returned value is used directly as a layer index, so it must lie in
				// 0..totalNumSpecLayer-1.
				int[] slots = ((EONLink)cp.getPT().getLink(i, neighbors[j]))
						.getSlotsAvailableToArray(b);
				for (int k = 0; k < slots.length; k++) {
					layers[slots[k]].addEdge(i, neighbors[j], specEdge);
				}
			}
		}
		
		return layers;
		
	}
	
	/**
	 * Adds edges from the optical grooming layers of a lightpath to the
	 * spectrum layers, extending it beyond its intermediate nodes.
	 */
	private void createPotentialLightPaths(LayeredGraph auxiliaryGraph,
                                               int totalNumSpecLayerOG,
					       int layerOG,
					       int b,
					       double specEdge) {
		
		// The tag of the odd (left) layer names the lightpath whose extension edges are built.
		LightPath lp = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layerOG));
		int[] nodes = convertLinksToNodes(lp.getLinks());
                

		
		/* A lightpath with repeated nodes can not be extended! */
		if (isLightpathRedundant(lp)) {
			return; 
		} else {
			// Starts at index 1: an extension can branch off at any node after the lightpath's
			// source, its destination included.
			for (int i = 1; i < nodes.length; i++) {
				int[] neighbors = graph.neighbors(nodes[i]);
				
				for (int j = 0; j < neighbors.length; j++) {
					
					/* Extends the left of the lightpath. */
					int firstSlot = ((EONLightPath)lp).getFirstSlot() - b;
                                        int lastSlot = firstSlot + b - 1;
					
					// Requires every lightpath link up to nodes[i] to admit the extension, then a
					// bounds check against link 0's slot count, then free slots on the new link to
					// the neighbour.
					if (canExtendLightpath(lp, nodes[i], firstSlot, b)) {
                                            
                                            if (firstSlot >= 0 && lastSlot < ((EONLink)cp.getPT().getLink(0)).getNumSlots()) {
                                            
                                                    if (firstSlot <= lastSlot) {
                                                        
                                                            if (((EONLink)cp.getPT()
                                                                            .getLink(nodes[i], neighbors[j]))
                                                                            .areSlotsAvaiable(firstSlot, lastSlot)) {
                                                                    // The edge leaves the left grooming layer at
                                                                    // nodes[i] and lands in the normal layer of
                                                                    // firstSlot, so Dijkstra continues the new spectrum
                                                                    // in those same slots.
                                                                    auxiliaryGraph.addEdge(layerOG, firstSlot + totalNumSpecLayerOG + 1, nodes[i], neighbors[j], specEdge);
                                                            }
                                                    }
                                            }
                                        }
					
					/* Extends the right of the lightpath. */
					firstSlot = ((EONLightPath)lp).getLastSlot() + 1;
                                        lastSlot = firstSlot + b - 1;

					if (canExtendLightpath(lp, nodes[i], firstSlot, b)) {

                                            if (firstSlot >= 0 && lastSlot < ((EONLink)cp.getPT().getLink(0)).getNumSlots()) {
                                            
                                                    if (firstSlot <= lastSlot) {
                                                        
                                                            if (((EONLink)cp.getPT().getLink(nodes[i],
                                                                            neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot)) {
                                                                                                                                
                                                                    // Right-extension edges leave from the paired even
                                                                    // layer.
                                                                    auxiliaryGraph.addEdge(layerOG + 1, firstSlot + totalNumSpecLayerOG + 1, nodes[i], neighbors[j], specEdge);
                                                            }
                                                    }
                                            }
					}
				}
			}
		}
		
	}
	
        /**
         * Consecutive nodes must be joined by a physical link, and the list must hold at least one
         * node or the array size turns negative.
         */
        private int[] arrayListNodesToArrayLinks(ArrayList<Integer> linksArray) {
            
            int[] links = new int[linksArray.size()-1];
            for (int i = 0; i < linksArray.size()-1; i++) {
                links[i] = cp.getPT().getLink(linksArray.get(i),linksArray.get(i+1)).getID();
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
            
            
            // Rejects the extension when the lightpath's tunnel size plus the requested slots
            // would exceed the capacity of the OXC at its source; otherwise only a link that
            // carries the lightpath and allows leftExtend for requiredSlots qualifies.
            if (cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC) cp.getPT().getNode(lpCandidate.getSource())).getCapacity())
			return false;
            else{
                    if(((EONLink)cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID()))
                      if(((EONLink)cp.getPT().getLink(linkId)).leftExtend(requiredSlots,lpCandidate.getID()))
                           return true;
            }
             return false;
        }
        
        /**
         * Same test as possibleOGLeft, using rightExtend on the link.
         */
        private boolean possibleOGRight(LightPath lpCandidate, int linkId, int requiredSlots) {
            
            if (cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC) cp.getPT().getNode(lpCandidate.getSource())).getCapacity())
			return false;
            
            else{
                if(((EONLink)cp.getPT().getLink(linkId)).hasThisLightPath(lpCandidate.getID()))
                      if(((EONLink)cp.getPT().getLink(linkId)).rightExtend(requiredSlots,lpCandidate.getID()))
                              return true;
            }
             return false;
        }
        
        /**
         * Union of the nodes of all routes; the TreeSet keeps them sorted and collapses duplicates
         * across routes.
         */
        private TreeSet<Integer> getNodesKPaths(ArrayList<Integer>[] kpaths) {
            
            TreeSet<Integer> nodesKPaths = new TreeSet<>();
            for (ArrayList<Integer> kpath : kpaths) {
                for (Integer node : kpath) {
                    nodesKPaths.add(node);
                }
            }
               
            return nodesKPaths;
        }
        
	/**
	 * A lightpath over n links passes n + 1 nodes, the first link's source followed by each link's
	 * destination; an empty link array fails on links[0].
	 */
	private int[] convertLinksToNodes(int[] links) {
		int[] nodes = new int[links.length+1];
		nodes[0] = cp.getPT().getLink(links[0]).getSource();
		for (int i = 0; i < links.length; i++) {
			nodes[i+1] = cp.getPT().getLink(links[i]).getDestination();
		}
		return nodes;
	}
	
	/* Checks whether every link of the lightpath up to the given node can be extended. */
	private boolean canExtendLightpath(LightPath lp, int node, 
			int firstSlot, int requiredSlots) {
		
		// Links are checked from the source onward; a firstSlot below the lightpath's first slot
		// selects a left extension, any other value a right one.
		int[] links = lp.getLinks();
		for (int i = 0; i < links.length; i++) {
			if (firstSlot < ((EONLightPath) lp).getFirstSlot()) {
				if (!((EONLink) cp.getPT().getLink(links[i])).leftExtend(
						requiredSlots, lp.getID()))
					return false;
			} else {
				if (!((EONLink) cp.getPT().getLink(links[i])).rightExtend(
						requiredSlots, lp.getID()))
					return false;
			}
			
			// Stops with true at the link ending in node; if any earlier link refuses or node is
			// never reached, the result is false.
			if (cp.getPT().getLink(links[i]).getDestination() == node)
				return true;
		}
		return false;
	}
	
	/* True if the lightpath passes through some node more than once. */
	private boolean isLightpathRedundant(LightPath lp) {
                
                
		int[] lpLinks = lp.getLinks();
		int[] nodes = new int[lpLinks.length+1];
		// Rebuilds the node sequence as convertLinksToNodes does, then reports the first node seen
		// twice.
		nodes[0] = cp.getPT().getLink(lpLinks[0]).getSource();
		for (int i = 0; i < lpLinks.length; i++) {
			nodes[i+1] = cp.getPT().getLink(lpLinks[i]).getDestination();
		}
		Set<Integer> lump = new HashSet<Integer>();
		for (int i : nodes) {
			if(lump.contains(i)) 
				return true;
			lump.add(i);
		}
		return false;
	}
        
        private boolean repeatedNodes(int[] nodes, LayeredGraph auxiliaryGraph) {
        
            int aux[] = new int[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                // Keeps only the physical node of each auxiliary node, so visits in different
                // layers count as the same node.
                aux[i] = auxiliaryGraph.mapping(nodes[i])[1];
            }
            
            for (int i = 0; i < aux.length; i++) {
                int count = 0;
                // Counts the other positions holding the same physical node and rejects the path
                // once that count reaches 3, that is when one node appears four or more times.
                for (int j = 0; j< aux.length; j++) {
                    if(i!=j){
                        if(aux[i] == aux[j]){
                             count =count+1;
                        }
                        
                        if(count == 3){
                            return true;
                        }
                    }
                }
                
            }
            
            return false;
        }


}
