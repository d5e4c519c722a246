/*
 * Holds one row of the blcs_contenu table, whose document table is blcs keyed by id_blc. It
 * extends the standard line with an ordered quantity and a norme JSON. A line is read from a JSON
 * row, built from an article or rebuilt from a Parcel. The article constructors take the article's
 * calculation mode when set, else the given one, and start with an empty norme that Legislation
 * fills only when active. Both extra fields go into the persistence map and the parcel, and
 * initNormeNFDatas rebuilds the norme from NFUtils and this line's data.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.nf525.DocContentNormeNFBehavior;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBDocLineBlc extends LMBDocLineStandard implements DocContentNormeNFBehavior {

    public static final String TYPE_OP_BLC = "Blc";

    public static final String SQL_TABLE = "blcs_contenu";

    public static final String PRIMARY = "id_blc_contenu";
    public static final String QTE_COMMANDEE = "qte_commandee";
    public static final String PARENT_ID_BLC_CONTENU = "parent_id_blc_contenu";
    /**
     * Kept apart from the inherited quantity and stored in qte_commandee.
     */
    private BigDecimal qty_commandee;

    private JSONObject norme;

    public LMBDocLineBlc(long idBase, LMDocument.MODE_CALCUL modeCalcul, JSONObject data) {
        super(idBase, modeCalcul, data);
        norme = GetterUtil.getJson(data, "norme");
        qty_commandee = GetterUtil.getBigDecimal(data, QTE_COMMANDEE);
    }

    /**
     * Uses the article's taxes and an empty characteristics list; the mode choice is made again by
     * the constructor it calls, with the same result.
     */
    public LMBDocLineBlc(long idBase, LMDocument.MODE_CALCUL modeCalcul, LMBArticle article, BigDecimal qty, DetailPuObject prix, BigDecimal qty_commandee, BigDecimal remise, String libelle, int position) {
        this(
                idBase,
                article.getMode_calcul() != null ? article.getMode_calcul() : modeCalcul,
                article,
                qty,
                prix,
                qty_commandee,
                remise,
                libelle,
                article.getTaxes(),
                new ArrayList<>(),
                position
        );
    }

    /**
     * The norme starts empty so getNorme works even when Legislation is inactive.
     */
    public LMBDocLineBlc(long idBase, LMDocument.MODE_CALCUL modeCalcul, LMBArticle article, BigDecimal qty, DetailPuObject prix, BigDecimal qty_commandee, BigDecimal remise, String libelle, List<LMBTaxe> taxes, List<DocLineCarac> caracs, int position) {
        super(
                idBase,
                article.getMode_calcul() != null ? article.getMode_calcul() : modeCalcul,
                null,
                article,
                qty,
                prix,
                remise,
                libelle,
                taxes,
                caracs,
                position,
                1L
        );
        this.qty_commandee = qty_commandee;
        this.norme = new JSONObject();

        if (Legislation.isActive()) {
            Legislation.getInstance().initNorme(this);
        }
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> data = super.getMapForPersistency();
        data.put(QTE_COMMANDEE, qty_commandee);
        // Unlike getNorme, the map receives the JSONObject itself rather than its string.
        data.put("norme", norme);
        return data;
    }

    @Override
    public String getNorme() {
        return norme.toString();
    }

    @Override
    public void initNormeNFDatas() {
        try {
            norme = NFUtils.getNorme(norme.toString());
            NFUtils.addCodeTarif(norme, getArticle().getDataAsLong("id_tarif"));
            NFUtils.addCodeOp(norme, getTypeOp());
            NFUtils.addTypeOp(norme, getTypeOp());
            NFUtils.addNormeName(norme, "norme");
            NFUtils.addCodeOperateur(norme, getVendeur());
            NFUtils.addGDH(norme);
            NFUtils.addCodeCentreProfit(norme);
            NFUtils.addCodeCaisse(norme);

        } catch (JSONException e) {
            Log_Dev.nf.w(getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected String getSqlTableDocument() {
        return "blcs";
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_blc";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_BLC_CONTENU;
    }

    public BigDecimal getQtyCommandee() {
        return qty_commandee;
    }

    public void setQtyCommandee(BigDecimal qty_commandee) {
        this.qty_commandee = qty_commandee;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_BLC_LINE;
    }

    @Override
    public String getTypeOp() {
        return TYPE_OP_BLC;
    }

    /**
     * qty_commandee and the norme (as a JSON string) are added to the parcel. The write order
     * must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(qty_commandee);
        dest.writeString(norme != null ? norme.toString() : null);
    }

    /**
     * Reads in writeToParcel order; a norme string that fails to parse is logged and replaced by
     * an empty JSONObject.
     */
    protected LMBDocLineBlc(Parcel in) {
        super(in);
        qty_commandee = (BigDecimal) in.readSerializable();
        String normeStr = in.readString();
        if (normeStr != null) {
            try {
                norme = new JSONObject(normeStr);
            } catch (JSONException e) {
                Log_Dev.nf.w(getClass(), "LMBDocLineBlc", "Problème lors de la lecture du JSON de norme " + e.getMessage());
                norme = new JSONObject();
            }
        }
    }

    /**
     * Android uses this to rebuild lines written by writeToParcel.
     */
    public static final Parcelable.Creator<LMBDocLineBlc> CREATOR = new Parcelable.Creator<LMBDocLineBlc>() {
        @Override
        public LMBDocLineBlc createFromParcel(Parcel in) {
            return new LMBDocLineBlc(in);
        }

        @Override
        public LMBDocLineBlc[] newArray(int size) {
            return new LMBDocLineBlc[size];
        }
    };
}
