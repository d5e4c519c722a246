/*
 * Builds the discount panel. generateView asks the subclass for the codes the seller may use,
 * shows the "none" text when that list is empty, and adds one line per code. Each line wraps its
 * code in a VenteCodeRemiseComposant that drives the value field. The Apply button copies the
 * field into the composant, checks it, turns it into a Remise (a rate for the taux rule, an amount
 * otherwise) and hands it to the subclass's apply, then runs onApplied. The two nested subclasses
 * differ only in where the codes come from and where the discount lands: the whole current
 * document, or one of its lines.
 */
package fr.zalritia.commons.composantView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.InputDeviseLockable;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.VenteCodeRemiseComposant;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Discount entry of the sale: the seller picks one of the discount codes they may give, sets its
 * value within the code's rule, and the discount is applied to the document or to a line.
 */
public abstract class AddRemiseLayout {

    protected final Activity activity;
    protected final LMBVendeur vendeur;
    /**
     * Runs after every successful apply, from the button's click. It is not run when the value
     * fails its check.
     */
    protected final Runnable onApplied;

    protected AddRemiseLayout(Activity activity, LMBVendeur vendeur, Runnable onApplied) {
        this.activity = activity;
        this.vendeur = vendeur;
        this.onApplied = onApplied;
    }

    /**
     * Read once per generateView call. An empty list shows only the "no discount" text and no code
     * lines.
     */
    protected abstract List<VenteCodeRemise> getCodesAvailable();

    /**
     * Adds the built discount to its target. It is called only after the value passed checkValue.
     */
    protected abstract void apply(Remise remise);

    public View generateView(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.add_remise_layout, parent, false);
        LinearLayout codes = view.findViewById(R.id.add_remise_codes);
        List<VenteCodeRemise> available = getCodesAvailable();
        view.findViewById(R.id.add_remise_aucune).setVisibility(available.isEmpty() ? View.VISIBLE : View.GONE);
        for (VenteCodeRemise code : available) {
            codes.addView(generateCodeLine(code, codes));
        }
        return view;
    }

    private View generateCodeLine(VenteCodeRemise code, ViewGroup parent) {
        // One composant per line, captured by that line's click listener, so each line keeps its
        // own value and rule.
        final VenteCodeRemiseComposant composant = VenteCodeRemiseComposant.getComposant(activity, code);
        View line = LayoutInflater.from(activity).inflate(R.layout.add_remise_code_line, parent, false);
        ((TextView) line.findViewById(R.id.add_remise_code_lib)).setText(composant.getLib());
        ((TextView) line.findViewById(R.id.add_remise_code_infos)).setText(composant.getInfos());
        InputDeviseLockable input = line.findViewById(R.id.add_remise_code_value);
        input.setDevise(composant.getDevise());
        // The field shows the composant's starting value before the field is handed to the
        // composant.
        input.setValue(composant.getValue());
        composant.setInputDevise(input);
        composant.setSpecificDetails();
        Button appliquer = line.findViewById(R.id.add_remise_code_appliquer);
        appliquer.setOnClickListener(v -> {
            // The typed value is written back into the composant before checkValue, so the check
            // sees what the seller entered, not the starting value.
            composant.setValue(input.getValue());
            // An invalid value shows a toast and leaves the document unchanged; onApplied is not
            // run.
            if (!composant.checkValue()) {
                RCToast.makeText(activity, activity.getString(R.string.remise_valeur_invalide));
                return;
            }
            // The composant's value, not the raw field text, is what gets converted and applied.
            BigDecimal value = GetterUtil.getBigDecimal(composant.getValue());
            // Only the taux rule gives a rate: a taux code valued 10 gives TAUX 10, while any
            // other rule valued 10 gives MONTANT 10.
            Remise.Type type = code.getRegle() == VenteCodeRemise.Regle.taux ? Remise.Type.TAUX : Remise.Type.MONTANT;
            apply(new Remise(type, value, composant.getLib(), composant.getCodeRemise()));
            onApplied.run();
        });
        return line;
    }

    /**
     * A discount on the whole current document.
     */
    public static class AddRemiseGlobaleLayout extends AddRemiseLayout {
        public AddRemiseGlobaleLayout(Activity activity, LMBVendeur vendeur, Runnable onApplied) {
            super(activity, vendeur, onApplied);
        }

        @Override
        protected List<VenteCodeRemise> getCodesAvailable() {
            return vendeur.getRemisesGlobalesAvailable();
        }

        @Override
        protected void apply(Remise remise) {
            // Goes to the document DocHolder holds at click time, not the one current when the
            // panel was built.
            DocHolder.getInstance().getCurrentDoc().addRemise(remise);
        }
    }

    /**
     * A discount on one line of the current document.
     */
    public static class AddRemiseLineLayout extends AddRemiseLayout {
        /**
         * The line the discount targets; it also decides which codes getRemiseAvailable offers.
         */
        private final LMBDocLineStandard docLine;

        public AddRemiseLineLayout(Activity activity, LMBVendeur vendeur, Runnable onApplied, LMBDocLineStandard docLine) {
            super(activity, vendeur, onApplied);
            this.docLine = docLine;
        }

        @Override
        protected List<VenteCodeRemise> getCodesAvailable() {
            return vendeur.getRemiseAvailable(docLine);
        }

        @Override
        protected void apply(Remise remise) {
            DocHolder.getInstance().getCurrentDoc().addRemiseToLine(docLine, remise);
        }
    }
}
