/*
 * Payments panel of the checkout. fill reads the current document and shows its total, the amount
 * paid, and the remainder, labelled as change to give back when it is negative. It lists each
 * payment as a line that asks before removing it, and refreshes the mode grid. It also counts
 * payments between fills, so that a new payment which brings the remainder to exactly zero starts
 * the settling process once. That process reports back through popups on the UI thread and ends
 * with the validate listener, or with a data refresh when it is cancelled.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.ReglementsModesGrid;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.process.DocSoldeProcess;

import java.math.BigDecimal;

/**
 * Checkout payments panel: total, amount paid, what remains to pay (or to give back), the payments
 * already taken (a tap removes one) and the grid of payment modes. Once a payment brings the
 * balance to zero, the document is settled (DocSoldeProcess) and validated.
 */
public class EncaissementReglementFragment extends LMBRefreshFragments {

    public interface ValidateDocumentListener {
        void onValidate();
    }

    private final ValidateDocumentListener validateDocumentListener;
    private final PaymentAddedListener paymentAddedListener;
    private TextView txtTotal, txtPaye, txtReste, lblReste;
    private LinearLayout listReglements;
    private ReglementsModesGrid modesGrid;
    /**
     * Payment count seen at the last fill; -1 until the first fill, so that fill only records the
     * count and never settles, even when the document opens with nothing left to pay.
     */
    private int nbReglementsVus = -1;

    public EncaissementReglementFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, ValidateDocumentListener validateDocumentListener, PaymentAddedListener paymentAddedListener) {
        super(activity, container, onDataRefresh);
        this.validateDocumentListener = validateDocumentListener;
        this.paymentAddedListener = paymentAddedListener;
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.fragment_encaissement_reglement, container, false);
        txtTotal = view.findViewById(R.id.enc_reglement_txt_total);
        txtPaye = view.findViewById(R.id.enc_reglement_txt_paye);
        txtReste = view.findViewById(R.id.enc_reglement_txt_reste);
        lblReste = view.findViewById(R.id.enc_reglement_lbl_reste);
        listReglements = view.findViewById(R.id.enc_reglement_list);
        GridLayout grid = view.findViewById(R.id.enc_reglement_grid_modes);
        modesGrid = new ReglementsModesGrid(getActivity(), grid, null);
        fill();
        return view;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        super.refresh(data);
        // Refreshes that arrive before initView has built the views are ignored.
        if (txtTotal != null) {
            fill();
        }
    }

    private void fill() {
        final LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // With no current document the panel keeps whatever it last showed.
        if (doc == null) return;
        BigDecimal toPay = doc.getToPayValue();
        txtTotal.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC()));
        txtPaye.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantReglementsFromPayments()));
        // A negative remainder means change is owed: a remainder of -5 shows the give-back label
        // and 5, its absolute value.
        lblReste.setText(toPay.compareTo(BigDecimal.ZERO) < 0 ? R.string.a_rendre : R.string.reste_a_payer);
        txtReste.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(toPay.abs()));

        listReglements.removeAllViews();
        for (final Reglement reglement : doc.getReglements().getList()) {
            View line = getLayoutInflater().inflate(R.layout.item_encaissement_reglement, listReglements, false);
            ((TextView) line.findViewById(R.id.item_reglement_lib)).setText(reglement.getLibelle());
            ((TextView) line.findViewById(R.id.item_reglement_montant)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmount()));
            line.setOnClickListener(v -> askRemove(doc, reglement));
            listReglements.addView(line);
        }
        // The payment-mode grid is refreshed from the same document as the figures above.
        modesGrid.refresh(doc);

        // A payment that settles the balance ends the sale; the check runs once per new payment.
        int nbReglements = doc.getReglements().getList().size();
        // Example: with 2 payments seen, a third payment that leaves 0 to pay starts settling;
        // removing a payment lowers the count and never settles, and neither does a refresh with
        // the same count.
        if (nbReglementsVus >= 0 && nbReglements > nbReglementsVus && toPay.compareTo(BigDecimal.ZERO) == 0) {
            // Updated before settling starts, so a fill triggered during that process sees no new
            // payment and cannot start it a second time.
            nbReglementsVus = nbReglements;
            solder(doc);
        }
        nbReglementsVus = nbReglements;
    }

    /**
     * The pre-solde steps (credit notes used up, client account debited, return checks, article
     * effects), then the validation; a step refused takes its payment back off.
     */
    private void solder(LMDocument doc) {
        final Activity activity = getActivity();
        DocSoldeProcess.start(doc, new DocSoldeProcess.IDocSoldeProcess() {
            @Override
            public void onEnd() {
                // Every step went through: the sale is handed to the validate listener.
                validateDocumentListener.onValidate();
            }

            @Override
            public void onCancel() {
                // The panel is refreshed through the payment listener after a cancel.
                paymentAddedListener.onRefreshDatas();
            }

            @Override
            public void onError(String titre, String message, String btnPositiveText, IOnErrorArticleEffet onError) {
                if (btnPositiveText == null) {
                    // With no retry text there is only an information popup, and closing it
                    // cancels the step.
                    message(titre, message, onError::cancel);
                    return;
                }
                // The step offers a retry (its button text): retry runs it again, the other answer cancels it.
                activity.runOnUiThread(() -> {
                    YesNoPopupNice popup = new YesNoPopupNice(message, titre);
                    popup.setYesButtonText(btnPositiveText);
                    popup.setNoButtonText(CommonsCore.getResourceString(activity, R.string.annuler));
                    // The popup cannot be dismissed, so the step always gets either its retry or
                    // its cancel.
                    popup.setCancellable(false);
                    popup.setOnValidateListener(retry -> {
                        if (retry) onError.action(); else onError.cancel();
                    });
                    popup.show(activity);
                });
            }

            @Override
            public void message(String titre, String message, Runnable onInfoLusCallback) {
                activity.runOnUiThread(() -> {
                    MessagePopupNice popup = new MessagePopupNice(message, titre);
                    // With a null callback the popup just closes.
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

    private void askRemove(final LMDocument doc, final Reglement reglement) {
        YesNoPopupNice popup = new YesNoPopupNice(CommonsCore.getResourceString(getActivity(), R.string.supprimer_reglement),
                CommonsCore.getResourceString(getActivity(), R.string.warning));
        popup.setOnValidateListener(isValide -> {
            if (isValide) {
                // Removed, saved, then refreshed through the listener, so the stored document and
                // the panel both lose the payment.
                doc.getReglements().removeReglement(reglement);
                doc.doSaveOrUpdate();
                paymentAddedListener.onRefreshDatas();
            }
        });
        popup.show(getActivity());
    }

    /**
     * A refund was taken: the amount given back is shown.
     */
    public void actFor(Reglement refund) {
        // The absolute value is shown, so a refund stored as a negative amount reads as a positive
        // sum.
        RCToast.makeText(getActivity(), CommonsCore.getResourceString(getActivity(), R.string.montant_rendu,
                LMBPriceDisplay.getDisplayablePriceWithDevise(refund.getAmount().abs())));
    }
}
