package fr.zalritia.core.account;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;

import backoffice.BackOfficeStandIn;
import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchencore.AKActionAccess;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import static org.junit.Assert.*;

/** The licence server (stand-in) refuses; the demo opens all the same with its licensed features off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class LMBGetLicenceTaskTest {

    private BackOfficeStandIn server;

    @After
    public void tearDown() throws Exception {
        server.stop();
        RoverCashVariableInstance.ROVERCASH_SERVER_URL.set("");
        DemoProfile.forget();
    }

    @Test
    public void refusedLicenceKeepsGatedFeaturesOff() throws Exception {
        // The profile is dropped before login too, so the licence is asked again rather than taken
        // from an earlier test.
        DemoProfile.forget();
        server = new BackOfficeStandIn("", "", "", new LinkedHashMap<>());
        RoverCashVariableInstance.ROVERCASH_SERVER_URL.set(server.start(0));
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        assertTrue(home instanceof AccueilActivity);
        assertTrue(server.refused().toString(), server.refused().contains("/ws/Licence"));
        assertEquals(RoverCashLicense.Licences.decouverte, RoverCashLicense.getInstance().getLicense());
        assertFalse(AKActionAccess.getInstance().commandeATable());
    }
}
