/*
 * Internal logger for the logging system itself. d() prints a line to Logcat, then records the
 * same text as a JSON entry through the inherited getLogJson, put and trace. Its files sit under
 * the app's external folder, and elkDestination() answers false.
 */
package fr.zalritia.core.logger;

import android.util.Log;

import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;

import org.json.JSONObject;

/**
 * Journal interne du journal lui-même (échecs d'envoi...), gardé en fichier local seulement.
 */
public class Log_Interne extends InternalLogger {

    /**
     * Built once when the class loads from the external folder path, so that path must be
     * available the first time this class is touched.
     */
    public static final String LOG_INTERNE_FILE_STORAGE = AppFileStorage.getAppExternalFolderPath() + "/logs_interne";

    public static final Log_Interne log = new Log_Interne();

    @Override
    public String getIndex() {
        return "rc_logs_interne";
    }

    @Override
    protected File getRootFile() {
        return new File(LOG_INTERNE_FILE_STORAGE);
    }

    @Override
    protected boolean elkDestination() {
        return false;
    }

    public void d(Class classe, String method, String message) {
        String text = classe.getSimpleName() + "." + method + ": " + message;
        Log.d("LM_INTERNE", text);
        JSONObject json = getLogJson();
        put(json, "message", text);
        trace(json);
    }
}
