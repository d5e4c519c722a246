/*
 * Passes the gift-ticket line selection to the blocks of a gift-ticket model. The list is kept as
 * given and exposed unchanged.
 */
package fr.zalritia.core.printer.ticket_modele.param;

import fr.zalritia.core.objectTools.LineAndQtes;

import java.util.List;

/**
 * Lignes choisies (et leurs quantités) d'un ticket cadeau.
 */
public class TicketCadeauModelParam extends LMBModelParam {

    private final List<LineAndQtes> lineAndQtes;

    public TicketCadeauModelParam(List<LineAndQtes> lineAndQtes) {
        this.lineAndQtes = lineAndQtes;
    }

    public List<LineAndQtes> getLineAndQtes() {
        return lineAndQtes;
    }
}
