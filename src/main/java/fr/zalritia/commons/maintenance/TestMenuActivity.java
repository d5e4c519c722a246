/*
 * Shows the maintenance menu: onCreate fills the menu column with a heading per Type, in
 * declaration order, each followed by a button for every entry of that kind. Entries whose
 * listener is a TestWindow show that tool's view in the content frame through showWindow; other
 * listeners act directly. Subclasses extend getMenuComponantsList and override getTestTraduction
 * to add or replace tools.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.appBridge.ActivityBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Maintenance menu (reached from "About"): tools grouped by kind; a tool with a view shows it in
 * the content area, the others act at once.
 */
public class TestMenuActivity extends RCFragmentActivity {

    public enum Type {
        GESTION, DEV, AUTRE
    }

    /**
     * An entry of the menu: its label, its kind and what a tap does.
     */
    public static class TestMenuComponant {
        public final String libelle;
        public final Type type;
        public final View.OnClickListener onClickListener;

        public TestMenuComponant(String libelle, Type type, View.OnClickListener onClickListener) {
            this.libelle = libelle;
            this.type = type;
            this.onClickListener = onClickListener;
        }
    }

    private FrameLayout content;

    public static void open(Activity activity) {
        // The activity class to start is resolved through ActivityBridge rather than fixed to this
        // class.
        activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getMaintenanceActivity()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_menu_activity);
        content = findViewById(R.id.test_menu_content);
        LinearLayout menu = findViewById(R.id.test_menu_liste);
        // Entries are grouped by kind: GESTION first, then DEV, then AUTRE, each kind keeping the
        // list order of its entries.
        for (Type type : Type.values()) {
            TextView titre = new TextView(this);
            titre.setText(type.name());
            menu.addView(titre);
            // The list is built again for each kind, so its tools are created three times and only
            // those of the current kind get a button.
            for (TestMenuComponant componant : getMenuComponantsList()) {
                if (componant.type != type) continue;
                Button button = new Button(this);
                button.setText(componant.libelle);
                button.setOnClickListener(componant.onClickListener);
                menu.addView(button);
            }
        }
    }

    /**
     * The common tools; the app adds its own after them.
     */
    protected List<TestMenuComponant> getMenuComponantsList() {
        List<TestMenuComponant> list = new ArrayList<>();
        list.add(new TestMenuComponant("Génération de la base de démo", Type.DEV, new DemoBddGenerationWindow(this)));
        list.add(new TestMenuComponant("Générer des messages de vente", Type.DEV, new GenerateCreateMessageVente(this)));
        // Uses the device's current language code.
        list.add(new TestMenuComponant("Test des traductions", Type.GESTION, getTestTraduction(Locale.getDefault().getLanguage())));
        return list;
    }

    protected TestTraduction getTestTraduction(String pCode_langue) {
        return new TestTraduction(this, pCode_langue);
    }

    void showWindow(TestWindow window) {
        // Only one tool is shown at a time; its view is rebuilt by getView on every tap.
        content.removeAllViews();
        content.addView(window.getView());
    }
}
