/*
 * Sets up the action buttons on one line of the document history: return, duplicate print, pay,
 * invoice, view and resend. Both public entry points lead to initLineListeners. The ticket entry
 * point passes the fixed refArticle -2L, and the article entry point first loads the document by
 * id and type. Each button is shown, wired or hidden according to the document's state and whether
 * ApplicationTemplate.isGL() is true. payTicket makes the document current in DocHolder and
 * signals the caller through OnDataRefresh, but only when the cash terminal is open.
 */
package fr.zalritia.commons.activities.clients.fiche.util;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

public class HistoActionsLines {

    private static String TAG = "HistoLineActions";

    public static void initLineListenersTicket(final Activity activity, final View parentView, final LMDocument document, final OnDataRefresh onDataRefresh) {
        // The refArticle value is used only by the return check, which asks the sale whether that
        // article has already been returned.
        initLineListeners(activity, parentView, document, onDataRefresh, -2L);
    }

    public static void initLineListenersArticle(final Activity activity, final View parentView, long idDocument, String typeDocument, final OnDataRefresh onDataRefresh, final long refArticle) {
        // The document is looked up by id and type before any listener is wired.
        LMDocument document = LMDocument.getDocumentByIdAndType(idDocument, typeDocument);
        initLineListeners(activity, parentView, document, onDataRefresh, refArticle);
    }

    public static void initLineListeners(final Activity activity, final View parentView, final LMDocument document, final OnDataRefresh onDataRefresh, final long refArticle) {

        // vente stays null for any document that is not a sale, so every later use of vente sits
        // behind isVente.
        boolean isVente = document instanceof LMBVente;
        LMBVente vente = null;
        if (isVente) {
            vente = (LMBVente) document;
        }
        boolean isValidated = document.isValidated();
        //On peut afficher le retour si l'article n'a pas DEJA ete integralement retourne
        boolean canReturnArticle = isVente && vente != null && vente.isReturnedArticle(refArticle) == LMBVente.RetourArticleStatut.NOT_RETURNED;
        boolean isRetour = document.isRetour();
        // The return button is wired only for a validated sale that is not itself a return and
        // whose article has not been returned. In every other case the button is set to GONE, so
        // it takes up no space.
        if (isVente && isValidated && canReturnArticle && !isRetour) {
            View goRetour = parentView.findViewById(R.id.do_retour);
            goRetour.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_RETOUR, document.toString()) {
                @Override
                public void performClick(View v) {
                    RetourArticle.open(activity, (LMBVente) document);
                }
            });
        } else {
            parentView.findViewById(R.id.do_retour).setVisibility(View.GONE);
        }

        DocActionUtils.handleDuplicataPrint(activity, parentView.findViewById(R.id.print_tickets), document);

        // The pay button is made visible only for unpaid documents that are not orders, and only
        // when isGL() is false. Otherwise this code leaves it alone, so its visibility comes from
        // the layout.
        if (!document.isCommande() && !document.isPaid() && !ApplicationTemplate.isGL()) {
            View button = parentView.findViewById(R.id.pay_ticket);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> payTicket(activity, document, onDataRefresh));
        }

        // The invoice button is only offered in the GL template, and only for a sale that already
        // has an invoice or can be invoiced.
        if (ApplicationTemplate.isGL() && isVente) {
            if (vente.hasFacture() || vente.canFacture()) {
                View button = parentView.findViewById(R.id.facture);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(v -> {
                    DocActionUtils.handleFacture(activity, (LMBVente) document);
                });
            }
        }

        // The view button is wired for every document, whatever its state.
        parentView.findViewById(R.id.show_tickets).setOnClickListener(new LMOnClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_CONSULTER, document.toString()) {
            @Override
            public void onClickDone(View v) {
                DocActionUtils.showTicket(activity, document);
            }
        });

        DocActionUtils.handleDuplicataSend(activity, parentView.findViewById(R.id.resend_tickets), document);
    }

    static void payTicket(Activity activity, LMDocument document, OnDataRefresh onDataRefresh) {
        // When the terminal is closed, a warning popup is shown and neither DocHolder nor the
        // callback is touched.
        if (!TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.caisse_not_opened), CommonsCore.getResourceString(activity, R.string.warning));
        } else {
            // The document is stored before the callback runs, so it is already current when
            // onDataRefresh handles event 246.
            DocHolder.getInstance().setCurrentDocument(document);
            // With a null callback, the only effect of paying is that the current document
            // changes.
            if (onDataRefresh != null) {
                onDataRefresh.onDataRefresh(246, document);
            }
        }
    }

}
