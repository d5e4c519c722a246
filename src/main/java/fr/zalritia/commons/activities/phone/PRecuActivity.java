/*
 * Receipt screen for the current sale. getContentLayout shows the document's total, lets the
 * subclass build the print options and points the footer to launchValidationProcess. Subclasses
 * implement the validation and report its outcome through OnDocValidationProcess. An unpaid sale
 * shows an error. A validated one runs the chosen options, then the shared end-of-sale step, then
 * returns RESULT_OK.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementOptionLayout;
import fr.zalritia.commons.activities.encaissement.displayDatas.PrintBloc;
import fr.zalritia.commons.activities.encaissement.displayDatas.TiroirCaisseBloc;
import fr.zalritia.commons.activities.phone.popup.PhoneFinishVentePopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.DocValidationProcess;

/**
 * Phone receipt screen: total and change of the paid sale, the ticket options, and "finish",
 * which validates the sale, prints as chosen and returns with RESULT_OK.
 */
public abstract class PRecuActivity extends LMBPhoneActivity {

    protected View layout_2;
    private EncaissementOptionLayout optionLayout;
    private TiroirCaisseBloc tiroirCaisseBloc;

    protected abstract EncaissementOptionLayout getPrintLayout(ViewGroup parent);

    protected abstract PrintBloc getPrintBloc();

    protected abstract void launchValidationProcess(LMDocument lmDocument);

    @Override
    protected String getActivityTitle() {
        return getString(R.string.recu);
    }

    protected TiroirCaisseBloc getTiroirCaisseBloc() {
        // Created on first request and reused after that, bound to the document that was current
        // at that moment.
        if (tiroirCaisseBloc == null) {
            tiroirCaisseBloc = new TiroirCaisseBloc(this, DocHolder.getInstance().getCurrentDoc());
        }
        return tiroirCaisseBloc;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        layout_2 = inflater.inflate(R.layout.p_recu, container, false);
        // The current document is dereferenced at once, so this screen needs DocHolder to hold one
        // when it opens.
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        ((TextView) layout_2.findViewById(R.id.p_recu_total)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC()));
        // Kept so OnDocValidationProcess can apply the chosen options once the sale is validated.
        optionLayout = getPrintLayout((LinearLayout) layout_2.findViewById(R.id.p_recu_options));
        setFooterText(getString(R.string.terminer_la_vente));
        // DocHolder is read again at tap time, not the document captured above.
        setFooterTextListener(v -> launchValidationProcess(DocHolder.getInstance().getCurrentDoc()));
        return layout_2;
    }

    /**
     * Validation outcome of the phone receipt: print and drawer as chosen, end popup, back home.
     */
    public class OnDocValidationProcess extends DocValidationProcess.OnDocValidation {

        private final Activity activity;

        /**
         * The activity is later cast to RCFragmentActivity in onDocValidated, so it must be one.
         */
        public OnDocValidationProcess(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDocNotPayed() {
            // The screen stays open, so payment can be completed before trying again.
            new MessagePopupNice(getString(R.string.paid_less_than_to_pay), getString(R.string.header_popup_erreur)).show(activity);
        }

        @Override
        public void onDocValidated(final LMDocument doc) {
            // The nesting sets the order: the print options validate first, then Encaissement runs
            // the end-of-sale step with the finish popup, and last the result is set and the
            // screen closes.
            optionLayout.validate(doc, () -> Encaissement.onDocValidated((RCFragmentActivity) activity, new PhoneFinishVentePopup(activity), () -> {
                setResult(RESULT_OK);
                finish();
            }));
        }
    }
}
