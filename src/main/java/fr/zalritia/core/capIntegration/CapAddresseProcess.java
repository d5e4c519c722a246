/*
 * Runs guided address searches against the back office's CAP endpoint. search posts the step, the
 * typed value, the country and the currently selected address. The response updates the quality
 * code and the lock flag. Then, through the listener, it either shows a lock message, asks the
 * user to pick a suggestion, validates, or sets the state OK. The suggestion set by
 * selectSuggestion is shared state sent with the next search, so each step narrows the previous
 * one.
 */
package fr.zalritia.core.capIntegration;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.tpe.utils.Utils;

/**
 * Saisie guidée d'une adresse avec le service CAP (passé par le back-office) : chaque étape
 * cherche des propositions à partir de l'adresse déjà choisie ; le service rend aussi le code
 * qualité de l'adresse et peut bloquer la saisie avec un message.
 */
public class CapAddresseProcess {

    public interface ProcessListener {
        void beginSearch();

        void endingSearch();

        void askSuggestions(List<CapObjectAddress> objectAddresses);

        void validate();

        void displayLockMessage(String message);

        void setStateOK();
    }

    private final Context context;
    private final ProcessListener listener;
    private final GLClient client;
    /**
     * Starts empty, so the first search sends an empty address.
     */
    private CapObjectAddress suggestion = new CapObjectAddress(new JSONObject());
    private String codeQualite = "";
    private boolean locked;

    public CapAddresseProcess(Context context, ProcessListener listener, GLClient client) {
        this.context = context;
        this.listener = listener;
        this.client = client;
    }

    public CapObjectAddress getSuggestion() {
        return suggestion;
    }

    public void selectSuggestion(CapObjectAddress address) {
        this.suggestion = address;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getCodeQualite() {
        return codeQualite;
    }

    public void search(LMBPays pays, CapAddressStep step, String value) {
        listener.beginSearch();
        JSONObject body = new JSONObject();
        Utils.JSONUtils.put(body, "pays", pays == null ? null : pays.getKeyValue());
        Utils.JSONUtils.put(body, "etape", step.name());
        Utils.JSONUtils.put(body, "valeur", value);
        // Sends the current suggestion, so the server works from what was already chosen.
        Utils.JSONUtils.put(body, "adresse", suggestion.getContent());
        new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, "/cap/adresse", new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                listener.endingSearch();
                codeQualite = Utils.JSONUtils.getString(hrn.body, "code_qualite");
                String message = Utils.JSONUtils.getString(hrn.body, "message");
                // A missing bloquant field counts as not locked.
                locked = hrn.body.optBoolean("bloquant", false);
                // A lock with an empty message does not stop here; its suggestions are still
                // processed.
                if (locked && !message.isEmpty()) {
                    listener.displayLockMessage(message);
                    return;
                }
                JSONArray array = Utils.JSONUtils.getJSONArray(hrn.body, "suggestions");
                List<CapObjectAddress> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(new CapObjectAddress(Utils.JSONUtils.getJSONObject(array, i)));
                }
                // Checking the number always ends in validate. A single match first replaces the
                // current suggestion; several matches or none keep it.
                if (step == CapAddressStep.CheckStreetNumber) {
                    if (list.size() == 1) {
                        suggestion = list.get(0);
                    }
                    listener.validate();
                } else if (list.isEmpty()) {
                    listener.setStateOK();
                } else {
                    listener.askSuggestions(list);
                }
            }

            @Override
            public void onFailed(int responseCode, String message) {
                listener.endingSearch();
                listener.setStateOK();
            }
        }).executePost(body.toString());
    }
}
