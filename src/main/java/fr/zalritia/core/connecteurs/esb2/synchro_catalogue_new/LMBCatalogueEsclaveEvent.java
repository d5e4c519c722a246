/*
 * Starts a bulk catalogue synchronisation from an incoming JSON message. The URL and the "datas"
 * array are handed to ProcessSynchroCatalogueNew, whose download is started right away. The
 * full-synchronisation entry point first applies the catalogue mode carried by the message, so
 * CatalogueMode is set before any file is processed. The optional onEnd callback runs once the
 * process reports success or final failure.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import org.json.JSONObject;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

/**
 * Messages de synchronisation de données en bloc : le message donne l'adresse d'un zip de fichiers
 * CSV ("url") et leur description ("datas" : fichier, table, méthode, nombre de lignes).
 */
public class LMBCatalogueEsclaveEvent {

    public static final String KEY_URL = "url";
    public static final String KEY_DATAS = "datas";
    public static final String KEY_MODE = "mode_catalogue";

    /** Synchronisation initiale d'une caisse : donne aussi le mode du catalogue. */
    public void launchSynchroComplete(JSONObject message) {
        launchSynchroComplete(message, null);
    }

    /**
     * The mode string must match a CatalogueMode.Mode constant name exactly, because valueOf
     * throws IllegalArgumentException on any other value. In that case the synchronisation is not
     * started. A missing or blank mode leaves the current mode unchanged.
     */
    public void launchSynchroComplete(JSONObject message, Runnable onEnd) {
        String mode = Utils.JSONUtils.getString(message, KEY_MODE);
        if (!Utils.isBlank(mode)) {
            CatalogueMode.setMode(CatalogueMode.Mode.valueOf(mode));
        }
        launchSynchro(message, onEnd);
    }

    public void launchSynchro(JSONObject message, final Runnable onEnd) {
        // onEnd runs only from onFailed and onSuccess; onError only logs a warning, so the process
        // is expected to go on after it.
        new ProcessSynchroCatalogueNew(Utils.JSONUtils.getString(message, KEY_URL), Utils.JSONUtils.getJSONArray(message, KEY_DATAS),
                new ProcessSynchroCatalogueNew.SynchoCatalogueNewListener() {
                    @Override
                    public void onFailed(String message) {
                        Log_Dev.edi.e(LMBCatalogueEsclaveEvent.class, "launchSynchro", message);
                        if (onEnd != null) onEnd.run();
                    }

                    @Override
                    public void onError(String message) {
                        Log_Dev.edi.w(LMBCatalogueEsclaveEvent.class, "launchSynchro", message);
                    }

                    @Override
                    public void onSuccess() {
                        if (onEnd != null) onEnd.run();
                    }
                }).downloadDb();
    }
}
