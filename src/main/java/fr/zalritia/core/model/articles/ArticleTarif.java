/*
 * Immutable price entry for one article in one tariff at one quantity tier, read from and written
 * to articles_tarifs. selectFor builds one entry per row and shares a single taxes list among
 * them, deriving the net price from the gross price when pu_ht is null. save replaces the matching
 * row by deleting and then inserting, keyed on article, tariff and qte. Entries travel between
 * components as Parcelables and out as JSON.
 */
package fr.zalritia.core.model.articles;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prix d'un article dans un tarif, à partir d'une quantité (ligne de articles_tarifs) : prix HT,
 * prix TTC et taxes appliquées.
 */
public class ArticleTarif implements Parcelable {

    public static final String SQL_TABLE = "articles_tarifs";
    public static final String ID_ARTICLE = "id_article";
    public static final String ID_TARIF = "id_tarif";
    public static final String QTE = "qte";
    public static final String PU_HT = "pu_ht";
    public static final String PU_TTC = "pu_ttc";

    private final long idTarif;
    private final BigDecimal puHT;
    private final BigDecimal puTTC;
    private final List<LMBTaxe> taxes;
    private final int qte;

    public ArticleTarif(long idTarif, BigDecimal puHT, BigDecimal puTTC, List<LMBTaxe> taxes) {
        // Defaults the quantity tier to 1, the lowest tier selectFor produces.
        this(idTarif, puHT, puTTC, taxes, 1);
    }

    public ArticleTarif(long idTarif, BigDecimal puHT, BigDecimal puTTC, List<LMBTaxe> taxes, int qte) {
        this.idTarif = idTarif;
        this.puHT = puHT;
        this.puTTC = puTTC;
        this.taxes = taxes;
        this.qte = qte;
    }

    public long getIdTarif() {
        return idTarif;
    }

    public int getQte() {
        return qte;
    }

    public BigDecimal getPuHT() {
        return puHT;
    }

    public BigDecimal getPuTTC() {
        return puTTC;
    }

    public List<LMBTaxe> getTaxes() {
        return taxes;
    }

    /**
     * Prix de l'article dans chaque tarif (et palier de quantité). Sans prix HT en base, il est
     * déduit du prix TTC et des taux de taxe de l'article.
     */
    public static List<ArticleTarif> selectFor(long idArticle) {
        List<LMBTaxe> taxes = LMBArticle.loadTaxes(idArticle);
        // Sums all tax rates, so several taxes act as one combined percentage, e.g. 20 and 5.5
        // give 25.5.
        BigDecimal taux = BigDecimal.ZERO;
        for (LMBTaxe taxe : taxes) {
            taux = taux.add(taxe.getTvaValue());
        }
        List<ArticleTarif> tarifs = new ArrayList<>();
        for (HashMap<String, Object> row : QueryExecutor.rawSelect("SELECT * FROM " + SQL_TABLE + " WHERE " + ID_ARTICLE + " = " + idArticle)) {
            BigDecimal puTtc = GetterUtil.getBigDecimal(row, PU_TTC);
            // Net price = gross x 100 / (100 + rate), kept to 6 decimals; e.g. gross 12.00 at a
            // rate of 20 gives 1200/120 = 10.000000. Rows with a stored pu_ht keep it as is.
            BigDecimal puHt = row.get(PU_HT) != null ? GetterUtil.getBigDecimal(row, PU_HT)
                    : puTtc.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(taux), 6, BigDecimal.ROUND_HALF_UP);
            // A stored qte of 0 or below is raised to 1, so every tier starts at one unit or more.
            int qte = Math.max(1, GetterUtil.getInt(row, QTE));
            tarifs.add(new ArticleTarif(GetterUtil.getLong(row, ID_TARIF), puHt, puTtc, taxes, qte));
        }
        return tarifs;
    }

    /** Remplace en base le prix de l'article pour ce tarif et ce palier. */
    public void save(long idArticle) {
        // Deleting first makes the insert act as an upsert on (article, tariff, qte); other tiers
        // of the same tariff are left untouched.
        DatabaseMaster.getInstance().delete(SQL_TABLE, ID_ARTICLE + " = " + idArticle + " AND " + ID_TARIF + " = " + idTarif + " AND " + QTE + " = " + qte);
        ContentValues values = new ContentValues();
        values.put(ID_ARTICLE, idArticle);
        values.put(ID_TARIF, idTarif);
        values.put(QTE, qte);
        // Prices are stored as plain decimal strings, with no exponent notation and full
        // BigDecimal precision.
        values.put(PU_HT, puHT.toPlainString());
        values.put(PU_TTC, puTTC.toPlainString());
        DatabaseMaster.getInstance().insert(SQL_TABLE, null, values);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // On a JSONException the object is returned with whatever keys were put before it.
        try {
            json.put(ID_TARIF, idTarif);
            json.put(QTE, qte);
            json.put(PU_HT, puHT.toPlainString());
            json.put(PU_TTC, puTTC.toPlainString());
            json.put("taxes", LMBTaxe.toJSON(taxes));
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: tariff id, net, gross,
        // taxes, qte.
        dest.writeLong(idTarif);
        dest.writeSerializable(puHT);
        dest.writeSerializable(puTTC);
        dest.writeTypedList(taxes);
        dest.writeInt(qte);
    }

    protected ArticleTarif(Parcel in) {
        idTarif = in.readLong();
        puHT = (BigDecimal) in.readSerializable();
        puTTC = (BigDecimal) in.readSerializable();
        taxes = in.createTypedArrayList(LMBTaxe.CREATOR);
        qte = in.readInt();
    }

    public static final Creator<ArticleTarif> CREATOR = new Creator<ArticleTarif>() {
        @Override
        public ArticleTarif createFromParcel(Parcel in) {
            return new ArticleTarif(in);
        }

        @Override
        public ArticleTarif[] newArray(int size) {
            return new ArticleTarif[size];
        }
    };
}
