package fr.zalritia.core.clientServeur.services;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.UUID;

import fr.zalritia.core.clientServeur.devices.PadInfos;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The master / pad link over loopback: a pad asks to join, the master accepts it, unknown pads are turned away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PadLinkTest {

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    @After
    public void stop() {
        PadMasterService.getInstance().stop();
    }

    @Test
    public void padJoinsOnceTheMasterAcceptsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port = freePort();
        TabletDeviceHolder.getInstance().init(context, TabletDevice.DeviceType.master);
        TabletDeviceHolder.getInstance().setPort(port);
        PadMasterService.getInstance().start(context);
        assertTrue(PadMasterService.isActif());

        TabletDevice pad = new TabletDevice(UUID.randomUUID().toString(), "Pad 1", TabletDevice.DeviceType.pad, "127.0.0.1", freePort());

        SocketMsg first = PadCommunicationDaemon.exchange("127.0.0.1", port, SocketMsg.register(pad), 5000);
        assertEquals("not yet accepted", 0, first.getEndPoint());

        PadMasterService.getInstance().register(new PadInfos(pad), TabletDevice.DeviceType.pad);
        assertEquals(1, PadMasterService.getInstance().getNbPadsForId(TabletDevice.DeviceType.pad));

        SocketMsg second = PadCommunicationDaemon.exchange("127.0.0.1", port, SocketMsg.register(pad), 5000);
        assertEquals("accepted", 1, second.getEndPoint());
    }

    @Test
    public void messagesFromAnUnknownPadAreRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port = freePort();
        TabletDeviceHolder.getInstance().init(context, TabletDevice.DeviceType.master);
        TabletDeviceHolder.getInstance().setPort(port);
        PadMasterService.getInstance().start(context);

        // sent as this very tablet, which is not among the master's pads
        SocketMsg reply = PadCommunicationDaemon.exchange("127.0.0.1", port, new SocketMsg(new Object(), 3, "{}"), 5000);
        assertEquals(-2, reply.getEndPoint());
    }
}
