/*
 * Builds the printable description of a gift receipt for a document, listing each selected article
 * and its quantity with no prices. initJsonWrapper drives the flow: it loads full articles and
 * creates the JsonWrapper. It then appends, in order, the company header, document header, lines
 * and footer, followed by a cut and the end marker. The header and footer call three abstract
 * hooks that subclasses fill in. The nested RCTicketCadeauWrapper supplies a date line, client
 * details and an empty company block. The document and the selected quantities are set once in the
 * constructor and read by every step.
 */
package fr.zalritia.core.printer.wrappers.document;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public abstract class TicketCadeauWrapper extends LMBWrapper {

    /**
     * The document whose header, barcode and client are printed; subclasses read it in their
     * hooks.
     */
    protected LMDocument doc;
    /**
     * Pairs each document line with the quantity chosen for this receipt; the printed quantity
     * comes from here.
     */
    private List<LineAndQtes> lineAndQtes;

    public TicketCadeauWrapper(LMDocument pDoc, List<LineAndQtes> pLineAndQtes) {
        doc = pDoc;
        this.lineAndQtes = pLineAndQtes;
    }

    @Override
    public void initJsonWrapper(Context context) {
        loadArticles();

        // Must be created before any add call below, since every section appends to this wrapper;
        // end() closes it last.
        jsonWrapper = new JsonWrapper(1, doc.getKeyValue(), doc.getDocTypeString());

        addCompanyHeader(context);

        //Entete document
        addDocumentHeader(context, doc);
        jsonWrapper.addDashLines();

        //Corps document
        addDocLinesNoPrice();

        //Pied de page document
        addDocumentFooter(context, doc);

        jsonWrapper.jumpLine();
        jsonWrapper.addCut();

        jsonWrapper.end();
    }

    protected void addDocumentHeader(Context context, LMDocument doc) {
        // Full-width centred title in the larger text style.
        ColLine titre = new ColLine(context.getResources().getString(R.string.ticket_cadeau).toUpperCase(), JsonWrapperReader.TextAlign.CENTER, 100.0F);
        jsonWrapper.addLine(titre, JsonWrapper.TextStyle.TAILLE2);

        // Orders get a provisional-document label and, further down, delivery mode and delivery
        // note lines.
        boolean is_commande = (doc instanceof LMBCommande);

        //Label commande si doc Commande
        if (is_commande) {
            jsonWrapper.addLine((new ColLine(context.getResources().getString(R.string.label_doc_provisoire))));
        }
        jsonWrapper.jumpLine();

        getFirstLineHeader(context);

        String caisse_ref = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);

        StringBuilder infos_ticket = new StringBuilder();

        // The caisse reference is added only when it is configured and non-empty.
        if (caisse_ref != null && !caisse_ref.isEmpty())
            infos_ticket.append(context.getResources().getString(R.string.document_wrapper_caisse, caisse_ref));

        String num_galeries = "";
        if (doc instanceof WithBarCode) {
            num_galeries = context.getResources().getString(R.string.document_wrapper_galeries_ticket, CodeBarreManager.getCodeBarreNumber(caisse_ref, ((WithBarCode) doc).getCodeBarre()));
            if (infos_ticket.length() > 0)
                infos_ticket.append(" - ");
            infos_ticket.append(num_galeries);
        }

        // The combined line is printed only when the document carries a barcode, so a caisse
        // reference alone is never printed; with both, it reads the caisse text, " - ", then the
        // barcode-number text.
        if(!num_galeries.isEmpty()){
            jsonWrapper.addLine(new ColLine(infos_ticket.toString(), JsonWrapperReader.TextAlign.LEFT));
        }

        //Vendeur
        String vendeur = context.getResources().getString(R.string.document_wrapper_galeries_vendeur, StringUtils.stripAccents(doc.getVendeur().getDataAsString("pseudo")));
        jsonWrapper.addLine(new ColLine(vendeur, JsonWrapperReader.TextAlign.LEFT));

        addClientInfos(context);

        if(is_commande) {
            LMBCommande commande = (LMBCommande) doc;
            if (commande.getModeLivraison() != null) {
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_mode_livraison, commande.getModeLivraison().toString()), JsonWrapperReader.TextAlign.LEFT));
            }
        }

        if(is_commande && !doc.getDataAsString("livraison_note").equals("")){
            jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.document_wrapper_info_compl, doc.getDataAsString("livraison_note")), JsonWrapperReader.TextAlign.LEFT, true));
        }

        //Statut
        if(!(doc instanceof LMBVente) && StringUtils.isNotBlank(doc.getDisplayableStatut(context))) {
            String statut = CommonsCore.getResourceString(context, R.string.document_wrapper_statut, new Object[]{StringUtils.stripAccents(doc.getDisplayableStatut(context))});
            jsonWrapper.addLine(new ColLine(statut, JsonWrapperReader.TextAlign.LEFT));
        }

        jsonWrapper.jumpLine();
    }

    protected void addDocumentFooter(Context context, LMDocument doc) {
        String reference = "";
        jsonWrapper.jumpLine();
        // For barcode documents the printed code comes from the data column the document names,
        // otherwise from its reference; either way the same value is repeated as text under the
        // barcode.
        if (doc instanceof WithBarCode) {
            WithBarCode withBC = (WithBarCode) doc;
            reference = doc.getDataAsString(withBC.getBarCodeColName());
            jsonWrapper.addBarCode(reference);
            jsonWrapper.addLine(new ColLine(reference));
        } else {
            reference = doc.getReference();
            jsonWrapper.addBarCode(reference);
            jsonWrapper.addLine(new ColLine(reference));
        }

        // The signature is appended from base64 data only when the document reports one attached.
        if (doc.hasAttachedSignature()) {
            jsonWrapper.jumpLine(2);
            String sig64 = doc.getDataAsString("signature_base64");
            jsonWrapper.addSignature(sig64);
        }
        jsonWrapper.jumpLine();

        //Non valable pour encaissement
        addInfoTicket(context);

        jsonWrapper.jumpLine();
        jsonWrapper.jumpLine();

        //Infos entreprise
        addInfosEntreprise(context);
    }

    protected void addInfoTicket(Context pContext) {
        // Sales repeat the gift receipt title above the not-valid-for-payment notice.
        if (doc instanceof LMBVente) {
            ColLine info1 = new ColLine(pContext.getResources().getString(R.string.ticket_cadeau).toUpperCase(), JsonWrapperReader.TextAlign.CENTER);
            jsonWrapper.addLine(info1);
        }
        addNonValablePourEncaissement(pContext);
        jsonWrapper.jumpLine();
    }

    private void addDocLinesNoPrice() {
        jsonWrapper.jumpLine();
        for (int i = 0; i < lineAndQtes.size(); i++) {
            LineAndQtes line = lineAndQtes.get(i);
            // Lines whose selected quantity is zero or less are skipped; for example, selections
            // of 2 and 0 print only the first line, followed by "  x 2".
            if (line.selectedQte > 0) {
                getWrapperDocLineStandardNoPrice(line);
            }
        }
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
    }

    private void getWrapperDocLineStandardNoPrice(LineAndQtes docLineAndQtes) {
        docLineAndQtes.docLine.getArticle();
        ColLine libelle = new ColLine(docLineAndQtes.docLine.getLibelle().toUpperCase(), JsonWrapperReader.TextAlign.LEFT);
        jsonWrapper.addLine(libelle);
        String qte = "  x " + docLineAndQtes.selectedQte;
        jsonWrapper.addLine(new ColLine(qte, JsonWrapperReader.TextAlign.LEFT));
    }

    private void loadArticles() {
        // Only lines with characteristics load their full article; other lines are left as they
        // are.
        for (LMBDocLine ld : (List<LMBDocLine>) doc.getContentList()) {
            if (ld instanceof LMBDocLineWithCarac) {
                ((LMBDocLineWithCarac) ld).loadFullArticle();
            }
        }
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.TICKET_CADEAU;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }

    protected abstract void getFirstLineHeader(Context context);

    @Override
    protected abstract void addInfosEntreprise(Context context);

    protected abstract void addClientInfos(Context context);


    /**
     * Concrete receipt with a date and time first line, an optional cover count, the client name
     * and internal number, and no company block.
     */
    public static class RCTicketCadeauWrapper extends TicketCadeauWrapper {
        public RCTicketCadeauWrapper(LMDocument pDoc, List<LineAndQtes> pLineAndQtes) {
            super(pDoc, pLineAndQtes);
        }

        @Override
        protected void getFirstLineHeader(Context context) {
            // Parses the validation date stored on the document and prints it as date then time on
            // one line.
            Date dateDoc = LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation"));
            String date1 = LMBDateDisplay.getDisplayableDate(dateDoc, true);
            String time1 = LMBDateDisplay.getDisplayableTime(dateDoc, false);

            StringBuilder sBuilder = new StringBuilder(date1);
            sBuilder.append(" ").append(time1);

            LMBCommande commande = null;
            if(doc instanceof LMBCommande){
                commande = (LMBCommande) doc;
            }
            // A sale borrows its related order, so the cover count printed comes from that order;
            // documents that are neither an order nor a sale with one print none.
            if( doc instanceof LMBVente ){
                LMBVente vente = (LMBVente) doc;
                if (vente.hasRelatedCommande()) {
                    commande = vente.getRelatedCommande();
                }
            }

            if(commande != null){
                List<CommandeCarac> commandeCaracs = commande.getListOfCaracs();
                // The characteristic id is looked up by ref on each call; only the first order
                // characteristic with that id is appended, then the loop stops.
                long id_Carac = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_carac FROM caracs " +
                        "WHERE ref_carac LIKE 'ak_nombre_couverts'"));
                for(CommandeCarac commandeCarac : commandeCaracs){
                    if(commandeCarac.getCarac().getKeyValue() == id_Carac){
                        sBuilder.append(" ").append(context.getResources().getString(R.string.nb_couverts, commandeCarac.getValue()));
                        break;
                    }
                }
            }
            ColLine firstLine = new ColLine(sBuilder.toString(), JsonWrapperReader.TextAlign.LEFT);
            jsonWrapper.addLine(firstLine);
        }

        /**
         * Left empty, so the footer prints no company information for this receipt.
         */
        @Override
        protected void addInfosEntreprise(Context pContext) {
        }

        @Override
        protected void addClientInfos(Context pContext) {
            Client client = doc.getClient();
            // Without a client nothing is added, not even the blank line.
            if (client != null) {
                jsonWrapper.jumpLine();

                String text = pContext.getResources().getString(R.string.document_wrapper_client, StringUtils.stripAccents(client.getDisplayableName().trim()));
                ColLine client_name = new ColLine(text, JsonWrapperReader.TextAlign.LEFT);
                jsonWrapper.addLine(client_name);

                // The client number line appears only when the internal reference is not blank.
                if (StringUtils.isNotBlank(client.getRef_interne())) {
                    String numClient = pContext.getResources().getString(R.string.document_wrapper_galeries_num_client, client.getRef_interne());
                    jsonWrapper.addLine(new ColLine(numClient, JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }

    }



}
