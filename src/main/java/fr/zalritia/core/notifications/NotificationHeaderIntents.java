/*
 * Pairs a notification with the screen opened by a tap and an optional labelled action. show reads
 * these getters to build the system notification.
 */
package fr.zalritia.core.notifications;

/**
 * What a notification opens when touched, and its optional action button.
 */
public class NotificationHeaderIntents {

    private final AppNotification notification;
    private final NotificationIntent redirection;
    private String actionLabel;
    private NotificationIntent action;

    public NotificationHeaderIntents(AppNotification notification, NotificationIntent redirection) {
        this.notification = notification;
        this.redirection = redirection;
    }

    /**
     * The label and the intent are set together, and a null action means no button even when a
     * label is given.
     */
    public void setActionIntent(String label, NotificationIntent action) {
        this.actionLabel = label;
        this.action = action;
    }

    public AppNotification getNotification() {
        return notification;
    }

    public NotificationIntent getRedirection() {
        return redirection;
    }

    public String getActionLabel() {
        return actionLabel;
    }

    public NotificationIntent getAction() {
        return action;
    }
}
