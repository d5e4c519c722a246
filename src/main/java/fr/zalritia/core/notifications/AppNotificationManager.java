/*
 * Fans an event out to every registered manager: each manager builds the intents for the
 * notification, and show posts one system notification for each non-null result. Managers stay in
 * a static list for the whole process, so a manager added twice posts twice.
 */
package fr.zalritia.core.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import fr.zalritia.core.model.document.LMBCommande;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the application's notifications; the application adds its manager at start, which says
 * which screens a notification opens.
 */
public abstract class AppNotificationManager {

    private static final String CHANNEL = "rovercash_notifications";
    /**
     * Registration order is the order in which the notifications are posted.
     */
    private static final List<AppNotificationManager> managers = new ArrayList<>();
    private static int nextId = 1;

    public static void addManager(AppNotificationManager manager) {
        if (manager != null) {
            managers.add(manager);
        }
    }

    /**
     * Returning null tells show to post nothing for this manager.
     */
    protected abstract NotificationHeaderIntents generateNewCommandeIntent(Context context, AppNotification.NewCommande cmdNotif);

    /**
     * Tells the user an order arrived.
     */
    public static void notifyNewCommande(Context context, LMBCommande commande) {
        AppNotification.NewCommande notification = new AppNotification.NewCommande(commande);
        for (AppNotificationManager manager : managers) {
            show(context, manager.generateNewCommandeIntent(context, notification));
        }
    }

    private static void show(Context context, NotificationHeaderIntents intents) {
        if (intents == null) {
            return;
        }
        // Channels exist only from Android O onward. Creating an existing channel id again is
        // accepted by the system, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Each notification gets its own id, and its two PendingIntents use request codes 2·id and
        // 2·id+1 so that the tap and the action never share an entry. With FLAG_UPDATE_CURRENT, a
        // shared code would overwrite the other's extras. For example, id 3 uses codes 6 and 7.
        int id = nextId++;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intents.getNotification().getTitle())
                .setContentText(intents.getNotification().getText())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id * 2,
                        intents.getRedirection().createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The action button appears only when setActionIntent was given a non-null intent.
        if (intents.getAction() != null) {
            builder.addAction(0, intents.getActionLabel(), PendingIntent.getActivity(context, id * 2 + 1,
                    intents.getAction().createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
