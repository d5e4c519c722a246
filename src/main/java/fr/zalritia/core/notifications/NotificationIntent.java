/*
 * Describes a screen that a notification starts. createIntent adds task flags and lets the
 * subclass fill in extras. The order variant writes the order key on the sending side; on the
 * opened screen, it reads the key back, reloads the order and hands it to onCommandeReceived.
 */
package fr.zalritia.core.notifications;

import android.content.Context;
import android.content.Intent;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.document.LMBCommande;

/**
 * Screen a notification opens, with what it carries; the opened screen reads it back (manage).
 */
public abstract class NotificationIntent {

    protected final Class activityClass;

    protected NotificationIntent(Class activityClass) {
        this.activityClass = activityClass;
    }

    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets an activity start from a context that is not an activity. CLEAR_TOP brings
        // back an existing instance of the screen by removing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fill(intent);
        return intent;
    }

    protected abstract void fill(Intent intent);

    /**
     * Opens an order: the screen gets the order back from the intent.
     */
    public static class CommandeNotificationIntent<T extends LMBCommande> extends NotificationIntent {
        public static final String EXTRA_ID_COMMANDE = "notification_id_commande";

        private final T commande;

        public CommandeNotificationIntent(Class activityClass, T commande) {
            super(activityClass);
            this.commande = commande;
        }

        /**
         * Reading side, in the opened screen.
         */
        public CommandeNotificationIntent() {
            // This instance has no activity class and no order, so it serves manage only and not
            // createIntent.
            this(null, null);
        }

        @Override
        protected void fill(Intent intent) {
            // Only the key travels, and the screen reloads the order from the database, so it sees
            // the order's current state.
            intent.putExtra(EXTRA_ID_COMMANDE, commande.getKeyValue());
        }

        /**
         * True when the intent came from an order notification and the screen took the order.
         */
        @SuppressWarnings("unchecked")
        public boolean manage(Intent intent) {
            if (intent == null || !intent.hasExtra(EXTRA_ID_COMMANDE)) {
                return false;
            }
            // A missing or non-long extra gives -1, which is then looked up like any other id.
            long id = intent.getLongExtra(EXTRA_ID_COMMANDE, -1);
            Object found = UIFront.getById(ModelBridge.getInstance().getCommande(), id);
            return found != null && onCommandeReceived((T) found);
        }

        /**
         * Subclasses override this to open the order. The default returns false, so manage reports
         * the order as not taken.
         */
        protected boolean onCommandeReceived(T commande) {
            return false;
        }
    }
}
