/*
 * Free-amount entry popup with two optional parameters: a preparation order level, shown only when
 * the holder reports a table, and a tariff chosen from the active tariffs. Listeners keep the
 * choices in fields, and they are applied to the line only after the parent save succeeds,
 * followed by a save of the current document. The popup is started through open, which passes the
 * article in the intent bundle.
 */
package fr.zalritia.airkitchencore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKTarifs;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLibre;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AKPopupEncaissementLibre extends PopUpEncaissementLibre {

    private int ordrePreparationSelected;
    private boolean manageOrdre;

    private List<LMBTarifs> lstTarifs;
    private long idTarif;

    @Override
    public void addParamsLines() {
        // Cleared first so that repeated calls do not stack parameter views. manageOrdre is
        // recomputed on each call and later decides whether saveParams writes the order level.
        paramsContainer.removeAllViews();
        manageOrdre = AKDocHolder.getInstance().isOnTable();
        if(manageOrdre) {
            paramsContainer.addView(getOrdrePreparationParamView());
        }
    }

    public View getOrdrePreparationParamView(){
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_modif_line_param_ordre_preparation, null, false);
        RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.layout_ordre_preparation);
        radioGroup.removeAllViews();

        List<NiveauOrdreService> lstNiveaux = new ArrayList<>();
        // Eleven fixed levels, 0 to 10, not derived from the current order.
        for(int i = 0; i <= 10; i++){
            lstNiveaux.add(new NiveauOrdreService(i));
        }

        // Reset to 0 while no radio is checked, so saving without a choice writes level 0, which
        // is labelled direct.
        ordrePreparationSelected = 0;

        for (int i = 0; i < lstNiveaux.size(); i++) {
            RadioButton radioButton = new RadioButton( this );
            radioGroup.addView( radioButton );
            NiveauOrdreService niveau = lstNiveaux.get( i );
            radioButton.setButtonDrawable(R.drawable.abc_btn_radio_material);
            radioButton.setText(lstNiveaux.get( i ).toString());
            radioButton.setTextSize( 16 );
            radioButton.setTextColor(ContextCompat.getColor( this, R.color.gris_anthracite));
            radioButton.setContentDescription(DisplayUtils.formatStrToContentDescription("radio_ordre_preparation_" + radioButton.getText()));

            // The listener captures the level object and stores its value, so the stored number
            // does not depend on the button's index.
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if( isChecked){
                    ordrePreparationSelected = niveau.getNiveau();
                }
            } );
        }

        return linearLayout;
    }

    @Override
    protected void initTarifSpinner(){
        super.initTarifSpinner();
        // A tariff choice is offered only for a real article, not the generic free-amount entry,
        // and only with special tariff management on. With one active tariff or fewer, the spinner
        // is left as the parent set it.
        if (article.getKeyValue() != EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue()
                && AKTarifs.isGestionTarifSpecial()) {
            lstTarifs = AKTarifs.getListTarifsActifs();
            if (lstTarifs.size() > 1) {
                tarifSpinner.setVisibility(View.VISIBLE);
                LMBAdvancedSpinnerAdapter<LMBTarifs> adapter = new LMBAdvancedSpinnerAdapter<>(lstTarifs);
                adapter.setBaseLayoutID(R.layout.spinner_base_popup_modif);
                tarifSpinner.setAdapter(adapter);
                tarifSpinner.setOnItemSelectedListener(onTarifSelected);
            }
        }
    }

    /**
     * Treats spinner position i as index i of lstTarifs. Selecting records the tariff id and
     * refills the unit price field with that tariff's tax-inclusive price.
     */
    private final AdapterView.OnItemSelectedListener onTarifSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            LMBTarifs tarif = lstTarifs.get(i);
            idTarif = tarif.getKeyValue();
            pu.setText(article.getPuTTC(tarif.getKeyValue()).toPlainString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    @Override
    protected boolean saveParams(String qty, BigDecimal pu, BigDecimal remise){
        // The extra settings are written only when the parent save succeeds and line data exists.
        // idTarif stays 0 until a tariff is picked, so otherwise no tariff update happens. The
        // return value follows the parent's result.
        boolean saved = super.saveParams(qty, pu, remise);
        if(saved){
            if(modifLineDatas != null){
                if(manageOrdre){
                    modifLineDatas.updateOrdrePreparation(ordrePreparationSelected);
                }
                if(idTarif > 0){
                    modifLineDatas.updateTarif(idTarif);
                }
                DocHolder.getInstance().doSaveOrUpdate();
            }
            return true;
        }
        return false;
    }

    public static void open(Activity activity, LMBArticle articleELibre) {
        Intent actionIntent = new Intent(activity, AKPopupEncaissementLibre.class);
        // A null article opens the popup on a new article built from the generic free-amount
        // entry's data.
        LMBArticle article = articleELibre != null ? articleELibre : new LMBArticle(EncaissementLibre.ENCAISSEMENT_LIBRE.getAllDatas());
        Bundle bundle = new Bundle();
        bundle.putParcelable("article", article);
        actionIntent.putExtras(bundle);
        activity.startActivity(actionIntent);
    }
}
