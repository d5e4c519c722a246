/*
 * Sends a sale ticket or invoice by e-mail again. resendMail wraps the document for e-mail output.
 * Outside the LMB profile it calls the mailing API directly and stops there. Otherwise it fills a
 * transient LMBResendMail with the document identifiers, recipient lists and rendered content, and
 * queues it as a custom LMBEvent whose save callback triggers the wrapper's success handler. The
 * model has no table and no columns; its getParams output is the event payload. A static queue
 * lets callers defer sends and flush them later with sendQueue.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.mailing.RCClientMailing;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.profile.ProfileHolder;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBResendMail extends LMBMetaModel {

    public static final String EVT_MODEL_NAME_TICKET = "caisse_vente.email";
    public static final String EVT_MODEL_NAME_FACTURE = "caisse_vente.email_facture";

    public static final String TYPE_DOC = "type_doc";
    public static final String ID_DOC = "id_doc";
    public static final String UUID_DOC = "doc_uuid_lm";
    public static final String CODE_BARRE = "code_barre";
    public static final String TICKET_NF = "ticket_nf";
    public static final String ETICKET = "eticket";
    public static final String LIST_MAILS = "mails";
    public static final String ETICKET_LIST_MAILS = "mails_eticket";

    /**
     * An empty column list and an empty table name mean instances are never stored as rows; they
     * only travel as event payloads.
     */
    @Override
    public String[] getDBModel() {
        return new String[0];
    }

    /**
     * Invoices use the invoice event name. Any other document, or a null doc, falls back to the
     * ticket event name.
     */
    @Override
    public String getEvtModelName() {
        return doc instanceof LMBFacture ? EVT_MODEL_NAME_FACTURE : EVT_MODEL_NAME_TICKET;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getSQLTable() {
        return "";
    }

    /**
     * Only assigned by setDoc. While it is null, getEvtModelName returns the ticket name and
     * getParams omits the sale barcode.
     */
    private LMDocument doc;

    public LMBResendMail() {
        super();
    }

    /**
     * doc must be non-null because its getters are called directly. The identifiers copied here
     * are the ones getParams later reads back.
     */
    public void setDoc(LMDocument doc) {
        this.doc = doc;
        setData(TYPE_DOC, doc.getDocTypeString());
        setData(ID_DOC, doc.getKeyValue());
        setData(UUID_DOC, doc.getLmUuid());
        setData(CODE_BARRE, doc.getCodeBarre());
    }

    /**
     * Builds the payload from the data map instead of the base params. Recipient lists stored as
     * JSON text are re-parsed into JSONArrayParcelable. Blank lists are omitted, and malformed
     * ones are printed and skipped. Invoices also carry the sale barcode read from the document.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>(7);
        params.put(TYPE_DOC, getDataAsString(TYPE_DOC));
        params.put(ID_DOC, getDataAsLong(ID_DOC));
        params.put(UUID_DOC, getDataAsString(UUID_DOC));
        params.put(CODE_BARRE, getDataAsString(CODE_BARRE));
        params.put(ETICKET, getDataAsInt(ETICKET));
        params.put(TICKET_NF, getDataAsString(TICKET_NF));

        // "imprime" holds the rendered print content that resendMail stores.
        params.put("imprime", getDataAsString("imprime"));

        try{
            if(StringUtils.isNotBlank(getDataAsString(LIST_MAILS))) {
                params.put(LIST_MAILS, new JSONArrayParcelable(getDataAsString(LIST_MAILS)));
            }
        } catch (JSONException e){e.printStackTrace();}
        try{
            if(StringUtils.isNotBlank(getDataAsString(ETICKET_LIST_MAILS))) {
                params.put(ETICKET_LIST_MAILS, new JSONArrayParcelable(getDataAsString(ETICKET_LIST_MAILS)));
            }
        } catch (JSONException e){e.printStackTrace();}

        if(doc instanceof LMBFacture){
            params.put("code_barre_vente", doc.getData("code_barre_vente"));
        }

        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBResendMail(Parcel in) {
        super(in);
    }

    /**
     * Static list shared by all callers in the process. queue appends to its end and sendQueue
     * drains it from the front.
     */
    private static List<Queued> queue = new ArrayList<>();

    private static class Queued {
        LMDocument doc;
        boolean withPrice;
        List<String> mails;

        public Queued(LMDocument doc, boolean withPrice, List<String> mails){
            this.doc = doc;
            this.withPrice = withPrice;
            this.mails = mails;
        }
    }

    /**
     * Convenience overload that always sends with price (withPrice true).
     */
    public static void resendMail(Context context,  LMDocument doc, List<String> listMails){
        resendMail(context, doc, true, listMails);

    }

    public static void queue(LMDocument doc, boolean withPrice, List<String> listMails){
        queue.add(new Queued(doc, withPrice, listMails));
    }

    /**
     * Removes items from the head, so mails go out in queued order. The loop re-checks emptiness
     * each pass, so items added while it runs are also sent before it returns.
     */
    public static void sendQueue(Context context){
        while (!queue.isEmpty()){
            Queued queued = queue.remove(0);
            resendMail(context, queued.doc, queued.withPrice, queued.mails);
        }
    }

    /**
     * Wraps the single address in a one-element list for the list overload.
     */
    public static void resendMail(Context context,  LMDocument doc, boolean withPrice, String mail){
        resendMail(context, doc, withPrice, Collections.singletonList(mail));
    }

    public static void resendMail(Context context,  LMDocument doc, boolean withPrice, List<String> listMails){
        DocumentWrapper docWrapper = DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.email);

        // Non-LMB profiles send straight through the mailing API and return. No event is queued
        // and no confirmation message is posted on this path.
        if(!ProfileHolder.isActiveProfileLMB()){
            try {
                RCClientMailing.sendTicketByApi(context, docWrapper, listMails);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return;
        }

        LMBResendMail docToSave = new LMBResendMail();
        docToSave.setDoc(doc);
        // withPrice sets the e-ticket flag and records the recipients as a JSON array. Without it,
        // ETICKET stays unset and the confirmation at the end is skipped.
        if(withPrice){
            docToSave.setData(ETICKET, 1);
            docToSave.setData(ETICKET_LIST_MAILS, new JSONArray(listMails));
        }

        // If NoSuchAlgorithmException is thrown, the exception is printed and TICKET_NF and
        // imprime stay unset, but the event is still queued below.
        try {
            JSONObject ticketMail = RCClientMailing.constructJSONMailToApi(context, docWrapper, listMails);
            docToSave.setData(TICKET_NF, ticketMail);
            JSONArray toPrint = docWrapper.getJsonWrapper(context).getArray();
            docToSave.setData("imprime", toPrint);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The save is only queued, not performed here. docWrapper.onSuccess runs from the event's
        // onSaved callback, after persistence.
        if(ProfileHolder.isActiveProfileLMB()){
            MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.CUSTOM, docToSave){
                @Override
                public void onSaved(long insertedId) {
                    docWrapper.onSuccess();
                }
            });
        }

        // Posted right after queueing, before the event is actually saved, and only when the
        // e-ticket flag was set.
        if(docToSave.getDataAsInt(ETICKET) == 1){
            RoverCashMessageService.getInstance().postInfo(CommonsCore.getResourceString(context, R.string.resend_ticket_ok));
        }
    }

    /**
     * Android Parcelable creator, rebuilding instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<LMBResendMail> CREATOR = new Parcelable.Creator<LMBResendMail>() {
        @Override
        public LMBResendMail createFromParcel(Parcel in) {
            return new LMBResendMail(in);
        }

        @Override
        public LMBResendMail[] newArray(int size) {
            return new LMBResendMail[size];
        }
    };
}
