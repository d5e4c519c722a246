package fr.zalritia.core.clientServeur.services;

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

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKUtils_Bridge;
import fr.zalritia.airkitchencore.PAD_CSE_Actions;
import fr.zalritia.airkitchencore.PAD_CSE_Events;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.clientServeur.LockedObject;
import fr.zalritia.core.clientServeur.devices.PadInfos;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.database.UIFront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The master / pad link over loopback: a pad asks to join, the master accepts it, unknown pads are turned away; a pad works through the master. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class PadLinkTest {

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    @After
    public void stop() throws Exception {
        PadMasterService.getInstance().stop();
        java.lang.reflect.Field service = PadMasterService.class.getDeclaredField("INSTANCE");
        service.setAccessible(true);
        service.set(null, null);
        // static: the current document and the profile (with the table locks) outlive a test's application
        if (AKDocHolder.getInstance() != null) AKDocHolder.getInstance().clearCurrentDoc();
        if (TabletDeviceHolder.getInstance().getDevice() != null) TabletDeviceHolder.getInstance().setDeviceType(TabletDevice.DeviceType.master);
        DemoProfile.forget();
    }

    /** What the pad's action gets back from the master (what Action.execute hands its listener). */
    private static <T> T ask(ClientServerExchange.Action<T> action) throws Exception {
        return action.emetteurManageResponse(PadCommunicationDaemon.getInstance().send(action.emetteurCreate(), 5000));
    }

    /** A second tablet joins the demo's master as a server pad, then opens table "1" and its order through the master. */
    @Test
    public void aRegisteredPadOpensATableThroughTheMaster() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Context context = RuntimeEnvironment.getApplication();
        TabletDeviceHolder holder = TabletDeviceHolder.getInstance();
        TabletDevice master = holder.getDevice();
        assertEquals(TabletDevice.DeviceType.master, AKUtils_Bridge.getDeviceType());
        int port = freePort();
        PadMasterService.getInstance().stop();
        holder.setPort(port);
        PadMasterService.getInstance().start(context);

        // The pad: another tablet (its own id), presented to the master then accepted as a server pad, as "ajouter pad serveur" does.
        context.getSharedPreferences("tablet_device", Context.MODE_PRIVATE).edit().remove("uuid").commit();
        holder.init(context, AKUtils_Bridge.getDeviceType());
        holder.setPort(freePort());
        assertFalse(PadCommunicationDaemon.getInstance().register("127.0.0.1", port));
        PadMasterService.getInstance().refreshPadAvailable(pads -> PadMasterService.getInstance().register(pads.get(0), TabletDevice.DeviceType.pad));
        assertTrue(PadCommunicationDaemon.getInstance().register("127.0.0.1", port));
        assertEquals(TabletDevice.DeviceType.pad, AKUtils_Bridge.getDeviceType());

        // The demo's tables carry their uuid, as tables synced from the back office do: a table held on the master is refused.
        AKTableObject held = UIFront.getById(AKTableObject.class, 3L);
        assertTrue(AKAction_Core.openTable(held, master));
        assertFalse(ask(new PAD_CSE_Actions.OpenTable(held, null)));
        AKTableObject table = UIFront.getById(AKTableObject.class, 1L);
        assertTrue(ask(new PAD_CSE_Actions.OpenTable(table, null)));
        assertFalse("held by the pad", AKAction_Core.openTable(table, master));
        assertTrue(ask(new PAD_CSE_Actions.GetTableOccupe(UIFront.getById(AKSalle.class, table.getId_salle()), null)).contains(1L));
        // the pad's plan then seats the table (requestNewCommandeSurPlace, as TabletTableActivity does); the master hands that order back
        AKDocHolder.getInstance().requestNewCommandeSurPlace(table, 2);
        AKDocHolder.getInstance().getCurrentDoc().addDocLineStdImpl(UIFront.getById(AKArticle.class, 1L), null);
        long id = AKDocHolder.getInstance().getCurrentId();
        AKCommande onTable = ask(new PAD_CSE_Actions.GetCommandeOnTable(1L, null));
        assertEquals(id, onTable.getKeyValue());
        AKAction_Core.OpenDocResult doc = ask(new PAD_CSE_Actions.GetDoc(AKCommande.class, id, null));
        assertEquals(2, ((AKCommande) doc.doc).getNbCouvert());
        assertEquals(UIFront.getById(AKArticle.class, 1L).getLibelle(), ((AKCommande) doc.doc).getContentList().get(0).getArticle().getLibelle());
        assertFalse(doc.isLocked);
        assertFalse(ask(new PAD_CSE_Actions.ObjectIsLocked<>(table, null)));
        assertTrue("the order is held by the pad", LockedObject.isLocked(doc.doc, master));

        // Leaving the table, the pad's event makes the master free it.
        new PAD_CSE_Events.UnlockObject<>(table).send();
        boolean free = false;
        for (int i = 0; i < 50 && !(free = !LockedObject.isLocked(table, master)); i++) Thread.sleep(100);
        assertTrue(free);
    }

    /** A pad's client search, as the master answers it: the typed text finds the demo's client. */
    @Test
    public void clientSearchFromAPadFindsTheTypedName() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        PAD_CSE_Actions.ClientSearch search = new PAD_CSE_Actions.ClientSearch("Martínez", "nom_complet", false, null);
        java.util.List<java.util.HashMap<String, Object>> found = search.emetteurManageResponse(new PAD_CSE_Actions.ClientSearch().recepteurReply(search.emetteurCreate()));
        assertEquals(1, found.size());
        assertEquals("Ana Martínez", found.get(0).get("nom_complet"));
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
