/*
 * Takes a cheque payment in a popup, either typed in by hand or read from the favourite printer's
 * cheque reader. initContent looks up the views and sets the manuel flag, and fillContent then
 * fills in the amount and chooses the layout. validate starts ReglementProcess, which runs
 * CheckBeforeAdding. When the reader is used, LectureChequeProcess runs a printer session: it
 * reads the cheque, fills the fields, may check the cheque on the payment terminal, prints,
 * ejects, and reports through ILectureCheque. Every path that adds a payment goes through
 * ReglementProcess.finish, which builds a ReglementCheque from the current field contents.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementCheque;
import fr.zalritia.core.printer.CheckControlManager;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OnControleChequeResult;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Popup that takes one cheque payment. The view fields are assigned in initContent, so
 * fillContent, the text watcher and ReglementProcess.finish all need initContent to have run
 * before them.
 */
public class PopupPayChequeActivity extends PopupAbstractPayActivity {
    private PriceEditText edtMontant;
    private EditText edtNumeroCheque;
    private EditText edtBanque;
    private EditText edtPorteur;
    private TextView txtDevise;

    /**
     * Hands this class to the parent's open so that the shared launcher starts this popup with the
     * mode and the amount due.
     */
    public static void open(Activity activity, ReglementMode mode, BigDecimal toPayAmt){
        PopupAbstractPayActivity.open(activity, mode, toPayAmt, PopupPayChequeActivity.class);
    }

    @Override
    protected void initTitle() {
        frameViewHolder.title.setText(R.string.header_popup_reglement_cheque);
    }

    /**
     * True when the cheque must be typed in by hand. It is set in initContent. handleLectureCheque
     * returns false at once when it is true, and ReglementProcess then calls finish(null) straight
     * away.
     */
    private boolean manuel = false;

