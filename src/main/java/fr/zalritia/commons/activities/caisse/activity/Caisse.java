package fr.zalritia.commons.activities.caisse.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.printer.DrawerManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * The cash register of the till.
 */
public class Caisse {

    /**
     * Opening (with the float counted) and closing (with the cash counted) of the register. At
     * closing, the expected and counted amounts are shown and a gap needs a reason.
     */
    public abstract static class CaisseActivity {

        public interface OnChangeScreenBackButtonListener {
            void onChangeScreenBackButton(boolean withBackButton);
        }

        private final OnChangeScreenBackButtonListener backButtonListener;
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
            boolean ouverte = TerminalCaisseHolder.getInstance().isTerminalOpen();
            ((TextView) view.findViewById(R.id.caisse_txt_etat)).setText(ouverte ? R.string.caisse_ouverte : R.string.caisse_fermee);
            ((TextView) view.findViewById(R.id.caisse_txt_theorique)).setText(activity.getString(R.string.caisse_especes_theoriques,
                    LMBPriceDisplay.getDisplayablePriceWithDevise(CaisseTiroir.getEspecesTheoriques())));
            ((TextView) view.findViewById(R.id.caisse_lbl_compte)).setText(ouverte ? R.string.caisse_especes_comptees : R.string.caisse_fond_de_caisse);
            ((TextView) view.findViewById(R.id.caisse_btn_valider)).setText(ouverte ? R.string.caisse_cloturer : R.string.caisse_ouvrir);
            ((EditText) view.findViewById(R.id.caisse_edt_compte)).setText("");
        }

        private void valider() {
            final Activity activity = getParentActivity();
            final BigDecimal compte;
            try {
                compte = new BigDecimal(((EditText) view.findViewById(R.id.caisse_edt_compte)).getText().toString().trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                RCToast.makeText(activity, activity.getString(R.string.montant_invalide));
                return;
            }
            if (!TerminalCaisseHolder.getInstance().isTerminalOpen()) {
                // Opening: the float counted is the new content of the drawer.
                BigDecimal ecart = compte.subtract(CaisseTiroir.getEspecesTheoriques());
                if (ecart.signum() != 0) {
                    CaisseTiroir.enregistrerMouvement(ecart, activity.getString(R.string.caisse_fond_de_caisse));
                }
                CaisseControleUtils.openTerminal(activity);
                DrawerManager.openDrawer("OUVERTURE");
                refresh();
                return;
            }
            final BigDecimal ecart = compte.subtract(CaisseTiroir.getEspecesTheoriques());
            if (ecart.signum() == 0) {
                cloturer(activity, ecart, "");
                return;
            }
            InputPopupNice popup = new InputPopupNice(activity.getString(R.string.caisse_motif_ecart,
                    LMBPriceDisplay.getDisplayablePriceWithDevise(CaisseTiroir.getEspecesTheoriques()),
                    LMBPriceDisplay.getDisplayablePriceWithDevise(compte)), activity.getString(R.string.valider));
            popup.setOnValidateListener(motif -> {
                if (StringUtils.isBlank(motif)) {
                    RCToast.makeText(activity, activity.getString(R.string.caisse_motif_obligatoire));
                    return;
                }
                cloturer(activity, ecart, motif);
            });
            popup.show(activity);
        }

        private void cloturer(Activity activity, BigDecimal ecart, String motif) {
            if (ecart.signum() != 0) {
                CaisseTiroir.enregistrerMouvement(ecart, activity.getString(R.string.caisse_ecart, motif));
            }
            TerminalCaisseHolder.getInstance().setTerminalOpen(false);
            Log_Dev.caisse.i(Caisse.class, "cloturer", "Clôture de caisse, écart " + ecart + " " + motif);
            imprimerSynthese();
            refresh();
        }

        /**
         * Prints the sales summary since the register was opened on the favourite printer (on the
         * on-screen emulator when there is none).
         */
        private void imprimerSynthese() {
            LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
            RCSinglePrinterManager.Print(printer != null ? printer : new LMBEmulatorPrinter(),
                    ActivityBridge.getInstance().getSyntheseVenteWrapper(CaisseControleUtils.getLastCaisseOpeningDate(), new Date()), null);
        }

        public void onBackPressed() {
            getParentActivity().finish();
        }

        public void onResume() {
            if (view != null) refresh();
        }

        public void onPause() {
        }
    }
}
