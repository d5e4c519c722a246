/*
 * Line edit popup that adds a preparation order choice and sends the document after saving. The
 * levels come from the current order. The choice is offered only on a table, for a line that is
 * not a menu and not fully delivered. saveParams applies tariff and order changes to the line
 * before the parent save, and sends the document only when that save succeeds.
 */
package fr.zalritia.airkitchencore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.popup.lineEdition.PopUpModifLine;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.List;

public class AKPopupModifLine extends PopUpModifLine {

    private int ordrePreparationSelected;
    private boolean manageOrdre;

    @Override
    public void addParamsLines() {
        paramsContainer.removeAllViews();
        // A line whose quantity equals its delivered quantity gets no order choice. The cast
        // requires the main line to be an order line. The flag is kept for saveParams.
        manageOrdre = AKDocHolder.getInstance().isOnTable() && !modifLineDatas.isMenu()
                && !modifLineDatas.mainLine.getQuantity().equals(((LMBDocLineCdc) modifLineDatas.mainLine).getQteLivree());
        if(manageOrdre){
            paramsContainer.addView(getOrdrePreparationParamView());
        }
    }

    public View getOrdrePreparationParamView(){
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_modif_line_param_ordre_preparation, null, false);
        RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.layout_ordre_preparation);
        radioGroup.removeAllViews();
        // Levels start at the order's current level, or the one after it, and run to one past its
        // last level.
        List<NiveauOrdreService> lstNiveaux = NiveauOrdreService.getCurrentLstNiveau();
        // Preloaded with the line's stored order, so saving without touching the radios writes the
        // same value back.
        ordrePreparationSelected = ((LMBDocLineCdc)modifLineDatas.mainLine).getOrdrePreparation();

        for (int i = 0; i < lstNiveaux.size(); i++) {
            RadioButton radioButton = new RadioButton( this );
            radioGroup.addView( radioButton );
            NiveauOrdreService niveau = lstNiveaux.get( i );
            radioButton.setButtonDrawable(R.drawable.abc_btn_radio_material);
            radioButton.setText(lstNiveaux.get(i).toString());
            radioButton.setTextSize(16);
            radioButton.setTextColor(ContextCompat.getColor( this, R.color.gris_anthracite));
            radioButton.setChecked(ordrePreparationSelected == i);
            radioButton.setContentDescription(DisplayUtils.formatStrToContentDescription("radio_ordre_preparation_" + radioButton.getText()));

            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked){
                    ordrePreparationSelected = niveau.getNiveau();
                }
            } );
        }

        return linearLayout;
    }

    @Override
    protected boolean saveParams(String qty, BigDecimal pu, BigDecimal remise){

        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        long idTarif = modifLineDatas.mainLine.getIdTarif();
        // The tariff is updated only when one is selected and it differs from the line's current
        // tariff.
        if(tarifSpinner.getSelectedItem() != null) {
            long idTarifNew = ((LMBTarifs) tarifSpinner.getSelectedItem()).getKeyValue();
            if (idTarif != idTarifNew) {
                modifLineDatas.updateTarif(idTarifNew);
            }
        }

        // The level is written only for order documents, even when the choice was shown.
        if(manageOrdre && doc instanceof AKCommande){
            modifLineDatas.updateOrdrePreparation(ordrePreparationSelected);
        }

        // The document is sent after the parent save succeeds, so quantity, price and discount
        // changes from that save are part of this send.
        boolean saved = super.saveParams(qty, pu, remise);
        if (saved) {
            doc.sendToLMB();
        }

        return saved;
    }

    public static void open(Activity activity, LMBArticle article) {
        Intent actionIntent = new Intent(activity, AKPopupModifLine.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("article", article);
        actionIntent.putExtras(bundle);
        activity.startActivity(actionIntent);
    }
}
