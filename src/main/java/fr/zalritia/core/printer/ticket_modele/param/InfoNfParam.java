/*
 * Carries the NF signature data and the ticket-or-invoice flag to the blocks. It also collects,
 * for each part of the ticket, the first printed line number that the blocks report through
 * addinfoArticle.
 */
package fr.zalritia.core.printer.ticket_modele.param;

import fr.zalritia.core.nf525.object.TicketInfosNF;

import java.util.HashMap;

/**
 * Paramètre NF525 : donne aux blocs les informations NF du ticket (signature) et relève le numéro
 * de la première ligne imprimée de chaque partie (articles, client, total, TVA) pour la trace NF.
 */
public class InfoNfParam extends LMBModelParam {

    public enum TypeLine {
        ARTICLE, CLIENT, MONTANT_TOTAL, TOTAL_TVA
    }

    private final TicketInfosNF ticketInfosNF;
    private final boolean isFacture;
    /**
     * Holds at most one line number per TypeLine, so it never has more than four entries.
     */
    private final HashMap<TypeLine, Integer> numLines = new HashMap<>();

    public InfoNfParam(TicketInfosNF ticketInfosNF, boolean isFacture) {
        this.ticketInfosNF = ticketInfosNF;
        this.isFacture = isFacture;
    }

    public TicketInfosNF getTicketInfosNF() {
        return ticketInfosNF;
    }

    public boolean isFacture() {
        return isFacture;
    }

    /** Garde le premier numéro de ligne relevé pour chaque partie. */
    public void addinfoArticle(TypeLine type, int numLine) {
        // The first report wins: addinfoArticle(ARTICLE, 5) followed by addinfoArticle(ARTICLE, 9)
        // leaves ARTICLE at 5.
        if (!numLines.containsKey(type)) {
            numLines.put(type, numLine);
        }
    }

    /**
     * Returns the live map rather than a copy, so later reports are visible through the returned
     * reference.
     */
    public HashMap<TypeLine, Integer> getNumLinesArticles() {
        return numLines;
    }
}
