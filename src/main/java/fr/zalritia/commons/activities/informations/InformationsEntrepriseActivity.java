/*
 * Builds a read-only, scrollable sheet in code, with no layout file: a heading and label-value
 * lines for the company, then a heading and lines for the shop. onCreate puts a vertical
 * LinearLayout inside a ScrollView and fills it in display order through addTitle and addLine,
 * which both append to that same list. Each line reads its configuration variable once, when the
 * screen is created, so a value changed later shows only when the sheet is reopened.
 */
package fr.zalritia.commons.activities.informations;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

/**
 * Read-only sheet of the company and shop information printed on the tickets (name, address,
 * legal numbers), opened from the maintenance menu.
 */
public class InformationsEntrepriseActivity extends RCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16 dp to pixels for the padding; for example, a density of 2.0 gives 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad, pad, pad);
        scroll.addView(list);

        addTitle(list, getString(R.string.config_entreprise_societe));
        addLine(list, R.string.config_entreprise_nom, RoverCashVariableInstance.COMPANY_NAME);
        addLine(list, R.string.config_entreprise_adresse, RoverCashVariableInstance.COMPANY_ADDRESS);
        addLine(list, R.string.config_entreprise_cp, RoverCashVariableInstance.COMPANY_CP);
        addLine(list, R.string.config_entreprise_ville, RoverCashVariableInstance.COMPANY_CITY);
        addLine(list, R.string.config_entreprise_pays, RoverCashVariableInstance.COMPANY_COUNTRY);
        addLine(list, R.string.config_entreprise_siret, RoverCashVariableInstance.COMPANY_SIRET);
        addLine(list, R.string.config_entreprise_tva, RoverCashVariableInstance.COMPANY_TVA);
        addLine(list, R.string.config_entreprise_ape, RoverCashVariableInstance.COMPANY_APE);
        addTitle(list, getString(R.string.config_entreprise_magasin));
        addLine(list, R.string.config_entreprise_nom, RoverCashVariableInstance.MAGASIN_NAME);
        addLine(list, R.string.config_entreprise_ville, RoverCashVariableInstance.MAGASIN_CITY);
        // The ScrollView, not the inner list, becomes the content, so a long sheet can scroll.
        setContentView(scroll);
    }

    private void addTitle(LinearLayout list, String title) {
        TextView txt = new TextView(this);
        txt.setText(title);
        txt.setTextSize(20);
        // Only the first heading has no top gap; later headings get the 16 dp gap that separates
        // them from the lines above.
        txt.setPadding(0, list.getChildCount() == 0 ? 0 : (int) (16 * getResources().getDisplayMetrics().density), 0, 0);
        list.addView(txt);
    }

    private void addLine(LinearLayout list, int libRes, RoverCashVariable<String> variable) {
        TextView txt = new TextView(this);
        String value = variable.get();
        // A variable with no value still shows its label, followed by " : " and nothing.
        txt.setText(getString(libRes) + " : " + (value == null ? "" : value));
        txt.setTextSize(16);
        list.addView(txt);
    }
}
