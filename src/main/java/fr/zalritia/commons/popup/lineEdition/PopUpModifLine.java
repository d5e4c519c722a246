/*
 * Runs a popup that edits one or several basket lines through a ModifLineDatas read from the
 * intent extras. onCreate binds the views first, because initDatas writes into them, then runs
 * initDatas, initTarifSpinner and addParamsLines in that order. The price-list spinner relies on
 * modifLineDatas being set by initDatas. On validation the fields are read and passed to
 * saveParams, which checks the quantity, applies only what changed and saves. Subclasses extend
 * addParamsLines and can call saveParams with their own values.
 */
package fr.zalritia.commons.popup.lineEdition;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Tablet popup editing a basket row (one or several identical lines): quantity, unit price,
 * comment, price list, plus the app's own parameters (addParamsLines). A quantity that is not a
 * number above zero is refused.
 */
public class PopUpModifLine extends RCPopupActivity {

    /**
     * Wraps the edited lines: mainLine supplies the values shown, and the update methods plus save
     * write changes to all the lines it holds.
     */
    protected ModifLineDatas modifLineDatas;
    protected LMBArticle article;
    protected TextView libelle;
    protected EditText qte;
    protected EditText pu;
    protected EditText comment;
    protected Spinner tarifSpinner;
    protected LinearLayout paramsContainer;
    // The price shown at opening: a typed price is applied only when it differs from it.
    private BigDecimal puAffiche;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_modif_line);
        libelle = findViewById(R.id.modif_line_libelle);
        qte = findViewById(R.id.modif_line_edt_qte);
        pu = findViewById(R.id.modif_line_edt_pu);
        comment = findViewById(R.id.modif_line_edt_comment);
        tarifSpinner = findViewById(R.id.modif_line_spinner_tarif);
        paramsContainer = findViewById(R.id.modif_line_params);
        findViewById(R.id.modif_line_btn_close).setOnClickListener(v -> close());
        findViewById(R.id.modif_line_btn_valider).setOnClickListener(v -> valider());

        initDatas(getIntent().getExtras());
        initTarifSpinner();
        addParamsLines();
    }

    /**
     * Reads the edited lines; without them the popup closes.
     */
    protected void initDatas(Bundle extras) {
        modifLineDatas = ModifLineDatas.fromBundle(extras);
        if (modifLineDatas == null) {
            // finish does not stop the rest of onCreate, which is why initTarifSpinner returns
            // early when modifLineDatas is null.
            finish();
            return;
        }
        article = modifLineDatas.mainLine.getArticle();
        libelle.setText(modifLineDatas.mainLine.getLibelle());
        // The quantity is shown without trailing zeros: 2.000 shows as "2". toPlainString keeps 10
        // as "10" instead of the "1E+1" that stripTrailingZeros would otherwise print.
        qte.setText(modifLineDatas.getQuantity().stripTrailingZeros().toPlainString());
        puAffiche = modifLineDatas.mainLine.getPuTtc();
        pu.setText(LMBPriceDisplay.getDisplayablePrice(puAffiche));
        comment.setText(GetterUtil.getString(modifLineDatas.mainLine.getComment()));
    }

    /**
     * The price list choice is shown when several price lists are active.
     */
    protected void initTarifSpinner() {
        // Hidden by default, the spinner is shown only when more than one price list is active,
        // with the line's current list preselected.
        tarifSpinner.setVisibility(View.GONE);
        if (modifLineDatas == null) return;
        List<LMBTarifs> tarifs = UIFront.getListOf(new LMBSimpleSelect<>(LMBTarifs.class, LMBTarifs.ACTIF + " = 1"));
        if (tarifs.size() > 1) {
            tarifSpinner.setAdapter(new LMBAdvancedSpinnerAdapter<>(tarifs));
            for (int i = 0; i < tarifs.size(); i++) {
                if (tarifs.get(i).getKeyValue() == modifLineDatas.mainLine.getIdTarif()) {
                    tarifSpinner.setSelection(i);
                }
            }
            tarifSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Extra parameters of the app, in paramsContainer.
     */
    public void addParamsLines() {
        // The base popup only clears the container. Subclasses add their parameter views here.
        paramsContainer.removeAllViews();
    }

    private void valider() {
        KeyboardUtils.hideKeyboard(this, qte);
        // A comma typed as the decimal separator is turned into a dot before parsing.
        BigDecimal prix = GetterUtil.getBigDecimal(pu.getText().toString().replace(',', '.'));
        // This popup passes no discount.
        if (saveParams(qte.getText().toString().replace(',', '.'), prix, null)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Applies price list, quantity, price and comment; false (with a message) when the quantity is
     * not valid.
     */
    protected boolean saveParams(String qty, BigDecimal pu, BigDecimal remise) {
        BigDecimal quantite;
        try {
            // The caller has already turned commas into dots. Empty or non-numeric text throws and
            // leaves the quantity null, and a value of zero or less is refused in the same way: 0
            // and -1 both give the invalid-quantity message.
            quantite = new BigDecimal(qty);
        } catch (NumberFormatException e) {
            quantite = null;
        }
        if (quantite == null || quantite.compareTo(BigDecimal.ZERO) <= 0) {
            RCToast.makeText(this, CommonsCore.getResourceString(this, R.string.quantite_invalide));
            return false;
        }
        // When the spinner has no adapter (one active price list or none), nothing is selected and
        // the line's price list is left as it is.
        LMBTarifs tarif = (LMBTarifs) tarifSpinner.getSelectedItem();
        if (tarif != null && tarif.getKeyValue() != modifLineDatas.mainLine.getIdTarif()) {
            modifLineDatas.updateTarif(tarif.getKeyValue());
        }
        // A price left unchanged or one that could not be parsed is not applied. compareTo ignores
        // scale, so 12.5 typed over 12.50 counts as unchanged.
        if (pu != null && pu.compareTo(puAffiche) != 0) {
            modifLineDatas.updatePu(pu);
        }
        // The comment is written every time, even when it is unchanged.
        modifLineDatas.updateComment(comment.getText().toString());
        // The quantity is updated only when it differs numerically: 2 over 2.000 is no change.
        if (quantite.compareTo(modifLineDatas.getQuantity()) != 0) {
            modifLineDatas.updateQuantity(quantite);
        }
        // The updates above are persisted by this single save.
        modifLineDatas.save();
        return true;
    }

    protected void close() {
        KeyboardUtils.hideKeyboard(this, qte);
        finish();
    }
}
