/*
 * Drives the till's register screen, which switches between opening and closing depending on
 * whether the terminal is open. refresh rebuilds the screen's grid from CaisseTiroir lines, and
 * valider reads that grid into a ControleDeCaisse. At opening, the counted float is compared with
 * the drawer's expected cash, any gap is recorded as a cash move and the terminal is opened. At
 * closing, every payment type and currency is compared with its expected total, all gaps share one
 * required reason, and cloturer saves the control, prints and marks the terminal closed.
 * getContentLayout must run before refresh or valider, since both read the view it inflates.
 */
package fr.zalritia.commons.activities.caisse.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.wrappers.RCCaisseControleWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The cash register of the till.
 */
public class Caisse {

    /**
     * Opening (with the float counted by note and coin) and closing of the register. At closing,
     * cash is counted by note and coin and the other payment types by amount; a gap between the
     * expected and counted amounts needs a reason.
     */
    public abstract static class CaisseActivity {

        public interface OnChangeScreenBackButtonListener {
            void onChangeScreenBackButton(boolean withBackButton);
        }

        private final OnChangeScreenBackButtonListener backButtonListener;
        /**
         * Set by getContentLayout and null until then, which onResume checks before refreshing.
         */
        private View view;

        public CaisseActivity(OnChangeScreenBackButtonListener backButtonListener) {
            this.backButtonListener = backButtonListener;
        }

        public abstract AbstractTabletActivity getParentActivity();

        public String getPageTitle() {
            return getParentActivity().getString(R.string.caisse);
        }

        public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
            view = inflater.inflate(R.layout.caisse_activity, container, false);
            view.findViewById(R.id.caisse_btn_valider).setOnClickListener(v -> valider());
            backButtonListener.onChangeScreenBackButton(true);
            refresh();
            return view;
        }

        private void refresh() {
            Activity activity = getParentActivity();
            // The open state chooses every label below and whether the other payment types are
            // added, so the same view serves both opening and closing.
            boolean ouverte = TerminalCaisseHolder.getInstance().isTerminalOpen();
            ((TextView) view.findViewById(R.id.caisse_txt_etat)).setText(ouverte ? R.string.caisse_ouverte : R.string.caisse_fermee);
            ((TextView) view.findViewById(R.id.caisse_txt_theorique)).setText(activity.getString(R.string.caisse_especes_theoriques,
                    LMBPriceDisplay.getDisplayablePriceWithDevise(CaisseTiroir.getEspecesTheoriques())));
            ((TextView) view.findViewById(R.id.caisse_lbl_compte)).setText(ouverte ? R.string.caisse_especes_comptees : R.string.caisse_fond_de_caisse);
            ((TextView) view.findViewById(R.id.caisse_btn_valider)).setText(ouverte ? R.string.caisse_cloturer : R.string.caisse_ouvrir);
            ViewGroup grille = view.findViewById(R.id.caisse_grille_comptage);
            // Clearing the grid also drops whatever was typed, so each refresh starts a fresh
            // count.
            grille.removeAllViews();
            CaisseTiroir.ajouterCoupures(activity, grille);
            if (ouverte) {
                // At closing the other payment types are counted too, by amount.
                for (long idType : ReglementType.getEntrantsActifID()) {
                    if (idType != ReglementType.getEspeceEntrantID()) {
                        CaisseTiroir.ajouterLigne(activity, grille, ReglementType.get(idType).getLibelle(), idType);
                    }
                }
            }
        }

