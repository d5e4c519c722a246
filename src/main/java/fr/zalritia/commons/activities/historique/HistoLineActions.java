/*
 * Wires the ticket actions on a history line view through HistoActionsLines, then hides the pay
 * button when the document cannot be paid.
 */
package fr.zalritia.commons.activities.historique;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.activities.clients.fiche.util.HistoActionsLines;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Actions of a history line (return, duplicate, pay, resend), for a whole ticket.
 */
public class HistoLineActions {

    /**
     * payable: the document is an unpaid sale, its pay button leads to checkout (refresh 202).
     */
    public static void initLineListeners(Activity activity, View lineView, LMDocument document, boolean payable, boolean assistance, OnDataRefresh onDataRefresh) {
        // A line without a document gets no listeners at all.
        if (document == null) {
            return;
        }
        HistoActionsLines.initLineListenersTicket(activity, lineView, document, onDataRefresh);
        if (!payable) {
            View pay = lineView.findViewById(fr.zalritia.commons.R.id.pay_ticket);
            // The pay button may be absent from the layout, so it is hidden only when present.
            if (pay != null) pay.setVisibility(View.GONE);
        }
    }
}
