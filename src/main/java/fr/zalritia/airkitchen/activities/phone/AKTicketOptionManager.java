/*
 * Groups three empty subclasses of the TicketOptionManager print-option managers, for the receipt,
 * the ticket and the ticket without detail. Each keeps its parent's behaviour.
 */
package fr.zalritia.airkitchen.activities.phone;

import fr.zalritia.commons.activities.encaissement.displayDatas.TicketOptionManager;

public class AKTicketOptionManager {

    public static class AKPrintRecuOptionManager extends TicketOptionManager.PrintRecuOptionManager {

    }

    public static class AKPrintTicketOptionManager extends TicketOptionManager.PrintTicketOptionManager {

    }

    public static class AKPrintTicketSansDetailOptionManager extends TicketOptionManager.PrintTicketSansDetailOptionManager {

    }
}
