/*
 * Routes each arriving flow as a chain of virtual hops placed by an inner MBM_SR algorithm, under
 * a hop limit C that moves with outcomes. simulationInterface must run first: it builds K virtual
 * graphs, one level per modulation index, from the physical k-shortest paths, and seeds C from the
 * full graph diameter. flowArrival tries modulations from maxM down and k from 0 to K-1, and
 * accepts the flow at the first attempt where the inner algorithm places every hop. Each accept
 * raises C by 0.1, up to 4, and each block lowers it by 3, down to 1.
 */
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

public class LMAdap2 implements RA {
	private ControlPlaneForRA cp;
	private ControlPlaneForRA pseudoCP;
	private WeightedGraph graph;

	int conta = 0;
	static int time =0;

	private final double accept = 0.1;
	private final double block = 3.0;
	/**
	 * The 2.0 start value is replaced in simulationInterface.
	 */
	private double C = 2.0;
	private final double maxIndex = 4.0;
	private final double minIndex = 1.0;

	private final RA rsa = new MBM_SR();

	int maxM = EONPhysicalTopology.getMaxModulation();
	double T;
	int K = 3;
	WeightedGraphMultiWeight[] P = new WeightedGraphMultiWeight[K];

	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		this.graph = cp.getPT().getWeightedGraph();
		this.pseudoCP = new PseudoControlPlane(cp,rsa);
		rsa.simulationInterface(pseudoCP);
		T = graph.getGraphDiameter();
		// No factor is applied here: for example, a diameter of 1800 and a reach of 600 give C =
		// 3, and the cap of 4 applies only from the first accept on.
		C = (int) Math.ceil(T/Modulation.getModulationReach(maxM));
		for (int k = 0; k < K; k++) {
			P[k] = new WeightedGraphMultiWeight(graph.size(), maxM+1);
			this.initializeTable(k);
		}
	}

	@Override
	public void setModulation(int modulation) {
	}

	@Override
	public void flowArrival(Flow flow) {
		int modulation = maxM;
		ArrayList<Flow> disposal;
		int ksp = 0;
		while (true) {
			disposal = this.path(flow, P[ksp], modulation);
			// C is a double, so it is rounded: a C of 2.4 allows 2 hops and 2.5 allows 3.
			if (!disposal.isEmpty() && disposal.size() <= Math.round(C)) {
				boolean flag= false;
				rsa.setModulation(modulation);

				for (Flow f : disposal) {
					rsa.flowArrival(f);
					// A null path means this hop could not be placed, so the attempt fails and the
					// next k or modulation is tried.
					if (pseudoCP.getPath(f)==null) {
						flag= true;
						break;
					}

				}


				if (flag) {
					ksp++;
					if( ksp== K) {
						modulation =modulation-1;
						if (modulation< 0) {
							cp.blockFlow(flow.getID());
							block();
							System.err.println("BLOCK - O valor do C: "+C);
							return;
						}
						ksp=0;
					}
				} else {
					// The flow is taken off each lightpath pseudoCP reports for it before
					// cp.acceptFlow receives those same lightpaths.
					for (LightPath lightpath : pseudoCP.getPath(flow).getLightpaths()) {
						this.cp.getPT().removeFlow(flow, lightpath);
					}
					cp.acceptFlow(flow.getID(), pseudoCP.getPath(flow).getLightpaths());
					accept();
					System.err.println("ACCEPT- O valor do C: "+C);
					return;
				}
			} else {
				ksp++;
				if (ksp == K) {
					modulation = modulation -1;
					if (modulation < 0) {
						pseudoCP.blockFlow(flow.getID());
						cp.blockFlow(flow.getID());
						block();
						System.err.println("BLOCK - O valor do C: "+C);
						return;
					}
					ksp = 0;
				}
			}
		}

	}
	@Override
	public void flowDeparture(long id) {
		rsa.flowDeparture(id);
	}

	private void initializeTable(int k) {
		int numNodes = P[k].size();
		for (int i = 0; i < numNodes; i++) {
			for (int j = 0; j < numNodes; j++) {
				if (i != j) {
					int[] path = YenKSP.kShortestPathsIndex(graph,i, j, k);
					this.modulationPath(i, j, path, k);
				}
			}
		}
	}
	/**
	 * Adds a src->dst edge, weighted by physical path length, at every modulation level whose
	 * reach covers that length.
	 */
	private void modulationPath(int src, int dst, int[] path, int k) {
		double pathLength = 0;
		for (int i = 0; i < (path.length - 1); i++) {
			pathLength += graph.getWeight(path[i], path[i + 1]);
		}
		for (int i = 0; i < (maxM+1); i++) {
			if (pathLength <=  Modulation.getModulationReach(i)) {
				P[k].addEdge(src, dst, pathLength, i);
			}
		}

	}

	/**
	 * Gives one sub-flow per hop of the Dijkstra route at this level, each sharing the parent's
	 * ID; no route gives an empty list.
	 */
	private ArrayList<Flow> path(Flow flow, WeightedGraphMultiWeight P, int modulation) {
		ArrayList<Flow> disposal = new ArrayList<Flow>();
		int[] nodes = Dijkstra.getShortestPath(P, flow.getSource(), flow.getDestination(), modulation);
		if ((nodes.length == 0) || (nodes == null)) {
			return disposal;
		} else {
			for (int i = 0; i < (nodes.length - 1); i++) {
				disposal.add(new Flow(flow.getID(), nodes[i], nodes[i + 1], flow.getRate(), flow.getDuration(), flow.getCOS()));
			}
			return disposal;
		}
	}

	/**
	 * Returns the floor of C but never less than 1: 0.7 gives 1 and 3.9 gives 3.
	 */
	private int floor(double C) {
		int r = (int) Math.floor(C);
		if(r >0)
			return r;
		else
			return 1;
	}

	/**
	 * Example: from 3.95, an accept gives 4.05, which is capped to 4.0.
	 */
	private void accept() {
		C = C + this.accept;

		if(C > this.maxIndex)
			C = this.maxIndex;
	}

	/**
	 * Example: from 2.5, a block gives -0.5, which is raised to 1.0, so a single block undoes up
	 * to 30 accepts of 0.1.
	 */
	private void block() {
		C = C -this.block;

		if(C < this.minIndex)
			C = this.minIndex;
	}

}
