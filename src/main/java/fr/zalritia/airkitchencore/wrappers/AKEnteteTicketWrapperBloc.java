/*
 * Extends the ticket header block with two switches, the number of covers and the table label,
 * which are added to the header's second and third elements. manageOthersParams reads the switches
 * from the model's JSON params and toJson writes them back under the same keys. The manage methods
 * read the switches when the header text is built, so params must be loaded before rendering for
 * stored settings to apply. Both additions apply only to documents that carry caracs.
 */
package fr.zalritia.airkitchencore.wrappers;

import android.content.Context;

import fr.zalritia.airkitchencore.modele.AKCarac;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.printer.ticket_modele.EnteteTicketWrapperBloc;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketWrapperBloc;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AKEnteteTicketWrapperBloc extends EnteteTicketWrapperBloc {
    /**
     * These keys are shared by manageOthersParams and toJson, so a saved model reloads the same
     * switches.
     */
    private final static String SHOW_NB_COUVERT = "show_nb_couvert";
    private final static String SHOW_TABLE = "show_table";

    /**
     * Both switches start on, and a new block keeps these values until params are loaded.
     */
    private boolean showNbCouvert = true;
    private boolean showTable = true;

    @Override
    public void manageOthersParams(JSONObject params, LMBImpressionTicketModele.ImpressionTicketModelType modeleType) {
        // The values from the params overwrite both defaults outright.
        showNbCouvert = GetterUtil.getBoolean(params, SHOW_NB_COUVERT);
        showTable = GetterUtil.getBoolean(params, SHOW_TABLE);
    }

    @Override
    public JSONObject toJson() {
        // Starts from the parent's JSON, so the common header settings are kept and the two
        // switches are added beside them.
        JSONObject json = super.toJson();
        try {
            json.put(SHOW_NB_COUVERT, showNbCouvert);
            json.put(SHOW_TABLE, showTable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public TicketWrapperBloc.BlocType getType() {
        return BlocType.EnteteTicketAK;
    }


    @Override
    protected void manageSecondElement(Context context, LMDocument doc, StringBuilder text) {
        if (showNbCouvert) {
            if(doc instanceof LMDocumentWithCarac){
                // A separator is added only when earlier text exists, so "A" becomes "A - "
                // followed by the covers string.
                if(text.length() > 0){
                    text.append(" - ");
                }
                // The covers count comes from the ak_nombre_couverts carac, with 1 passed to
                // getInt as the default.
                int nbCouverts = GetterUtil.getInt(((LMDocumentWithCarac) doc).getDocCaracValue(AKCarac.getCaracWithRef("ak_nombre_couverts")),1);
                // A cancelled document always shows 0 covers, whatever the carac holds.
                String str = CommonsCore.getResourceString(context,R.string.nb_couverts, doc.isCancelled() ? "0" : GetterUtil.getString(nbCouverts));
                text.append(str);
            }
        }
    }

    @Override
    protected StringBuilder manageThirdElement(Context context, LMDocument doc, StringBuilder text, String orientation) {
        if (showTable) {
            if(doc instanceof LMDocumentWithCarac){
                // -1 is passed as the default table number when reading the ak_numero_table carac.
                long numTable = GetterUtil.getLong(((LMDocumentWithCarac) doc).getDocCaracValue(AKCarac.getCaracWithRef("ak_numero_table")),-1L);
                String LabelTable = QueryExecutor.rawSelectValue("SELECT lib FROM tables WHERE id_table = " + numTable);
                // Nothing is appended when the lookup gives a blank or empty label, and unlike the
                // covers, no separator is added before the table text.
                if (StringUtils.isNotBlank(LabelTable)) {
                    text.append(CommonsCore.getResourceString(context, R.string.table_display, LabelTable));
                }
            }
        }
        return text;
    }


}
