/*
 * Builds and runs a print-setup dialog for a sales document, where the user picks which documents
 * to print, how many copies and, when several printers are paired, which printer. The constructor
 * fills docList once. show() inflates the layout and wires the copy stepper, the printer selector,
 * the per-document toggles and the validate button. The validate listener queues the ticked priced
 * documents, then chains the duplicate-permission check, the gift-ticket line selection and the
 * final print through Runnable callbacks. docList, validate and edtNb are shared between the
 * adapter, the click handlers and those callbacks, so show() must run before any validation.
 */
package fr.zalritia.commons.popup.print;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.composantView.lineSelection.SelectedDocLines;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.SelectDeviceViewItem;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketCadeauLMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nfc.NFC;

/**
 * Popup permettant de configurer l'impression d'un ticket
 *  : du nombre d'exemplaires
 *  : imprimantes sélectionnées
 *  : type de ticket (avec ou sans prix)
 */

public class PrintTicketPopup {


    /**
     * Candidate documents, built once by initDocList(); adapter rows and the validate listener
     * read and change each entry's print flag in place.
     */
    private List<DocToPrint> docList;
    /**
     * When true, the dialog lists related documents to choose from; when false, docList holds at
     * most one preset entry and the list view is hidden.
     */
    private boolean isChoixDocToPrint;
    private View validate;
    private AlertDialog alertDialog;
    private LMDocument doc;
    private LinearLayout selectPrinterItemContainer;
    private Activity activity;
    private ListView listViewPrint;
    private EditText edtNb;
    private View btnMoins;
    private View btnPlus;

    /**
     * Defaults to choice mode, where the user picks among related documents.
     */
    public PrintTicketPopup(Activity activity, final LMDocument doc){
        this(activity, doc, true);
    }

    @SuppressLint("InflateParams")
    public PrintTicketPopup(Activity activity, final LMDocument doc, boolean isChoixDocToPrint) {
        this.activity = activity;
        this.isChoixDocToPrint = isChoixDocToPrint;
        this.doc = doc;
        initDocList();
    }

    /**
     * In choice mode the entries start unticked, except the current document itself. That entry is
     * only added if the seller may print duplicates or a supervisor intervenes, and it starts
     * ticked only when the seller holds the right; a supervisor alone gets an unticked entry. In
     * direct mode, an entry is only added when the permission check passes or the document is an
     * invoice, so docList can end up empty.
     */
    private void initDocList(){
        docList = new ArrayList<>();

        if(isChoixDocToPrint) {
            // The unpriced (gift) entry exists only for sales and only when the
            // ticket-without-price feature is enabled; it starts unticked.
            if(doc.isVente() && Fonctionnalites.ticket.ticketSansPrix.get()) {
                docList.add(new DocToPrint(doc, false, false));
            }

            List<LMBAbstractDocument> relatedDocs = doc.getAllRelatedDocs();
            // The list view shows entries in the reverse of the order returned by
            // getAllRelatedDocs(), after the optional unpriced entry.
            Collections.reverse(relatedDocs);
            for (LMBAbstractDocument related : relatedDocs) {
                if(related instanceof LMDocument){
                    // A related document that differs from the current one in class or key gets a
                    // priced, unticked entry with no permission check.
                    if (!related.getClass().equals(doc.getClass()) || related.getKeyValue() != doc.getKeyValue()) {
                        docList.add(new DocToPrint((LMDocument) related, true, false));
                    } else {
                        if (VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata() || ActionAccess.getInstance().interventionSuperviseur()) {
                            docList.add(new DocToPrint((LMDocument) related, true, VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata(), VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata()));
                        }
                    }
                }
            }
        } else {
            // Exact class match, so subclasses of LMBFacture take the permission branch; an
            // invoice is queued priced and ticked with no duplicate check.
            if(doc.getClass() == LMBFacture.class){
                docList.add(new DocToPrint(doc, true, true));
            } else {
                if (VendeurHolder.getCurrentVendeur().canAdminImpressionDuplicata() || ActionAccess.getInstance().interventionSuperviseur()) {

                    LMBVente relatedVente = null;

                    // For an order with a linked sale, the sale's ticket is printed instead of the
                    // order.
                    if(doc instanceof LMBCommande){
                        LMDocument relatedVentComm = ((LMBCommande) doc).getRelatedVente();
                        if(relatedVentComm != null){
                            relatedVente = (LMBVente) relatedVentComm;
                        }
                    }

                   if(relatedVente != null){
                       docList.add(new DocToPrint(relatedVente, true, true));
                   }else{
                       docList.add(new DocToPrint(doc, true, true));
                   }
                }
            }
        }
    }

