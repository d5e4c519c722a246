/*
 * Checks every listed POS client class by reflection. createClient must return the same instance
 * twice, and getInterface must be null before onServiceConnected. After connection it must return
 * one stable proxy whose first interface is "I" plus the client name, and it must return null
 * again after onServiceDisconnected. A registered listener must hear connected, then disconnected,
 * in that order.
 */
package com.hp.android.possdk;

import static org.junit.Assert.*;

import android.os.IInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each HP POS client is a per-process singleton handing out its device's proxy once the control service is connected, and telling its controls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class POSClientsTest {

    /**
     * Each name N is expected to match a class NClient in this package and a device interface IN
     * returned by a getter of the control service.
     */
    private static final String[] CLIENTS = {"Lights", "LineDisplay", "MICR", "MSR", "MotionSensor", "PINPad", "POSKeyboard", "POSPower",
            "POSPrinter", "PackageEditor", "PointCardRW", "RFIDScanner", "RemoteOrderDisplay", "Scale", "Scanner", "SignatureCapture",
            "SmartCardRW", "ToneIndicator"};

    /** A control service whose getters hand out one proxy of the asked device interface. */
    private static IPOSControlSrv service() {
        // Every call on the fake service returns a new proxy that implements the called method's
        // return type, and every method of that proxy returns null. The only thing the test can
        // check is the interface name of the device.
        return (IPOSControlSrv) Proxy.newProxyInstance(IPOSControlSrv.class.getClassLoader(), new Class[]{IPOSControlSrv.class},
                (p, m, a) -> Proxy.newProxyInstance(IPOSControlSrv.class.getClassLoader(), new Class[]{m.getReturnType()}, (q, n, b) -> null));
    }

    @Test
    public void clientsHandOutTheirDeviceOnceConnected() throws Exception {
        for (String name : CLIENTS) {
            Class<?> c = Class.forName("com.hp.android.possdk." + name + "Client");
            POSServiceConnection client = (POSServiceConnection) c.getMethod("createClient").invoke(null);
            // The client name is the assertion message, so a failure names the client that broke.
            assertSame(name, client, c.getMethod("createClient").invoke(null));
            List<String> told = new ArrayList<>();
            client.addListener(new BaseJposControl() {
                @Override public void onServiceConnected() { told.add("connected"); }
                @Override public void onServiceDisconnected() { told.add("disconnected"); }
            });
            assertNull(name, client.getInterface());
            client.onServiceConnected(service());
            IInterface device = client.getInterface();
            assertTrue(name, device != null && device.getClass().getInterfaces()[0].getSimpleName().equals("I" + name));
            assertSame(name, device, client.getInterface());
            client.onServiceDisconnected();
            assertNull(name, client.getInterface());
            assertEquals(name, List.of("connected", "disconnected"), told);
        }
    }
}
