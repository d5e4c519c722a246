/*
 * Stores brand information from a back-office message in INFORMATIONS_ENSEIGNE.
 */
package fr.zalritia.core.config.variable.datas;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import org.json.JSONObject;

/**
 * Information of the brand the shop belongs to, as the back office sends it ("enseigne.update").
 */
public class InformationEnseigne {

    /**
     * Stores the brand's information: the message's "datas" object, or the message itself.
     */
    public static void update(JSONObject message) {
        // optJSONObject gives null when "datas" is missing or is not an object. So
        // {"datas":{"nom":"A"}} stores {"nom":"A"}, while {"datas":"x"} stores the whole message.
        JSONObject datas = message.optJSONObject("datas");
        RoverCashVariableInstance.INFORMATIONS_ENSEIGNE.set(datas != null ? datas : message);
    }
}
