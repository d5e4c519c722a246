/*
 * Drives a till-side synchronisation end to end against the back-office object bo, built from the
 * restaurant.json test resource. The test clears state with forget(), links the till to bo, queues
 * a room creation and pushes two back-office messages. It then calls synchroniser() again and
 * again until the emission queue is drained and the article row carries the pushed label. bo is
 * the only state shared with tearDown, which stops the connector before bo and then calls forget()
 * again, so tests that run back to back start from the same point.
 */
package fr.zalritia.core.connecteurs.esb2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backoffice.BackOfficeStandIn;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;

/** On a till linked to the back-office stand-in, the connector sends the queued events and applies the messages it receives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class LMBDaemonManagerTest {

    /**
     * Built and started by the test, then stopped by tearDown.
     */
    private BackOfficeStandIn bo;

    @After
    public void tearDown() throws Exception {
        // The connector's daemons are static: stopped here so none runs on into a later test's profile.
        ConnecteurManager.getInstance().stop();
        // bo is stopped only after the connector, so none of the connector's daemons is still
        // calling it when it shuts down.
        bo.stop();
        forget();
    }

    @Test
    public void queuedRoomIsSentAndArticleMessageApplied() throws Exception {
        // forget() runs here as well as in tearDown, so the test starts from the same state
        // whichever test ran before it.
        forget();
        bo = BackOfficeStandIn.fromJson(new JSONObject(new String(
                getClass().getResourceAsStream("/backoffice/restaurant.json").readAllBytes(), "UTF-8")));
        // link must return a non-null value for the till to be tied to bo under LIEN-42; every
        // later step depends on that link.
        assertNotNull(link(bo.start(0), "LIEN-42"));
        // A room saved on the till (as the room editor does) goes into the emission queue.
        AKSalle.createNewSalle("Terrasse").saveAndSend();
        MetaFront.flush();
        // The loop below and the first assertion look for exactly this lib on article 1 in the
        // articles table.
        bo.pushMessage("article.update", new JSONObject().put("id_article", 1).put("id_art_categ_general", 1).put("lib", "Moules marinieres")
                .put("lib_ascii", "MOULES MARINIERES").put("statut_dispo", 1).put("systeme", 0).put("statut_declinaison", "0").put("reference1", "BO1"));
        // A message type with no known meaning is left pending; the queue must still drain and the
        // article must still be applied with it there.
        bo.pushMessage("inconnu.update", new JSONObject());
        // A row counts as unsent while date_envoi is either NULL or an empty string, so both forms
        // are tested.
        String unsent = "date_envoi IS NULL OR date_envoi = ''";
        // The loop is capped at 100 rounds of synchroniser() plus settle(100). It ends as soon as
        // no row is unsent and the article carries the new lib.
        for (int i = 0; i < 100 && (QueryExecutor.getCountOf("esb_emission_queue", unsent) > 0
                || !"Moules marinieres".equals(QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = 1"))); i++) {
            ((LMBDaemonManager) ConnecteurManager.getInstance()).synchroniser();
            settle(100);
        }
        assertEquals("Moules marinieres", QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = 1"));
        List<JSONObject> received = bo.received();
        // Exactly one message reaches bo even though synchroniser() may run many times, so the
        // queued room is not sent twice across rounds.
        assertEquals(1, received.size());
        assertEquals("salle.create", received.get(0).getString("ref_msg_type"));
        assertEquals("Terrasse", received.get(0).getJSONObject("message").optString("lib"));
        assertEquals(0, QueryExecutor.getCountOf("esb_emission_queue", unsent));
    }
}
