/*
 * Prints a held (transfer) document with the "waiting" ticket template. It passes a plain
 * LMBModelParam, so, unlike LMBDocumentWrapperNew, no NF information reaches the template.
 */
package fr.zalritia.core.printer.wrappers.document;

import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;

/**
 * Ticket d'un document en attente (transfert) : modèle « en attente », sans données NF.
 */
public class LMBDocumentEnAttenteWrapperNew extends DocumentWrapper {

    public LMBDocumentEnAttenteWrapperNew(LMDocument doc, LMBImpression.TypeImpressions type, boolean toPrint, int index) {
        super(doc, type, toPrint, index);
    }

    @Override
    protected LMBImpressionTicketModele getTicketModele() {
        return TicketModelManager.getInstance().getEnAttenteModel();
    }

    @Override
    protected LMBModelParam getModelParam() {
        // A new, empty parameter object is returned on each call, and no document data is attached
        // to it.
        return new LMBModelParam();
    }
}
