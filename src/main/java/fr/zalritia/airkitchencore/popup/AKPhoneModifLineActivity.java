/*
 * Adds a preparation-order spinner to the phone line-edit screen, filled only when the current
 * document is an on-table sale. The spinner's listener stores the chosen level in niveau, and save
 * applies that level to the line after the base save. Off-table, the spinner row is hidden and the
 * order is left alone.
 */
package fr.zalritia.airkitchencore.popup;

import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;

import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.ui.NiveauOrdreService;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;
import fr.zalritia.commons.graphics.spinners.SimpleSpinnerAdapter;
import fr.zalritia.core.model.document.LMBDocLineCdc;

import java.util.List;

public class AKPhoneModifLineActivity extends AbstractPhoneModifLineActivity.PhoneModifLineActivity {

    protected Spinner spinnerOrdre;
    // L'ordre d'envoi sélectionné.
    protected int niveau;
    /**
     * Read once in setDatas, so the spinner set-up and save branch on the same value for the
     * screen's lifetime.
     */
    private boolean isVenteSurPlace;

    @Override
    protected void setDatas() {
        super.setDatas();
        isVenteSurPlace = AKDocHolder.getInstance().isOnTable();
        spinnerOrdre = (Spinner) mainLayout.findViewById(R.id.modif_ordre);
        initSpinnerOrdre();
    }

    private void initSpinnerOrdre() {
        if (!isVenteSurPlace) {
            ((View) spinnerOrdre.getParent()).setVisibility(View.GONE);
        } else {
            final List<NiveauOrdreService> lstNiveau = NiveauOrdreService.getCurrentLstNiveau();
            // Positions are converted using the first level's number, which assumes the levels are
            // contiguous: with levels 1 to 5 and a line at order 3, the selection is 3 - 1 = 2.
            // The list must not be empty.
            int decalage = ((NiveauOrdreService) lstNiveau.get(0)).getNiveau();
            SimpleSpinnerAdapter.Config config = new SimpleSpinnerAdapter.Config();
            config.labelGravity = Gravity.CENTER;
            SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getLayoutInflater(), spinnerOrdre, lstNiveau);
            adapter.setConfig(config);
            adapter.build();
            spinnerOrdre.setSelection(((LMBDocLineCdc) modifLineDatas.mainLine).getOrdrePreparation() - decalage);
            spinnerOrdre.setOnItemSelectedListener(new SimpleSpinnerAdapter.SimpleSelectedItemSelected() {
                @Override
                public void onItemSelected(int position) {
                    // Maps the position back through the same list, so niveau holds a level
                    // number, not a position.
                    niveau = lstNiveau.get(position).getNiveau();
                }
            });
        }
    }

    @Override
    protected void save() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
        // If the base save throws a check exception, the order update is skipped too.
        super.save();
        if (isVenteSurPlace) {
            modifLineDatas.updateOrdrePreparation(niveau);
        }
    }

    @Override
    protected boolean displayInfosSupp() {
        return false;
    }
}
