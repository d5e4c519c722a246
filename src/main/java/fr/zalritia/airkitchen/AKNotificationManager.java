/*
 * Builds the intents for a new-order notification. Tapping the notification opens CommandeActivity
 * for the order, and one extra action, labelled with the vente_regler string, opens
 * EncaissementActivity for the same order.
 */
package fr.zalritia.airkitchen;

import android.content.Context;

import fr.zalritia.airkitchen.tablet.commandes.CommandeActivity;
import fr.zalritia.airkitchen.tablet.encaissement.EncaissementActivity;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.notifications.AppNotification;
import fr.zalritia.core.notifications.AppNotificationManager;
import fr.zalritia.core.notifications.NotificationHeaderIntents;
import fr.zalritia.core.notifications.NotificationIntent;

public class AKNotificationManager extends AppNotificationManager {

    @Override
    protected NotificationHeaderIntents generateNewCommandeIntent(Context context, AppNotification.NewCommande cmdNotif) {

        // The notification's order is cast to AKCommande; an order of any other type throws
        // ClassCastException here.
        NotificationIntent.CommandeNotificationIntent redirection = new NotificationIntent.CommandeNotificationIntent<>(CommandeActivity.class, ((AKCommande) cmdNotif.getCommande()));
        NotificationHeaderIntents headerIntents = new NotificationHeaderIntents(cmdNotif, redirection);

        NotificationIntent.CommandeNotificationIntent encaesser = new NotificationIntent.CommandeNotificationIntent<>(EncaissementActivity.class, ((AKCommande) cmdNotif.getCommande()));
        headerIntents.setActionIntent(context.getString(R.string.vente_regler), encaesser);
        return headerIntents;
    }

}
