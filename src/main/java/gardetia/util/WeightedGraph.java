package gardetia.util;

/**
 * A dense directed graph; a weight of 0 (or less) means no edge.
 */
public class WeightedGraph {
    private final double[][] weights;

    public WeightedGraph(int n) {
        this.weights = new double[n][n];
    }

    public int size() {
        return weights.length;
    }

    /**
     * Sets the edge i->j to w, replacing any weight it had.
     */
    public void addEdge(int i, int j, double w) {
        weights[i][j] = w;
    }

    public boolean isEdge(int i, int j) {
        // Any weight of 0 or below reads as no edge, so removeEdge and addEdge with 0 have the
        // same effect.
        return weights[i][j] > 0;
    }

    public double getWeight(int i, int j) {
        return weights[i][j];
    }

    public void removeEdge(int i, int j) {
        weights[i][j] = 0;
    }

    /**
     * The out-neighbours of i, ascending.
     */
    public int[] neighbors(int i) {
        // Two passes: counting first gives an array of exactly the neighbours.
        int count = 0;
        for (int j = 0; j < weights.length; j++) {
            if (isEdge(i, j)) {
                count++;
            }
        }
        int[] neighbors = new int[count];
        for (int j = 0, k = 0; j < weights.length; j++) {
            if (isEdge(i, j)) {
                neighbors[k++] = j;
            }
        }
        return neighbors;
    }

    /**
     * The largest shortest-path length over the pairs that are reachable, in weight units.
     */
    public double getGraphDiameter() {
        int n = weights.length;
        double[][] dist = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // Floyd-Warshall: pairs without an edge start at infinity and the diagonal at 0.
                dist[i][j] = i == j ? 0 : isEdge(i, j) ? weights[i][j] : Double.POSITIVE_INFINITY;
            }
        }
        // m must be the outer loop for paths through earlier intermediate nodes to be final.
        for (int m = 0; m < n; m++) {
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    if (dist[i][m] + dist[m][j] < dist[i][j]) {
                        dist[i][j] = dist[i][m] + dist[m][j];
                    }
                }
            }
        }
        double diameter = 0;
        for (double[] row : dist) {
            for (double d : row) {
                // Unreachable pairs are skipped, and a graph with no edges gives 0. Edges 0->1 of
                // 2 and 1->2 of 3 give 5.
                if (d != Double.POSITIVE_INFINITY && d > diameter) {
                    diameter = d;
                }
            }
        }
        return diameter;
    }
}
