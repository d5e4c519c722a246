/*
 * Offers actions on a document already recorded. It previews the ticket through the emulator
 * printer, wires buttons that print a copy through PrintTicketPopup or mail the ticket through
 * LMBResendMail, and queues invoice or ticket prints on RCSinglePrinterManager. Every queued job
 * is followed by a call to Print with no arguments.
 */
package fr.zalritia.commons.utils;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Actions on a past document (history, client sheet): see its ticket, print or send a copy,
 * print its invoice.
 */
public class DocActionUtils {

    /**
     * Shows the ticket on screen (the screen printer).
     */
    public static void showTicket(Activity activity, LMDocument document) {
        // A failure's message is shown as a toast; success needs no further step.
        RCSinglePrinterManager.Print(new LMBEmulatorPrinter(), DocumentWrapper.createDocumentWrapper(document, LMBImpression.TypeImpressions.preview), new LMBPrintingCallback() {
            @Override
            public void onDone() {
            }

            @Override
            public void onFailed(String message) {
                RCToast.makeText(activity, message);
            }
        });
    }

    /**
     * The button prints a copy (the print popup asks the duplicate permission).
     */
    public static void handleDuplicataPrint(Activity activity, View button, LMDocument document) {
        // This replaces any click listener already on the button. The popup is built at each
        // click, so it uses the document as it is at that moment.
        button.setOnClickListener(v -> new PrintTicketPopup(activity, document).show());
    }

    /**
     * The button sends the ticket by mail: to the client's address, or to one typed.
     */
    public static void handleDuplicataSend(Activity activity, View button, LMDocument document) {
        button.setOnClickListener(v -> {
            InputPopupNice popup = new InputPopupNice(activity.getString(R.string.envoyer_ticket_mail), activity.getString(R.string.envoyer));
            // The client's mail fills the field when there is one; a document without a client, or
            // a client without a mail, starts with an empty field.
            String mail = document.getClient() != null ? document.getClient().getMail() : null;
            popup.setDefaultValue(mail != null ? mail : "");
            popup.setForceInput(true);
            popup.setOnValidateListener(address -> {
                // A blank answer sends nothing; otherwise the trimmed address is the single
                // recipient.
                if (StringUtils.isNotBlank(address)) {
                    LMBResendMail.resendMail(activity, document, true, Collections.singletonList(address.trim()));
                }
            });
            popup.show(activity);
        });
    }

    /**
     * Prints the invoice of the sale.
     */
    public static void handleFacture(Activity activity, LMBVente vente) {
        // The job is queued first and Print is called after it. The toast is shown without waiting
        // for any printer answer.
        RCSinglePrinterManager.Queue(DocumentWrapper.createDocumentWrapper(vente, LMBImpression.TypeImpressions.impression, true));
        RCSinglePrinterManager.Print();
        RCToast.makeText(activity, activity.getString(R.string.impression_en_cours));
    }

    /**
     * Prints the ticket of the sale again (a copy when duplicata).
     */
    public static void reprintTicket(Activity activity, LMBVente vente, boolean duplicata) {
        // A null sale does nothing.
        if (vente == null) {
            return;
        }
        // A copy goes through the print popup, as in handleDuplicataPrint; a plain reprint is
        // queued and printed directly.
        if (duplicata) {
            new PrintTicketPopup(activity, vente).show();
        } else {
            RCSinglePrinterManager.Queue(DocumentWrapper.createDocumentWrapper(vente, LMBImpression.TypeImpressions.impression));
            RCSinglePrinterManager.Print();
        }
    }
}
