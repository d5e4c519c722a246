/*
 * Runs the cash withdrawal and deposit screen. refresh shows the drawer's expected cash and a
 * fresh grid of note and coin lines. valider counts the grid through CaisseTiroir into a
 * ControleDeCaisse and rejects a total of zero or less. It then saves a drawer move carrying the
 * note and coin detail as JSON, saves an operation whose single content is that move, prints the
 * ticket, opens the drawer and refreshes. Instances come only from get, a new one per call, and
 * getContentLayout must run before the other methods use the view.
 */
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
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseApport;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.model.terminalCaisse.TiroirCaissePrelevement;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.wrappers.OperationCaisseWrapper;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cash operations: a withdrawal lowers the expected cash of the drawer, a deposit raises it; each
 * is counted by note and coin, needs an amount above zero, prints its ticket and opens the drawer.
 */
public class OperationCaisseActivity {

    private final Activity activity;
    /**
     * Set by getContentLayout; onResume refreshes only once it exists.
     */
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
        // The expected cash shown above already includes every move saved so far, so it changes
        // after each operation.
        ViewGroup grille = view.findViewById(R.id.operation_caisse_grille);
        grille.removeAllViews();
        CaisseTiroir.ajouterCoupures(activity, grille);
        ((EditText) view.findViewById(R.id.operation_caisse_motif)).setText("");
    }

    private void valider() {
        ControleDeCaisse compte = new ControleDeCaisse();
        CaisseTiroir.compter(view.findViewById(R.id.operation_caisse_grille), compte);
        long especes = ReglementType.getEspeceEntrantID();
        LMBDevise devise = DeviseHolder.getInstance().getCurrentDevise();
        ControleReglementType coupures = compte.getControleReglementType(especes);
        // Total value of the notes and coins counted in the current currency. Example: two 20
        // notes and one 10 coin give 50.
        BigDecimal montant = coupures.getTotalByDevise(devise.getKeyValue());
        // Nothing counted gives no positive total, so the operation is refused before anything is
        // saved.
        if (montant.signum() <= 0) {
            RCToast.makeText(activity, activity.getString(R.string.montant_invalide));
            return;
        }
        // The withdrawal button decides the direction; when it is unchecked the operation is a
        // deposit.
        boolean prelevement = ((RadioButton) view.findViewById(R.id.operation_caisse_prelevement)).isChecked();
        String motif = ((EditText) view.findViewById(R.id.operation_caisse_motif)).getText().toString().trim();

        // The move (a withdrawal takes the cash out) enters the drawer with its notes and coins.
        TiroirCaisseMove move = TiroirCaisseMove.create(prelevement ? montant.negate() : montant, devise,
                prelevement ? TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement : TiroirCaisseMoveType.MOUVEMENT_TYPE.apport, null, especes);
        JSONObject details = new JSONObject();
        JSONArray mouvements = new JSONArray();
        // Each note or coin counted in the current currency becomes one cash entry with its value
        // as plain text and its quantity, for example 20 and 2.
        for (ControleReglementElement coupure : coupures.get().get(devise.getKeyValue())) {
            JSONObject mouvement = new JSONObject();
            Utils.JSONUtils.put(mouvement, "id_reglement_type", especes);
            Utils.JSONUtils.put(mouvement, "montant", coupure.getMontant().toPlainString());
            Utils.JSONUtils.put(mouvement, "quantite", coupure.getQuantite());
            Utils.JSONUtils.put(mouvements, mouvement);
        }
        Utils.JSONUtils.put(details, "id_devise", devise.getKeyValue());
        Utils.JSONUtils.put(details, "mouvements", mouvements);
        move.setData(TiroirCaisseMove.DETAILS_DEVISE, details.toString());
        // The move is saved before the operation, which then holds it as its only content.
        move.saveAndSend();

        TiroirCaisseOperation operation = prelevement
                ? new TiroirCaissePrelevement(TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_externe)
                : new TiroirCaisseApport(TiroirCaisseOperation.TiroirCaisseOperationType.apport_externe);
        operation.setCommentaire(motif);
        operation.saveWithContenus(Collections.singletonList(prelevement
                ? new TiroirCaissePrelevement.TiroirCaissePrelevementContenu(move, 0)
                : new TiroirCaisseApport.TiroirCaisseApportContenu(move, 0)));

        // The ticket is printed before the drawer opens, and refresh then shows the lowered or
        // raised expected cash and clears the grid.
        CaisseTiroir.imprimer(new OperationCaisseWrapper(move));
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
