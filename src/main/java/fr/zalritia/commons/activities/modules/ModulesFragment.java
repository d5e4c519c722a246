package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

/**
 * "Modules" screen: the licence's features (Fonctionnalites: sale, ticket, catalogue, clients,
 * hardware, stock, prices, sellers), grouped by family, each with whether it's active.
 * layoutRes is the screen (a vertical LinearLayout), lineLayoutRes the family header line and
 * vignetteLayoutRes the line of one feature; the texts are added to those layouts.
 */
public class ModulesFragment<A extends Activity> {

    private final A activity;
    private final int layoutRes;
    private final int lineLayoutRes;
    private final int vignetteLayoutRes;
    private View view;

    public ModulesFragment(A activity, int layoutRes, int lineLayoutRes, int vignetteLayoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.lineLayoutRes = lineLayoutRes;
        this.vignetteLayoutRes = vignetteLayoutRes;
    }

    public A getActivity() {
        return activity;
    }

    public View getView() {
        if (view == null) view = createView();
        return view;
    }

    private View createView() {
        ScrollView scroll = new ScrollView(activity);
        View root = activity.getLayoutInflater().inflate(layoutRes, scroll, false);
        LinearLayout list;
        if (root instanceof LinearLayout) {
            list = (LinearLayout) root;
        } else {
            list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
        }
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        for (Class<?> famille : Fonctionnalites.class.getDeclaredClasses()) {
            List<Fonctionnalites.Fonctionnalite> fonctionnalites = getFonctionnalites(famille);
            if (fonctionnalites.isEmpty()) continue;
            list.addView(createLine(lineLayoutRes, list, famille.getSimpleName(), 20, Color.BLACK));
            for (Fonctionnalites.Fonctionnalite f : fonctionnalites) {
                boolean active;
                try {
                    active = f.get();
                } catch (RuntimeException e) {
                    active = false;
                }
                list.addView(createLine(vignetteLayoutRes, list, (active ? "✓ " : "✗ ") + f.getRef(), 16,
                        active ? Color.rgb(0, 128, 0) : Color.GRAY));
            }
        }
        scroll.addView(list);
        return scroll;
    }

    private View createLine(int layout, ViewGroup parent, String text, int size, int color) {
        View line = activity.getLayoutInflater().inflate(layout, parent, false);
        TextView txt = new TextView(activity);
        txt.setText(text);
        txt.setTextSize(size);
        txt.setTextColor(color);
        if (line instanceof ViewGroup) {
            ((ViewGroup) line).addView(txt);
            return line;
        }
        return txt;
    }

    private static List<Fonctionnalites.Fonctionnalite> getFonctionnalites(Class<?> famille) {
        List<Fonctionnalites.Fonctionnalite> result = new ArrayList<>();
        for (Field field : famille.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Fonctionnalites.Fonctionnalite.class.isAssignableFrom(field.getType())) {
                try {
                    result.add((Fonctionnalites.Fonctionnalite) field.get(null));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return result;
    }
}
