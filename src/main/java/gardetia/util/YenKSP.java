/*
 * Rebuilds ranks 0 to k on every call, starting from Dijkstra's path, and KSPOffline calls it once
 * per rank, so each call recomputes the ranks below. Each round spurs from every node but the last
 * of the newest path, on a fresh copy of the graph with edges cut. The cheapest stored candidate,
 * by the original weights, then becomes the next path.
 */
package gardetia.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Yen's k shortest loopless paths.
 */
public class YenKSP {

    /**
     * The loopless path of 0-based rank k from src to dst as node indices; an empty array when
     * there are fewer than k + 1 paths.
     */
    public static int[] kShortestPathsIndex(WeightedGraph g, int src, int dst, int k) {
        ArrayList<int[]> found = new ArrayList<int[]>();
        ArrayList<int[]> candidates = new ArrayList<int[]>();
        int[] first = Dijkstra.getShortestPath(g, src, dst);
        if (first.length == 0) {
            return first;
        }
        found.add(first);
        // Loops until found holds k + 1 paths, ranks 0 to k.
        while (found.size() <= k) {
            int[] previous = found.get(found.size() - 1);
            for (int i = 0; i < previous.length - 1; i++) {
                // The root is the first i + 1 nodes, ending at the spur node previous[i].
                int[] root = Arrays.copyOfRange(previous, 0, i + 1);
                WeightedGraph copy = copy(g);
                // Cutting the next edge of each found path that shares this root keeps the spur
                // from repeating those paths.
                for (int[] path : found) {
                    if (path.length > i + 1 && Arrays.equals(Arrays.copyOfRange(path, 0, i + 1), root)) {
                        copy.removeEdge(path[i], path[i + 1]);
                    }
                }
                // Root nodes before the spur node lose all their edges, so the result stays
                // loopless; the spur node keeps its edges.
                for (int r = 0; r < i; r++) {
                    for (int j = 0; j < copy.size(); j++) {
                        copy.removeEdge(root[r], j);
                        copy.removeEdge(j, root[r]);
                    }
                }
                int[] spur = Dijkstra.getShortestPath(copy, previous[i], dst);
                if (spur.length > 0) {
                    // The root minus its last node is joined to the spur, which starts at that
                    // node: root {0, 1} and spur {1, 3} give {0, 1, 3}.
                    int[] path = new int[i + spur.length];
                    System.arraycopy(root, 0, path, 0, i);
                    System.arraycopy(spur, 0, path, i, spur.length);
                    if (!contains(found, path) && !contains(candidates, path)) {
                        candidates.add(path);
                    }
                }
            }
            // No candidate is left to promote, so there is no path of rank k.
            if (candidates.isEmpty()) {
                return new int[0];
            }
            int best = 0;
            for (int c = 1; c < candidates.size(); c++) {
                // Strict less keeps the earliest candidate on a tie, and unchosen candidates stay
                // for later rounds.
                if (length(g, candidates.get(c)) < length(g, candidates.get(best))) {
                    best = c;
                }
            }
            found.add(candidates.remove(best));
        }
        return found.get(k);
    }

    private static WeightedGraph copy(WeightedGraph g) {
        WeightedGraph copy = new WeightedGraph(g.size());
        for (int i = 0; i < g.size(); i++) {
            for (int j : g.neighbors(i)) {
                copy.addEdge(i, j, g.getWeight(i, j));
            }
        }
        return copy;
    }

    private static boolean contains(ArrayList<int[]> paths, int[] path) {
        for (int[] p : paths) {
            if (Arrays.equals(p, path)) {
                return true;
            }
        }
        return false;
    }

    private static double length(WeightedGraph g, int[] path) {
        double length = 0;
        for (int i = 0; i < path.length - 1; i++) {
            length += g.getWeight(path[i], path[i + 1]);
        }
        return length;
    }
}
