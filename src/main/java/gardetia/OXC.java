package gardetia;

import java.util.ArrayList;

/**
 * A node with grooming input ports (transmitters, one per tunnel of lightpaths leaving it) and
 * grooming output ports (receivers, one per lightpath ending at it).
 */
public class OXC {
    /**
     * A port's ID is its index in these arrays, and true means the port is in use.
     */
    private final boolean[] inputInUse;
    private final boolean[] outputInUse;

    public OXC(int groomingInputPorts, int groomingOutputPorts) {
        this.inputInUse = new boolean[groomingInputPorts];
        this.outputInUse = new boolean[groomingOutputPorts];
    }

    /**
     * A node built with zero ports never has a free one.
     */
    public boolean hasFreeGroomingInputPort() {
        return firstFree(inputInUse) >= 0;
    }

    public boolean hasFreeGroomingOutputPort() {
        return firstFree(outputInUse) >= 0;
    }

    /**
     * The Lucas variants pass an auxiliary-graph layer index here where they ask for a free
     * output port at the node; the answer does not depend on it.
     */
    public boolean hasFreeGroomingOutputPort(int layer) {
        return hasFreeGroomingOutputPort();
    }

    public boolean allFreeGroomingInputPort() {
        return getActiveGroomingInputPorts().length == 0;
    }

    public boolean allFreeGroomingOutputPort() {
        for (boolean inUse : outputInUse) {
            if (inUse) {
                return false;
            }
        }
        return true;
    }

    /**
     * IDs of the transmitters in use, each once.
     */
    public int[] getActiveGroomingInputPorts() {
        ArrayList<Integer> active = new ArrayList<Integer>();
        for (int port = 0; port < inputInUse.length; port++) {
            if (inputInUse[port]) {
                active.add(port);
            }
        }
        int[] array = new int[active.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = active.get(i);
        }
        return array;
    }

    /**
     * Takes a free port and returns its ID, or -1 when none is free.
     */
    int takeGroomingInputPort() {
        // The lowest free ID is taken.
        return take(inputInUse);
    }

    int takeGroomingOutputPort() {
        return take(outputInUse);
    }

    void releaseGroomingInputPort(int port) {
        // There is no check that the port was in use, so a second release changes nothing. A port
        // ID out of range throws.
        inputInUse[port] = false;
    }

    void releaseGroomingOutputPort(int port) {
        outputInUse[port] = false;
    }

    private static int take(boolean[] ports) {
        int port = firstFree(ports);
        if (port >= 0) {
            ports[port] = true;
        }
        return port;
    }

    /**
     * Returns the lowest free index, or -1 when there are no ports at all.
     */
    private static int firstFree(boolean[] ports) {
        for (int port = 0; port < ports.length; port++) {
            if (!ports[port]) {
                return port;
            }
        }
        return -1;
    }
}
