/*
 * Models a delivery or pickup mode stored in livraison_modes, with its type, label, ordering,
 * active flag, linked article, allowed shops and shipping cost. getMagasins turns the allowed-shop
 * JSON into shop rows. getAvailablesOnDoc picks the modes of one type that are either active or
 * explicitly authorised by an order's marketing-effect lines carrying the AUTORISER_MODE_TRANSPORT
 * effect.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBModeLivraison extends LMBMetaModel implements Parcelable {

    public static final String TYPE = "type";
    public static final String LIB = "lib";
    public static final String DELAI_LIVRAISON_TEXTE = "delai_livraison_texte";
    public static final String ORDRE = "ordre";
    public static final String ACTIF = "actif";
    public static final String ID_ARTICLE = "id_article";
    public static final String MAGASINS_AUTORISES = "magasins_autorises";
    public static final String FRAIS_PORT = "frais_port";

    public static final String SQL_TABLE = "livraison_modes";

    public static final String PRIMARY = "id_livraison_mode";

    public static final Parcelable.Creator<LMBModeLivraison> CREATOR = new Parcelable.Creator<LMBModeLivraison>() {
        @Override
        public LMBModeLivraison createFromParcel(Parcel in) {
            return new LMBModeLivraison(in);
        }

        @Override
        public LMBModeLivraison[] newArray(int size) {
            return new LMBModeLivraison[size];
        }
    };

    public LMBModeLivraison() {
    }

    @Override
    public String[] getDBModel() {
        return new String[]{TYPE, LIB, DELAI_LIVRAISON_TEXTE, ORDRE, ACTIF, ID_ARTICLE, MAGASINS_AUTORISES, FRAIS_PORT};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public long getArticleID() {
        return getDataAsLong(ID_ARTICLE);
    }

    @Override
    public int getIdRefType() {
        return 56;
    }

    @Override
    public String toString() {
        return this.getDataAsString(LIB);
    }

    /**
     * Exact, case-sensitive match of the stored type against the enum constant name. Any other
     * stored value makes both this and isLivraison false.
     */
    public boolean isEnlevement() {
        return this.getDataAsString(TYPE).equals(ModeLivraisonType.enlevement.name());
    }

    public boolean isLivraison() {
        return this.getDataAsString(TYPE).equals(ModeLivraisonType.livraison.name());
    }

    public BigDecimal getFraisPort() {
        return this.getDataAsBigDecimal(FRAIS_PORT);
    }

    /**
     * The column holds a JSON array of shop ids joined with commas into an IN clause, so [3,7]
     * becomes IN (3,7). An empty array returns an empty list without running a query.
     */
    public List<LMBMagasin> getMagasins() {
        JSONArray ids_magasins = Utils.JSONUtils.getJSONArray(this.getDataAsString(MAGASINS_AUTORISES));
        if (ids_magasins.length() > 0) {
            String ids = StringUtils.join(JsonUtils.jsonArrayToList(ids_magasins), ",");
            return UIFront.getListOf(LMBMagasin.class, "SELECT * FROM magasins WHERE id_magasin IN (" + ids + ")");
        }
        return new ArrayList<>();
    }

    public String getLibelle() {
        return this.getDataAsString(LIB);
    }

    protected LMBModeLivraison(Parcel in) {
        super(in);
    }

    /**
     * First reads the params of this order's marketing lines whose effect type is
     * AUTORISER_MODE_TRANSPORT, collecting every id under id_livraisons_modes. Entries that fail
     * getLong are printed and skipped. It then selects the modes of the requested type, escaped as
     * SQL text, that are active or appear among those ids.
     */
    public static List<LMBModeLivraison> getAvailablesOnDoc(LMBCommande commande, ModeLivraisonType type_livraison) {
        String select = "SELECT params FROM " + commande.getAMTableName() + " am";
        String join = " JOIN am_effets_types e ON am.id_am_effet_type = e.id_am_effet_type AND ref_am_effet_type = '" + AMEffetType.EFFETS.AUTORISER_MODE_TRANSPORT.name() + "'";
        String where = " WHERE am." + commande.getKeyName() + " = " + commande.getKeyValue();
        List<String> pParams = QueryExecutor.rawSelectValues(select + join + where);
        List<Long> listIds = new ArrayList<>();
        for (String json : pParams) {
            JSONObject jo = GetterUtil.getJson(json);
            JSONArray ids_col = GetterUtil.getJsonArray(jo, "id_livraisons_modes");
            for (int i = 0; i < ids_col.length(); i++) {
                try {
                    listIds.add(ids_col.getLong(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        where = TYPE + " = " + DatabaseUtils.sqlEscapeString(type_livraison.name());
        where += " AND (" + ACTIF + " = 1";
        // List.toString gives [4, 9], which the brackets swap turns into (4, 9). With no
        // authorised ids the text becomes (), so only active modes can match.
        String array_idsLivraison_prepa = listIds.toString().replace("[", "(").replace("]", ")");
        where += " OR " + PRIMARY + " IN " + array_idsLivraison_prepa +")";
        return UIFront.getListOf(LMBModeLivraison.class, where);
    }

    /**
     * The constant names are the exact strings compared against the type column by isEnlevement,
     * isLivraison and getAvailablesOnDoc.
     */
    public enum ModeLivraisonType{
        enlevement, livraison
    }
}
