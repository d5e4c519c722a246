/*
 * Offers the actions for a finished sale: preview the receipt, send it by mail, print it, or, for
 * an unpaid sale, go back to pay it. Send and print are toggles kept in isSendChecked and
 * isPrintChecked. The validate button stays visible while either toggle is on, and onClickValidate
 * performs whichever are checked before dismissing. show() must run first, because every listener
 * uses the views and the dialog it assigns.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.LMBGieTicketWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class PhonePopupTicket {
    private TextView txtMail;
    private TextView txtPrint;
    private View blockMails;
    private View separator;
    private View validate;
    private EditText mailInput;
    private View mailCross;
    private AlertDialog alertDialog;
    private Activity activity;
    private LMBVente vente;
    /**
     * Holds the print queue built by the latest validation done with print on.
     */
    private LMBWrapperQueue ticketPrinter;

    /**
     * Both flags start off and change only by toggling; they decide what onClickValidate does.
     */
    private boolean isSendChecked = false;
    private boolean isPrintChecked = false;

    public PhonePopupTicket(Activity activity, LMBVente vente) {
        this.activity = activity;
        this.vente = vente;
    }


    public void show() {
        @SuppressLint("InflateParams")
        LinearLayout alertLayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.p_popup_histo, null, false);
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(alertLayout, 0, 0, 0, 0);
        txtMail = alertLayout.findViewById(R.id.p_txt_recu_mail);
        txtPrint = alertLayout.findViewById(R.id.p_txt_recu_print);
        blockMails = alertLayout.findViewById(R.id.p_write_mail);
        separator = alertLayout.findViewById(R.id.p_sepator);
        validate = alertLayout.findViewById(R.id.p_validate_mail);

        mailInput = alertLayout.findViewById(R.id.edit_mail);
        mailCross = alertLayout.findViewById(R.id.mail_cross);
        mailInput.addTextChangedListener(mailWatcher);
        mailCross.setOnClickListener(onClearMailInput);

        alertLayout.findViewById(R.id.affiche_recu).setOnClickListener(onClickAfficheRecu);
        alertLayout.findViewById(R.id.envoyer_ticket).setOnClickListener(onClickEnvoyerTicket);

        alertLayout.findViewById(R.id.imprimer_ticket).setOnClickListener(onClickImprimerTicket);
        // The pay entry is made visible only for an unpaid sale; otherwise it keeps the layout's
        // own visibility.
        if (!vente.isPaid()) {
            View payTicket = alertLayout.findViewById(R.id.pay_ticket);
            payTicket.setVisibility(View.VISIBLE);
            payTicket.setOnClickListener(onPay);
        }
        validate.setOnClickListener(onClickValidate);

        alertDialog.show();


    }

    private OnClickListener onClickAfficheRecu = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The preview opens before this dialog closes, and the two dialogs are independent.
            new PhoneTicketPreview(activity, vente).show();
            alertDialog.dismiss();
        }
    };

    private OnClickListener onClickEnvoyerTicket = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turning send off hides the mail block but keeps the typed address, and leaves
            // validate visible only if print is still on.
            if (isSendChecked) {
                isSendChecked = !isSendChecked;
                txtMail.setTextColor(ContextCompat.getColor(activity, R.color.noir));
                blockMails.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                if (!isPrintChecked) {
                    validate.setVisibility(View.GONE);
                }
            } else {
                isSendChecked = !isSendChecked;
                txtMail.setTextColor(ContextCompat.getColor(activity, R.color.green));
                blockMails.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                validate.setVisibility(View.VISIBLE);
                // The input is prefilled only from a client whose mail data is non-blank;
                // otherwise whatever was typed earlier stays.
                if (vente.getClient() != null) {
                    String currentMail = vente.getClient().getDataAsString("mail");
                    if (StringUtils.isNotBlank(currentMail)) {
                        mailInput.setText(currentMail);
                    }
                }
            }
        }
    };

    private OnClickListener onPay = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sale is stored as the current document, then the activity ends with result code
            // 2, so the caller can tell this exit apart by that code.
            DocHolder.getInstance().setCurrentDocument(vente);
            alertDialog.dismiss();

            activity.setResult(2);
            activity.finish();
        }
    };

    private OnClickListener onClickImprimerTicket = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same toggle pattern as sending: turning print off hides validate only when send is
            // off too.
            if (isPrintChecked) {
                isPrintChecked = !isPrintChecked;
                txtPrint.setTextColor(ContextCompat.getColor(activity, R.color.noir));
                if (!isSendChecked) {
                    validate.setVisibility(View.GONE);
                }
            } else {
                isPrintChecked = !isPrintChecked;
                txtPrint.setTextColor(ContextCompat.getColor(activity, R.color.green));
                validate.setVisibility(View.VISIBLE);
            }
        }
    };

    private OnClickListener onClickValidate = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty mail field while sending leads to the "no mail" toast, and the dialog stays open.
            if (!isSendChecked || !mailInput.getText().toString().isEmpty()) {
                // Only an empty string blocks sending; the address is passed as typed, as a
                // one-element list.
                if (isSendChecked) {
                    LMBResendMail.resendMail(activity, vente, true, Collections.singletonList(mailInput.getText().toString()));
                }

                if (isPrintChecked) {
                    // A fresh queue is built on each validation, with the extra GIE ticket
                    // wrappers first and the sale document last. With print off, ticketPrinter is
                    // not rebuilt and not used below.
                    ticketPrinter = new LMBWrapperQueue();
                    for (LMBGieTicketWrapper gieTicketWrapper : vente.getReglements().getReglementsExtraGIETickets()) {
                        ticketPrinter.queueWrapper(gieTicketWrapper);
                    }
                    ticketPrinter.queueWrapper(DocumentWrapper.createDocumentWrapper(vente, LMBImpression.TypeImpressions.impression));
                }
                // The favourite printer is looked up even when print is off; the three branches
                // below pick the outcome, and every one of them dismisses the dialog.
                LMBAbstractPrinter lmbAbstractPrinter = LMBPrinterUtils.getFavoriPrinter();

                if (lmbAbstractPrinter != null && isPrintChecked) {
                    // The queue is handed to the manager for this printer before Print is called
                    // on it.
                    RCSinglePrinterManager.Queue(lmbAbstractPrinter, ticketPrinter);
                    RCSinglePrinterManager.Print(lmbAbstractPrinter, null);
                    alertDialog.dismiss();
                } else if (lmbAbstractPrinter == null && isPrintChecked) {
                    // Without a favourite printer nothing prints; an info message is posted and
                    // the dialog still closes, and the mail, if checked, has already been sent
                    // above.
                    RoverCashMessageService.getInstance().postInfo(CommonsCore.getResourceString(activity, R.string.no_printer_added));
                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();
                }
            } else {
                Toast.makeText(activity, CommonsCore.getResourceString(activity, R.string.histo_popup_no_mail), Toast.LENGTH_LONG).show();
            }
        }
    };

    private TextWatcher mailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear cross is visible exactly when the input holds text, including text set by
            // prefill.
            if (mailInput.getText().toString().isEmpty()) {
                mailCross.setVisibility(View.GONE);
            } else {
                mailCross.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private OnClickListener onClearMailInput = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting empty text also fires the watcher, which hides the cross as well.
            mailInput.setText("");
            mailCross.setVisibility(View.GONE);
        }
    };
}
