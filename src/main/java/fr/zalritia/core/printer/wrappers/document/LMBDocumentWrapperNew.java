/*
 * Prints a document from a ticket template. The template is either the one given to the
 * constructor or, when that is null, the application's receipt template from TicketModelManager.
 * The parameters carry the inherited ticketInfoNF and a flag telling the template whether the
 * document is an invoice.
 */
package fr.zalritia.core.printer.wrappers.document;

import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;

/**
 * Ticket d'un document selon un modèle : celui donné, sinon le modèle de ticket de caisse de
 * l'application. Les blocs relèvent les lignes utiles à la trace NF.
 */
public class LMBDocumentWrapperNew extends DocumentWrapper {

    /**
     * This may be null. getTicketModele then looks up the default template on every call instead
     * of caching it.
     */
    protected LMBImpressionTicketModele ticketModele;

    public LMBDocumentWrapperNew(LMDocument doc, LMBImpression.TypeImpressions type, boolean toPrint, int index, LMBImpressionTicketModele ticketModele) {
        super(doc, type, toPrint, index);
        this.ticketModele = ticketModele;
    }

    @Override
    protected LMBImpressionTicketModele getTicketModele() {
        if (ticketModele != null) {
            return ticketModele;
        }
        return TicketModelManager.getInstance().getTicketModele();
    }

    @Override
    protected LMBModelParam getModelParam() {
        // The flag is true only when doc is an LMBFacture; every other document type sends false.
        return new InfoNfParam(ticketInfoNF, doc instanceof LMBFacture);
    }
}
