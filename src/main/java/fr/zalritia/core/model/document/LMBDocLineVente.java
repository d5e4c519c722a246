/*
 * Sale line stored in the ventes_contenu table under id_vente_contenu and tied to its sale through
 * id_vente, built on the standard line with the serial numbers sold on it. The serials live as a
 * JSON array under the "serials" key of the line's extra info. getSerials reads that array, and
 * removeSerials and changeSerialQuantity both rebuild it from getSerials and write the whole array
 * back with setInfoSupp.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.utils.SerialNumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ligne d'une vente (table ventes_contenu).
 */
public class LMBDocLineVente extends LMBDocLineStandard {

    public static final String SQL_TABLE = "ventes_contenu";
    public static final String PRIMARY = "id_vente_contenu";
    public static final String PARENT_ID_VENTE_CONTENU = "parent_id_vente_contenu";
    /**
     * Extra-info key holding the sold serials as a JSON array of strings.
     */
    private static final String SERIALS = "serials";

    /**
     * Numéro de série vendu sur la ligne.
     */
    public static class VentesContenuSN {
        public final String serial;

        public VentesContenuSN(String serial) {
            this.serial = serial;
        }
    }

    public LMBDocLineVente(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json) {
        super(idDocument, mode, json);
    }

    public LMBDocLineVente(long idDocument, LMDocument.MODE_CALCUL mode, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal puTTCSaisie, DetailPuObject detailPuObject, BigDecimal qte, String comment, List<LMBTaxe> taxes, List<DocLineCarac> docLineCaracs, int numLine, long idTarif) {
        // When the article has its own calculation mode, that mode overrides the one passed in for
        // the document.
        super(idDocument, article.getMode_calcul() != null ? article.getMode_calcul() : mode, source, article, puTTCSaisie, detailPuObject, qte, comment, taxes, docLineCaracs, numLine, idTarif);
    }

    protected LMBDocLineVente(Parcel in) {
        super(in);
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_vente";
    }

    @Override
    protected String getSqlTableDocument() {
        return "ventes";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_VENTE_CONTENU;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    public List<VentesContenuSN> getSerials() {
        List<VentesContenuSN> serials = new ArrayList<>();
        // A missing entry, or one that is not a JSON array, gives an empty list rather than null.
        Object raw = getInfoSupp(SERIALS);
        if (raw instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) raw).length(); i++) {
                serials.add(new VentesContenuSN(((JSONArray) raw).optString(i)));
            }
        }
        return serials;
    }

    public void removeSerials(List<String> toRemove) {
        // Rebuilds the array from the serials not listed in toRemove and keeps their order, so
        // every copy of a removed serial goes and unknown serials in toRemove are ignored.
        JSONArray kept = new JSONArray();
        for (VentesContenuSN sn : getSerials()) {
            if (!toRemove.contains(sn.serial)) {
                kept.put(sn.serial);
            }
        }
        setInfoSupp(SERIALS, kept);
    }

    public void changeSerialQuantity(SerialNumberUtils.EditSerialHolder holder) {
        JSONArray serials = new JSONArray();
        for (VentesContenuSN sn : getSerials()) {
            serials.put(sn.serial);
        }
        // The holder's serial is appended with no duplicate check, so adding the same serial twice
        // stores it twice.
        serials.put(holder.getSN());
        setInfoSupp(SERIALS, serials);
    }

    /**
     * Parcel factory; the Parcel constructor reads the fields in the order the superclasses wrote
     * them.
     */
    public static final Parcelable.Creator<LMBDocLineVente> CREATOR = new Parcelable.Creator<LMBDocLineVente>() {
        @Override
        public LMBDocLineVente createFromParcel(Parcel in) {
            return new LMBDocLineVente(in);
        }

        @Override
        public LMBDocLineVente[] newArray(int size) {
            return new LMBDocLineVente[size];
        }
    };
}
