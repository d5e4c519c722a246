/*
 * Prints one QR code. Its content is the text saved in the bloc's params, or the document's unique
 * identifier when that text is blank. manageParams and toJson read and write that text under the
 * same key.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR code : le texte configuré dans le modèle, à défaut l'identifiant unique du document.
 */
public class QRCodeTicketWrapperBloc extends TicketWrapperBloc {

    private static final String TEXT = "text";
    private String text;

    @Override
    public BlocType getType() {
        return BlocType.QRCodeTicket;
    }

    @Override
    public void manageParams() {
        // Loaded from params, and null when the key is absent; the print then falls back to the
        // document identifier.
        text = GetterUtil.getString(params, TEXT);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(TEXT, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        // A blank configured text, such as "   ", counts as absent, so the QR code encodes
        // getLmUuid instead.
        jsonWrapper.addQRCode(StringUtils.isNotBlank(text) ? text : doc.getLmUuid());
        return jsonWrapper;
    }
}
