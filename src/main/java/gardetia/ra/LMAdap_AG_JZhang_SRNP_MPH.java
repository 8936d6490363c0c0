/*
 * Routes each arriving flow as a chain of virtual hops placed by an inner AG_Zhang_SRNP_MPH
 * algorithm. simulationInterface must run first: it fills K multi-level virtual graphs from the
 * physical k-shortest paths, where a level is the set of hops within one modulation's reach, and
 * sets the hop limit C from the full graph diameter. flowArrival tries modulation maxM with k from
 * 0 to K-1, then lower modulations, and hands each route's sub-flows to the inner algorithm
 * through a pseudo control plane. The first attempt where every sub-flow is placed is accepted on
 * the real control plane; if even modulation 0 fails, the flow is blocked.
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

public class LMAdap_AG_JZhang_SRNP_MPH implements RA {
	private ControlPlaneForRA cp;
	private ControlPlaneForRA pseudoCP;
	private WeightedGraph graph;

	int conta = 0;
	static int time =0;

	/**
	 * Bound in simulationInterface to pseudoCP, through which flowArrival reads its placements.
	 */
	private final RA rsa = new AG_Zhang_SRNP_MPH();

	int maxM = EONPhysicalTopology.getMaxModulation();
	double T;
	double factor = 1.0;
	int C;
	int K = 3;
	WeightedGraphMultiWeight[] P = new WeightedGraphMultiWeight[K];


	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		this.graph = cp.getPT().getWeightedGraph();
		this.pseudoCP = new PseudoControlPlane(cp,rsa);
		rsa.simulationInterface(pseudoCP);

		T = graph.getGraphDiameter() * factor;
		// Example: a diameter of 2500 and a reach of 1000 for maxM give C = ceil(2.5) = 3 hops.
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
			// A route with no hops, or with more than C hops, skips straight to the next k or
			// modulation.
			if (!disposal.isEmpty() && disposal.size() <= C) {
				boolean flag= false;
				rsa.setModulation(modulation);
					for (Flow f : disposal) {
						rsa.flowArrival(f);
						// A null path means the inner algorithm could not place this hop, so the
						// attempt fails.
						if (pseudoCP.getPath(f)==null) {
							flag= true;
							break;
						}

					}

				if (flag) {
					ksp++;
					// After K failed values of k, the modulation steps down by one and k restarts
					// at 0.
					if( ksp== K) {
						modulation =modulation-1;
						if (modulation< 0) {
							cp.blockFlow(flow.getID());
							return;
						}
						ksp=0;
					}
				} else {
					// The flow is taken off each lightpath pseudoCP reports for it before
					// cp.acceptFlow is given those same lightpaths.
					for (LightPath lightpath : pseudoCP.getPath(flow).getLightpaths()) {
						this.cp.getPT().removeFlow(flow, lightpath);
					}
					cp.acceptFlow(flow.getID(), pseudoCP.getPath(flow).getLightpaths());
					return;
				}
			} else {
				ksp++;
				if (ksp == K) {
					modulation = modulation -1;
					if (modulation < 0) {
						pseudoCP.blockFlow(flow.getID());
						cp.blockFlow(flow.getID());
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

	/**
	 * Fills P[k] for each ordered pair of distinct nodes using the path YenKSP returns for index
	 * k.
	 */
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
	 * Example: a path of length 800 gets an edge at every level with reach 800 or more and at no
	 * other level.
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
	 * Each sub-flow copies the parent's ID, rate, duration and class of service, with one sub-flow
	 * per route hop.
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




}