    @Override
    protected void initContent() {
        super.initContent(R.layout.contenu_reglement_tablette_cheque);
        TextView txtDate = findViewById(R.id.txt_date_echeance);
        edtMontant = findViewById(R.id.edt_montant_cheque);
        // Same condition as the compact layout in showOtherInfos and the display flag in
        // fillContent: the currency is shown inside the field when the mode checks cheque validity
        // or does not ask for cheque details.
        edtMontant.setShowDevise(reglementMode.getControleValiditeCheque() || !reglementMode.getDemanderInfosCheque());
        edtMontant.setClearedOnFocus();
        // Recomputes the lock icon on every keystroke. The icon is visible only when the
        // max-amount limit is active, the mode has a maximum for the current sale, and the typed
        // price is above it. With a max of 500, typing 600 gives compareTo < 0, so VISIBLE; typing
        // 500 gives GONE.
        edtMontant.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(frameViewHolder.cadenasValider != null){
                    frameViewHolder.cadenasValider.setVisibility(
                            ActionAccess.getInstance().limiterMontantMaxReglement()
                                    && reglementMode.getMontantMaxForCurrentVente() != null
                                    && reglementMode.getMontantMaxForCurrentVente().compareTo(edtMontant.getPrice()) < 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        edtNumeroCheque = findViewById(R.id.edt_numero_cheque);
        edtBanque = findViewById(R.id.edt_banque);
        edtPorteur = findViewById(R.id.edt_porteur);
        txtDevise = findViewById(R.id.txt_devise_montant);
        txtDevise.setText(LMBDevise.getCurrentDevise().getSymbole());
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        // The reader is used only when all four conditions hold: there is a favourite printer, it
        // reads cheques, the mode checks validity, and the cheque-printer feature is enabled. If
        // any one fails, entry is manual.
        manuel = printer == null
                || !printer.isLectureCheque()
                || !(reglementMode.getControleValiditeCheque())
                || !Fonctionnalites.materiel.imprimanteCheque.get();
        // Starts hidden; showOtherInfos, called from fillContent, decides the final visibility.
        findViewById(R.id.group_infos_cheque).setVisibility(View.GONE);
        // The picker's callback does nothing. The chosen date is read back from txtDate's text in
        // ReglementProcess.finish.
        new RCDatePicker(getActivity(), txtDate, date -> {});
        // An empty date fails parsing in finish and leaves the due date sent as an empty string.
        txtDate.setText("");
        setValidateAppiumId(Appium.AppiumId.REGLEMENT_CHEQUE_BUTTON_VALIDER);
    }


    @Override
    protected void fillContent() {
        super.fillContent();

        // Caps the amount shown at the mode's per-sale maximum and keeps the sign of the amount
        // due. For example, toPayAmt -700 with a max of 500 gives |-700| > 500, so -500 is shown;
        // 300 with the same max stays 300; a null max keeps toPayAmt.
        BigDecimal amountToDisplay;
        BigDecimal maxMontantCheque = reglementMode.getMontantMaxForCurrentVente();
        if (maxMontantCheque != null && toPayAmt.abs().compareTo(maxMontantCheque) > 0) {
            amountToDisplay = toPayAmt.signum() < 0 ? maxMontantCheque.negate() : maxMontantCheque;
        } else {
            amountToDisplay = toPayAmt;
        }
        // The second argument uses the same condition as setShowDevise in initContent, so the text
        // matches how the field shows the currency.
        edtMontant.setText(LMBPriceDisplay.getDisplayablePrice(amountToDisplay, reglementMode.getControleValiditeCheque() || !reglementMode.getDemanderInfosCheque()));
        // Runs after the amount is set because it may re-anchor the amount field in the compact
        // layout.
        showOtherInfos();
    }

    /**
     * Cette méthode gère le processus de lecture des chèques.
     * @return Vrai si la lecture est lancé. Faux si elle a avortée.
     */
    private boolean handleLectureCheque(){
        // Returns true only when a read has been scheduled; ReglementProcess then waits for the
        // ILectureCheque callbacks instead of calling finish(null).
        if (manuel) {
            return false;
        } else {
            // Fetches the printer again rather than reusing initContent's result. If it can no
            // longer read cheques, the method returns false and the payment is finished with the
            // typed values.
            final LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
            if (printer != null && printer.isLectureCheque()) {
                LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(this, getResources().getString(R.string.loading));
                // postShowWithRetry returns the HUD to use. The final copy below exists only so
                // the anonymous Runnable can capture it.
                progressHUD = progressHUD.postShowWithRetry(5);
                LMBSVProgressHUD finalProgressHUD = progressHUD;
                // Waits 1000 ms on the main looper, removes the loading HUD, then starts the
                // session with the amount typed now and the store name and city that print() puts
                // on the cheque.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalProgressHUD.dismiss();
                        String magasinName = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_NAME);
                        String magasinCity = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_CITY);
                        LectureChequeProcess.start(PopupPayChequeActivity.this, edtMontant.getPrice(), magasinName, magasinCity, reglementMode, new LectureChequeProcess.ILectureCheque() {
                            @Override
                            public void onError(boolean manual) {
                                // Reached when the user picks manual entry after a failed read.
                                // fillContent resets the amount from toPayAmt and shows the fields
                                // again, and unlocking lets the user validate the typed values.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fillContent();
                                        unlockValidate();//On débloque la validation vu qu'on n'ajoute pas.
                                    }
                                });
                            }

                            @Override
                            public void onAnnuler(boolean withWarning) {
                                // withWarning is true only when a failed read ends with
                                // FAIL_NOTIFY and the user cancels. The reminder must be
                                // acknowledged before the popup closes.
                                if (withWarning) {
                                    MessagePopupNice nice = new MessagePopupNice(CommonsCore.getResourceString(getActivity(), R.string.control_cheque_rappel_remove), CommonsCore.getResourceString(getActivity(), R.string.warning));
                                    nice.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                                        @Override
                                        public void onValidated() {
                                            close();
                                        }
                                    });
                                    nice.show(PopupPayChequeActivity.this.getActivity());
                                } else {
                                    close();
                                }
                            }


