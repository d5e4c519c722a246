/*
 * Builds a read-only scrolling view of the available marketplace modules. One query returns them
 * ordered by category, then by their order field. The loop opens a new line, titled with the
 * category label, each time the category changes, then adds one tile per module with its label and
 * state. Nothing is cached; each getView call queries and inflates anew.
 */
package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.marketPlace.MarketplaceCateg;
import fr.zalritia.core.marketPlace.MarketplaceModule;

import java.util.List;

/**
 * The marketplace modules known to the till (fetched from the API when the profile opens), one tile
 * per available module under its category, with its state: activated (an active config), configured
 * (a config row) or not configured.
 */
public class ModulesFragment<T extends Activity> {

    private final T activity;
    private final int layout;
    private final int lineLayout;
    private final int vignetteLayout;

    public ModulesFragment(T activity, int layout, int lineLayout, int vignetteLayout) {
        this.activity = activity;
        this.layout = layout;
        this.lineLayout = lineLayout;
        this.vignetteLayout = vignetteLayout;
    }

    public View getView() {
        ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(layout, null, false);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Only rows with DISPONIBLE = 1 are returned. Sorting by category first is what lets the
        // loop group modules into one line per category.
        List<MarketplaceModule> modules = UIFront.getListOf(new LMBSimpleSelect<>(MarketplaceModule.class,
                MarketplaceModule.DISPONIBLE + " = 1", MarketplaceModule.ID_MKP_CATEG + ", " + MarketplaceModule.ORDRE, ""));
        ViewGroup line = null;
        // The sentinel plus the null check force a new line for the first module, whatever its
        // category.
        long idCateg = Long.MIN_VALUE;
        for (MarketplaceModule module : modules) {
            if (line == null || module.getIdCateg() != idCateg) {
                idCateg = module.getIdCateg();
                // Inflated against list for its layout parameters but not attached; it is added to
                // list just below.
                line = (ViewGroup) activity.getLayoutInflater().inflate(lineLayout, list, false);
                MarketplaceCateg categ = UIFront.getById(MarketplaceCateg.class, idCateg);
                TextView title = new TextView(activity);
                // A category missing from the base still gets its line, with an empty title.
                title.setText(categ != null ? categ.getLib() : "");
                line.addView(title);
                list.addView(line);
            }
            ViewGroup vignette = (ViewGroup) activity.getLayoutInflater().inflate(vignetteLayout, line, false);
            TextView lib = new TextView(activity);
            // Activated wins over configured. A module with a config row that is also activated
            // shows as active, in green; every other state is grey.
            int etat = module.isActivated() ? R.string.module_active : module.exist() ? R.string.module_configure : R.string.module_non_configure;
            lib.setText(activity.getString(R.string.module_etat, module.getLib(), activity.getString(etat)));
            lib.setTextColor(ContextCompat.getColor(activity, module.isActivated() ? R.color.green_ok : R.color.gris_anthracite));
            vignette.addView(lib);
            line.addView(vignette);
        }
        // With no module, the list holds only the empty message.
        if (modules.isEmpty()) {
            TextView vide = new TextView(activity);
            vide.setText(R.string.module_aucun);
            list.addView(vide);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        root.addView(scroll);
        return root;
    }
}
