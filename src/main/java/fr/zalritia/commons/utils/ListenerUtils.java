/*
 * Gates sale actions on the till state and changes the client of the document held by DocHolder.
 * initListener checks the licence and the till before running an action. The client methods report
 * either success or a ResultSetClient reason through SelectClientListener.
 */
package fr.zalritia.commons.utils;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Guards shared by the sale actions: a sale only starts on an open till (when the licence asks
 * for till opening), and the client of the current sale changes through here.
 */
public class ListenerUtils {

    /**
     * An action of the sale screen.
     */
    public interface OnActionClickListener extends Runnable {
        /**
         * run() forwards here, so an OnActionClickListener can be passed wherever a Runnable is
         * expected, including to initListener.
         */
        void doActions();

        @Override
        default void run() {
            doActions();
        }
    }

    public interface SelectClientListener {
        void onSuccess();

        void onError(LMDocument.ResultSetClient resultSetClient);
    }

    /**
     * Runs the action at once, or, when the till must be opened first and is closed, offers to
     * open it (the action is not run).
     */
    public static void initListener(final Activity activity, Runnable action) {
        // Both conditions must hold to block the action: a licence that does not handle till
        // opening, or an open till, lets the action run at once.
        if (RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.OPEN_CLOSE_CAISSE)
                && !TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            YesNoPopupNice popup = new YesNoPopupNice(activity.getString(R.string.caisse_fermee_ouvrir), activity.getString(R.string.warning));
            popup.setOnValidateListener(isOk -> {
                if (isOk) {
                    // Yes opens the till screen given by ActivityBridge. The action is not kept,
                    // so the user must start it again once the till is open.
                    activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getCaisseActivity()));
                }
            });
            popup.show(activity);
            return;
        }
        action.run();
    }

    /**
     * Gives the client to the current sale; the listener gets the document's answer (inactive
     * client, validated document...).
     */
    public static void setClientForCurrentVente(Activity activity, Client client, SelectClientListener listener) {
        LMDocument.ResultSetClient result = DocHolder.getInstance().setCurrentClient(client);
        // The document is saved only when the client was accepted; any other result is passed on
        // unchanged and nothing is saved.
        if (result == LMDocument.ResultSetClient.SUCCESS) {
            DocHolder.getInstance().doSaveOrUpdate();
            listener.onSuccess();
        } else {
            listener.onError(result);
        }
    }

    public static void removeClientForCurrentVente(Activity activity, SelectClientListener listener) {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        // Having no current document is reported as CLIENT_REFUSE.
        if (doc == null) {
            listener.onError(LMDocument.ResultSetClient.CLIENT_REFUSE);
            return;
        }
        if (doc.isValidated()) {
            listener.onError(LMDocument.ResultSetClient.DOC_VALIDATED);
            return;
        }
        // Unlike setClientForCurrentVente, this method calls no save after the change.
        doc.removeCurrentClient();
        listener.onSuccess();
    }
}
