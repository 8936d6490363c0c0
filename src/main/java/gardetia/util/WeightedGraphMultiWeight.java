package gardetia.util;

/**
 * A dense directed graph whose edges carry one weight per level; a weight of 0 at a level means
 * no edge at that level.
 */
public class WeightedGraphMultiWeight {
    private final WeightedGraphMultiWeightEdge[][] edges;
    private final int levels;

    public WeightedGraphMultiWeight(int n, int levels) {
        this.edges = new WeightedGraphMultiWeightEdge[n][n];
        this.levels = levels;
    }

    public int size() {
        return edges.length;
    }

    public void addEdge(int i, int j, double w, int level) {
        if (edges[i][j] == null) {
            // The edge object is made when its first level is set and holds every level.
            edges[i][j] = new WeightedGraphMultiWeightEdge(levels);
        }
        edges[i][j].setWeightLevel(level, w);
    }

    public boolean isEdge(int i, int j, int level) {
        return getWeight(i, j, level) > 0;
    }

    public double getWeight(int i, int j, int level) {
        // No edge object means weight 0, and so no edge, at every level.
        return edges[i][j] == null ? 0 : edges[i][j].getWeightLevel(level);
    }
}
