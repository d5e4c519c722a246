/*
 * Holds the ticket output settings for three channels (print, email and the production slip,
 * "bon_fabrication"), each with an enabled flag and a default flag, plus a copy count for print.
 * The JSON constructor reads each channel from its own sub-object, and toJSON writes the same
 * nested keys back, so its output has the shape the constructor reads. Flags are stored as ints
 * and exposed as booleans.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigImpressionTicketParams {

    private static final String PRINT = "print";
    private static final String ACTIVE = "active";
    private static final String ACTIVE_DEFAUT = "active_defaut";
    private static final String NB_COPIES = "nb_copies";
    private static final String EMAIL = "email";
    private static final String BON_FABRICATION = "bon_fabrication";

    /**
     * Each flag counts as on only when it is exactly 1 (see the is* getters), so a stored 2 or -1
     * reads as false.
     */
    private int printActive = 1;
    private int printActiveDefaut = 1;
    private int printNbCopies = 1;

    private int emailActive = 1;
    private int emailActiveDefaut = 0;

    private int bonFabricationActive = 1;
    private int bonFabricationActiveDefaut = 1;


    public ConfigImpressionTicketParams() {

    }

    public ConfigImpressionTicketParams(JSONObject json) {
        // Each read passes the field's current initialiser value as the third argument to
        // GetterUtil, so those initial values are what the constructor offers for keys absent from
        // the JSON.
        JSONObject jsonPrint = GetterUtil.getJson(json, PRINT);
        printActive = GetterUtil.getInt(jsonPrint, ACTIVE, printActive);
        printActiveDefaut = GetterUtil.getInt(jsonPrint, ACTIVE_DEFAUT, printActiveDefaut);
        printNbCopies = GetterUtil.getInt(jsonPrint, NB_COPIES, printNbCopies);

        JSONObject jsonEmail = GetterUtil.getJson(json, EMAIL);
        emailActive = GetterUtil.getInt(jsonEmail, ACTIVE, emailActive);
        emailActiveDefaut = GetterUtil.getInt(jsonEmail, ACTIVE_DEFAUT, emailActiveDefaut);

        JSONObject jsonBonFabrication = GetterUtil.getJson(json, BON_FABRICATION);
        bonFabricationActive = GetterUtil.getInt(jsonBonFabrication, ACTIVE, bonFabricationActive);
        bonFabricationActiveDefaut = GetterUtil.getInt(jsonBonFabrication, ACTIVE_DEFAUT, bonFabricationActiveDefaut);
    }

    public JSONObject toJSON(){
        JSONObject result = new JSONObject();
        JSONObject jsonPrint = new JSONObject();
        JSONObject jsonEmail = new JSONObject();
        JSONObject jsonBonFabrication = new JSONObject();
        // Any JSONException is only printed, and the partly filled result is still returned.
        try {
            jsonPrint.put(ConfigImpressionTicketParams.ACTIVE, printActive);
            jsonPrint.put(ConfigImpressionTicketParams.ACTIVE_DEFAUT, printActiveDefaut);
            jsonPrint.put(ConfigImpressionTicketParams.NB_COPIES, printNbCopies);

            jsonEmail.put(ConfigImpressionTicketParams.ACTIVE, emailActive);
            jsonEmail.put(ConfigImpressionTicketParams.ACTIVE_DEFAUT, emailActiveDefaut);

            jsonBonFabrication.put(ConfigImpressionTicketParams.ACTIVE, bonFabricationActive);
            jsonBonFabrication.put(ConfigImpressionTicketParams.ACTIVE_DEFAUT, bonFabricationActiveDefaut);

            result.put(ConfigImpressionTicketParams.PRINT, jsonPrint);
            result.put(ConfigImpressionTicketParams.EMAIL, jsonEmail);
            result.put(ConfigImpressionTicketParams.BON_FABRICATION, jsonBonFabrication);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    public boolean isPrintActive() {
        return printActive == 1;
    }

    public boolean isPrintActiveDefaut() {
        return printActiveDefaut == 1;
    }

    /**
     * Returned as read, with no clamping, so zero or negative values pass through unchanged.
     */
    public int getPrintNbCopies() {
        return printNbCopies;
    }

    public boolean isEmailActive() {
        return emailActive == 1;
    }

    public boolean isEmailActiveDefaut() {
        return emailActiveDefaut == 1;
    }

    public boolean isBonFabricationActive() {
        return bonFabricationActive == 1;
    }

    public boolean isBonFabricationActiveDefaut() {
        return bonFabricationActiveDefaut == 1;
    }
}
