package gardetia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The k shortest loopless paths of a graph, computed once per pair and kept, with one object per
 * graph and k.
 */
public class KSPOffline {
    /**
     * WeightedGraph does not override equals or hashCode, so lookup is by graph object identity:
     * an equal copy gets a separate cache.
     */
    private static final Map<WeightedGraph, Map<Integer, KSPOffline>> OBJECTS =
            new WeakHashMap<WeightedGraph, Map<Integer, KSPOffline>>();

    private final WeightedGraph graph;
    private final int k;
    private final HashMap<Long, ArrayList<Integer>[]> paths = new HashMap<Long, ArrayList<Integer>[]>();

    private KSPOffline(WeightedGraph graph, int k) {
        this.graph = graph;
        this.k = k;
    }

    public static synchronized KSPOffline getKSPOfflineObject(WeightedGraph graph, int k) {
        return OBJECTS.computeIfAbsent(graph, g -> new HashMap<Integer, KSPOffline>())
                .computeIfAbsent(k, kk -> new KSPOffline(graph, kk));
    }

    /**
     * Up to k loopless paths from src to dst as node lists, shortest first.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Integer>[] getKShortestPaths(int src, int dst) {
        // The key src * n + dst is unique for nodes below n; with n = 14, pair (2, 5) is 33. Lists
        // are computed on first request, so later edge changes to the graph are not seen.
        return paths.computeIfAbsent((long) src * graph.size() + dst, key -> {
            ArrayList<ArrayList<Integer>> found = new ArrayList<ArrayList<Integer>>();
            // Each rank reruns Yen from scratch; the first empty result ends the list, so it may
            // hold fewer than k paths.
            for (int rank = 0; rank < k; rank++) {
                int[] nodes = YenKSP.kShortestPathsIndex(graph, src, dst, rank);
                if (nodes.length == 0) {
                    break;
                }
                ArrayList<Integer> path = new ArrayList<Integer>();
                for (int node : nodes) {
                    path.add(node);
                }
                found.add(path);
            }
            return found.toArray(new ArrayList[0]);
        });
    }
}
