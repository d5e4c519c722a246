/*
 * Reuses the line-edit screen to add a new line instead of editing one: initDatas fills the fields
 * from an article passed in the extras, or from the generic free-amount article. On validation,
 * saveParams checks the amount and the quantity and adds the article to the current document. It
 * then wraps the new line in a ModifLineDatas so that the shared price and comment setters apply
 * and save runs. The price list spinner is always hidden.
 */
package fr.zalritia.commons.popup.lineEdition;

import android.os.Bundle;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;

import java.math.BigDecimal;
import java.util.Collections;

/**
 * Free-amount line: the article (by default the generic free-amount article) is added to the
 * current document with the typed amount, quantity and description. An empty or zero amount is
 * refused.
 */
public class PopUpEncaissementLibre extends PopUpModifLine {

    @Override
    protected void initDatas(Bundle extras) {
        // No ModifLineDatas is read here, unlike the parent, because no line exists yet.
        // modifLineDatas is set only once saveParams has added the line.
        article = extras != null ? extras.getParcelable("article") : null;
        if (article == null) {
            // Fallback when no article is passed, built from the free-amount entry's data.
            article = new LMBArticle(EncaissementLibre.ENCAISSEMENT_LIBRE.getAllDatas());
        }
        libelle.setText(article.getLibelle());
        // The amount starts empty so the user must type one, and the quantity defaults to 1.
        qte.setText("1");
        pu.setText("");
        comment.setText("");
        comment.setHint(R.string.description);
    }

    @Override
    protected void initTarifSpinner() {
        // Overrides the parent to hide the spinner outright, without querying the price lists.
        tarifSpinner.setVisibility(View.GONE);
    }

    @Override
    protected boolean saveParams(String qty, BigDecimal prix, BigDecimal remise) {
        // compareTo ignores scale, so "0", "0.00" and an empty field, which comes in as null, are
        // all refused.
        if (prix == null || prix.compareTo(BigDecimal.ZERO) == 0) {
            RCToast.makeText(this, CommonsCore.getResourceString(this, R.string.montant_invalide));
            return false;
        }
        BigDecimal quantite;
        try {
            quantite = new BigDecimal(qty);
        } catch (NumberFormatException e) {
            // Unparseable text becomes zero so that the check below refuses it with the quantity
            // message.
            quantite = BigDecimal.ZERO;
        }
        if (quantite.compareTo(BigDecimal.ZERO) <= 0) {
            RCToast.makeText(this, CommonsCore.getResourceString(this, R.string.quantite_invalide));
            return false;
        }
        LMDocument doc = DocHolder.getInstance().getNonNullCurrentDoc();
        // Both callbacks are empty; the new line is read back below through the id that
        // addDocLineStdImpl returns.
        long idLine = doc.addDocLineStdImpl(article, quantite, new OnResultAddDocLine("PopUpEncaissementLibre") {
            @Override
            public void ADDED(LMBDocLineWithCarac insertedLine) {
            }

            @Override
            public void UPDATED(LMBDocLineWithCarac updatedLine) {
            }
        });
        Object line = doc.getDocLineByID(idLine);
        // If the id matches no standard line, nothing more is applied and the popup stays open.
        if (!(line instanceof LMBDocLineStandard)) {
            return false;
        }
        modifLineDatas = new ModifLineDatas(Collections.singletonList((LMBDocLineStandard) line));
        modifLineDatas.updatePu(prix);
        String description = comment.getText().toString();
        // An empty description leaves the line's comment as the add set it.
        if (!description.isEmpty()) {
            modifLineDatas.updateComment(description);
        }
        // Saves the current document with prices recomputed, so the typed amount counts in the
        // totals.
        modifLineDatas.save();
        return true;
    }
}
