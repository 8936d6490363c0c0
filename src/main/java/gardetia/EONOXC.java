package gardetia;

/**
 * A node whose transmitters are sliceable: a tunnel of lightpaths sharing one transmitter may
 * hold at most capacity slots in all.
 */
public class EONOXC extends OXC {
    /**
     * EONPhysicalTopology sets this to at most the number of slots per link.
     */
    private final int capacity;

    public EONOXC(int groomingInputPorts, int groomingOutputPorts, int capacity) {
        super(groomingInputPorts, groomingOutputPorts);
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }
}
