/*
 * Returns the app's working folder, preferring the app-specific external files folder and falling
 * back to internal storage, and creates it if it is absent.
 */
package fr.zalritia.core.storage;

import android.content.Context;

import fr.zalritia.core.CommonsCore;

import java.io.File;

/**
 * Dossier de travail de l'application (logs, sauvegardes, exports) : le dossier externe propre à
 * l'application, ou le dossier interne quand le stockage externe n'est pas disponible.
 */
public class AppFileStorage {

    public static File getAppExternalFolder() {
        Context context = CommonsCore.getContext();
        File folder = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to getFilesDir.
        if (folder == null) {
            folder = context.getFilesDir();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static String getAppExternalFolderPath() {
        return getAppExternalFolder().getAbsolutePath();
    }
}
