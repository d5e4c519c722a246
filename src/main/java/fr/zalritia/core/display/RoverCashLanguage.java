/*
 * Lists the supported languages with their Locale and reads the locale the application's resources
 * currently use.
 */
package fr.zalritia.core.display;

import android.content.res.Configuration;

import fr.zalritia.core.CommonsCore;

import java.util.Locale;

/**
 * Languages of the application and the locale in use.
 */
public class RoverCashLanguage {

    public enum ROVERCASH_LANGUAGES {
        FRENCH(Locale.FRANCE),
        SPANISH(new Locale("es", "ES"));

        private final Locale locale;

        ROVERCASH_LANGUAGES(Locale locale) {
            this.locale = locale;
        }

        public Locale getLocale() {
            return locale;
        }
    }

    /**
     * Locale of the application's resources (the device's unless the app changed it).
     */
    public static Locale getCurrentLocale() {
        // Without an application context, the JVM default locale is returned.
        if (CommonsCore.getContext() == null) {
            return Locale.getDefault();
        }
        Configuration configuration = CommonsCore.getContext().getResources().getConfiguration();
        // The first locale of the configuration is the primary one; an empty list also falls back
        // to the default locale.
        if (!configuration.getLocales().isEmpty()) {
            return configuration.getLocales().get(0);
        }
        return Locale.getDefault();
    }
}
