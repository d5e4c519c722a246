/*
 * Drives the back-office exchange with two daemons: one pushes queued events and then pulls new
 * messages, the other handles images. Each ESB round is a chain. envoyer sends up to one batch and
 * always goes on to recevoir, whether the queue was empty or the post succeeded or failed.
 * recevoir ends the round by calling worked(), which lets the daemon start the next one.
 */
package fr.zalritia.core.connecteurs.esb2;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.event.EventDispacher;
import fr.zalritia.core.connecteurs.esb2.images.LMBImagesDaemon;
import fr.zalritia.core.connecteurs.esb2.images.WorkCallback;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

/**
 * Connecteur ESB du back-office : envoie les événements en attente (esb_emission_queue, ceux dont
 * la date d'envoi est vide ; un échec est retenté au tour suivant), reçoit les nouveaux messages
 * dans esb_reception_queue puis les traite, et fait tourner le téléchargement des images.
 */
public class LMBDaemonManager extends ConnecteurManager {

    /**
     * Batch size per round: a backlog of 120 pending events goes out over three rounds as 50, 50,
     * then 20.
     */
    private static final int LOT = 50;

    private final LMBDaemon esbDaemon = new LMBDaemon() {
        @Override
        protected void work(RoverCashProfile profile, WorkCallback workCallback) {
            envoyer(workCallback);
        }
    };
    private final LMBDaemon imagesDaemon = new LMBImagesDaemon();

    /**
     * Hides the parent method and returns the active profile's connector, which need not be an
     * LMBDaemonManager.
     */
    public static ConnecteurManager getInstance() {
        return ConnecteurManager.getInstance();
    }

    @Override
    public void restart() {
        // Stopping first is needed because start() does nothing while a scheduler exists; without
        // it a restart would keep the old schedule.
        stop();
        esbDaemon.start();
        imagesDaemon.start();
    }

    @Override
    public void stop() {
        esbDaemon.stop();
        imagesDaemon.stop();
    }

    /** Lance un échange tout de suite. */
    public void synchroniser() {
        // Runs a round on the caller's thread; it is dropped if one is already in flight or no
        // profile is active.
        esbDaemon.tick();
    }

    private void envoyer(final WorkCallback callback) {
        // A null or empty date_envoi marks a pending event; ORDER BY id sends the oldest first.
        final List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT id, message, ref_msg_type FROM esb_emission_queue"
                + " WHERE date_envoi IS NULL OR date_envoi = '' ORDER BY id LIMIT " + LOT);
        // An empty queue still goes on to reception, so every round polls for incoming messages.
        if (rows.isEmpty()) {
            recevoir(callback);
            return;
        }
        JSONArray messages = new JSONArray();
        for (HashMap<String, Object> row : rows) {
            JSONObject m = new JSONObject();
            Utils.JSONUtils.put(m, "id", row.get("id"));
            Utils.JSONUtils.put(m, "ref_msg_type", row.get("ref_msg_type"));
            // The stored message text is parsed so it is nested in the body as a JSON object, not
            // as a string.
            Utils.JSONUtils.put(m, "message", Utils.JSONUtils.getJSONObject(GetterUtil.getString(row.get("message"))));
            messages.put(m);
        }
        JSONObject body = new JSONObject();
        Utils.JSONUtils.put(body, "messages", messages);
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.APIs.PUSHMESSV2.getPrefix(), ApiUtil.APIs.PUSHMESSV2.toString(), new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                // The sent date is taken when the server answers, not when the batch was read.
                String now = fr.zalritia.core.display.LMBDateFormatters.getFormatterForRequest().format(new java.util.Date());
                List<String> ids = new ArrayList<>();
                for (HashMap<String, Object> row : rows) {
                    ids.add(GetterUtil.getString(row.get("id")));
                }
                ContentValues values = new ContentValues();
                values.put("date_envoi", now);
                // One placeholder per id, e.g. three rows give "id IN (?,?,?)", with the ids bound
                // as strings.
                DatabaseMaster.getInstance().getDatabase().update("esb_emission_queue", values,
                        "id IN (" + String.join(",", java.util.Collections.nCopies(ids.size(), "?")) + ")", ids.toArray(new String[0]));
                Log_Dev.edi.i(LMBDaemonManager.class, "envoyer", rows.size() + " message(s) envoyé(s)");
                recevoir(callback);
            }

            @Override
            public void onFailed(int responseCode, String message) {
                Log_Dev.edi.w(LMBDaemonManager.class, "envoyer", responseCode + " : " + message);
                // A failure leaves date_envoi empty, so the same batch is picked up again next
                // round; reception still runs.
                recevoir(callback);
            }
        });
        // 201 is also treated as success.
        request.addAcceptedSuccessCode(201);
        request.executePost(body.toString());
    }

    private void recevoir(final WorkCallback callback) {
        // The highest id already stored is sent as "depuis" so the server returns only newer
        // messages.
        long dernier = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT MAX(id) FROM esb_reception_queue"));
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.APIs.GMESSV2.getPrefix(), ApiUtil.APIs.GMESSV2.toString(), new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                JSONArray data = Utils.JSONUtils.getJSONArray(hrn.body, "data");
                List<LMBMessage> messages = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject m = Utils.JSONUtils.getJSONObject(data, i);
                    ContentValues values = new ContentValues();
                    values.put("id", m.optLong("id"));
                    values.put("ref_msg_type", Utils.JSONUtils.getString(m, "ref_msg_type"));
                    values.put("message", Utils.JSONUtils.getJSONObject(m, "message").toString());
                    values.put("statut", 0);
                    // If the insert conflicts with an existing row, that row is left as it is,
                    // though the message is still passed to the dispatcher below.
                    DatabaseMaster.getInstance().getDatabase().insertWithOnConflict("esb_reception_queue", null, values,
                            android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
                    messages.add(new LMBMessage(m.optLong("id"), Utils.JSONUtils.getString(m, "ref_msg_type"), Utils.JSONUtils.getJSONObject(m, "message")));
                }
                if (!messages.isEmpty()) {
                    // The dispatcher's return value is logged as the number of ignored messages.
                    int ignores = EventDispacher.getInstance().dispachEvents(messages);
                    Log_Dev.edi.i(LMBDaemonManager.class, "recevoir", messages.size() + " message(s) reçu(s), " + ignores + " ignoré(s)");
                }
                // worked() ends the round and clears the daemon's working flag; every path must
                // reach it or no later round would start.
                callback.worked(messages.size());
            }

            @Override
            public void onFailed(int responseCode, String message) {
                Log_Dev.edi.w(LMBDaemonManager.class, "recevoir", responseCode + " : " + message);
                // A failed poll also ends the round, with a count of 0, so the next period tries
                // again from the same "depuis".
                callback.worked(0);
            }
        });
        request.addParams("depuis", dernier);
        request.executeGet();
    }
}
