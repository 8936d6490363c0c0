package gardetia.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Layers of graphs joined by edges between them. A node of layer l with local index i has the
 * big index offset(l) + i, where offset(l) is the sum of the sizes of the layers before l, so
 * layer 0 keeps its own numbers.
 */
public class LayeredGraph {
    private final ArrayList<WeightedGraph> layers;
    private final ArrayList<Long> tags;
    private final int[] offsets;
    // Edges added between layers, as {big from, big to, weight}.
    private final ArrayList<double[]> edges = new ArrayList<double[]>();

    public LayeredGraph(ArrayList<WeightedGraph> layers) {
        this(layers, null);
    }

    public LayeredGraph(ArrayList<WeightedGraph> layers, ArrayList<Long> tags) {
        this.layers = layers;
        this.tags = tags;
        // offsets has one entry more than layers; the last is the total node count. Layers of
        // sizes 3, 0 and 4 give {0, 3, 3, 7}.
        this.offsets = new int[layers.size() + 1];
        for (int l = 0; l < layers.size(); l++) {
            offsets[l + 1] = offsets[l] + layers.get(l).size();
        }
    }

    public LayeredGraph(WeightedGraph layer0, WeightedGraph layer1, WeightedGraph layer2) {
        this(new ArrayList<WeightedGraph>(Arrays.asList(layer0, layer1, layer2)));
    }

    public void addEdge(int layerFrom, int layerTo, int nodeFrom, int nodeTo, double w) {
        // Kept as big indices and applied only when a big graph is built.
        edges.add(new double[] {offsets[layerFrom] + nodeFrom, offsets[layerTo] + nodeTo, w});
    }

    /**
     * {layer, local index} of a big index.
     */
    public int[] mapping(int big) {
        // A miss returns -(insertion point) - 1, so -layer - 2 is the layer whose range holds big.
        // With {0, 3, 3, 7}, big 5 gives -4, then layer 2, local index 2.
        int layer = Arrays.binarySearch(offsets, big);
        if (layer < 0) {
            layer = -layer - 2;
        }
        // Empty layers share their offset with the next one; the node lies in the last of them.
        while (offsets[layer + 1] <= big) {
            layer++;
        }
        return new int[] {layer, big - offsets[layer]};
    }

    public WeightedGraph getBigGraph() {
        WeightedGraph big = new WeightedGraph(offsets[layers.size()]);
        // Edges between layers go in after the layer edges, so one on the same pair replaces the
        // layer's weight; in the multigraph a weight of 0 or less removes it.
        addEdgesTo(big::addEdge);
        return big;
    }

    public WeightedMultiGraph getBigGraph2() {
        WeightedMultiGraph big = new WeightedMultiGraph(offsets[layers.size()]);
        addEdgesTo(big::addEdge);
        return big;
    }

    private interface EdgeSink {
        void addEdge(int i, int j, double w);
    }

    // Every edge of every layer at its big indices, then the edges added between layers.
    private void addEdgesTo(EdgeSink big) {
        for (int l = 0; l < layers.size(); l++) {
            WeightedGraph layer = layers.get(l);
            for (int i = 0; i < layer.size(); i++) {
                for (int j : layer.neighbors(i)) {
                    big.addEdge(offsets[l] + i, offsets[l] + j, layer.getWeight(i, j));
                }
            }
        }
        for (double[] edge : edges) {
            big.addEdge((int) edge[0], (int) edge[1], edge[2]);
        }
    }

    public long getLayerGraphTag(int layer) {
        // 0 when the graph was built without tags.
        return tags == null ? 0 : tags.get(layer);
    }

    public int getNumberLayer() {
        return layers.size();
    }
}
