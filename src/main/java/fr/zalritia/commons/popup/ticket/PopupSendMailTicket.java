/*
 * Builds a mail input popup pre-filled with the client's address and, once it is validated,
 * resends the document through LMBResendMail to the one address typed. The price choice made at
 * construction is passed along. A blank answer sends nothing.
 */
package fr.zalritia.commons.popup.ticket;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.document.LMDocument;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends the document by mail to the address typed (the client's by default).
 */
public class PopupSendMailTicket {

    private final LMDocument document;
    private final boolean withPrice;

    /**
     * withPrice false sends the document without its prices.
     */
    public PopupSendMailTicket(LMDocument document, boolean withPrice) {
        this.document = document;
        this.withPrice = withPrice;
    }

    public void show(Activity activity) {
        InputPopupNice popup = new InputPopupNice(activity.getString(R.string.envoyer_ticket_mail), activity.getString(R.string.envoyer));
        // A document without a client, or a client without a mail, leaves the field empty rather
        // than holding null.
        String mail = document.getClient() != null ? document.getClient().getMail() : null;
        popup.setDefaultValue(mail != null ? mail : "");
        popup.setForceInput(true);
        popup.setOnValidateListener(address -> {
            if (StringUtils.isNotBlank(address)) {
                LMBResendMail.resendMail(activity, document, withPrice, Collections.singletonList(address.trim()));
            }
        });
        popup.show(activity);
    }
}
