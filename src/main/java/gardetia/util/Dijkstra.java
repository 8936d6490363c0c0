/*
 * Runs one Dijkstra search per call. The three public overloads only turn each graph type into a
 * neighbour function and a weight function for the shared shortestPath. Stale duplicate queue
 * entries are skipped, the search stops once dst is settled, and the path is rebuilt from the
 * previous links.
 */
package gardetia.util;

import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.function.IntFunction;
import java.util.stream.IntStream;

/**
 * Shortest paths as node indices from src to dst inclusive; an empty array when dst cannot be
 * reached. Distances start at infinity and relax on a strict decrease, so edges weighted
 * Double.MAX_VALUE are usable once but never chained.
 */
public class Dijkstra {

    public static int[] getShortestPath(WeightedGraph g, int src, int dst) {
        return shortestPath(g.size(), g::neighbors, g::getWeight, src, dst);
    }

    public static int[] getShortestPath(WeightedMultiGraph g, int src, int dst) {
        return shortestPath(g.size(), g::neighbors, g::getWeight, src, dst);
    }

    /**
     * Only the edges of that level count.
     */
    public static int[] getShortestPath(WeightedGraphMultiWeight g, int src, int dst, int level) {
        // At a given level, each expansion scans all n nodes for edges at that level.
        IntFunction<int[]> neighbors = i -> IntStream.range(0, g.size())
                .filter(j -> g.isEdge(i, j, level)).toArray();
        return shortestPath(g.size(), neighbors, (i, j) -> g.getWeight(i, j, level), src, dst);
    }

    private interface Weight {
        double of(int i, int j);
    }

    private static int[] shortestPath(int n, IntFunction<int[]> neighbors, Weight weight, int src, int dst) {
        double[] dist = new double[n];
        int[] previous = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        Arrays.fill(previous, -1);
        dist[src] = 0;
        // Entries are {distance, node}, with the node stored as a double and cast back on poll.
        PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
        queue.add(new double[] {0, src});
        while (!queue.isEmpty()) {
            int u = (int) queue.poll()[1];
            // A node is queued again on each decrease; only its first poll, at its least distance,
            // is used.
            if (done[u]) {
                continue;
            }
            done[u] = true;
            if (u == dst) {
                break;
            }
            for (int v : neighbors.apply(u)) {
                double d = dist[u] + weight.of(u, v);
                if (d < dist[v]) {
                    dist[v] = d;
                    previous[v] = u;
                    queue.add(new double[] {d, v});
                }
            }
        }
        // When src equals dst the distance is 0, so the result is just {src}.
        if (dist[dst] == Double.POSITIVE_INFINITY) {
            return new int[0];
        }
        // Counts nodes by walking previous back from dst: for 0 -> 1 -> 3 the loop steps twice,
        // giving 3.
        int length = 1;
        for (int v = dst; v != src; v = previous[v]) {
            length++;
        }
        int[] path = new int[length];
        for (int v = dst, k = length - 1; k >= 0; v = previous[v], k--) {
            path[k] = v;
        }
        return path;
    }
}
