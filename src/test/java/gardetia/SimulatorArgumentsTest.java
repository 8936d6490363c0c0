/*
 * Checks that Simulator.newRA returns null for names that are not RA classes.
 */
package gardetia;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SimulatorArgumentsTest {

    @Test
    public void anRANameThatIsNoRAClassIsRefused() {
        assertNull(Simulator.newRA("NoSuchAlgorithm"));
        assertNull(Simulator.newRA("ControlPlaneForRA"));
    }
}
