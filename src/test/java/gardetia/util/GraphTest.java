/*
 * Tests LayeredGraph, Dijkstra, YenKSP and KSPOffline on small hand-built graphs with known
 * answers. A layered graph numbers each layer's nodes after those of earlier layers in one big
 * graph, and mapping turns a big index back into a layer and node. Searches return node index
 * arrays, empty when there is no path.
 */
package gardetia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The layered auxiliary graph and the path searches over it.
 */
public class GraphTest {

    // 0 -> 1 -> 3 (cost 2), 0 -> 2 -> 3 (cost 3), 0 -> 1 -> 2 -> 3 (cost 4), 0 -> 3 (cost 5).
    private static WeightedGraph diamond() {
        WeightedGraph g = new WeightedGraph(4);
        g.addEdge(0, 1, 1);
        g.addEdge(1, 3, 1);
        g.addEdge(0, 2, 1);
        g.addEdge(2, 3, 2);
        g.addEdge(0, 3, 5);
        g.addEdge(1, 2, 1);
        return g;
    }

    @Test
    public void layeredGraphOffsetsAndMapping() {
        WeightedGraph electrical = new WeightedGraph(3);
        WeightedGraph sub = new WeightedGraph(6);
        WeightedGraph transponder = new WeightedGraph(6);
        electrical.addEdge(0, 1, 5);
        transponder.addEdge(0, 5, 1);
        LayeredGraph layered = new LayeredGraph(electrical, sub, transponder);
        // Read as from layer, to layer, from node, to node, weight: it joins big node 0 to node 9,
        // which is layer 2's node 0.
        layered.addEdge(0, 2, 0, 0, 0.5);
        layered.addEdge(2, 0, 5, 2, 0.5);
        assertArrayEquals(new int[] {0, 2}, layered.mapping(2));
        assertArrayEquals(new int[] {1, 0}, layered.mapping(3));
        // Offsets are 0, 3 and 9: 14 - 9 gives node 5.
        assertArrayEquals(new int[] {2, 5}, layered.mapping(14));
        WeightedGraph big = layered.getBigGraph();
        assertEquals(15, big.size());
        assertEquals(5, big.getWeight(0, 1), 0);
        assertTrue(big.isEdge(9, 14));
        // With no electrical 0 -> 2 edge, the only route crosses the transponder layer at cost 0.5
        // + 1 + 0.5.
        assertArrayEquals(new int[] {0, 9, 14, 2}, Dijkstra.getShortestPath(big, 0, 2));
        assertArrayEquals(new int[] {0, 9, 14, 2}, Dijkstra.getShortestPath(layered.getBigGraph2(), 0, 2));
        assertEquals(0, layered.getLayerGraphTag(1));
    }

    @Test
    public void layerTagsAndEmptyLayers() {
        ArrayList<WeightedGraph> layers = new ArrayList<WeightedGraph>(Arrays.asList(
                new WeightedGraph(2), new WeightedGraph(0), new WeightedGraph(2)));
        LayeredGraph layered = new LayeredGraph(layers, new ArrayList<Long>(Arrays.asList(0L, 7L, 9L)));
        // The empty layer adds no indices, so index 2 is node 0 of layer 2.
        assertArrayEquals(new int[] {2, 0}, layered.mapping(2));
        assertEquals(9, layered.getLayerGraphTag(2));
        assertEquals(3, layered.getNumberLayer());
    }

    @Test
    public void dijkstraWithoutPathAndUnchainedMaximumWeights() {
        WeightedGraph g = new WeightedGraph(3);
        g.addEdge(0, 1, Double.MAX_VALUE);
        g.addEdge(1, 2, Double.MAX_VALUE);
        // One Double.MAX_VALUE edge is still usable, but the chain of two is expected to give no
        // path.
        assertArrayEquals(new int[] {0, 1}, Dijkstra.getShortestPath(g, 0, 1));
        assertArrayEquals(new int[0], Dijkstra.getShortestPath(g, 0, 2));
        assertArrayEquals(new int[0], Dijkstra.getShortestPath(g, 2, 0));
    }

    @Test
    public void dijkstraByLevel() {
        WeightedGraphMultiWeight g = new WeightedGraphMultiWeight(3, 2);
        g.addEdge(0, 2, 10, 0);
        g.addEdge(0, 1, 1, 1);
        g.addEdge(1, 2, 1, 1);
        // Levels are searched apart: level 0 holds only the direct edge, level 1 only the two-hop
        // route.
        assertArrayEquals(new int[] {0, 2}, Dijkstra.getShortestPath(g, 0, 2, 0));
        assertArrayEquals(new int[] {0, 1, 2}, Dijkstra.getShortestPath(g, 0, 2, 1));
        assertFalse(g.isEdge(0, 2, 1));
    }

    @Test
    public void yenRanksLooplessPaths() {
        WeightedGraph g = diamond();
        assertArrayEquals(new int[] {0, 1, 3}, YenKSP.kShortestPathsIndex(g, 0, 3, 0));
        assertArrayEquals(new int[] {0, 2, 3}, YenKSP.kShortestPathsIndex(g, 0, 3, 1));
        assertArrayEquals(new int[] {0, 1, 2, 3}, YenKSP.kShortestPathsIndex(g, 0, 3, 2));
        assertArrayEquals(new int[] {0, 3}, YenKSP.kShortestPathsIndex(g, 0, 3, 3));
        // Rank 4 is past the four loopless paths.
        assertArrayEquals(new int[0], YenKSP.kShortestPathsIndex(g, 0, 3, 4));
        // With k = 2, the second path per pair is the cost-3 route.
        ArrayList<Integer>[] paths = KSPOffline.getKSPOfflineObject(g, 2).getKShortestPaths(0, 3);
        assertEquals(Arrays.asList(0, 2, 3), paths[1]);
        assertEquals(2, paths.length);
        // The diameter matches the costliest shortest route, 0 -> 3 or 2 -> 3.
        assertEquals(2, g.getGraphDiameter(), 0);
    }
}
