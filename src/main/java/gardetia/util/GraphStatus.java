/*
 * Tracks which flow holds each directed source-to-destination link by keeping a private graph
 * where an edge's weight is the holding flow's ID. Reserve adds that edge, whoReserved reads the
 * weight back as a long, and free removes the edge.
 */
package gardetia.util;

import gardetia.Flow;

public class GraphStatus {
    private WeightedGraph graph;

    // Reservations are kept in a fresh, empty graph with the same number of nodes
    public GraphStatus(WeightedGraph graph){
        this.graph = new WeightedGraph(graph.size());
    }

    public boolean isReserved(Flow flow) {
        return graph.isEdge(flow.getSource(), flow.getDestination());
    }
    public boolean isReserved(int source, int destination) {
        return graph.isEdge(source, destination);
    }

    /**
     * A pair that already has an edge throws IllegalArgumentException, so each link is held by at
     * most one flow at a time.
     */
    public void reserve(Flow flow) {
        if(graph.isEdge(flow.getSource(), flow.getDestination()))
            throw new IllegalArgumentException();
        graph.addEdge(flow.getSource(), flow.getDestination(), flow.getID());
    }
    
    public void reserve(int source, int destination, long id) {
        if(graph.isEdge(source, destination)) 
            throw new IllegalArgumentException();
        graph.addEdge(source, destination, id);
    }
    
    /**
     * The ID was stored as a double weight, so the cast to long recovers it.
     */
    public long whoReserved(Flow flow){
        return (long) graph.getWeight(flow.getSource(), flow.getDestination());
    }
    
    public long whoReserved(int source, int destination){
        return (long) graph.getWeight(source, destination);
    }
    
    /**
     * Only the holder may free the link: the stored weight, cast to long, must equal the flow's
     * ID, or IllegalArgumentException is thrown and the edge stays.
     */
    public void free(Flow flow){
        if ((long) graph.getWeight(flow.getSource(), flow.getDestination()) != flow.getID())
            throw new IllegalArgumentException();
        graph.removeEdge(flow.getSource(), flow.getDestination());
    }
    
    public void free(int source, int destination, long id){
        if ((long) graph.getWeight(source, destination) != id)
            throw new IllegalArgumentException();
        graph.removeEdge(source, destination);
    }
}
