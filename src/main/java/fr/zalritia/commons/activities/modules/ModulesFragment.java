package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The modules of the app (the licensed features, by family) and whether the licence opens each.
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
        for (Class<?> famille : Fonctionnalites.class.getDeclaredClasses()) {
            if (famille == Fonctionnalites.Fonctionnalite.class) {
                continue;
            }
            ViewGroup line = (ViewGroup) activity.getLayoutInflater().inflate(lineLayout, list, false);
            TextView title = new TextView(activity);
            title.setText(famille.getSimpleName());
            line.addView(title);
            for (Field field : famille.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != Fonctionnalites.Fonctionnalite.class) {
                    continue;
                }
                try {
                    Fonctionnalites.Fonctionnalite fonctionnalite = (Fonctionnalites.Fonctionnalite) field.get(null);
                    ViewGroup vignette = (ViewGroup) activity.getLayoutInflater().inflate(vignetteLayout, line, false);
                    TextView lib = new TextView(activity);
                    boolean actif = fonctionnalite.get();
                    lib.setText(fonctionnalite.getRef() + " : " + activity.getString(actif ? R.string.yes : R.string.no));
                    lib.setTextColor(ContextCompat.getColor(activity, actif ? R.color.green_ok : R.color.gris_clair));
                    vignette.addView(lib);
                    line.addView(vignette);
                } catch (IllegalAccessException ignore) {
                    // public static fields only
                }
            }
            list.addView(line);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        root.addView(scroll);
        return root;
    }
}
