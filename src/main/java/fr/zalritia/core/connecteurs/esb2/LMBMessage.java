/*
 * Holds one message read from the reception queue: its row id, its event name and its JSON body.
 * It also holds a processed flag that the caller sets once the message has been handled.
 * mapToMessage builds a message from a queue row map.
 */
package fr.zalritia.core.connecteurs.esb2;

import org.json.JSONObject;

import java.util.Map;

import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

/** Message reçu du back-office (ligne de esb_reception_queue) : type "objet.action" et contenu JSON. */
public class LMBMessage {

    private final long id_message;
    private final String eventName;
    private final JSONObject message;
    /**
     * False until setTraited is called; nothing in this class sets it.
     */
    private boolean traited;

    public LMBMessage(long id_message, String eventName, JSONObject message) {
        this.id_message = id_message;
        this.eventName = eventName;
        this.message = message;
    }

    /**
     * Reads the row's "id", "ref_msg_type" and "message" columns; the message column is stored as
     * text and is parsed back into a JSONObject here.
     */
    public static LMBMessage mapToMessage(Map map) {
        return new LMBMessage(GetterUtil.getLong(map.get("id")), GetterUtil.getString(map.get("ref_msg_type")),
                Utils.JSONUtils.getJSONObject(GetterUtil.getString(map.get("message"))));
    }

    public long getId_message() {
        return id_message;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getMessage() {
        return message;
    }

    public boolean isTraited() {
        return traited;
    }

    public void setTraited(boolean traited) {
        this.traited = traited;
    }
}
