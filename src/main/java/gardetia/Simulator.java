/*
 * Builds the EON network from the settings, draws every call up front from a seeded Random, then
 * replays arrivals and departures in time order. All arrivals are queued before the loop starts,
 * and each accepted arrival adds its departure event to the same queue. A call counts as accepted
 * when the control plane holds a path for it after the RA has handled it, and as blocked
 * otherwise; main prints the blocking probability from these totals.
 */
package gardetia;

import gardetia.ra.RA;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Random;

/**
 * Runs one simulation: builds the network from a settings file, draws the calls from the seed
 * and plays their arrivals and departures in time order through the RA.
 *
 * Usage: java -jar gardetia.jar settings.properties RA
 */
public class Simulator {
    private final Properties settings;
    private final RA ra;
    private final EONPhysicalTopology pt;
    private final ControlPlane cp;
    private int accepted;
    private int blocked;

    private static class Event {
        final double time;
        final long order;
        final Flow flow;
        final boolean arrival;

        Event(double time, long order, Flow flow, boolean arrival) {
            this.time = time;
            this.order = order;
            this.flow = flow;
            this.arrival = arrival;
        }
    }

    public Simulator(Properties settings, RA ra) {
        this.settings = settings;
        this.ra = ra;
        // Each entry yields two directed links with consecutive IDs: for "0-1:100,1-2:250", pair 1
        // splits into 1, 2 and 250, fills index 2 with 1->2 and index 3 with 2->1, and gives both
        // a length of 250.
        String[] pairs = settings.getProperty("links").split(",");
        int[] srcs = new int[2 * pairs.length];
        int[] dsts = new int[2 * pairs.length];
        double[] lengths = new double[2 * pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            // "a-b:length" gives a link a->b and a link b->a.
            String[] pair = pairs[i].trim().split("[-:]");
            srcs[2 * i] = dsts[2 * i + 1] = Integer.parseInt(pair[0]);
            dsts[2 * i] = srcs[2 * i + 1] = Integer.parseInt(pair[1]);
            lengths[2 * i] = lengths[2 * i + 1] = Double.parseDouble(pair[2]);
        }
        pt = new EONPhysicalTopology(number("nodes"), srcs, dsts, lengths, number("slots"),
                Double.parseDouble(settings.getProperty("slotSize")), number("capacity"), number("groomingPorts"));
        cp = new ControlPlane(pt, new VirtualTopology(pt));
    }

    private int number(String key) {
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    public void run() {
        // The RA gets the control plane before any flow arrives.
        ra.simulationInterface(cp);
        Random random = new Random(Long.parseLong(settings.getProperty("seed").trim()));
        String[] rates = settings.getProperty("rates").split(",");
        double holdingTime = Double.parseDouble(settings.getProperty("holdingTime"));
        // Offered load in Erlangs divided by the mean holding time gives arrivals per time unit:
        // load 100 with holdingTime 2 gives 50, a mean gap of 0.02.
        double arrivalRate = Double.parseDouble(settings.getProperty("load")) / holdingTime;
        int nodes = pt.getNumNodes();
        // Events with equal times are ordered by creation, so their order is fixed rather than
        // left to the heap.
        PriorityQueue<Event> events = new PriorityQueue<Event>((a, b) ->
                a.time != b.time ? Double.compare(a.time, b.time) : Long.compare(a.order, b.order));
        double time = 0;
        long order = 0;
        for (int id = 1; id <= number("calls"); id++) {
            // These are inverse-transform exponential draws; 1 - nextDouble lies in (0, 1], so the
            // logarithm stays finite.
            time += -Math.log(1 - random.nextDouble()) / arrivalRate;
            double duration = -Math.log(1 - random.nextDouble()) * holdingTime;
            int src = random.nextInt(nodes);
            // Picks dst uniformly among the other nodes by skipping src: with 4 nodes and src 2,
            // draws 0, 1 and 2 map to 0, 1 and 3. This needs at least two nodes.
            int dst = random.nextInt(nodes - 1);
            if (dst >= src) {
                dst++;
            }
            int rate = Integer.parseInt(rates[random.nextInt(rates.length)].trim());
            events.add(new Event(time, order++, new Flow(id, src, dst, rate, duration, 0), true));
        }
        while (!events.isEmpty()) {
            Event event = events.poll();
            Flow flow = event.flow;
            if (event.arrival) {
                cp.newFlow(flow);
                ra.flowArrival(flow);
                // Acceptance is read from the control plane, not from the RA, so an RA must map
                // the flow through acceptFlow for it to count.
                if (cp.getPath(flow) != null) {
                    accepted++;
                    events.add(new Event(event.time + flow.getDuration(), order++, flow, false));
                } else {
                    blocked++;
                    cp.blockFlow(flow.getID());
                }
            } else {
                // The RA is told first, while the flow and its path are still registered.
                ra.flowDeparture(flow.getID());
                cp.removeFlow(flow.getID());
            }
        }
    }

    public ControlPlane getControlPlane() {
        return cp;
    }

    public int getAccepted() {
        return accepted;
    }

    public int getBlocked() {
        return blocked;
    }

    /**
     * The RA class of that name in gardetia.ra, or null when there is none.
     */
    public static RA newRA(String name) {
        try {
            Class<?> type = Class.forName("gardetia.ra." + name);
            // A class that is missing, does not implement RA, or lacks an accessible no-argument
            // constructor gives null.
            return RA.class.isAssignableFrom(type) ? (RA) type.getDeclaredConstructor().newInstance() : null;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java -jar gardetia.jar <settings.properties> <RA>");
            System.exit(2);
        }
        Properties settings = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            settings.load(reader);
        }
        RA ra = newRA(args[1]);
        if (ra == null) {
            System.err.println("unknown RA: no class gardetia.ra." + args[1] + " implements RA");
            System.exit(1);
        }
        Simulator simulator = new Simulator(settings, ra);
        simulator.run();
        // With zero calls the ratio is 0.0 / 0, which prints as NaN.
        int calls = simulator.accepted + simulator.blocked;
        System.out.println("RA: " + args[1]);
        System.out.println("calls: " + calls);
        System.out.println("accepted: " + simulator.accepted);
        System.out.println("blocked: " + simulator.blocked);
        System.out.println("blocking probability: " + (double) simulator.blocked / calls);
    }
}
