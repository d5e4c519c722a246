/*
 * Sends requests to the back-office of the active profile. Every request gets the caisse reference
 * header, and a signed call also gets a signature header computed over the body. Signing needs
 * setRefSign before the signed executePost or executePut, because sign reads refSign at that
 * moment. CachedRequest wraps one such request, keeps its last success and hands it to listeners
 * that register afterwards. SearchClientListener and Origine describe how a client search reports
 * where a client came from.
 */
package fr.zalritia.core.internet.httpRequest;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.api.utils.HttpMethods;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.profile.RoverCashProfile;

/**
 * Requête vers le back-office du profil actif (son adresse, RoverCashProfile.getAppUrl()). La
 * caisse s'identifie par l'en-tête X-Ref-Caisse ; une requête signée porte en plus X-Signature,
 * le MD5 de la référence de signature suivie du corps.
 */
public class LMBHttpRequestNew extends HttpRequestNew {

    /** Provenance d'un client trouvé. */
    public enum Origine {
        LOCAL, LMB, CARTE,
        /** Carte d'une autre enseigne. */
        mauvaise_enseigne,
        /** Service d'identification injoignable. */
        erreur
    }

    public interface SearchClientListener {
        void onDummyClient(Client client, Origine origine);

        void onNotFound(String errMessage);

        void onClientFound(Client client);

        void onAfficheMessage(String message);
    }

    /**
     * Prefix of the signed text. While it is null, no signature header is added even when signing
     * is requested.
     */
    private String refSign;
    private boolean signed;

    public LMBHttpRequestNew(ApiUtil.PrefixApi prefix, String path, httpResponseListenerNew listener) {
        super(getHost(), prefix.toString(), path, listener);
    }

    public static String getHost() {
        RoverCashProfile profile = RoverCashProfile.getActiveProfile();
        // With no active profile the host is an empty string, so the request is still built here
        // instead of throwing.
        return profile == null ? "" : profile.getAppUrl();
    }

    public void setRefSign(String refSign) {
        this.refSign = refSign;
    }

    public void executePost(String body, boolean signed) {
        this.signed = signed;
        sign(body);
        executePost(body);
    }

    public void executePut(String body, String contentRef, boolean signed) {
        this.signed = signed;
        sign(body);
        executePut(body);
    }

    private void sign(String body) {
        if (signed && refSign != null) {
            // The hash covers refSign followed by the exact body text, with a null body taken as
            // empty; e.g. refSign "k" and body "{}" hash the text "k{}". The header is added
            // before the execute call that follows in the callers.
            addHeader("X-Signature", md5(refSign + (body == null ? "" : body)));
        }
    }

    static String md5(String value) {
        try {
            // Each digest byte becomes two lowercase hex digits, with negative bytes printed in
            // their unsigned form, so the result is 32 characters. Any exception returns an empty
            // string instead of propagating.
            byte[] d = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void buildRequest() {
        // Every request built by this class carries the caisse reference from the profile,
        // converted to text with String.valueOf.
        addHeader("X-Ref-Caisse", String.valueOf(RoverCashProfile.getRefCaisse()));
    }

    /**
     * Requête rejouable : le dernier résultat reçu est gardé, et les écouteurs ajoutés après coup
     * le reçoivent directement.
     */
    public abstract static class CachedRequest {
        private final HttpMethods.OkMethod method;
        private final ApiUtil.APIs api;
        private final Map<String, Object> bodyParams = new LinkedHashMap<>();
        /**
         * Listeners waiting for the current call. The list is emptied after each success or
         * failure, so each listener is told at most once.
         */
        private final List<httpResponseListenerNew> listeners = new ArrayList<>();
        /**
         * Last successful response, null until one succeeds. A failure leaves it unchanged, so
         * listeners added after a failure wait for a later execute.
         */
        private HttpResponseNew lastResponse;

        public CachedRequest(HttpMethods.OkMethod method, ApiUtil.APIs api) {
            this.method = method;
            this.api = api;
        }

        public void addBodyParam(String key, Object value) {
            bodyParams.put(key, value);
        }

        public HttpResponseNew getLastResponse() {
            return lastResponse;
        }

        /**
         * Synchronized with onHttpSuccess, so a listener cannot slip in between the response being
         * stored and the list being cleared and then never be called.
         */
        public synchronized void addListener(httpResponseListenerNew listener) {
            if (lastResponse != null) {
                listener.onSuccess(lastResponse);
            } else {
                listeners.add(listener);
            }
        }

        protected LMBHttpRequestNew buildRequest() {
            // The path is the API's own name under its own prefix, and both outcomes are routed
            // back to this object rather than to any caller's listener.
            LMBHttpRequestNew request = new LMBHttpRequestNew(api.getPrefix(), api.toString(), new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew hrn) {
                    onHttpSuccess(hrn);
                }

                @Override
                public void onFailed(int responseCode, String message) {
                    onHttpFailed(responseCode, message);
                }
            });
            // Body params are passed through addParams. PUT and POST in execute always send an
            // empty JSON object as their body text.
            for (Map.Entry<String, Object> e : bodyParams.entrySet()) {
                request.addParams(e.getKey(), e.getValue());
            }
            return request;
        }

        public void execute() {
            LMBHttpRequestNew request = buildRequest();
            // Any method other than GET, DELETE or PUT falls through to POST.
            if (method == HttpMethods.GET) {
                request.executeGet();
            } else if (method == HttpMethods.DELETE) {
                request.executeDelete();
            } else if (method == HttpMethods.PUT) {
                request.executePut(new JSONObject().toString());
            } else {
                request.executePost(new JSONObject().toString());
            }
        }

        /**
         * Stores the response for later listeners, notifies the waiting ones, then clears them so
         * a later execute reaches only new registrations.
         */
        protected synchronized void onHttpSuccess(HttpResponseNew hrn) {
            lastResponse = hrn;
            for (httpResponseListenerNew l : listeners) {
                l.onSuccess(hrn);
            }
            listeners.clear();
        }

        protected synchronized void onHttpFailed(int errorCode, String message) {
            for (httpResponseListenerNew l : listeners) {
                l.onFailed(errorCode, message);
            }
            listeners.clear();
        }
    }
}
