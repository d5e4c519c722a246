/*
 * Stores the catalogue mode in private shared preferences and derives from it which tables keep
 * the back-office's ids. The mode stays maitre until setMode is called. In esclave mode four
 * tables are listed; in maitre mode none are.
 */
package fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.manager.LMBVersionning;

/**
 * Mode du catalogue de la caisse : maître (la caisse crée ses objets) ou esclave (le back-office
 * les crée, et leurs identifiants sont gardés tels quels dans les tables listées ici).
 */
public class CatalogueMode {

    public enum Mode {
        maitre, esclave
    }

    private static final String PREFS = "catalogue_mode";

    public static void setMode(Mode mode) {
        // Needs an application context. The value is written with apply, so it reaches disk
        // asynchronously.
        CommonsCore.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("mode", mode.name()).apply();
    }

    public Mode getMode() {
        Context context = CommonsCore.getContext();
        String mode = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("mode", null);
        // No context, or nothing stored, gives maitre. A stored name that is not a Mode constant
        // makes valueOf throw IllegalArgumentException.
        return mode == null ? Mode.maitre : Mode.valueOf(mode);
    }

    public LMBVersionning.Version getVersion() {
        return LMBVersionning.getVersion();
    }

    /** Tables dont les lignes gardent l'identifiant donné par le back-office. */
    public List<String> getListTableWithEsclaveId() {
        List<String> tables = new ArrayList<>();
        if (getMode() == Mode.esclave) {
            tables.add("articles");
            tables.add("articles_categories");
            tables.add("catalogue_categories");
            tables.add("clients");
        }
        return tables;
    }
}