    @SuppressLint("CutPasteId")
    public void show(){
        LinearLayout llPrintTicketFrame;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llPrintTicketFrame = (LinearLayout) inflater.inflate(R.layout.print_ticket_popup, null, false);


        TextView title = llPrintTicketFrame.findViewById(R.id.popup_print_ticket_title);
        String docType = doc.getDisplayableDocType(activity);
        // The reference is the barcode number when the document carries one, otherwise its nice
        // id; orders then override it with their reference without prefix.
        String docRef = doc instanceof WithBarCode ? ((WithBarCode) doc).getCodeBarreNumber() : doc.getNiceId();
        if(doc.isCommande()){
            docRef = ((LMBCommande) doc).getReferenceWithoutPrefix();
        }
        String docRefWithType = docType+" "+(docRef);
        title.setText(activity.getString(R.string.impression_, docRefWithType));

        selectPrinterItemContainer = llPrintTicketFrame.findViewById(R.id.select_printer_item);

        // Must follow the assignment of selectPrinterItemContainer, which the selector is inflated
        // into.
        initSpinnerLstImprimantes();

        btnMoins = llPrintTicketFrame.findViewById(R.id.print_popup_action_moins);
        btnPlus = llPrintTicketFrame.findViewById(R.id.print_popup_action_plus);
        edtNb = llPrintTicketFrame.findViewById(R.id.print_popup_edt_nb_exemplaires);
        // Must follow the three view lookups, since initNbPrint() sets their text and listeners.
        initNbPrint();

        if(isChoixDocToPrint) {
            // listViewPrint is only assigned here; toggleActivation() reads it, and it is only
            // reached from adapter rows, which exist only in this mode.
            listViewPrint = llPrintTicketFrame.findViewById(R.id.print_doc_list);
            listViewPrint.setAdapter(new DocListPrintAdapter());
        } else {
            llPrintTicketFrame.findViewById(R.id.print_doc_list).setVisibility(View.GONE);
        }

        llPrintTicketFrame.findViewById(R.id.popup_cross).setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(activity, v);
            alertDialog.dismiss();
        });

        validate = llPrintTicketFrame.findViewById(R.id.validate);
        validate.setBackground(RCCommons.getColoredDrawable(activity, R.drawable.dr_arrondi_bot_green));
        // With an empty docList no click listener is attached at all, so the faded button stays
        // inert.
        if(docList.size() > 0){
            validate.setOnClickListener(OnValidated);
        } else {
            validate.setAlpha(0.3f);
        }

        // If no entry starts ticked (for example choice mode where every entry starts unticked),
        // validate is disabled until toggleActivation() ticks one.
        boolean noneToPrint = true;
        for(DocToPrint d : docList){
            if(d.print){
                noneToPrint = false;
                break;
            }
        }
        if(noneToPrint){
            validate.setEnabled(false);
            validate.setAlpha(0.3f);
        }

        // The close and validate handlers read alertDialog when they run, not when they are
        // created, so creating it after wiring them is fine.
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setView(llPrintTicketFrame, 0, 0, 0, 0);

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * The default copy count comes from the ticket print settings. The minus button stops at 0:
     * "2" becomes "1", "0" stays "0". Text that is not a number is read as 0, so plus turns it
     * into "1".
     */
    private void initNbPrint(){
        Resources r = activity.getResources();
        edtNb.setText(r.getString(R.string.escape_string,
                GetterUtil.getString(RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().getPrintNbCopies())
        ));
        btnMoins.setOnClickListener(v -> {
            int val = GetterUtil.getInt(edtNb.getText().toString(), 0);
            if (val > 0) {
                edtNb.setText(String.valueOf(--val));
            }
        });
        btnPlus.setOnClickListener(v -> {
            int val = GetterUtil.getInt(edtNb.getText().toString(), 0);
            edtNb.setText(String.valueOf(++val));
        });
    }

    private void initSpinnerLstImprimantes(){
        List<LMBAbstractPrinter> savedPrinters;
        savedPrinters = LMBPrinterUtils.getPairedPrinterDevices();
        // The selector is only shown when more than one printer is paired; with zero or one, the
        // container keeps its layout visibility.
        if(savedPrinters.size() > 1){
            selectPrinterItemContainer.setVisibility(View.VISIBLE);
            // The activity is cast to NFC.ActivityListenable, so the popup needs an activity
            // implementing that interface whenever two or more printers are paired.
            SelectDeviceViewItem<LMBAbstractPrinter> deviceViewItem = new SelectDeviceViewItem<>((NFC.ActivityListenable) activity, savedPrinters,
                    LMBPrinterUtils.getFavoriPrinter(),
                    new SelectDeviceViewItem.OnDeviceSelected<LMBAbstractPrinter>() {
                        @Override
                        public void selectedDevice(final LMBAbstractPrinter newPrinter) {
                            // Choosing a printer makes it the favourite; the device is saved only
                            // once setting the favourite succeeds.
                            UiUtils.Printers.setFavori(activity, newPrinter, new LMBAbstractPrinter.SetFavoriListener() {
                                @Override
                                public void onSuccess() {
                                    newPrinter.saveDevice();
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        }
                    });
            deviceViewItem.initView(selectPrinterItemContainer);
        }
    }

    /**
     * Disabling validate first stops a second tap from queuing the same documents twice. Ticked
     * priced entries are queued right away. A ticked unpriced entry only sets a flag, because gift
     * tickets are queued later, once the user has picked the lines.
     */
    private View.OnClickListener OnValidated = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validate.setEnabled(false);
            validate.setAlpha(0.3f);

            boolean printDocWithoutPrice = false;
            boolean isPricedDocInQueue = false;


            for (DocToPrint docT : docList) {
                if(docT.print) {
                    if(!docT.withPrice){
                        printDocWithoutPrice = docT.print;

                    } else {
                        isPricedDocInQueue = true;
                        // Under active NF legislation, a document with a note number has its NF
                        // data validated before it is queued.
                        if(Legislation.isActive() && docT.doc instanceof NormeNFBehavior && ((NormeNFBehavior) docT.doc).hasNumNote()){
                            Legislation.getInstance().validateNFDatas((NormeNFBehavior) docT.doc);
                        }
                        Log_Dev.vente. i(PrintTicketPopup.class, "OnValidated.onClick", "queue impression de "+docT.doc.getReference());
                        // The copy count is re-read from the field here; empty or non-numeric text
                        // gives 0 copies.
                        DocQueueBuilder.getInstance().queue(docT.doc,
                                GetterUtil.getInt(edtNb.getText().toString(), 0),
                                docT.withPrice);
                    }
                }
            }


            KeyboardUtils.hideKeyboard(activity, v);
            // Order of steps: duplicate permission, then the gift ticket if one was ticked, then
            // doPrint(). With no priced entry, the permission step is skipped. If neither kind is
            // ticked, nothing runs and validate stays disabled.
            if(isPricedDocInQueue){
                final boolean finalPrintDocWithoutPrice = printDocWithoutPrice;
                printDuplicata(() -> {
                    if(finalPrintDocWithoutPrice){
                        printTicketCadeau(PrintTicketPopup.this::doPrint);
                    }else{
                        doPrint();
                    }
                });
            }else{
                if(printDocWithoutPrice){
                    printTicketCadeau(new Runnable() {
                        @Override
                        public void run() {
                            doPrint();
                        }
                    });
                }
            }
        }
    };

    /**
     * Invoices go straight to next. For any other document, when the permission dialog reports no
     * duplicate, the queue for the popup's document is cleared and validate re-enabled, and next
     * still runs.
     */
    private void printDuplicata(final Runnable next){
        if(doc.getClass() == LMBFacture.class){
            next.run();
        }else {
            PermissionsManager.getInstance().askPermDuplicata(activity, new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean isDuplicata, LMBVendeur vendeur) {
                    if (!isDuplicata) {
                        DocQueueBuilder.getInstance().clear(doc);
                        validate.setEnabled(true);
                        validate.setAlpha(1f);
                    }
                    next.run();
                }
            });
        }
    }

    /**
     * Offers the document's positive-quantity lines for selection and queues one gift-ticket
     * wrapper per copy. For example, 2 copies queue two identical wrappers. The callback runs
     * after queuing and is also the selector's dismiss listener, so dismissing it still continues
     * the chain.
     */
    private void printTicketCadeau(Runnable pRunOnDismiss){
        SelectedDocLines selectedDocLines = new SelectedDocLines(activity.getResources().getString(R.string.ticket_cadeau),
                LineAndQtes.getLinesByQtePositive(doc), selection -> {
                // With 0 copies nothing is queued, but the callback still runs.
                int nbExemplaire = GetterUtil.getInt(edtNb.getText().toString(), 0);
                Log_Dev.vente.i(PrintTicketPopup.class, "printTicketCadeau", "queue impression ticket cadeau "+doc.getReference()+" x "+nbExemplaire);
                for (int i = 0; i < nbExemplaire; i++) {
                    RCSinglePrinterManager.Queue(TicketCadeauLMBWrapper.getWrapper(doc, selection));
                }
                pRunOnDismiss.run();
        });
        // Message shown by the selector when the document has no line to offer.
        selectedDocLines.setMessageNoLine(activity.getResources().getString(R.string.error_no_ticket_cadeau));
        selectedDocLines.setOnDismissListener(pRunOnDismiss);
        selectedDocLines.show(activity);
    }

    /**
     * Sends everything queued so far; the dialog closes either way, and an error popup follows
     * when no favourite printer is set.
     */
    private void doPrint(){
        Log_Dev.vente.i(PrintTicketPopup.class, "doPrint");
        EasyPrintingProcess.printQueue(new EasyPrintingProcess.OrderSendListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void orderSend() {
                alertDialog.dismiss();
            }

            @Override
            public void noPrinter() {
                alertDialog.dismiss();
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.aucune_imprimante_en_favori), CommonsCore.getResourceString(activity, R.string.error));
            }
        });
    }

    /**
     * One candidate document in the dialog; print is the row's ticked state and is the only flag
     * changed after construction.
     */
    private static class DocToPrint{
        LMDocument doc;
        /**
         * withPrice est utilisé pour savoir si l'on souhaite afficher les prix sur le ticket ou non.
         */
        boolean withPrice;
        boolean print;
        /**
         * Set to false only by initDocList(), for the current document when a supervisor
         * intervenes but the seller lacks the duplicate right.
         */
        boolean isAllowed;

        DocToPrint(LMDocument doc, boolean withPrice, boolean print){
            this(doc, withPrice, print, true);
        }

        DocToPrint(LMDocument doc, boolean withPrice, boolean print, boolean isAllowed){
            this.doc = doc;
            this.withPrice = withPrice;
            this.print = print;
            this.isAllowed = isAllowed;
        }
    }

    /**
     * Adapter over docList; getItemId returns 0 for every row, and each row is inflated fresh
     * rather than reusing convertView.
     */
    private class DocListPrintAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return docList.size();
        }

        @Override
        public Object getItem(int position) {
            return docList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflating a new view for every call means listeners never carry over from a recycled
            // row.
            View line = View.inflate(activity, R.layout.print_ticket_popup_doc_to_print_line, null);
            final DocToPrint docToPrint = docList.get(position);
            final LMDocument document = docToPrint.doc;

            final ToggleButtonAnimation toggleButtonAnimation = line.findViewById(R.id.print_doc_popup_line);
            final TextView txt = line.findViewById(R.id.print_doc_popup_txt);
            String txtLine = "";

            // Only the entries for the sale itself get the priced/unpriced label. Every other row
            // is labelled from its own related document.
            if(doc instanceof LMBVente && document.isSameAs(doc)){
                // Le libellé distingue l'impression avec prix (duplicata) de celle sans prix.
                txtLine = CommonsCore.getResourceString(activity, docToPrint.withPrice ? R.string.vente_duplicata : R.string.vente_no_price);
            } else {
                txtLine = document.getDisplayableDocType(activity) + " ";

                if(document.isCommande()){
                    txtLine += ((LMBCommande) document).getReferenceWithoutPrefix();
                }else{
                    txtLine += document instanceof WithBarCode ? ((WithBarCode) document).getCodeBarreNumber() : document.getNiceId();
                }
            }
            txt.setText(txtLine);


            // Unpriced rows whose document has no line with quantity zero or above (for example a
            // sale made only of returns) are dimmed and cannot be toggled. They return early
            // without listeners, so their print flag keeps its initial value.
            if(!docToPrint.withPrice) {
                boolean hasItemsWithQtePositive = false;
                for (LMBDocLineStandard line1 : (List<LMBDocLineStandard>) document.getContentList()) {
                    if (line1.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                        hasItemsWithQtePositive = true;
                        break;
                    }
                }

                if(!hasItemsWithQtePositive){
                    toggleButtonAnimation.disableToggle();
                    toggleButtonAnimation.setAlpha(0.5f);
                    txt.setAlpha(0.5f);
                    return line;

                }
            }

            toggleButtonAnimation.enableToggle();
            toggleButtonAnimation.setAlpha(1f);
            txt.setAlpha(1f);
            // Restores the toggle from the entry's print flag, because the row is rebuilt each
            // time it scrolls back into view.
            toggleButtonAnimation.setToggled(docToPrint.print);
            // Both the toggle itself and a tap anywhere on the row go through toggleActivation(),
            // keeping the entry's flag and the validate button in step.
            toggleButtonAnimation.setOnToggledListener((toggleButton, on) -> toggleActivation(docToPrint, on));
            line.setOnClickListener(v -> {
                boolean selected = !toggleButtonAnimation.isToggled();
                toggleButtonAnimation.setToggled(selected);
                toggleActivation(docToPrint, selected);
            });

            return line;
        }

        /**
         * Ticking any entry enables validate at once. Unticking one only disables it after
         * checking that no other entry in docList is still ticked.
         */
        private void toggleActivation(DocToPrint docToPrint, boolean on) {
            if(!on){
                docToPrint.print = false;
                boolean none = true;

                // The count comes from the adapter and each entry's print flag is read from
                // docList, so rows scrolled out of view are counted too.
                int count = listViewPrint.getCount();
                for(int i = 0; i < count; i++){
                    // The validate button is greyed out only when no entry is still ticked.
                    if(docList.get(i).print) {
                        none = false;
                        break;
                    }
                }

                if(none){
                    validate.setEnabled(false);
                    validate.setAlpha(0.3f);
                }
            }else{
                docToPrint.print = true;
                validate.setEnabled(true);
                validate.setAlpha(1f);
            }
        }
    }
}