                            @Override
                            public void onInfos(String numeroCheque, String banque, String porteur) {
                                // These fields feed ReglementProcess.finish. They may be hidden in
                                // the compact layout but still hold the values read.
                                edtNumeroCheque.setText(numeroCheque);
                                edtBanque.setText(banque);
                                edtPorteur.setText(porteur);
                            }

                            @Override
                            public void onEnd(boolean acceptCheque, Map<String, String> infosSupp) {
                                // When accepted, infosSupp holds the terminal's extras, or null
                                // when no terminal check ran. When refused, the popup stays open
                                // with validation unlocked.
                                if(acceptCheque){
                                    reglementProcess.finish(infosSupp);
                                } else {
                                    unlockValidate();
                                }
                            }

                        });
                    }
                }, 1000);
                return true;
            }
            return false;
        }
    }

    /**
     * Affiche les inputs pour le add_cheque de chèques, autre que le montant.
     */
    private void showOtherInfos() {
        // Compact mode, used when the mode checks validity or asks for no details: only the amount
        // stays on screen. Its constraints are cleared and then tied to all four sides of the
        // content, with 16 dp left and right and 60 dp top and bottom, so it sits centred.
        if (reglementMode.getControleValiditeCheque() || !reglementMode.getDemanderInfosCheque()) {
            findViewById(R.id.group_infos_cheque).setVisibility(View.GONE);
            findViewById(R.id.txt_date_echeance).setVisibility(View.GONE);
            edtMontant.setGravity(Gravity.CENTER);
            ConstraintSet constraintSet = new ConstraintSet();

            // The cast needs the content root inflated in initContent to be a ConstraintLayout.
            // clone copies its current constraints, so only the amount field's constraints change.
            ConstraintLayout viewContenu = (ConstraintLayout) PopupPayChequeActivity.this.viewContenu;
            constraintSet.clone(viewContenu);
            constraintSet.clear(R.id.edt_montant_cheque, ConstraintSet.LEFT);
            constraintSet.clear(R.id.edt_montant_cheque, ConstraintSet.TOP);
            constraintSet.connect(R.id.edt_montant_cheque, ConstraintSet.LEFT,
                    viewContenu.getId(), ConstraintSet.LEFT,
                    DisplayUtils.convertDpToPixelInt(16, getActivity()));
            constraintSet.connect(R.id.edt_montant_cheque, ConstraintSet.RIGHT,
                    viewContenu.getId(), ConstraintSet.RIGHT,
                    DisplayUtils.convertDpToPixelInt(16, getActivity()));
            constraintSet.connect(R.id.edt_montant_cheque, ConstraintSet.TOP,
                    viewContenu.getId(), ConstraintSet.TOP,
                    DisplayUtils.convertDpToPixelInt(60, getActivity()));
            constraintSet.connect(R.id.edt_montant_cheque, ConstraintSet.BOTTOM,
                    viewContenu.getId(), ConstraintSet.BOTTOM,
                    DisplayUtils.convertDpToPixelInt(60, getActivity()));
            constraintSet.applyTo(viewContenu);
        } else {
            findViewById(R.id.group_infos_cheque).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the date's space in the layout when no due date is
            // asked for.
            findViewById(R.id.txt_date_echeance).setVisibility(reglementMode.getDemanderEcheance() ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void validate() {
        // The parent's validate runs first. Every path below that ends without adding a payment
        // calls unlockValidate to give the button back.
        super.validate();
        Log_User.logClick(Log_User.Element.PAIEMENT_CHEQUE_CLICK_VALIDATE, edtMontant.getPrice());

        // The rest of the flow is asynchronous and continues in ReglementProcess's listener
        // methods.
        reglementProcess.process();
    }

    @Override
    protected void close() {
        KeyboardUtils.hideKeyboard(this, edtMontant);
        super.close();
    }

    /**
     * One instance per popup. The reader's onEnd also calls its finish.
     */
    private ReglementProcess reglementProcess = new ReglementProcess();

    /**
     * Sert à séquencer la possible l'ouverture d'autres écrans pour completer les infos d'un reglementMode CHEQUE.
     */
    public class ReglementProcess implements CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener {

        public void process() {
            // Passes the current document, the mode and the typed amount, and receives exactly one
            // of the outcome callbacks below.
            CheckBeforeAdding.checkAddReglement(PopupPayChequeActivity.this, document, reglementMode, edtMontant.getPrice(), this);
        }

        @Override
        public void onFinishWithNothingToAdd() {
            close();
        }

        @Override
        public void onFinishWithReglementToAdd() {
            KeyboardUtils.hideKeyboard(PopupPayChequeActivity.this.getActivity(), edtMontant);
            // The reader was not started, either because entry is manual or because the printer
            // cannot read cheques, so the payment is finished with no extras.
            if (!handleLectureCheque()) {
                finish(null);
            }
        }

        @Override
        public void onNotFinished() {
            unlockValidate();
        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity identity) {
            // Keeps the identity in the inherited reglementIdentity field.
            reglementIdentity = identity;
        }

        /**
         * Appelé au moment oû l'on considère les differentes infos scrupulées / insérées comme valables et prêtes à l'emploie.
         * Cette finalisation est faite dans {@link ReglementCheque}
         */
        public void finish(Map<String, String> extraInfos) {
            // Reads the fields at call time, so on the reader path the values set by onInfos are
            // the ones used.
            KeyboardUtils.hideKeyboard(getActivity(), edtMontant);

            BigDecimal montant = edtMontant.getPrice();
            String numeroCheque = edtNumeroCheque.getText().toString();
            String banque = edtBanque.getText().toString();
            String porteur = edtPorteur.getText().toString();
            String dateEcheance = ((TextView) findViewById(R.id.txt_date_echeance)).getText().toString();
            // Converts the date from display format to request format. Empty or unparsable text
            // throws ParseException and leaves the due date as "".
            String dateEcheanceFormatted = "";
            try {
                Date dateDate = LMBDateFormatters.getDateFormatter().parse(dateEcheance);
                dateEcheanceFormatted = LMBDateFormatters.getFormatterForRequest().format(dateDate);
            } catch (ParseException e) {
                e.getMessage();
            }


            ReglementCheque cheque = new ReglementCheque(reglementMode, montant, numeroCheque, banque, porteur, dateEcheanceFormatted);
            // A null map, as on the manual path or when no terminal check ran, adds nothing.
            // Entries with null values are skipped.
            if(extraInfos != null){
                for (Map.Entry<String, String> entry : extraInfos.entrySet()) {
                    if(entry.getValue() != null)
                        cheque.setExtra(entry.getKey(), entry.getValue());
                }
            }

            // Hands the finished cheque to the parent, which adds the payment.
            finishWithPaymentAdded(cheque);
        }
    }

    /**
     * Sert à gérer la tentative de lecture des informations depuis du lecteur de cheque.
     */
    public static class LectureChequeProcess {

        /**
         * The result contract. onError(true) means the user chose manual entry. onAnnuler means
         * cancelled. onInfos carries the three parsed fields. onEnd carries the final accept
         * decision and any extras from the terminal.
         */
        public interface ILectureCheque {
            void onError(boolean manual);

            void onAnnuler(boolean withWarning);

            void onInfos(String numeroCheque, String banque, String porteur);

            void onEnd(boolean acceptCheque, Map<String, String> infosSupp);
        }

        /**
         * If the favourite printer cannot read cheques, nothing is shown and no listener method is
         * called.
         */
        public static void start(Activity activity, BigDecimal amount, String magasinName, String magasinCity, ReglementMode reglementMode, ILectureCheque listener) {
            LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
            if (printer != null && printer.isLectureCheque()) {
                // This HUD stays up for the whole session. displayMessage updates its text and
                // SessionManager adds a cancel button to it.
                LMBSVProgressHUD progress = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.loading), true, true).showInView();
                CheckControlManager.startSession(new CheckControlManager.ChequeSession.ICreateSession() {

                    @Override
                    public void onCreated(CheckControlManager.ChequeSession session) {
                        // No session could be opened. The user can still accept the cheque, which
                        // gives onEnd(true, null) with no read, check or print, or refuse it,
                        // which gives onAnnuler(false).
                        if (session == null) {
                            hideProgress();
                            popupYesNo(R.string.warning, activity.getResources().getString(R.string.printer_cant_connect), R.string.control_cheque_accepter_cheque, R.string.control_cheque_refuser_cheque, new YesNoPopupNice.OnPopupValidatedListener() {
                                @Override
                                public void onPopupValidated(boolean validate) {
                                    if (validate) {
                                        listener.onEnd(true, null);//Le chèque n'est pas enregistré mais essais sur l'imprimante on foirés.
                                    } else {
                                        listener.onAnnuler(false);
                                    }
                                }
                            });
                        } else {
                            // The constructor starts reading right away, and the pending callbacks
                            // keep the instance alive.
                            new SessionManager(session);
                        }
                    }

                    // Overload that resolves a message resource id before delegating.
                    private YesNoPopupNice popupYesNo(int title, int message, int idYesButton, int idNoButton, YesNoPopupNice.OnPopupValidatedListener listener) {
                        return popupYesNo(title, activity.getResources().getString(message), idYesButton, idNoButton, listener);
                    }

                    // The popup cannot be cancelled, so the user has to press a button. It is
                    // configured and shown on the UI thread but returned at once, so callers can
                    // still set its third button's text.
                    private YesNoPopupNice popupYesNo(int title, String message, int idYesButton, int idNoButton, YesNoPopupNice.OnPopupValidatedListener listener) {
                        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(message, activity.getResources().getString(title));
                        yesNoPopupNice.setCancellable(false);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                yesNoPopupNice.setYesButtonText(activity.getResources().getString(idYesButton));
                                yesNoPopupNice.setNoButtonText(activity.getResources().getString(idNoButton));
                                yesNoPopupNice.setOnValidateListener(listener);
                                yesNoPopupNice.show(activity);
                            }
                        });
                        return yesNoPopupNice;
                    }

                    @Override
                    public void onMessage(String message) {
                        // Status text from the session goes straight to the HUD.
                        displayMessage(message);
                    }

                    private void displayMessage(String message) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage(message);
                            }
                        });
                    }

                    private void hideProgress() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }

                    private String formatInfo(String info) {
                        return info.replaceAll("=", "").replaceAll("\\*", "").replaceAll("/", "").replaceAll("//", "").trim();
                    }

                    /**
                     * Gère la session en cours.
                     */
                    class SessionManager {
                        private CheckControlManager.ChequeSession session;

                        private String cmc7 = null;

                        private boolean canceled = false;

                        private String numAuto = null;
                        private boolean accepterCheque = false;

                        private Map<String, String> infosSupp;
                        private View btnAnnuler;

                        SessionManager(CheckControlManager.ChequeSession session) {
                            this.session = session;
                            // available stops a second tap from ejecting again while an eject is
                            // still running. canceled stays true afterwards, so the pending read's
                            // onEnd returns early and only onAnnuler(false) reports.
                            btnAnnuler = progress.setButton(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {

                                private boolean available = true;

                                @Override
                                public void onClick(View v) {
                                    if (!available) return;
                                    canceled = true;
                                    available = false;
                                    SessionManager.this.session.ejectCheque(new LMBPrinterService.IEjectCheck() {

                                        @Override
                                        public void onEnd(boolean success) {
                                            available = true;
                                            listener.onAnnuler(false);
                                        }
                                    }, true);
                                }
                            });
                            // The session is already open, so reading starts as soon as the cancel
                            // button exists.
                            read();
                        }

                        private void showAnnuler() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnAnnuler.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        private void hideAnnuler() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnAnnuler.setVisibility(View.GONE);
                                }
                            });
                        }

                        /**
                         * Each call, including retries, shows the cancel button again and waits
                         * for a new read.
                         */
                        private void read() {
                            showAnnuler();
                            String msgConnect = activity.getResources().getString(R.string.connecting_to);
                            displayMessage(msgConnect);
                            this.session.readCheque(new LMBPrinterService.IReadCheck() {
                                @Override
                                public void onRead(String cmc7) {
                                    // A null read becomes "", which splits into one part and so is
                                    // treated as a bad read rather than a failed one.
                                    if (cmc7 == null) cmc7 = "";
                                    SessionManager.this.cmc7 = cmc7;
                                }

                                @Override
                                public void onEnd(ResultReadCheck result) {
                                    // The cancel button has already reported onAnnuler, so a late
                                    // result must not continue the flow.
                                    if (canceled) return;
                                    if (ResultReadCheck.SUCCESS == result && cmc7 != null) {
                                        // Needs exactly three parts split on single spaces. "A B
                                        // C" gives cheque number A, bank B and holder C. "A B", or
                                        // "A  B C" with a double space (four parts, one of them
                                        // empty), goes to lectureErronee.
                                        String[] infos = cmc7.split(" ");
                                        if (infos == null || infos.length != 3) {
                                            lectureErronee();
                                            return;
                                        }
                                        // onInfos sets EditTexts, so it is posted to the UI
                                        // thread. controle() runs straight after the post without
                                        // waiting for it.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String numCheque = "";
                                                String banque = "";
                                                String nomPropri = "";
                                                try {
                                                    banque = infos[1];
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    numCheque = infos[0];
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    nomPropri = infos[2];
                                                } catch (Exception e) {
                                                }
                                                listener.onInfos(formatInfo(numCheque), formatInfo(banque), formatInfo(nomPropri));
                                            }
                                        });
                                        controle();
                                    } else {
                                        // Covers any result other than SUCCESS, and a SUCCESS with
                                        // no cmc7 stored.
                                        lectureImpossible(result);
                                    }
                                }

                                // Retry reads again without ejecting. Cancel closes the session
                                // and reports onAnnuler, with the warning only when the result was
                                // FAIL_NOTIFY.
                                private void lectureImpossible(ResultReadCheck result) {
                                    YesNoPopupNice nice = popupYesNo(R.string.error, R.string.control_cheque_error_read, R.string.retry, R.string.cancel, new YesNoPopupNice.OnPopupValidatedListener() {
                                        @Override
                                        public void onPopupValidated(boolean validate) {
                                            if (validate) {
                                                read();
                                            } else {
                                                session.close();
                                                btnAnnuler.setVisibility(View.GONE);
                                                progress.dismiss();
                                                listener.onAnnuler(ResultReadCheck.FAIL_NOTIFY == result);
                                            }
                                        }

                                        @Override
                                        public void onClickOther() {
                                            onClickManuel();
                                        }
                                    });
                                    addButtonManuel(nice);
                                }

                                // Here a cheque was read but its string could not be parsed, so it
                                // is ejected before a retry and also before cancelling.
                                private void lectureErronee() {
                                    YesNoPopupNice nice = popupYesNo(R.string.warning, R.string.control_cheque_failed_read, R.string.retry, R.string.cancel, new YesNoPopupNice.OnPopupValidatedListener() {
                                        @Override
                                        public void onPopupValidated(boolean validate) {
                                            if (validate) {
                                                session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                                    @Override
                                                    public void onEnd(boolean success) {
                                                        read();
                                                    }
                                                }, false);
                                            } else {
                                                session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                                    @Override
                                                    public void onEnd(boolean success) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progress.dismiss();
                                                                listener.onAnnuler(false);
                                                            }
                                                        });
                                                    }
                                                }, true);
                                            }
                                        }

                                        @Override
                                        public void onClickOther() {
                                            onClickManuel();
                                        }
                                    });
                                    addButtonManuel(nice);
                                }

                                // The third, manual-entry button is offered only when the mode
                                // accepts disconnected payments. Pressing it triggers
                                // onClickOther.
                                private void addButtonManuel(YesNoPopupNice nice) {
                                    if (reglementMode.getAcceptDeconnecte()) {
                                        nice.setOtherButtonText(activity.getString(R.string.reglement_manuel));
                                    }
                                }

                                // Ejects the cheque, removes the HUD and sends onError(true), so
                                // the popup re-opens for typed entry.
                                private void onClickManuel() {
                                    session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                        @Override
                                        public void onEnd(boolean success) {
                                            hideProgress();
                                            listener.onError(true);
                                        }
                                    }, true);
                                }
                            });
                        }

                        private void controle() {
                            // From here on the session cannot be cancelled from the HUD.
                            hideAnnuler();
                            // handleLectureCheque never reaches this branch, because manuel is
                            // true whenever the mode skips the validity check. Other callers of
                            // start get an unchecked accept.
                            if (!reglementMode.getControleValiditeCheque()) {
                                accepterCheque = true;
                                print();
                            } else {
                                RCPaymentDevice device = RCPaymentDevice.Utils.getFavori();
                                // A check needs a favourite device that supports cheque control
                                // and allows it. Otherwise the user decides, with the message for
                                // having no terminal.
                                if (device != null && device.hasControleCheque() && device.getAutoriserControleCheque()) {
                                    OnControleChequeResult result = new OnControleChequeResult(device.get()) {

                                        @Override
                                        public void onControleChequeResult(OperationResult or, ControleCheque controleCheque) {
                                            // The extras are kept even for a refused cheque.
                                            // cNumAuto is later appended to the printed line.
                                            infosSupp = or.getExtras();
                                            accepterCheque = controleCheque == ControleCheque.OK;
                                            numAuto = or.getExtras().get("cNumAuto");
                                            if (accepterCheque) {
                                                print();
                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // KO and DEGRADE build their own messages. Any other
                                                        // non-OK value shows an empty message. For DEGRADE,
                                                        // a non-blank errorLabel is appended after "<br/>".
                                                        String message = "";
                                                        if (controleCheque == ControleCheque.KO) {
                                                            message = activity.getResources().getString(R.string.control_cheque_failure_control) + " " + reglementMode.getMessageForcageCheque();
                                                        } else if (controleCheque == ControleCheque.DEGRADE) {
                                                            message = activity.getResources().getString(R.string.control_cheque_error_control) + " " + reglementMode.getMessageControleImpossible();
                                                            if (StringUtils.isNotBlank(or.errorLabel)){
                                                                message = message + "<br/>" + or.errorLabel;
                                                            }
                                                        }
                                                        popupYesNo(R.string.warning, message, R.string.control_cheque_accepter_cheque, R.string.control_cheque_refuser_cheque, new YesNoPopupNice.OnPopupValidatedListener() {
                                                            @Override
                                                            public void onPopupValidated(boolean validate) {
                                                                // Refusing here ejects and reports onAnnuler, which
                                                                // closes the popup. This differs from
                                                                // popupAccepterRefuser, whose refusal ends in
                                                                // onEnd(false).
                                                                accepterCheque = validate;
                                                                if (validate) {
                                                                    print();
                                                                } else {
                                                                    displayMessage(activity.getResources().getString(R.string.control_cheque_eject_cheque));
                                                                    SessionManager.this.session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                                                        @Override
                                                                        public void onEnd(boolean success) {
                                                                            activity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    progress.dismiss();
                                                                                    listener.onAnnuler(false);
                                                                                }
                                                                            });
                                                                        }
                                                                    }, true);
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    };

                                    // The same text goes to the HUD and to the terminal UI
                                    // listener attached to the device before the operation starts.
                                    String msgConnect = activity.getApplicationContext().getResources().getString(R.string.control_cheque_controlling);
                                    displayMessage(msgConnect);
                                    UIBuiltIn ui = new UIBuiltIn(activity, msgConnect);
                                    ui.setDisplayErrorWithValidation(false);
                                    device.setUIListener(ui);
                                    // Sends the cmc7 string, the amount converted with
                                    // montantC3FromMontant in Currency.EUR, and the current
                                    // seller's id. The answer arrives in onControleChequeResult.
                                    device.executeOperation(activity, result, PaymentDevice.Operation.ControleCheque(
                                            cmc7,
                                            PaymentDevice.montantC3FromMontant(amount, Currency.EUR),
                                            Currency.EUR,
                                            VendeurHolder.getCurrentID()));
                                } else {
                                    String message = activity.getResources().getString(R.string.control_cheque_no_terminal) + " " + reglementMode.getMessageForcageCheque();
                                    popupAccepterRefuser(message);
                                }
                            }
                        }

                        /**
                         * Both answers go through print(). With accepterCheque false, print() only
                         * ejects, so the caller receives onEnd(false, infosSupp) and validation is
                         * unlocked instead of the popup closing.
                         */
                        private void popupAccepterRefuser(String message) {
                            popupYesNo(R.string.warning, message, R.string.control_cheque_accepter_cheque, R.string.control_cheque_refuser_cheque, new YesNoPopupNice.OnPopupValidatedListener() {
                                @Override
                                public void onPopupValidated(boolean validate) {
                                    accepterCheque = validate;
                                    print();
                                }
                            });
                        }

                        private void print() {
                            // printer is the favourite printer captured in start. The cheque is
                            // printed only when that printer prints cheques and the cheque was
                            // accepted; otherwise it is just ejected.
                            if (!printer.isImpressionCheque() || !accepterCheque) {
                                eject();
                            } else {
                                String msgPrint = activity.getResources().getString(R.string.control_cheque_print_cheque);
                                displayMessage(msgPrint);
                                // Builds the custom line from space-separated parts: the till ref
                                // (skipped when null, empty or the text "null"), today's date in
                                // the check format, the seller's internal ref, then numAuto. For
                                // example, C1, V2 and 123 give "C1 <date> V2 123".
                                String refCaisse = RoverCashProfile.getRefCaisse();
                                StringBuilder customInfo = new StringBuilder();
                                if (refCaisse != null && !refCaisse.isEmpty() && !refCaisse.equals("null")) {
                                    customInfo.append(refCaisse).append(" ");
                                }
                                Date date = new Date();
                                customInfo.append(LMBDateDisplay.getDisplayableDate(LMBDateFormatters.getCheckDateFormatter(), date.toString())).append(" ");
                                String refVende = VendeurHolder.getCurrentVendeur().getRefInterne();
                                if (refVende != null && !refVende.isEmpty()) {
                                    customInfo.append(refVende).append(" ");
                                }
                                if (this.numAuto != null) {
                                    customInfo.append(this.numAuto);
                                }
                                // Uses the amount, store name and city passed to start, and the
                                // same date as the custom line.
                                this.session.printCheque(
                                        amount,
                                        magasinName,
                                        magasinCity,
                                        date,
                                        customInfo.toString(),
                                        new LMBPrinterService.IPrintCheck() {
                                            @Override
                                            public void onEnd(boolean success) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Both outcomes end in eject(). A failed print only
                                                        // adds an error popup that must be acknowledged
                                                        // first.
                                                        if (success) {
                                                            eject();
                                                        } else {
                                                            MessagePopupNice.show(activity, activity.getResources().getString(R.string.control_cheque_error_print), activity.getResources().getString(R.string.error))
                                                                    .setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                                                                        @Override
                                                                        public void onValidated() {
                                                                            eject();
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                );
                            }
                        }

                        private void eject() {
                            // The last step of every accepted or refused session. The HUD is
                            // dismissed on the UI thread before the decision is reported.
                            session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                @Override
                                public void onEnd(boolean success) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            //Peu importe le success, on termine.
                                            listener.onEnd(accepterCheque, infosSupp);
                                        }
                                    });
                                }
                            }, true);
                        }
                    }
                });
            }
        }

    }
}
