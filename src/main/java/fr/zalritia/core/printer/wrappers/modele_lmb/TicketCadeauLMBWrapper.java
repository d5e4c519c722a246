/*
 * Prints a gift ticket. The template comes from TicketModelManager's gift template, and the
 * selected lines with their quantities are passed through TicketCadeauModelParam. The list is kept
 * exactly as the caller gave it and is only read when getModelParam is called, so any change to it
 * before printing shows up on the ticket.
 */
package fr.zalritia.core.printer.wrappers.modele_lmb;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.ticket_modele.param.TicketCadeauModelParam;

import java.util.List;

/**
 * Ticket cadeau : les lignes choisies et leurs quantités, sans prix, selon le modèle cadeau.
 */
public class TicketCadeauLMBWrapper extends TicketModeleLMBWrapper {

    private final List<LineAndQtes> lines;

    public TicketCadeauLMBWrapper(LMDocument doc, List<LineAndQtes> lines) {
        super(doc);
        this.lines = lines;
    }

    /**
     * This is a plain alias for the constructor. selection becomes the lines field unchanged.
     */
    public static TicketCadeauLMBWrapper getWrapper(LMDocument doc, List<LineAndQtes> selection) {
        return new TicketCadeauLMBWrapper(doc, selection);
    }

    @Override
    protected LMBImpressionTicketModele getModele() {
        return TicketModelManager.getInstance().getTicketCadeauModel();
    }

    @Override
    protected LMBModelParam getModelParam() {
        // A new parameter object is built on each call and wraps the same stored list.
        return new TicketCadeauModelParam(lines);
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.TICKET_CADEAU;
    }
}
