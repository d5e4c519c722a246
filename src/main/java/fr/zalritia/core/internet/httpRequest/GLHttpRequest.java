/*
 * Two requests sent on the web-service prefix. ClientRequest.get looks up a client by internal
 * reference and reports found, not found or error. PostTicketRequest.postTicket sends a document's
 * EDI map as JSON and reports either the returned loyalty detail, no account, or the failure code
 * and message. CompteFidelityRequest only holds the listener interface that postTicket reports to.
 */
package fr.zalritia.core.internet.httpRequest;

import org.json.JSONObject;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;

/** Services de l'enseigne (clients, comptes fidélité), passés par le back-office. */
public class GLHttpRequest {

    public static class ClientRequest {
        public interface GetClientListener {
            void onFound(GLClient client);

            void onError(String msg);

            void onNotFound();
        }

        /**
         * A failure with code 404 and a success without a "client" object both lead to onNotFound.
         * Every other failure code goes to onError with the message only.
         */
        public static void get(String refInterne, final GetClientListener listener) {
            LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.SEARCH_GL_CLIENT_RH.toString(), new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew hrn) {
                    JSONObject client = hrn.body.optJSONObject("client");
                    if (client == null) {
                        listener.onNotFound();
                    } else {
                        GLClient glClient = new GLClient();
                        // The client data is taken only from the "client" object; other keys of
                        // the response are ignored.
                        glClient.setDatas(FactoryUtils.jsonToMap(client));
                        listener.onFound(glClient);
                    }
                }

                @Override
                public void onFailed(int responseCode, String message) {
                    if (responseCode == 404) {
                        listener.onNotFound();
                    } else {
                        listener.onError(message);
                    }
                }
            });
            // The reference is added before executeGet, which sends the request, so it is included
            // in it.
            request.addParams("ref_interne", refInterne);
            request.executeGet();
        }
    }

    /** Ticket passé en mode dégradé (compte fidélité injoignable). */
    public static class PostTickDegrade {
    }

    public static class CompteFidelityRequest {
        public interface GLPostTicketListener {
            /**
             * Receives the response code and message unchanged from the request's failure
             * callback.
             */
            void onFailed(int errorCode, String errorMessage);

            void onNoAccount();

            void onSuccess(DetailFidelite.GLDetailFidelite detail);
        }
    }

    public static class PostTicketRequest {
        public static void postTicket(LMDocument document, final CompteFidelityRequest.GLPostTicketListener listener) {
            // The body reflects the document's EDI map at the moment of the call; later changes to
            // the document are not sent.
            JSONObject body = new JSONObject(document.getMapForEDI());
            new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, "/galerieslafayette/fidelite/ticket", new httpResponseListenerNew() {
                @Override
                public void onSuccess(HttpResponseNew hrn) {
                    JSONObject detail = hrn.body.optJSONObject("detail_fidelite");
                    // A success without a "detail_fidelite" object means the customer has no
                    // loyalty account; it is not treated as an error.
                    if (detail == null) {
                        listener.onNoAccount();
                    } else {
                        DetailFidelite.GLDetailFidelite d = new DetailFidelite.GLDetailFidelite();
                        // optLong returns 0 and optString returns "" when a key is absent, so a
                        // detail object lacking these fields still leads to onSuccess with those
                        // defaults.
                        d.setIdGLClient(detail.optLong("id_client"));
                        d.setNumGLCompte(detail.optString("numero_compte"));
                        listener.onSuccess(d);
                    }
                }

                @Override
                public void onFailed(int responseCode, String message) {
                    listener.onFailed(responseCode, message);
                }
            }).executePost(body.toString());
        }
    }
}
