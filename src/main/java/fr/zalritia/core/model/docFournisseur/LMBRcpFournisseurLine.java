/*
 * Models a supplier reception line stored in achats_brf_contenu. It keeps, as a JSON string in its
 * details column, the list of supplier orders it draws from: for each one, the order id, the
 * quantity received (starting at "0") and the remaining ordered quantity. The list is filled from
 * one order line in the constructor, extended by updateDetailSourceWithNewCmdLine for orders not
 * yet referenced, or built by initRcpRelatedDatas from every related order of the supplier and
 * article. getRelatedsDocIds reads the order ids back from the same JSON.
 */
package fr.zalritia.core.model.docFournisseur;

import android.util.Pair;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBRcpFournisseurLine extends LMDocFournisseurLine {

    public static final String SQL_TABLE = "achats_brf_contenu";
    public static final String PRIMARY = "id_brf_contenu";
    public static final String ID_RECEPTION_FOURNISSEUR = "id_brf";
    public static final String QTE_COMMANDE_NAME = "qte_cdf_restant";
    public static final String DETAILS = "details_cdf_source";

    /**
     * Keys of each details entry; their values are written as strings.
     */
    public static class DetailCmdSource {
        public static String idCmdF = "id_cmdF";
        public static String recue = "qte_recue";
        public static String qteCmdRestant = "qte_cmd_restant";
    }

    public LMBRcpFournisseurLine(JSONObject jsonObject) {
        super(jsonObject);
    }

    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseurRelated, LMBArticle article) {
        this(docFournisseurRelated, article, BigDecimal.ONE);
    }

    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseurRelated, LMBArticle article, BigDecimal qteARecevoir) {
        // A line made from an article takes the article's purchase price, an ordered quantity of
        // zero and the given quantity to receive (one by default).
        super(docFournisseurRelated, article, article.getPaHT(), BigDecimal.ZERO, qteARecevoir);
    }

    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseurRelated, LMBCmdFournisseurLine line) {
        // The ordered quantity is what remains on the order line, for example 10 ordered minus 4
        // received gives 6, and the quantity to receive starts at zero.
        super(docFournisseurRelated, line.getArticle(), line.getPaHt(), line.getQteCommandee().subtract(line.getQteRecue()), BigDecimal.ZERO);
        initDetailsSourceWithCmd(line);
    }

    public LMBRcpFournisseurLine(LMBReceptionFournisseur docFournisseurRelated, LMBArticle article, BigDecimal prix, BigDecimal qteCommandee, BigDecimal qteARecevoir, int idTva, String tvaLib) {
        super(docFournisseurRelated, article, prix, qteCommandee, qteARecevoir, idTva, tvaLib);
    }

    public JSONArray getDetailSourceAsArray() {
        try {
            // Null or malformed details yield an empty array instead of an error.
            return details != null ? new JSONArray(details) : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void setDetailsSource(String details) {
        this.details = details;
    }

    public void updateDetailSourceWithNewCmdLine(LMBCmdFournisseurLine newCmdLine) {
        JSONArray detailSourceArray = getDetailSourceAsArray();

        boolean alreadyRelated = false;
        // Every entry is checked so that a second line from an order already listed does not add
        // another entry; an entry that cannot be read is logged and skipped.
        for (int i = 0; i < detailSourceArray.length(); i++) {
            try {
                long relatedCmdId = GetterUtil.getLong(((JSONObject) (detailSourceArray.get(i))).get(DetailCmdSource.idCmdF));
                if (relatedCmdId == newCmdLine.getIdDocFournisseur()) {
                    alreadyRelated = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!alreadyRelated) {
            detailSourceArray.put(getDetailSourceForCmd(newCmdLine));
            // The details string is rewritten only when a new entry was appended.
            setDetailsSource(detailSourceArray.toString());
        }
    }

    private void initDetailsSourceWithCmd(LMBCmdFournisseurLine line) {
        JSONArray source = new JSONArrayParcelable();
        JSONObjectParcelable objectParcelable = getDetailSourceForCmd(line);
        source.put(objectParcelable);

        this.details = source.toString();
    }

    private JSONObjectParcelable getDetailSourceForCmd(LMBCmdFournisseurLine line) {
        JSONObjectParcelable objectParcelable = new JSONObjectParcelable();
        try {
            objectParcelable.put(DetailCmdSource.recue, "0");
            // The remaining quantity uses the same subtraction as the order-line constructor.
            objectParcelable.put(DetailCmdSource.qteCmdRestant, String.valueOf(line.getQteCommandee().subtract(line.getQteRecue())));
            objectParcelable.put(DetailCmdSource.idCmdF, String.valueOf(line.getIdDocFournisseur()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objectParcelable;
    }

    public void initRcpRelatedDatas() {
        // Runs only when details are blank and the supplier is known, so existing details are
        // never overwritten. For example, two orders with 3 and 5 remaining give two entries and
        // an ordered quantity of 8.
        if (!StringUtils.isNotBlank(details) && docFournisseur.getFournisseur() != null) {
            List<Pair<Long, BigDecimal>> result = DocFournisseurQuery.getRelatedCmdFournisseurAndQteCmd(docFournisseur.getFournisseur(), article);
            BigDecimal sum = BigDecimal.ZERO;
            JSONArray jsonArrayParcelable = new JSONArrayParcelable();
            for (Pair<Long, BigDecimal> pair : result) {
                sum = sum.add(pair.second);
                JSONObjectParcelable objectParcelable = new JSONObjectParcelable();
                try {
                    objectParcelable.put(DetailCmdSource.recue, "0");
                    objectParcelable.put(DetailCmdSource.qteCmdRestant, pair.second.toString());
                    objectParcelable.put(DetailCmdSource.idCmdF, pair.first.toString());
                    jsonArrayParcelable.put(objectParcelable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            setQteCommandee(sum);
            details = jsonArrayParcelable.toString();
        }
    }

    @Override
    public List<Long> getRelatedsDocIds() {
        List<Long> relatedDocs = new ArrayList<>();
        try {
            JSONArray detailsArray = details != null ? new JSONArray(details) : new JSONArray();
            for (int i = 0; i < detailsArray.length(); i++) {
                try {
                    // An entry whose id cannot be read is logged and skipped, and the other ids
                    // are still returned.
                    relatedDocs.add(GetterUtil.getLong(detailsArray.getJSONObject(i), DetailCmdSource.idCmdF));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return relatedDocs;
    }

    @Override
    public void deleteRowInDatabase() {
        super.deleteRowInDatabase();
    }

    @Override
    public LMDocFournisseur getDocFournisseurRelated() {
        // Returns the attached reception when present, and otherwise loads it by idDocFournisseur.
        if (docFournisseur != null) {
            return docFournisseur;
        }
        return UIFront.getById(new LMBSimpleSelectById(LMBReceptionFournisseur.class, idDocFournisseur));
    }

    @Override
    public String getDetailColName() {
        return DETAILS;
    }

    @Override
    public String getQteCommandeColName() {
        return QTE_COMMANDE_NAME;
    }

    @Override
    public long getKeyValue() {
        return id;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getTableName() {
        return getSqlTableName();
    }

    @Override
    public String getDocFournisseurKeyName() {
        return ID_RECEPTION_FOURNISSEUR;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }


}
