package gardetia;

import gardetia.util.WeightedGraph;

import java.util.HashMap;

/**
 * Nodes, directed links and the bandwidth that flows use on each lightpath.
 */
public abstract class PhysicalTopology {
    private final OXC[] nodes;
    private final Link[] links;
    /**
     * Lookup by (src, dst) holds one link per ordered pair. A later link with the same ends
     * replaces the earlier one here, though both stay in links.
     */
    private final Link[][] adjacency;
    /**
     * Maps each lightpath ID to the sum, in Mb/s, of the rates of the flows on it.
     */
    private final HashMap<Long, Integer> bandwidthUsed = new HashMap<Long, Integer>();

    protected PhysicalTopology(OXC[] nodes, Link[] links) {
        this.nodes = nodes;
        this.links = links;
        this.adjacency = new Link[nodes.length][nodes.length];
        for (Link link : links) {
            // Node IDs must lie in 0..nodes-1, or this throws.
            adjacency[link.getSource()][link.getDestination()] = link;
        }
    }

    public int getNumNodes() {
        return nodes.length;
    }

    public int getNumLinks() {
        return links.length;
    }

    public OXC getNode(int id) {
        return nodes[id];
    }

    public Link getLink(int id) {
        return links[id];
    }

    /**
     * The link from src to dst, or null when there is none.
     */
    public Link getLink(int src, int dst) {
        return adjacency[src][dst];
    }

    /**
     * A fresh graph of the nodes with an edge per link, weighted by its length.
     */
    public WeightedGraph getWeightedGraph() {
        WeightedGraph graph = new WeightedGraph(nodes.length);
        for (Link link : links) {
            graph.addEdge(link.getSource(), link.getDestination(), link.getWeight());
        }
        return graph;
    }

    public void addFlow(Flow flow, LightPath lightpath) {
        // For example, two 10000 Mb/s flows on one lightpath give 20000.
        bandwidthUsed.merge(lightpath.getID(), flow.getRate(), Integer::sum);
    }

    public void removeFlow(Flow flow, LightPath lightpath) {
        // The entry stays at 0 after the last flow leaves; only forgetLightpath drops it.
        bandwidthUsed.merge(lightpath.getID(), -flow.getRate(), Integer::sum);
    }

    int getBandwidthUsed(long lightpathId) {
        return bandwidthUsed.getOrDefault(lightpathId, 0);
    }

    void forgetLightpath(long lightpathId) {
        // Lightpath IDs are never reused, so without this the map would keep an entry for every
        // lightpath ever made.
        bandwidthUsed.remove(lightpathId);
    }

    /**
     * True when the lightpath's resources are free on every link; nothing is taken.
     */
    public abstract boolean canCreatePhysicalLightpath(LightPath lightpath);
}
