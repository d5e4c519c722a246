/*
 * Drives the payment page for the document held in DocHolder; it is a helper owned by an activity,
 * not a screen itself. The host places the view from getContentLayout, forwards its
 * onActivityResult here, and supplies listeners for the footer, the mode groups and automatic
 * validation. Payments added by payment screens return through PaymentAddedListener, whose
 * onRefreshDatas calls refresh. Each refresh redraws the total, the remainder and the mode grid,
 * and shows the validate footer only when the sale is settled. startSoldeProcess runs the
 * settlement and then opens the receipt class.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.ReglementsModesGrid;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.process.DocSoldeProcess;

import java.math.BigDecimal;

/**
 * Phone payment: what remains to pay and the payment modes; once the sale is settled the footer
 * leads to the receipt screen (or the sale is settled at once when automatic validation is on).
 */
public class PPaiementActivity {

    /**
     * Implemented by the host. onFooterTextListener carries no argument, so the host attaches its
     * own footer click action.
     */
    public interface FooterListener {
        void onFooterText(String text);

        void onFooterTextListener();

        void onHideFooter();
    }

    public interface AutoValidateListener {
        void onAutoValidate(LMDocument lmDocument);
    }

    private final Activity activity;
    private final Class recuActivityClass;
    private final FooterListener footerListener;
    private final ReglementsModesGrid.DisplayGroupListener displayGroupListener;
    private final AutoValidateListener autoValidateListener;
    private TextView txtTotal, txtReste;
    private ReglementsModesGrid grid;
    /**
     * Number of payments seen at the last settled refresh, compared with the current count to
     * detect a newly added payment.
     */
    private int nbReglements;

    private final PaymentAddedListener paymentAddedListener;

    public PPaiementActivity(Activity activity, Class recuActivityClass, FooterListener footerListener,
                             ReglementsModesGrid.DisplayGroupListener displayGroupListener, AutoValidateListener autoValidateListener) {
        this.activity = activity;
        this.recuActivityClass = recuActivityClass;
        this.footerListener = footerListener;
        this.displayGroupListener = displayGroupListener;
        this.autoValidateListener = autoValidateListener;
        // Built with the document that is current when this object is constructed.
        this.paymentAddedListener = new PaymentAddedListener(activity, DocHolder.getInstance().getCurrentDoc()) {
            @Override
            public void onError(String title, String message) {
                new MessagePopupNice(message, title).show(activity);
            }

            @Override
            protected void actRefund(Reglement refund) {
            }

            @Override
            public void onRefreshDatas() {
                // refresh reads the views set by getContentLayout, so that method must run before
                // any payment result is forwarded.
                refresh();
            }
        };
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.p_paiement, container, false);
        txtTotal = view.findViewById(R.id.p_paiement_total);
        txtReste = view.findViewById(R.id.p_paiement_reste);
        grid = new ReglementsModesGrid(activity, (GridLayout) view.findViewById(R.id.p_paiement_modes), displayGroupListener);
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // The baseline is taken before the first refresh, so payments already on the document at
        // opening don't trigger automatic validation. Example: one payment already covers the
        // sale, so nbReglements is 1, nb is 1, and 1 > 1 fails; only the footer appears.
        nbReglements = doc != null ? doc.getReglements().getList().size() : 0;
        refresh();
        return view;
    }

    private void refresh() {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // Without a current document nothing is redrawn and the footer keeps its state.
        if (doc == null) return;
        BigDecimal reste = doc.getToPayValue();
        txtTotal.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC()));
        txtReste.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(reste));
        grid.refresh(doc);
        // compareTo is used rather than equals, so 0 and 0.00 both count as settled. A nonzero
        // remainder of either sign, or no payment at all, hides the footer.
        if (reste.compareTo(BigDecimal.ZERO) == 0 && !doc.getReglements().isEmpty()) {
            footerListener.onFooterText(activity.getString(R.string.valider_la_vente));
            footerListener.onFooterTextListener();
            int nb = doc.getReglements().getList().size();
            // Example: one payment recorded at opening, then a second brings the remainder to 0,
            // so nb is 2 and 2 > 1; with the setting on, the sale validates at once.
            if (nb > nbReglements && RoverCashVariableInstance.ENCAISSEMENT_AUTO_VALIDATE_PAYMENT.get()) {
                autoValidateListener.onAutoValidate(doc);
            }
            // The count is updated only on this branch, so payments added while something remained
            // still count as new when the sale becomes settled.
            nbReglements = nb;
        } else {
            footerListener.onHideFooter();
        }
    }

    /**
     * Settles the sale (payment controls, credit notes, article effects), then opens the receipt
     * screen.
     */
    public void startSoldeProcess(final LMDocument lmDocument, boolean validated) {
        // The process callbacks may arrive off the UI thread, hence each one posts to
        // runOnUiThread.
        DocSoldeProcess.start(lmDocument, new DocSoldeProcess.IDocSoldeProcess() {
            @Override
            public void onEnd() {
                // The host's onActivityResult sees request code 4589 when the receipt screen
                // returns.
                activity.runOnUiThread(() -> activity.startActivityForResult(new Intent(activity, recuActivityClass), 4589));
            }

            @Override
            public void message(String titre, String message, Runnable onInfoLusCallback) {
                activity.runOnUiThread(() -> {
                    MessagePopupNice popup = new MessagePopupNice(message, titre);
                    // The callback runs when the popup is dismissed, so the process continues only
                    // after the message is read.
                    if (onInfoLusCallback != null) popup.setOnDismissListener(onInfoLusCallback);
                    popup.show(activity);
                });
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host forwards every result here; manageActivityResult decides which ones concern a
        // payment.
        PopupAbstractPayActivity.manageActivityResult(requestCode, resultCode, data, paymentAddedListener);
    }
}
