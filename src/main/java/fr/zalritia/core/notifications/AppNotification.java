/*
 * Base type for a notification's title and text. The nested order notification carries the order
 * so that managers can build the screens it opens.
 */
package fr.zalritia.core.notifications;

import fr.zalritia.core.model.document.LMBCommande;

/**
 * Something the till tells the user about in the system notifications.
 */
public abstract class AppNotification {

    public abstract String getTitle();

    public abstract String getText();

    /**
     * An order arrived from outside the till (web, pad...).
     */
    public static class NewCommande extends AppNotification {
        private final LMBCommande commande;

        public NewCommande(LMBCommande commande) {
            this.commande = commande;
        }

        public LMBCommande getCommande() {
            return commande;
        }

        @Override
        public String getTitle() {
            return "Nouvelle commande";
        }

        @Override
        public String getText() {
            // String.valueOf keeps a null order from throwing by printing 'null', and otherwise
            // uses the order's toString.
            return String.valueOf(commande);
        }
    }
}
