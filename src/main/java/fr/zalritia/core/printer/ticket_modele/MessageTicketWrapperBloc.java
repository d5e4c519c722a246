/*
 * Prints a free message read from the bloc's JSON params. manageParams loads it, and toJson writes
 * it back under the same key. Each line of the saved text becomes its own centered printed line.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message libre du modèle (ex. « Merci de votre visite »), centré, une ligne par ligne saisie.
 */
public class MessageTicketWrapperBloc extends TicketWrapperBloc {

    /**
     * Key shared by manageParams and toJson.
     */
    private static final String MESSAGE = "message";
    protected String message;

    @Override
    public BlocType getType() {
        return BlocType.Message;
    }

    @Override
    public void manageParams() {
        // Must run before manageJSONWrapper, otherwise message is still null and nothing prints.
        message = GetterUtil.getString(params, MESSAGE);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected void addMessage(JsonWrapper jsonWrapper, String text) {
        // Null, empty or whitespace-only messages add no line.
        if (StringUtils.isBlank(text)) return;
        // The text is trimmed first, then split on LF or CRLF. Example: "Merci\r\nA bientôt" gives
        // two centered lines. Blank lines inside the text are kept as empty lines.
        for (String line : text.trim().split("\\r?\\n")) {
            jsonWrapper.addLine(new ColLine(line, JsonWrapperReader.TextAlign.CENTER));
        }
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
        addMessage(jsonWrapper, message);
        return jsonWrapper;
    }
}
