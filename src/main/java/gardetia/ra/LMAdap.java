/*
 * Routes each arriving flow as a chain of virtual hops and has an inner FPA algorithm place every
 * hop. simulationInterface must run first: it builds K virtual graphs from the physical k-shortest
 * paths, with one level per modulation index, and sets the hop limit C. flowArrival runs Dijkstra
 * on these graphs from modulation maxM downward and k from 0 to K-1, and splits each route into
 * sub-flows. It feeds the sub-flows to the inner algorithm through a pseudo control plane and
 * accepts the flow on the real control plane at the first attempt where every hop gets a path.
 */
package gardetia.ra;

import gardetia.EONLink;
import gardetia.EONPhysicalTopology;
import gardetia.Flow;
import gardetia.LightPath;
import gardetia.Modulation;
import gardetia.util.AllPathsNode;
import gardetia.util.Dijkstra;
import gardetia.util.PseudoControlPlane;
import gardetia.util.WeightedGraph;
import gardetia.util.WeightedGraphMultiWeight;
import gardetia.util.YenKSP;

import java.util.ArrayList;


public class LMAdap implements RA {
	private ControlPlaneForRA cp;
	private ControlPlaneForRA pseudoCP;
	private WeightedGraph graph;
	AllPathsNode kpaths;

	int conta = 0;
	static int time =0;

	private final RA rsa = new FPA();

	int maxM = EONPhysicalTopology.getMaxModulation();
	double T;
	double factor = 0.25;
	int C;
	int K = 3;
	/**
	 * One virtual graph per k, filled by initializeTable from the path YenKSP returns for index k.
	 */
	WeightedGraphMultiWeight[] P = new WeightedGraphMultiWeight[K];

	@Override
	public void simulationInterface(ControlPlaneForRA cp) {
		this.cp = cp;
		this.graph = cp.getPT().getWeightedGraph();
		// rsa is bound to pseudoCP rather than cp, and flowArrival reads rsa's placements back
		// through pseudoCP.getPath.
		this.pseudoCP = new PseudoControlPlane(cp,rsa);
		rsa.simulationInterface(pseudoCP);

		// Example: a diameter of 4000 with factor 0.25 gives T = 1000; if the reach of maxM is
		// 600, C = ceil(1000/600) = 2 hops.
		T = graph.getGraphDiameter() * factor;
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
		// Attempts run (maxM, k=0..K-1), then (maxM-1, k=0..K-1), down to modulation 0; with maxM
		// = 3 and K = 3 that is at most 12 attempts.
		int modulation = maxM;
		ArrayList<Flow> disposal;
		int ksp = 0;
		while (true) {
			disposal = this.path(flow, P[ksp], modulation);
			// A route is tried only if Dijkstra found one with at most C hops; otherwise the
			// search moves on to the next k or modulation.
			if (!disposal.isEmpty() && disposal.size() <= C) {
				boolean flag= false;
				rsa.setModulation(modulation);


					for (Flow f : disposal) {
						rsa.flowArrival(f);
						// A null path means rsa could not place this hop, so the remaining hops
						// are skipped and the attempt fails.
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
								return;
							}
							ksp=0;
						}
					} else {
						// Every hop was placed: the flow is taken off each lightpath pseudoCP
						// reports for it, and those same lightpaths are then passed to
						// cp.acceptFlow.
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
	 * Sums the physical weights along path and adds a src->dst edge of that length at each
	 * modulation level whose reach is at least the length. For example, a length of 800 gets an
	 * edge only at levels with reach 800 or more, so Dijkstra at a given level sees only hops that
	 * fit that level.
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
	 * A route of n nodes gives n-1 sub-flows, one per consecutive pair, each with the parent's ID,
	 * rate, duration and class of service; no route gives an empty list.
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
	 * Computes 1 minus requiredSlots times rangeFree, divided by the available slots; for example,
	 * 4 slots, a rangeFree of 5 and 40 free slots give 1 - 20/40 = 0.5.
	 */
	private double getFragmentation(int requiredSlots, int enlace) {
		return (1. - ((double) requiredSlots * ((EONLink) cp.getPT().getLink(enlace)).rangeFree(requiredSlots)) / (((EONLink) cp.getPT().getLink(enlace)).getAvaiableSlots()));
	}

	/**
	 * Rejects the path as soon as one of its links reaches fragmentationLevel; a single-node path
	 * has no links and is approved.
	 */
	private boolean aproveFragmentation(ArrayList<Integer> kPath, double fragmentationLevel, int requiredSlots) {
		int[] links = new int[kPath.size() - 1];
		for (int i = 0; i < (kPath.size() - 1); i++) {
			links[i] = cp.getPT().getLink(kPath.get(i), kPath.get(i + 1)).getID();
		}
		for (int i = 0; i < links.length; i++) {
			if (getFragmentation(requiredSlots, links[i]) >= fragmentationLevel) {
				return false;
			}
		}
		return (true);
	}

	/**
	 * contains compares lists element by element; duplicates in kPaths are kept.
	 */
	private ArrayList<ArrayList<Integer>> removeGLfromKPath(ArrayList<Integer>[] kPaths, ArrayList<ArrayList<Integer>> grayList) {
		ArrayList<ArrayList<Integer>> list = new ArrayList<ArrayList<Integer>>();
		for (ArrayList<Integer> kPath : kPaths) {
			if (!grayList.contains(kPath)) {
				list.add(kPath);
			}
		}
		return (list);
	}

	/**
	 * Copies one modulation level of P into a single-weight graph, skipping self-loops.
	 */
	private WeightedGraph changeGraph(WeightedGraphMultiWeight P, int level) {
		WeightedGraph g = new WeightedGraph(P.size());
		for (int i = 0; i < g.size(); i++) {
			for (int j = 0; j < g.size(); j++) {
				if ((i != j) && (P.isEdge(i, j, level))) {
					g.addEdge(i, j, P.getWeight(i, j, level));
				}
			}
		}
		return (g);
	}
	/**
	 * A path of fewer than two nodes gives 0.
	 */
	private double pathLength(int[] path, WeightedGraphMultiWeight P, int level) {
		double pathLength = 0;
		for (int i = 0; i < (path.length - 1); i++) {
			pathLength += P.getWeight(path[i], path[i + 1],level);
		}
		return (pathLength);
	}
}
