package gardetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Each RA run from the start on a small network: calls are accepted, every call is counted once,
 * flows share lightpaths, and departures leave the spectrum free.
 */
@RunWith(Parameterized.class)
public class SimulatorTest {

    /**
     * Each run is labelled with its RA name.
     */
    @Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> algorithms() {
        return Arrays.asList(new Object[][] {{"AG_Lucas_SZ"}, {"AG_Lucas_SZ_2"}, {"AG_Lucas_SZ_3"},
                {"AG_Lucas_SZ_4"}, {"AG_Lucas_SZ_Fix"}, {"AG_Lucas_SZ_Fix_SR"}, {"AG_Lucas_SZ_SR_3"},
                {"AG_Lucas_SZ_SR_4"}, {"AG_Zhang_SRNP_MEG"}, {"AG_Zhang_SRNP_MVH"}, {"MAdapAG_Zhang_SRNP_MPH"},
                {"LMAdap"}, {"LMAdap2"}, {"LMAdap_FPA"}, {"LMAdap_KSP4"}, {"LMAdap_MBM"}, {"LMAdap_MBM_SR"},
                {"LMAdap_MSP"}, {"LMAdap_SPV"}, {"LMAdap_AG_JZhang_SRLP_MPH"}, {"LMAdap_AG_JZhang_SRLP_MVH"},
                {"LMAdap_AG_JZhang_SRNP_MPH"}, {"LMAdap_AG_JZhang_SRNP_MVH"}, {"LMAdap_AG_SZhang"}});
    }

    @Parameterized.Parameter
    public String ra;

    /**
     * Settings are reloaded and a new Simulator built on every call, so no RA sees state left by
     * another.
     */
    static Simulator run(String ra) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = SimulatorTest.class.getResourceAsStream("/small.properties")) {
            settings.load(in);
        }
        // newRA gives null for a name that is no RA class, so every listed name must match an RA
        // class exactly.
        Simulator simulator = new Simulator(settings, Simulator.newRA(ra));
        simulator.run();
        return simulator;
    }

    @Test
    public void routesGroomsAndFrees() throws Exception {
        Simulator simulator = run(ra);
        assertTrue(simulator.getAccepted() > 0);
        // Every call ends either accepted or blocked, never both or neither; the small settings
        // are expected to make 200 calls.
        assertEquals(200, simulator.getAccepted() + simulator.getBlocked());
        PhysicalTopology pt = simulator.getControlPlane().getPT();
        // All departures have run by now, so no link may keep a used slot.
        for (int link = 0; link < pt.getNumLinks(); link++) {
            assertEquals(0, ((EONLink) pt.getLink(link)).getUsedSlots());
        }
        // The next lightpath ID tells how many were created: fewer than the accepted flows means
        // flows were groomed onto shared lightpaths.
        long next = simulator.getControlPlane().getVT()
                .createLightpath(new EONLightPath(0, 0, 1, new int[] {0}, 0, 0, 0));
        // The probe lightpath above could be placed only because every slot was shown free first.
        assertTrue(next - 1 < simulator.getAccepted());
    }
}
