package fr.zalritia.commons.activities.caisse.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.printer.DrawerManager;

import java.math.BigDecimal;

/**
 * Cash operations: a withdrawal lowers the expected cash of the drawer, a deposit raises it; each
 * needs an amount above zero and opens the drawer.
 */
public class OperationCaisseActivity {

    private final Activity activity;
    private View view;

    private OperationCaisseActivity(Activity activity) {
        this.activity = activity;
    }

    public static OperationCaisseActivity get(Activity activity) {
        return new OperationCaisseActivity(activity);
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.operation_caisse, container, false);
        view.findViewById(R.id.operation_caisse_valider).setOnClickListener(v -> valider());
        refresh();
        return view;
    }

    private void refresh() {
        ((TextView) view.findViewById(R.id.operation_caisse_theorique)).setText(activity.getString(R.string.caisse_especes_theoriques,
                LMBPriceDisplay.getDisplayablePriceWithDevise(CaisseTiroir.getEspecesTheoriques())));
        ((EditText) view.findViewById(R.id.operation_caisse_montant)).setText("");
        ((EditText) view.findViewById(R.id.operation_caisse_motif)).setText("");
    }

    private void valider() {
        BigDecimal montant;
        try {
            montant = new BigDecimal(((EditText) view.findViewById(R.id.operation_caisse_montant)).getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            montant = BigDecimal.ZERO;
        }
        if (montant.signum() <= 0) {
            RCToast.makeText(activity, activity.getString(R.string.montant_invalide));
            return;
        }
        boolean prelevement = ((RadioButton) view.findViewById(R.id.operation_caisse_prelevement)).isChecked();
        String motif = ((EditText) view.findViewById(R.id.operation_caisse_motif)).getText().toString().trim();
        CaisseTiroir.enregistrerMouvement(prelevement ? montant.negate() : montant,
                activity.getString(prelevement ? R.string.caisse_prelevement : R.string.caisse_apport) + (motif.isEmpty() ? "" : " : " + motif));
        DrawerManager.openDrawer(prelevement ? "PRELEVEMENT" : "APPORT");
        RCToast.makeText(activity, activity.getString(R.string.operation_enregistree));
        refresh();
    }

    public void onResume() {
        if (view != null) refresh();
    }

    /**
     * Back leaves the screen.
     */
    public boolean onBackPressed() {
        return true;
    }
}
