/*
 * Cash-register ticket header built on EnteteTicketWrapperBloc. It adds a saved show_nb_article
 * flag, leaves the third element out, and fills the second element with the article count. toJson
 * extends the parent's JSON, so both sets of keys are saved together.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * En-tête de ticket de caisse : date, numéro, caisse et caissier, nombre d'articles, client.
 */
public class RCEnteteTicketWrapperBloc extends EnteteTicketWrapperBloc {

    private static final String SHOW_NB_ARTICLE = "show_nb_article";

    /**
     * Read in manageOthersParams and saved by toJson; true unless a saved model sets it otherwise.
     */
    protected boolean showNbArticle = true;

    @Override
    public BlocType getType() {
        return BlocType.EnteteTicketRC;
    }

    @Override
    public void manageOthersParams(JSONObject params, LMBImpressionTicketModele.ImpressionTicketModelType modelType) {
        // A missing key keeps the article count shown.
        showNbArticle = GetterUtil.getBoolean(params, SHOW_NB_ARTICLE, true);
    }

    @Override
    public JSONObject toJson() {
        // Starts from the parent's JSON so its keys are saved alongside this one.
        JSONObject json = super.toJson();
        try {
            json.put(SHOW_NB_ARTICLE, showNbArticle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected StringBuilder manageThirdElement(Context context, LMDocument doc, StringBuilder cols, String refCaisse) {
        // Returns cols untouched, so the third element adds nothing to this header.
        return cols;
    }

    @Override
    protected void manageSecondElement(Context context, LMDocument doc, StringBuilder cols) {
        if (showNbArticle) {
            // The separator is added only when earlier text exists, so an empty line never starts
            // with " - ".
            if (cols.length() > 0) {
                cols.append(" - ");
            }
            // stripTrailingZeros drops decimals, and toPlainString avoids exponent notation.
            // Examples: 3.000 prints "3", 1.50 prints "1.5", and 10 prints "10" instead of "1E+1".
            cols.append("Nb articles : ").append(doc.getNbArticles(true).stripTrailingZeros().toPlainString());
        }
    }
}
