/*
 * Builds and posts the e-mail request for a ticket. constructJSONMailToApi turns the laid-out
 * document into a JSON array and wraps it with the recipient list and a hex SHA-256 of that
 * array's text. sendTicketByApi posts that body to the mailing path of the configured server. The
 * send is fire-and-forget: success and failure are only logged.
 */
package fr.zalritia.core.model.mailing;

import android.content.Context;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket envoyé par courriel par le service de mailing du serveur (profil sans back-office) :
 * le ticket mis en page, les adresses et l'empreinte SHA-256 du ticket.
 */
public class RCClientMailing {

    public static final String PATH = "/ws/Mailing";

    /** Message du service de mailing pour ce ticket et ces adresses. */
    public static JSONObject constructJSONMailToApi(Context context, DocumentWrapper docWrapper, List<String> mails) throws NoSuchAlgorithmException {
        // The hash is computed from this same array's toString, so the hashed text and the sent
        // ticket come from one serialisation.
        JSONArray ticket = docWrapper.getJsonWrapper(context).getArray();
        JSONObject json = new JSONObject();
        try {
            json.put("mails", new JSONArray(mails));
            json.put("ticket", ticket);
            json.put("hash", sha256(ticket.toString()));
        } catch (JSONException e) {
            Log_Dev.general.e(RCClientMailing.class, "constructJSONMailToApi", e);
        }
        return json;
    }

    /** Envoie le ticket au service de mailing du serveur configuré (rien sans serveur). */
    public static void sendTicketByApi(Context context, DocumentWrapper docWrapper, List<String> mails) throws NoSuchAlgorithmException {
        String server = RoverCashVariableInstance.ROVERCASH_SERVER_URL.get();
        // A blank or missing server URL stops here with a warning, before the document is laid
        // out.
        if (StringUtils.isBlank(server)) {
            Log_Dev.general.w(RCClientMailing.class, "sendTicketByApi", "Aucun serveur de mailing configuré");
            return;
        }
        JSONObject body = constructJSONMailToApi(context, docWrapper, mails);
        new HttpRequestNew(server, "", PATH, new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                Log_Dev.general.i(RCClientMailing.class, "sendTicketByApi", "Ticket envoyé à " + mails);
            }

            @Override
            public void onFailed(int responseCode, String message) {
                Log_Dev.general.w(RCClientMailing.class, "sendTicketByApi", responseCode + " : " + message);
            }
        }) {
        }.executePost(body);
    }

    /**
     * Lower-case hex of the UTF-8 digest: 32 bytes give a 64-character string, each byte written
     * as two digits, so 0x0f becomes 0f.
     */
    private static String sha256(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
