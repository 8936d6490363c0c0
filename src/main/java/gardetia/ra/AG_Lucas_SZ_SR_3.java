/*
 * Routes and grooms each arriving flow in an elastic optical network by building a layered
 * auxiliary graph and running Dijkstra over it. Layer 0 holds existing lightpaths the flow can
 * ride. Next come two optical-grooming layers for each active lightpath whose source lies on the
 * flow's precomputed path: one widens it toward lower slots, the other toward higher slots. Last
 * come one layer per possible first slot for new lightpaths. flowArrival decodes the returned path
 * layer by layer into reused, groomed or newly created lightpaths, and the static GraphStatus
 * holds reservations that acceptance sets and flowDeparture frees.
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

public class AG_Lucas_SZ_SR_3 implements RA
{
	private ControlPlaneForRA cp;
	private WeightedGraph graph;			
	static int contaErro = 1, time = 0;
	/**
	 * Static, so all instances share it, and every call to simulationInterface replaces it.
	 */
	private static GraphStatus graphStatus;
	private KSPOffline routes;
	/**
	 * Stays 1 until setModulation is called; it drives every rate-to-slot conversion below.
	 */
	private int modulation;	
	/**
	 * Only one precomputed path per node pair, so nodeKPaths is just the nodes of that single
	 * route.
	 */
	private final int ksp = 1;
	
	@Override
	public void simulationInterface( ControlPlaneForRA cp )
	{
		this.cp = cp;
		this.graph = cp.getPT().getWeightedGraph();
		this.modulation = 1;		
		graphStatus = new GraphStatus( graph );
		// Paths are computed once over the physical graph and reused for every flow; they only
		// limit which lightpaths get grooming layers, not where Dijkstra may go.
		this.routes = KSPOffline.getKSPOfflineObject( graph, ksp );
	}
	
	@Override
	public void setModulation(int modulation) 
	{
		this.modulation = modulation;
	}
	
	@Override
	public void flowArrival(Flow flow)
	{
		ArrayList<Integer>[] kpaths;
		LayeredGraph auxiliaryGraph;
		int srcNode, links[], totalNumSpecLayerOG;
		// Costs of the auxiliary graph: OG spectrum hops cost a flat 3, normal spectrum hops cost
		// 2 times (slot+1), entering or leaving a normal layer costs 1, and entering or leaving an
		// OG layer costs 1.5.
		double lpEdge = Double.MAX_VALUE, transEdgeSpec = 1, transEdgeOG = 1.5, specEdge = 2, specEdgeOG = 3;
		// Every link is assumed to have the same slot count as link 0.
		int numberOfSlots = ((EONLink) cp.getPT().getLink(0)).getNumSlots(), requiredSlots;
		LightPath lp_aux = null;
		
        kpaths = this.routes.getKShortestPaths( flow.getSource(), flow.getDestination() );        
        TreeSet<Integer> nodeKPaths = getNodesKPaths(kpaths);
        
        // Não vou gerar um OG a partir do nó de destino do fluxo
        nodeKPaths.remove(flow.getDestination());
        // Must equal the count createAuxiliaryGraph computes, because the loop below uses it to
        // tell OG layers (1 to this value) from normal spectrum layers (above it). The number of
        // active lightpaths must not change between the two calls.
        totalNumSpecLayerOG= 2 * cp.getVT().getNumberOfActiveLightPaths(nodeKPaths);
		
    	auxiliaryGraph = createAuxiliaryGraph( flow, 
				lpEdge, 
				specEdge,
				specEdgeOG,
				transEdgeSpec,
				transEdgeOG,
				this.modulation,
				nodeKPaths);
				
        WeightedMultiGraph bigGraph = auxiliaryGraph.getBigGraph2();
		
		ArrayList<LightPath> lightpaths = new ArrayList<LightPath>();
		
        // Each vertex of the returned path is later decoded with mapping into a pair of layer
        // index and physical node.
        int[] nodes = Dijkstra.getShortestPath(
                bigGraph,
                flow.getSource(),
                flow.getDestination() );
        bigGraph = null;
        links = null;
        
        ArrayList<Integer> linksArrayNodesNormal = new ArrayList<>(), linksArrayNodesOG = new ArrayList<>();
        ArrayList<LightPath> lightpathsInGrooming = new ArrayList<>();       
        
		if(nodes.length == 0)
		{
			cp.blockFlow(flow.getID());
			return;
		}
                
                
		// Rejects paths where a physical node occurs too often across layers; see repeatedNodes.
		if(repeatedNodes(nodes, auxiliaryGraph))
		{
			cp.blockFlow(flow.getID());
			return;
		}    		

		// A flow that already holds a reservation needs only the slots its rate needs at the
		// current modulation. Otherwise the width is node 0's OXC capacity. createAuxiliaryGraph
		// makes the same choice for b, so slot layers built there decode consistently here.
		if( graphStatus.isReserved( flow ) )
        {
            requiredSlots = Modulation.convertRateToSlot(
                    flow.getRate(),
                    EONPhysicalTopology.getSlotSize(),
                    this.modulation );
        }
        else
        {	
        	requiredSlots = ((EONOXC) cp.getPT().getNode(0)).getCapacity();	
        }
        
        srcNode = flow.getSource();
        // The segment starts at the flow source, so a path that goes straight from layer 0 into a
        // spectrum layer at the source already has its first node.
        linksArrayNodesNormal.add(srcNode);
             
        // Percorrendo nodes 0 0 como começa, caso acha algum completamente no eletrico (layer 0 0), cria lp elétrico, e dai por proximo caso, grava src (por nodes se inicia com 0 0)
    	for(int i = 1; i < nodes.length; i++)
    	{
    		int[] spectrumNodeS = auxiliaryGraph.mapping(nodes[i-1]);    		
			int[] spectrumNodeD = auxiliaryGraph.mapping(nodes[i]);
			
			if(spectrumNodeS[0] == 0 && spectrumNodeD[0] == 0)
			{
				// A hop inside layer 0 reuses an existing lightpath between the two nodes. It is
				// also put in lightpathsInGrooming, so the failure cleanups below never release
				// it.
				lp_aux = cp.getVT().getMinHops(cp.getVT().getAvailableLightpaths(spectrumNodeS[1], spectrumNodeD[1], flow.getRate()));
				lightpaths.add(lp_aux);
				lightpathsInGrooming.add(lp_aux);
			} 
			
			else if(spectrumNodeS[0] == 0 && spectrumNodeD[0] > 0 && spectrumNodeD[0] <= totalNumSpecLayerOG)
			{
				// Entering a layer starts a new segment, so both node lists are reset. The entry
				// edge joins copies of the same physical node, so spectrumNodeS[1] is the
				// segment's first node.
				linksArrayNodesNormal.clear();
				linksArrayNodesOG.clear();
				
				srcNode = spectrumNodeS[1];
				linksArrayNodesOG.add(srcNode);
			}
			
			else if(spectrumNodeS[0] == 0 && spectrumNodeD[0] > totalNumSpecLayerOG)
			{
				linksArrayNodesNormal.clear();
				linksArrayNodesOG.clear();
				
				srcNode = spectrumNodeS[1];
				linksArrayNodesNormal.add(srcNode);			
			}
			
			else if(spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > 0 && spectrumNodeD[0] <= totalNumSpecLayerOG)
			{								
				linksArrayNodesOG.add(spectrumNodeD[1]);								
			}
			
			else if(spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG)
			{							
				linksArrayNodesNormal.add(spectrumNodeD[1]);								
			}
			
			else if(spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] == 0)
			{				
				// The layer's tag is the ID of the lightpath that the OG layer widens. Its node
				// list is handed to the grooming call that extends that lightpath.
				lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag( spectrumNodeS[0]) );
				long id;

				if( (id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0 )
				{
					// On failure only lightpaths this call created or groomed are released. Reused
					// layer 0 lightpaths stay, and the flow is blocked.
					for(LightPath lightpath : lightpaths)
	                {
	                    if(!lightpathsInGrooming.contains(lightpath))
	                            cp.getVT().deallocatedLightpath(lightpath.getID());
	                }		            
				    cp.blockFlow(flow.getID());
			    return;
				}
				lightpaths.add(cp.getVT().getLightpath(id));
			}
			
			else if(spectrumNodeS[0] > totalNumSpecLayerOG && spectrumNodeD[0] == 0)
			{								
				if(linksArrayNodesOG.isEmpty())
				{					
					// The normal layer index encodes the first slot. For example, with 4 OG layers
					// and layer 7, firstSlot is 7-1-4 = 2, and with 3 required slots lastSlot is
					// 4.
					int firstSlot = spectrumNodeS[0] - 1 - totalNumSpecLayerOG;
					int lastSlot = firstSlot + requiredSlots - 1;					
					links = arrayListNodesToArrayLinks(linksArrayNodesNormal);
					lp_aux = cp.createCandidateEONLightPath(srcNode, spectrumNodeD[1], links, firstSlot, lastSlot, modulation);
					long id;
					if( (id = cp.getVT().createLightpath(lp_aux)) < 0 )
					{
						for(LightPath lightpath : lightpaths)
		                {
		                    if(!lightpathsInGrooming.contains(lightpath))
		                            cp.getVT().deallocatedLightpath(lightpath.getID());
		                }		            
					    cp.blockFlow(flow.getID());
					    return;
					}
					lightpaths.add(cp.getVT().getLightpath(id));
				}
				else
				{					
					// The path went from an OG layer into a spectrum layer. The OG nodes are
					// followed by the normal nodes, and the whole route extends lp_aux, which the
					// OG-to-spectrum branch set.
					linksArrayNodesOG.addAll(linksArrayNodesNormal);
					long id;
					if( (id = cp.getVT().createLightpathInOpticalGrooming(linksArrayNodesOG, lp_aux, flow.getRate())) < 0 )
					{
						for(LightPath lightpath : lightpaths)
		                {
		                    if(!lightpathsInGrooming.contains(lightpath))
		                            cp.getVT().deallocatedLightpath(lightpath.getID());
		                }		            
					    cp.blockFlow(flow.getID());
					    return;
					}
					lightpaths.add(cp.getVT().getLightpath(id));
				}				
			}
			
			else if(spectrumNodeS[0] > 0 && spectrumNodeS[0] <= totalNumSpecLayerOG && spectrumNodeD[0] > totalNumSpecLayerOG)
			{
				// The OG-to-spectrum edge crosses a physical link, so the destination node starts
				// the normal list. lp_aux remembers which lightpath the later drop to layer 0 must
				// extend.
				linksArrayNodesNormal.add(spectrumNodeD[1]);
				lp_aux = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag( spectrumNodeS[0]) );
				
			}						
    	}   	       
    	if(!lightpaths.isEmpty())
    	{
    		LightPath[] lps = arrayListLPToArrayLP(lightpaths);
    		// If the control plane refuses the flow, every lightpath in the list goes to
    		// deallocatedLightpaths. If it accepts, the flow is reserved in graphStatus unless it
    		// already was.
    		if( !cp.acceptFlow( flow.getID(), lps ) )
            {
    			cp.getVT().deallocatedLightpaths(lps);
                cp.blockFlow( flow.getID() );
            }
            else
            {
                if( !graphStatus.isReserved( flow ) )
                    graphStatus.reserve( flow );                  
            }
    	}           
	        
        else
        {
            cp.blockFlow( flow.getID() );
            // Reached when the path never produced a lightpath, for example when the loop met no
            // layer 0 hop and no drop to layer 0.
            System.err.println( "Fluxo: " + flow.toString() + "; BLK???" );
        }                   	    
	}
	
    @Override
    public void flowDeparture( long id )
    {
        Flow flow = cp.getFlow( id );
        
        // The reservation is freed only when this flow is the one that made it, so a departing
        // flow cannot clear another flow's reservation.
        if( flow != null && graphStatus.isReserved( flow ) )
        {    	
            if( graphStatus.whoReserved( flow ) == flow.getID() )
                    graphStatus.free( flow );
        }
    }
    
    private LayeredGraph createAuxiliaryGraph(Flow flow, 
    		double lpEdge, 
    		double specEdge, 
    		double specEdgeOG, 
    		double transEdgeSpec, 
    		double transEdgeOG,
		    int modulation,
            TreeSet<Integer> nodeKPaths )
    {   

		ArrayList<WeightedGraph> layers = new ArrayList<>();
		ArrayList<Long> layersTags = new ArrayList<>();
		// Layer 0 with tag 0: the electrical layer built from existing lightpaths for this rate,
		// at lpEdge cost.
		WeightedGraph eletricalLayer = getWeightedLightpathsGraph( flow.getRate(), lpEdge );
		
		layers.add(eletricalLayer);
		layersTags.add((long) 0);
		
		int T = ((EONLink)cp.getPT().getLink(0)).getNumSlots(), b, b2; 
                
		if( graphStatus.isReserved( flow ) )
        {
			// b is the width of new lightpaths, chosen as in flowArrival. b2 is always the
			// rate-based width and sizes OG extensions, since grooming adds only the flow's own
			// slots.
			b = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
        }
        else
        {	
        	b = ((EONOXC) cp.getPT().getNode(0)).getCapacity();	
        }
		
		b2 = Modulation.convertRateToSlot(flow.getRate(), EONPhysicalTopology.getSlotSize(), modulation);
		
		// One normal layer per first slot where b slots still fit. For example, T=320 and b=4
		// gives 317 layers for first slots 0 to 316.
		int totalNumSpecLayer = T - b + 1;
		int totalNumSpecLayerOG= 2 * cp.getVT().getNumberOfActiveLightPaths(nodeKPaths);
				
		// Appends two tags per enumerated lightpath to layersTags, so tags stay aligned with the
		// layer order: electrical, then OG pairs, then normal layers.
		WeightedGraph[] spectrumLayerOG = getSpectrumLayersOG(b2, totalNumSpecLayerOG, specEdgeOG, layersTags, nodeKPaths);
		for(int i=0; i<totalNumSpecLayerOG; i++)
			layers.add(spectrumLayerOG[i]);
		
		WeightedGraph[] spectrumLayer = getSpectrumLayersNormal(b, totalNumSpecLayer, specEdge);
		for(int i=0; i<totalNumSpecLayer; i++)
		{
			layers.add(spectrumLayer[i]);
			layersTags.add((long) 0);
		}
		
		LayeredGraph auxiliaryGraph = new LayeredGraph(layers, layersTags);
		       	        	        
        // An OG layer can be entered only at the source node of the lightpath it widens.
        for(int i = 1; i <= totalNumSpecLayerOG; i++)
        {
        	int srcNode = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(i)).getSource();
            auxiliaryGraph.addEdge( 0, i, srcNode, srcNode, transEdgeOG);
        }
        
        for(int i = 0; i < eletricalLayer.size(); i++)        
        {
            for(int j = 1; j <= totalNumSpecLayerOG; j++)
            {
                if(cp.getPT().getNode( i ).hasFreeGroomingOutputPort(j))
                    auxiliaryGraph.addEdge(j, 0, i, i, transEdgeOG);
            }
            
            // Normal spectrum layers can be entered at any node with a free grooming input port
            // and left at any node with a free grooming output port.
            if(cp.getPT().getNode( i ).hasFreeGroomingInputPort())
                for(int j = totalNumSpecLayerOG+1; j < totalNumSpecLayer+totalNumSpecLayerOG+1; j++)
                    auxiliaryGraph.addEdge(0, j, i, i, transEdgeSpec);
            
            if(cp.getPT().getNode( i ).hasFreeGroomingOutputPort())
                for(int j = totalNumSpecLayerOG+1; j < totalNumSpecLayer+totalNumSpecLayerOG+1; j++)
                    auxiliaryGraph.addEdge(j, 0, i, i, transEdgeSpec);
                    
        }   
        
        // Odd layers 1, 3, 5 and so on start each left/right pair. This adds the edges by which a
        // widened lightpath can continue over links it does not cover.
        for(int layerOG = 0; layerOG < totalNumSpecLayerOG; layerOG+=2)		
			createPotentialLightPaths(auxiliaryGraph, totalNumSpecLayerOG, layerOG + 1, b, specEdge);
				
	return auxiliaryGraph;
    }

	private WeightedGraph getWeightedLightpathsGraph( int rate, double lpEdge ) 
	{
		// Delegates to the virtual topology; lpEdge is passed through unchanged.
		return this.cp.getVT().getWeightedLightpathsGraph(rate, lpEdge);
	}

	private WeightedGraph[] getSpectrumLayersOG(int b,
			int totalNumSpecLayer,
			double specEdgeOG,
			ArrayList<Long> layersTags,
			TreeSet<Integer> nodeKPaths )
	{
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
                
               
                int layer = 0;
                // Layers are filled two at a time, one left and one right layer per lightpath, in
                // the order lightpaths are enumerated.
                for(int i = 0; i < totalNumSpecLayer; i++) layers[i] = new WeightedGraph(graph.size());
              
                                
		for(int node = 0; node < graph.size(); node++) //Procurar por todos os nós da rede
		{
                    if(nodeKPaths.contains(node))
                    {
                        int[] activeTx = cp.getPT().getNode(node).getActiveGroomingInputPorts();

                        for(int tx = 0; tx < activeTx.length; tx++) // Verificar as portas ativas pra cada Node
                        {
                                ArrayList<LightPath> lps = cp.getVT().getLightpathsSrcTx(node, activeTx[tx]);

                                for(LightPath lp: lps)
                                {
                                        // A lightpath that visits a node twice keeps its two
                                        // layers and tags but gets no edges, so it cannot be used
                                        // while the layer numbering stays aligned.
                                        if(!isLightpathRedundant(lp))
                                        {
                                                int[] lpLinks = lp.getLinks();

                                                for(int l = 0; l < lpLinks.length; l++)
                                                {
                                                        // An OG edge copies a link of the lightpath itself,
                                                        // present only if the lightpath can widen on that
                                                        // link within the source OXC capacity.
                                                        if(possibleOGLeft(lp, lpLinks[l], b))
                                                                layers[layer].addEdge(
                                                                        cp.getPT().getLink( lpLinks[l] ).getSource(),
                                                                        cp.getPT().getLink( lpLinks[l] ).getDestination(),
                                                                        specEdgeOG );
                                                        if(possibleOGRight(lp, lpLinks[l], b))
                                                                layers[layer+1].addEdge(
                                                                        cp.getPT().getLink( lpLinks[l] ).getSource(),
                                                                        cp.getPT().getLink( lpLinks[l] ).getDestination(),
                                                                        specEdgeOG );																					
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

		// layersTags arrives holding only the electrical tag and gains two per layer pair, so the
		// second test holds. The exception therefore fires when the number of filled layers
		// differs from the count computed from active lightpaths.
		if(layer != layers.length && layer + 1 == layersTags.size())
                    throw new IllegalArgumentException("Alguma coisa Errada!");
		return layers;
	}

	private WeightedGraph[] getSpectrumLayersNormal(int b,
			int totalNumSpecLayer,
			double specEdge)
	{
		WeightedGraph[] layers = new WeightedGraph[totalNumSpecLayer];
		for(int i = 0; i<totalNumSpecLayer; i++) layers[i] = new WeightedGraph(graph.size());		
		for(int i=0; i<graph.size(); i++)
		{
			int[] neighbors = graph.neighbors( i );
			
			for(int j=0; j<neighbors.length; j++)
			{									
				// For each directed link, the slot indices returned for width b pick the layers
				// that get this link.
				int[] slots = ((EONLink) cp.getPT().getLink(i, neighbors[j])).getSlotsAvailableToArray( b );
				
				for(int k=0; k<slots.length; k++)	
					layers[slots[k]].addEdge( i, neighbors[j], specEdge*(slots[k]+1) );							
			}			
		}
		return layers;
	}

	private void createPotentialLightPaths(LayeredGraph auxiliaryGraph,
	        int totalNumSpecLayerOG,
	        int layerOG, 
	        int b, 
	        double specEdge)
	{
		LightPath lp = cp.getVT().getLightpath(auxiliaryGraph.getLayerGraphTag(layerOG));
		int[] nodes = convertLinksToNodes(lp.getLinks());
		
		if(isLightpathRedundant(lp))
			return;
		
		for(int i = 1; i < nodes.length; i++)
		{
			int[] neighbors = graph.neighbors( nodes[i] );
			
			for(int j = 0; j < neighbors.length; j++)
			{
				// The left candidate is the b slots just below the lightpath and the right
				// candidate is the b slots just above. For a lightpath on slots 10 to 13 with b=3,
				// these are 7 to 9 and 14 to 16.
				int firstSlot = ((EONLightPath) lp ).getFirstSlot() - b;
				int lastSlot = firstSlot + b - 1;
				
				// The extension must be possible on every lightpath link up to nodes[i], lie
				// inside the slot range, and be free on the outgoing link. If so, an edge leaves
				// the OG layer at nodes[i] and lands in the normal layer for that first slot at
				// the neighbor.
				if(canExtendLightpath(lp, nodes[i], firstSlot, b) && 
						firstSlot >= 0 && 
						lastSlot < ((EONLink) cp.getPT().getLink( 0 )).getNumSlots() && 
						firstSlot <= lastSlot)
					
					if(((EONLink) cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot))
						auxiliaryGraph.addEdge(layerOG, firstSlot+totalNumSpecLayerOG+1, nodes[i], neighbors[j], specEdge*(firstSlot + 1));
					       
				firstSlot = ((EONLightPath) lp ).getLastSlot() + 1;
				lastSlot = firstSlot + b - 1;	
				
				if(canExtendLightpath(lp, nodes[i], firstSlot, b) && 
						firstSlot >= 0 && 
						lastSlot < ((EONLink) cp.getPT().getLink( 0 )).getNumSlots() && 
						firstSlot <= lastSlot)
					
					if(((EONLink) cp.getPT().getLink(nodes[i], neighbors[j])).areSlotsAvaiable(firstSlot, lastSlot))					
						auxiliaryGraph.addEdge(layerOG+1, firstSlot+totalNumSpecLayerOG+1, nodes[i], neighbors[j], specEdge*(firstSlot + 1));					
			}
		}		
	}
	
        private int[] arrayListNodesToArrayLinks(ArrayList<Integer> linksArray)
        {
               
            // n nodes give n-1 link IDs. A single node gives an empty array, and an empty list
            // gives a negative array size, which Java rejects with NegativeArraySizeException.
            int[] links = new int[linksArray.size()-1];
            
            for(int i = 0; i < linksArray.size()-1; i++)
            {
                links[i] = cp.getPT().getLink(linksArray.get(i), linksArray.get(i+1)).getID();
            }
            
            return links;
        }
        
       private LightPath[] arrayListLPToArrayLP(ArrayList<LightPath> lightpaths)
       {
                LightPath[] lps = new LightPath[lightpaths.size()];
                
                for(int i = 0; i < lightpaths.size(); i++)
                {
                    lps[i] = lightpaths.get(i);
                }
                
                return lps;
        }
       
       private boolean possibleOGLeft(LightPath lpCandidate, int linkId, int requiredSlots)
       {
            // Widening is refused if the lightpath's tunnel plus the new slots would exceed its
            // source OXC's capacity.
            if(cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC)cp.getPT().getNode(lpCandidate.getSource())).getCapacity())
               return false;
           
            // Otherwise true only when the link carries this lightpath and allows a left extension
            // of requiredSlots.
            if(((EONLink) cp.getPT().getLink( linkId )).hasThisLightPath(lpCandidate.getID()))
            {
                if(((EONLink) cp.getPT().getLink( linkId )).leftExtend(requiredSlots, lpCandidate.getID()))
                    return true;
            }
            
            return false;                     
       }
       
       private boolean possibleOGRight(LightPath lpCandidate, int linkId, int requiredSlots)
       {
            // Same test as possibleOGLeft, with a right extension instead.
            if(cp.getVT().getTunnelSize(lpCandidate.getID()) + requiredSlots > ((EONOXC)cp.getPT().getNode(lpCandidate.getSource())).getCapacity())
               return false;
            if(((EONLink) cp.getPT().getLink( linkId )).hasThisLightPath(lpCandidate.getID()))
                {
                        if(((EONLink) cp.getPT().getLink( linkId )).rightExtend(requiredSlots, lpCandidate.getID()))
                            return true;
                }
                return false;                     
       }
       
       private TreeSet<Integer> getNodesKPaths(ArrayList<Integer>[] kpaths)
       {               
           // A sorted set, so nodes shared by several paths appear once.
           TreeSet<Integer> nodesKPaths = new TreeSet<>();
           
           for(ArrayList<Integer> kpath: kpaths)
           {
                for(Integer node: kpath)
                {
                    nodesKPaths.add(node);
                }
           }
              
           return nodesKPaths;
       }
	
	private int[] convertLinksToNodes(int[] links)
	{
		// n links give n+1 nodes. At least one link is required because links[0] is read.
		int[] nodes = new int[links.length + 1];
		nodes[0] = cp.getPT().getLink( links[0] ).getSource();
		
		for(int i = 0; i < links.length; i++)		
			nodes[i+1] = cp.getPT().getLink( links[i] ).getDestination();
		
		return nodes;
	}
	
	private boolean canExtendLightpath(LightPath lp, int node, int firstSlot, int requiredSlots)
	{
		int[] links = lp.getLinks();
		
		for(int i = 0; i < links.length; i++)
		{
			// Side is chosen by comparing with the lightpath's first slot: below means left
			// extension, otherwise right.
			if(firstSlot < ((EONLightPath)lp).getFirstSlot())
			{
				if(!((EONLink)cp.getPT().getLink( links[i] )).leftExtend(requiredSlots, lp.getID()))
					return false;				
			}
			else
			{
				if(!((EONLink)cp.getPT().getLink( links[i] )).rightExtend(requiredSlots, lp.getID()))
					return false;
			}
			
			// Links are checked from the lightpath's source onward, stopping once nodes[i] is
			// reached. A link that cannot widen, or a node the lightpath never reaches, gives
			// false.
			if(cp.getPT().getLink( links[i] ).getDestination() == node)			
				return true;						
		}		
		
		return false;
	}
	
	private boolean isLightpathRedundant(LightPath lp)
	{
		int[] lpLinks = lp.getLinks();
		int[] nodes = new int[lpLinks.length+1];
		nodes[0] = cp.getPT().getLink(lpLinks[0]).getSource(); 
		
		for(int i = 0; i < lpLinks.length; i++)
			nodes[i+1] = cp.getPT().getLink(lpLinks[i]).getDestination();
		
		// True as soon as a node repeats in the lightpath's node sequence, that is, when it
		// contains a loop.
		Set<Integer> lump = new HashSet<Integer>();
		for(int i: nodes)
		{
			if(lump.contains(i))
				return true;
			lump.add(i);
		}
			 
		return false;
	}

	private boolean repeatedNodes(int[] nodes, LayeredGraph auxiliaryGraph)
    {
		int[] aux = new int[nodes.length];
		int count;
		
    	for(int i=0;i<nodes.length; i++)    		
    		aux[i] = auxiliaryGraph.mapping(nodes[i])[1];
    	
    	for(int i=0;i<aux.length; i++)
    	{   		
    		count = 0;
    		
    		for(int j=0;j<aux.length; j++)
        	{
    			if(i != j)
    			{
    				if(aux[i] == aux[j])
    					count++;
    				
    				// Um mesmo nó físico pode aparecer até três vezes no caminho
    				if(count == 3)
        				return true;
    			}
        	}    		    		
    	}    
    	return false;
    }
	
}
