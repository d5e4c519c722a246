/*
 * Base for the cash payment popups: a static entry point picks which concrete popup to launch, and
 * the shared onCreate builds the subclass layout, wires the collect and close buttons, then hands
 * over to the subclass to initialise and refresh. The amount to pay and the amount received both
 * start from the current document's remaining value. Collecting converts the received amount out
 * of the chosen currency and passes it to the pre-add check with a completion listener from the
 * subclass. The nested ChoixDevise shows the allowed currencies for the received and returned
 * amounts and reports the choice through a callback.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.commons.popup.payments.PopupAbstractPayBehavior;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layout, their own initialisation, the refresh logic and the listener run
 * once the payment is recorded.
 */
public abstract class PopupPaymentEspeceActivity extends PopupAbstractPayBehavior {
    protected LMDocument document;
    protected View btnEncaisser, btnClose, lock;
    protected View layout_2;
    protected ChoixDevise choixDevise;
    protected TextView txtPercu;

    /**
     * Currency of the received amount, used for conversion when collecting; deviseRendu is the
     * currency for change and also starts as the current one.
     */
    protected LMBDevise devise = LMBDevise.getCurrentDevise();
    protected LMBDevise deviseRendu = LMBDevise.getCurrentDevise();
    /**
     * montant and montantPercu are overwritten in initCommmonsContent, while montantRendu keeps
     * zero until a subclass changes it.
     */
    protected BigDecimal montant = BigDecimal.ZERO;
    protected BigDecimal montantPercu = BigDecimal.ZERO;
    protected BigDecimal montantRendu = BigDecimal.ZERO;
    protected boolean isFirstInit = true;

    /**
     * Only the first active MonnayeurModel is checked: if its currency id matches the current one,
     * the incoming or refund variant opens depending on reglementMode.isEntrant(). With no active
     * entry, or a first entry in another currency, PopupPayEspecesActivity opens instead.
     */
    public static void open(Activity activity, ReglementMode reglementMode, BigDecimal montant) {
        List<MonnayeurModel> monnayeurModels = MonnayeurModel.getActiveMonnayeurs();
        if (monnayeurModels.size() > 0 && monnayeurModels.get(0).getIdDevise() == DeviseHolder.getCurrentId()) {
            open(activity, reglementMode, montant,
                    reglementMode.isEntrant() ? PopupPayMonnayeurActivity.class : PopupRefundMonnayeurActivity.class);
        } else {
            open(activity, reglementMode, montant, PopupPayEspecesActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before findViewById runs, the common fields
        // must exist before initContent uses them, and onChanged comes last to draw the first
        // state.
        super.onCreate(savedInstanceState);

        layout_2 = getLayout();
        setContentView(layout_2);
        initCommmonsContent();

        initContent();

        onChanged();
    }

    private void initCommmonsContent() {
        document = DocHolder.getInstance().getCurrentDoc();

        // Both start at the remaining amount, so the default entry is an exact payment with
        // nothing to give back.
        montant = document.getToPayValue();
        montantPercu = document.getToPayValue();

        btnEncaisser = findViewById(R.id.btn_encaisser);
        btnEncaisser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEncaisser();
            }
        });
        DisplayUtils.addRippleEffect(btnEncaisser);

        lock = findViewById(R.id.img_lock);

