/*
 * Sends the linking code and the application code as a JSON POST to the init endpoint at the
 * address typed by the user. The reply is turned into a new profile, which goes to the listener
 * along with the full reply. Calls come in this order: onStarting, then exactly one of
 * onSynchronized or onError from the HTTP callback. The profile is only built here; it is neither
 * stored nor activated.
 */
package fr.zalritia.core.connecteurs.esb2.config;

import android.app.Activity;

import org.json.JSONObject;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.tpe.utils.Utils;

/**
 * Liaison d'une caisse au back-office : envoie le code de liaison à l'adresse saisie
 * (/ws/rovercash/esb2/init) ; la réponse décrit l'entreprise (dbid, nom, canal) et les données à
 * importer. Le profil créé est rendu à l'écran, qui lance l'import.
 */
public class SynchronizeRCDatasTask {

    public interface OnSynchronizeToLMB {
        void onStarting();

        void onSynchronized(RoverCashProfile profile, JSONObject datas);

        void onError(String message);
    }

    protected final Activity activity;
    protected final NewAppData newAppData;
    protected final OnSynchronizeToLMB listener;

    public SynchronizeRCDatasTask(Activity activity, NewAppData newAppData, OnSynchronizeToLMB listener) {
        this.activity = activity;
        this.newAppData = newAppData;
        this.listener = listener;
    }

    /** Début de la liaison (les objets déjà créés sur la caisse partent vers le back-office). */
    protected void startSynchronisation() {
        listener.onStarting();
    }

    public void execute() {
        startSynchronisation();
        JSONObject body = new JSONObject();
        Utils.JSONUtils.put(body, "code", newAppData.getCode());
        // The body looks like {"code": ..., "code_application": ...}, the latter taken from the
        // CODE_APPLICATION constant.
        Utils.JSONUtils.put(body, "code_application", newAppData.getCodeApplication().getCode());
        HttpRequestNew request = new HttpRequestNew(newAppData.getUrl(), ApiUtil.APIs.INITV2.getPrefix().toString(), ApiUtil.APIs.INITV2.toString(),
                new httpResponseListenerNew() {
                    @Override
                    public void onSuccess(HttpResponseNew hrn) {
                        JSONObject datas = hrn.body;
                        String dbid = Utils.JSONUtils.getString(datas, "dbid");
                        // A reply without dbid counts as a refusal: its "message" field is shown
                        // if present, otherwise a generic incomplete-reply text.
                        if (Utils.isBlank(dbid)) {
                            listener.onError(Utils.JSONUtils.getString(datas, "message", "Réponse du serveur incomplète"));
                            return;
                        }
                        // The profile takes the dbid, the company name from "entreprise", the
                        // typed address and the channel id from "id_canal".
                        RoverCashProfile profile = new RoverCashProfile(dbid, Utils.JSONUtils.getString(datas, "entreprise"),
                                newAppData.getUrl(), Utils.JSONUtils.getInt(datas, "id_canal"));
                        listener.onSynchronized(profile, datas);
                    }

                    @Override
                    public void onFailed(int responseCode, String message) {
                        // The error text is wrapped in an HttpResponseNew so that a JSON "message"
                        // inside it is preferred; otherwise the raw text is used. Either way the
                        // HTTP code is prefixed, e.g. "403 : ...".
                        String m = new HttpResponseNew(responseCode, message).body.optString("message", message);
                        listener.onError(responseCode + " : " + m);
                    }
                }) {
        };
        // Adds 201 to the codes that reach onSuccess rather than onFailed.
        request.addAcceptedSuccessCode(201);
        request.executePost(body.toString());
    }
}
