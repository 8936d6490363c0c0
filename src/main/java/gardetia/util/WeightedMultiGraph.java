package gardetia.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The sparse form of a big layered graph: adjacency lists of weighted directed edges.
 */
public class WeightedMultiGraph {
    /**
     * Insertion order: neighbors come in the order edges were first added, not ascending as in
     * WeightedGraph, which can change which of two equal paths Dijkstra returns.
     */
    private final ArrayList<LinkedHashMap<Integer, Double>> adjacency;

    public WeightedMultiGraph(int n) {
        adjacency = new ArrayList<LinkedHashMap<Integer, Double>>(n);
        for (int i = 0; i < n; i++) {
            adjacency.add(new LinkedHashMap<Integer, Double>());
        }
    }

    public int size() {
        return adjacency.size();
    }

    /**
     * Sets the edge i->j to w; a weight of 0 or less removes it.
     */
    public void addEdge(int i, int j, double w) {
        if (w > 0) {
            adjacency.get(i).put(j, w);
        } else {
            adjacency.get(i).remove(j);
        }
    }

    public int[] neighbors(int i) {
        return adjacency.get(i).keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public double getWeight(int i, int j) {
        // An absent edge reads as 0, the same no-edge value as WeightedGraph.
        return adjacency.get(i).getOrDefault(j, 0.0);
    }
}