        private void valider() {
            final Activity activity = getParentActivity();
            final ControleDeCaisse controle = new ControleDeCaisse() {
                @Override
                protected TiroirCaisseControle.CaisseControleType getControleType() {
                    return TiroirCaisseControle.CaisseControleType.fermeture;
                }
            };
            CaisseTiroir.compter(view.findViewById(R.id.caisse_grille_comptage), controle);
            if (!TerminalCaisseHolder.getInstance().isTerminalOpen()) {
                // Opening: the float counted is the new content of the drawer.
                BigDecimal compte = controle.getControleReglementType(ReglementType.getEspeceEntrantID()).getTotalByDevise(DeviseHolder.getCurrentId());
                // Example: with 100 expected and 150 counted, a move of 50 in is recorded with the
                // float as its reason, so the expected cash becomes 150; a gap of zero records
                // nothing.
                BigDecimal ecart = compte.subtract(CaisseTiroir.getEspecesTheoriques());
                if (ecart.signum() != 0) {
                    CaisseTiroir.enregistrerMouvement(ecart, activity.getString(R.string.caisse_fond_de_caisse));
                }
                // The terminal is opened only after the gap is recorded, and refresh then shows
                // the closing mode.
                CaisseControleUtils.openTerminal(activity);
                DrawerManager.openDrawer("OUVERTURE");
                refresh();
                return;
            }
            // Closing: each payment type and currency counted against what the drawer should hold.
            final List<long[]> ecarts = new ArrayList<>();
            StringBuilder detail = new StringBuilder();
            for (long idType : controle.getAllReglementsTypesID()) {
                for (long idDevise : controle.getAllDevisesID(idType)) {
                    BigDecimal theorique = controle.getTheoriqueReglementType(idType).getTotalByDevise(idDevise);
                    // A type with nothing counted has no control entry here, so its counted amount
                    // is taken as zero.
                    ControleReglementType compte = controle.getControleReglementType(idType, true);
                    BigDecimal montant = compte == null ? BigDecimal.ZERO : compte.getTotalByDevise(idDevise);
                    // compareTo ignores scale, so 10.0 and 10.00 are equal. Example: card expected
                    // 120 and counted 100 adds a gap line showing both amounts.
                    if (theorique.compareTo(montant) != 0) {
                        ecarts.add(new long[]{idType, idDevise});
                        detail.append('\n').append(activity.getString(R.string.caisse_ecart_type, ReglementType.get(idType).getLibelle(),
                                LMBPriceDisplay.getDisplayablePriceWithDevise(theorique), LMBPriceDisplay.getDisplayablePriceWithDevise(montant)));
                    }
                }
            }
            // With no gap the register closes at once without asking for a reason.
            if (ecarts.isEmpty()) {
                cloturer(activity, controle);
                return;
            }
            InputPopupNice popup = new InputPopupNice(activity.getString(R.string.caisse_motif_ecart, detail.toString()), activity.getString(R.string.valider));
            popup.setOnValidateListener(motif -> {
                // A blank reason only shows a message, and nothing is closed.
                if (StringUtils.isBlank(motif)) {
                    RCToast.makeText(activity, activity.getString(R.string.caisse_motif_obligatoire));
                    return;
                }
                // The one reason typed is applied to every gap found.
                for (long[] ecart : ecarts) {
                    controle.setMotifEcart(ecart[0], ecart[1], motif);
                }
                cloturer(activity, controle);
            });
            popup.show(activity);
        }

        /**
         * Saves the count (with the moves of its gaps), prints its report, closes the register and
         * prints the sales summary since it was opened.
         */
        private void cloturer(final Activity activity, ControleDeCaisse controle) {
            // The follow-up runs only once the control is validated; on error only the reason is
            // shown and the open state is not changed.
            controle.valider(activity, VendeurHolder.getCurrentVendeur(), new ControleDeCaisse.ControleListener() {
                @Override
                public void onFinished(TiroirCaisseControle controle) {
                    CaisseTiroir.imprimer(new RCCaisseControleWrapper(controle));
                    // Marked closed before refresh, so the screen comes back in opening mode.
                    TerminalCaisseHolder.getInstance().setTerminalOpen(false);
                    Log_Dev.caisse.i(Caisse.class, "cloturer", "Clôture de caisse, contrôle " + controle.getKeyValue());
                    // The sales summary covers the period from the last opening date to now.
                    CaisseTiroir.imprimer(ActivityBridge.getInstance().getSyntheseVenteWrapper(CaisseControleUtils.getLastCaisseOpeningDate(), new Date()));
                    refresh();
                }

                @Override
                public void onError(TiroirCaisseControle controle, String reason) {
                    RCToast.makeText(activity, reason);
                }
            });
        }

        public void onBackPressed() {
            getParentActivity().finish();
        }

        public void onResume() {
            // Refreshing on resume picks up moves recorded elsewhere, such as cash operations, in
            // the expected amount.
            if (view != null) refresh();
        }

        public void onPause() {
        }
    }
}
