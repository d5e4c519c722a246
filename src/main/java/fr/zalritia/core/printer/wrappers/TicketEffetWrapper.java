/*
 * Builds the print commands for an extra ticket produced by an article effect. The ticket's own
 * JSON already holds the lines, so they are loaded as they are and only a cut and an end mark are
 * added.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ticket supplémentaire produit par un effet d'article : le JSON porte directement les ordres
 * d'impression (clé "wrapper", à défaut "lines").
 */
public class TicketEffetWrapper extends LMBWrapper {

    private final JSONObject ticket;

    public TicketEffetWrapper(JSONObject ticket) {
        this.ticket = ticket;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // "lines" is read only when "wrapper" is missing or holds no entries. A ticket that
        // carries both keys therefore always prints from "wrapper".
        JSONArray array = GetterUtil.getJsonArray(ticket, "wrapper");
        if (array == null || array.length() == 0) {
            array = GetterUtil.getJsonArray(ticket, "lines");
        }
        jsonWrapper = new JsonWrapper(array);
        // The cut comes before end, so it is emitted as the last command of this ticket.
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.TICKET_SUP;
    }
}