        View viewClose = findViewById(R.id.btn_close);
        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        DisplayUtils.addRippleEffect(viewClose);
    }

    private void onClickEncaisser() {
        // The received amount is converted out of the selected currency before the check, e.g. a
        // foreign-currency amount becomes its equivalent in the value expected by
        // CheckBeforeAdding.
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, devise.convertir(montantPercu), getOnCompleteListener());
    }

    protected abstract CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener getOnCompleteListener();

    protected abstract View getLayout();

    protected abstract void initContent();

    protected abstract void onChanged();

    /**
     * Currency picker bound to views found inside the popup layout; the change button and
     * container are optional, the received-currency button is not null-checked and must exist.
     */
    public static class ChoixDevise {
        private ReglementMode reglementMode;
        private Activity activity;
        private List<LMBDevise> devises;
        private OnChoixDevise onChoixDevise;
        private View viewDevises;
        private LinearLayout containerPercu;
        private LinearLayout containerRendu;
        private View btnDevises;
        private View btnDevisesRendu;

        public ChoixDevise(Activity activity, View view, ReglementMode reglementMode, OnChoixDevise onChoixDevise) {
            this.activity = activity;
            this.reglementMode = reglementMode;
            this.onChoixDevise = onChoixDevise;

            viewDevises = view.findViewById(R.id.popup_devises);
            containerPercu = view.findViewById(R.id.container_devises);
            containerRendu = view.findViewById(R.id.container_devises_rendu);
            btnDevises = view.findViewById(R.id.btn_devises);
            btnDevisesRendu = view.findViewById(R.id.btn_devises_rendu);

            btnDevises.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PAYMENT_DEVISE, reglementMode.getLibelle()) {
                @Override
                public void performClick(View v) {

                    // The overlay grid is rebuilt on every click with all currencies in three
                    // columns; setVisibility makes this button visible only once the currency list
                    // holds more than three entries.
                    viewDevises.setVisibility(View.VISIBLE);
                    GridLayout gridDevises = viewDevises.findViewById(R.id.gridDevises);
                    gridDevises.removeAllViews();
                    gridDevises.setColumnCount(3);
                    for (LMBDevise devise : devises) {
                        View itemDevise = activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                        // true marks the choice as applying to the received amount.
                        createItemDevise(itemDevise, devise, true);
                        gridDevises.addView(itemDevise);
                    }
                }
            });

            // The change-currency views exist only in some layouts, so every use of them is
            // null-checked.
            if (btnDevisesRendu != null) {
                btnDevisesRendu.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PAYMENT_DEVISE_RENDU, reglementMode.getLibelle()) {
                    @Override
                    public void performClick(View v) {

                        viewDevises.setVisibility(View.VISIBLE);
                        GridLayout gridDevises = viewDevises.findViewById(R.id.gridDevises);
                        gridDevises.removeAllViews();
                        gridDevises.setColumnCount(3);
                        for (LMBDevise devise : devises) {
                            View itemDevise = activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                            // false marks the choice as applying to the change amount.
                            createItemDevise(itemDevise, devise, false);
                            gridDevises.addView(itemDevise);
                        }
                    }
                });
            }
            DisplayUtils.addRippleEffect(btnDevises);

        }

        /**
         * The list is loaded on the first call with show true and reused afterwards. If the mode
         * limits currencies, its allowed list is used; if all are allowed or that list is empty,
         * every active currency is read from the database.
         */
        public void setVisibility(boolean show) {
            if (show && devises == null) {
                devises = new ArrayList<>();
                if (!reglementMode.isAllDevisesAutorisees()) {
                    devises = reglementMode.getDevisesAutorisees();
                }
                if (devises.size() == 0) {
                    devises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises WHERE active = 1");
                }


                // Inline buttons appear only when there is a real choice, showing at most the
                // first three: with 5 currencies, 3 are inline and the grid button opens all 5;
                // with 2, both are inline and the button stays hidden; with 1, nothing is shown.
                if (devises.size() > 1) {
                    LinearLayoutAdapter adapterPercu = new LinearLayoutAdapter(containerPercu, devises.size() > 3 ? devises.subList(0, 3) : devises)  {
                        @Override
                        public View createView(Object model, int index) {
                            return activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                        }

                        @Override
                        public void populateView(Object model, View view, int index) {
                            LMBDevise devise = (LMBDevise) model;
                            createItemDevise(view, devise, true);
                        }
                    };
                    adapterPercu.notifyDataSetChanged();
                    if(containerRendu != null){
                        LinearLayoutAdapter adapterRendu = new LinearLayoutAdapter(containerRendu, devises.size() > 3 ? devises.subList(0, 3) : devises)  {
                            @Override
                            public View createView(Object model, int index) {
                                return activity.getLayoutInflater().inflate(R.layout.popup_payment_espece_devise_item, null);
                            }

                            @Override
                            public void populateView(Object model, View view, int index) {
                                LMBDevise devise = (LMBDevise) model;
                                createItemDevise(view, devise, false);
                            }
                        };

                        adapterRendu.notifyDataSetChanged();
                    }



                }
            }

            // Hidden when show is false, when the list was never loaded, or when three or fewer
            // currencies all fit inline.
            btnDevises.setVisibility(show && devises != null && devises.size() > 3 ? View.VISIBLE : View.GONE);
            if(btnDevisesRendu != null)
                btnDevisesRendu.setVisibility(show && devises != null && devises.size() > 3 ? View.VISIBLE : View.GONE);
        }

        /**
         * Shared by the inline rows and the overlay grid, so a click behaves the same wherever the
         * currency was picked.
         */
        private void createItemDevise(View itemDevise, final LMBDevise devise, final boolean isForPercu) {
            TextView txtDevise = itemDevise.findViewById(R.id.txtDevise);
            txtDevise.setText(devise.getRealSymbole());
            itemDevise.setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CHOIX_DEVISE, devise.getLib(activity)) {
                @Override
                public void performClick(View v) {
                    onClickDevise(devise, isForPercu);
                }
            });
            DisplayUtils.addRippleEffect(txtDevise);
        }

        private void onClickDevise(LMBDevise devise, boolean isForPercu) {
            // Hides the overlay even when the click came from an inline item, so the grid never
            // stays open after a choice.
            viewDevises.setVisibility(View.GONE);
            onChoixDevise.changed(devise, isForPercu);
        }

        /**
         * Receives the chosen currency and whether it is for the received amount (true) or the
         * change (false).
         */
        public interface OnChoixDevise {
            void changed(LMBDevise newDevise, boolean isForPercu);
        }
    }
}
