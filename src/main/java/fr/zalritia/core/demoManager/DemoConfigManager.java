/*
 * Builds the paths of the installed demos: the demos folder in the app's private files, one
 * subfolder named by the ref, and the prefs file inside it.
 */
package fr.zalritia.core.demoManager;

import fr.zalritia.core.CommonsCore;

import java.io.File;

/**
 * Where the demos are installed: one folder a demo under files/demos.
 */
public class DemoConfigManager {

    public static final String PREFS_FILE = "prefs.json";

    public static String getConfigDirectoryPath() {
        // Computed on each call from the application context; nothing is created on disk here.
        return new File(CommonsCore.getContext().getFilesDir(), "demos").getPath();
    }

    public static File getDemoDirectory(String ref) {
        return new File(getConfigDirectoryPath(), ref);
    }

    /**
     * File holding the demo's configuration variables (the RCVARIABLES line of its SQL).
     */
    public static File getPrefsFilePath(DemoSystem demo) {
        return new File(getDemoDirectory(demo.getRef()), PREFS_FILE);
    }
}
