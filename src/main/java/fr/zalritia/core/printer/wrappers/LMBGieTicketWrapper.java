/*
 * Wraps the print orders supplied with a payment ticket and ends them with a cut and an end
 * marker. The object id is returned as given, and the wrapper type is GIE_TICKET.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import org.json.JSONArray;

/**
 * Ticket GIE joint à un règlement (titre-restaurant, carte cadeau...) : ses ordres d'impression
 * sont fournis tels quels par le règlement.
 */
public class LMBGieTicketWrapper extends LMBWrapper {

    private final JSONArray ticket;
    private final long idObjet;

    public LMBGieTicketWrapper(long idObjet, JSONArray ticket) {
        this.idObjet = idObjet;
        this.ticket = ticket;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // The supplied array is used directly, so the Cut and End orders are appended to it. A
        // null ticket gives a wrapper holding only those two orders.
        jsonWrapper = new JsonWrapper(ticket);
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.GIE_TICKET;
    }

    @Override
    public long getIdObjet() {
        return idObjet;
    }
}
