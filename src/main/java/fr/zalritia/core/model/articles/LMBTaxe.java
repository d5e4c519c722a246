/*
 * Represents a row of the taxes table where a VAT rate is stored in ref_taxe as the prefix "TVA"
 * followed by the rate, so every rate read (getTaux, getTvaValue, the SQL ordering) skips the
 * first three characters. VAT rows are built by newTVA or updateAmt and normalised by checkParams
 * just before save. They are loaded through SearchEngine filters and UIFront queries that can fall
 * back to TvaUtils' default rate. Tax lists travel as JSON arrays holding only ref_taxe and
 * mt_taxe per entry, so fromJSONObject rebuilds partial objects with no label, family or order.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taxes
 */
public class LMBTaxe extends LMBMetaModel implements Comparator<LMBTaxe> {

    /**
     * Column names of the taxes table; TVA serves both as the ref_taxe prefix and as the famille
     * value of VAT rows.
     */
    public static final String SQL_TABLE = "taxes";
    public static final String PRIMARY = "id_taxe";
    public static final String REF_TAXE = "ref_taxe";
    public static final String MT_TAXE = "mt_taxe";
    public static final String LIB = "lib";
    public static final String ABREVIATION = "abreviation";
    public static final String FAMILLE = "famille";
    public static final String CODEC_CALCUL = "codec_calcul";
    public static final String ORDRE_CALCUL = "ordre_calcul";
    public static final String ACTIVE = "active";
    public static final String TVA = "TVA";

    /**
     * Used by CREATOR to restore an instance from a Parcel through the parent class.
     */
    private LMBTaxe(Parcel in) {
        super(in);
    }

    public LMBTaxe() {

    }

    public LMBTaxe(HashMap<String, Object> datas) {
        super(datas);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public int getIdRefType() {
        return 41;
    }

    @Override
    public String getEvtModelName() {
        return "taxe";
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    @Override
    public String[] getDBModel() {
        // Columns listed for the database; mt_taxe is absent here and appears only in the JSON
        // form built by toJSONObject.
        return new String[]{
                REF_TAXE,
                LIB,
                ABREVIATION,
                FAMILLE,
                CODEC_CALCUL,
                ORDRE_CALCUL,
                ACTIVE
        };
    }

    @Override
    public Map<String, Object> getParams() {
        HashMap<String, Object> params = getAllDatas();
        // VAT rows get an extra "taux" entry holding the rate without its prefix, e.g. ref_taxe
        // "TVA20" adds taux "20".
        if (isTva()) {
            params.put("taux", getDataAsString(REF_TAXE).substring(3));
        }
        return params;
    }

    public String getTaux(boolean showPourcentage) {
        // Returns the raw text after the three-character prefix, so "TVA5.5" gives "5.5" or "5.5
        // %"; a ref shorter than three characters makes substring throw.
        return getDataAsString(REF_TAXE).substring(3) + (showPourcentage ? " %" : "");
    }

    @Override
    public String toString() {
        if (getDataAsString(REF_TAXE).startsWith(TVA)) {
            // The rate goes through BigDecimal so trailing zeros drop, e.g. "TVA20.00" prints as
            // "20%"; a non-empty "tva" resource string replaces the TVA word, and other taxes
            // print ref and amount.
            String taux = new BigDecimal(getDataAsString(REF_TAXE).substring(3))
                    .stripTrailingZeros()
                    .toPlainString();
            String libelle = CommonsCore.getResourceString(TVA.toLowerCase(), new String[0]);
            if (libelle.isEmpty()) {
                return TVA + " " + taux + "%";
            }
            return libelle + " " + taux + "%";
        }
        return getDataAsString(REF_TAXE) + " " + getDataAsString(MT_TAXE);
    }

    public void updateAmt(float amt) {
        // Whole rates are written without decimals, so 20.0f gives ref "TVA20" and 5.5f gives
        // "TVA5.5", while the abbreviation and label use String.valueOf and keep "20.0".
        String intAmt = ((float) ((int) amt) == amt)
                ? String.format(Locale.getDefault(), "%d", (int) amt)
                : String.format(Locale.getDefault(), "%s", amt);
        setData(REF_TAXE, TVA + intAmt);
        setData(ABREVIATION, String.valueOf(amt));
        setData(LIB, TVA + " " + String.valueOf(amt) + "%");
    }

    /**
     * Builds an unsaved VAT row with the same rate formatting as updateAmt, plus family TVA,
     * calculation order 10 and the active flag.
     */
    public static LMBTaxe newTVA(float amt) {
        LMBTaxe tva = new LMBTaxe();
        String intAmt = ((float) ((int) amt) == amt)
                ? String.format(Locale.getDefault(), "%d", (int) amt)
                : String.format(Locale.getDefault(), "%s", amt);
        tva.setData(REF_TAXE, TVA + intAmt);
        tva.setData(ABREVIATION, String.valueOf(amt));
        tva.setData(FAMILLE, "TVA");
        tva.setData(ORDRE_CALCUL, 10);
        tva.setData(ACTIVE, 1);
        tva.setData(LIB, TVA + " " + String.valueOf(amt) + "%");
        return tva;
    }


    /**
     * Loads active rows whose family matches TVA, sorted numerically so "TVA5.5" comes before
     * "TVA20" where a text sort would not; an empty result becomes a one-element list holding
     * TvaUtils' default rate.
     */
    public static List<LMBTaxe> getTVAS() {
        SearchEngine se = new SearchEngine();
        se.addFilter(new ColumnFilter(SQL_TABLE, FAMILLE, new AlikeValuable(TVA)));//TVA est la famille des tvas
        se.addFilter(new ColumnFilter(SQL_TABLE, ACTIVE, new UniqueValuable(1L)));
        LMBSimpleSelect select = new LMBSimpleSelect(LMBTaxe.class, se.generateWhereClause());
        // SQL substr is 1-based, so position 4 skips the same three characters as substring(3) in
        // Java.
        select.setOrderByClause(" CAST (substr( " + REF_TAXE + ", 4) AS REAL ) ASC");
        List<LMBTaxe> res = UIFront.getListOf(select);
        if (res.isEmpty()) {
            res.add(TvaUtils.getDefaultTva());
        }
        return res;
    }

    /**
     * Same query without the active filter; the default rate is added only when forceDefault is
     * true.
     */
    public static List<LMBTaxe> getAllTVAS(boolean forceDefault) {
        SearchEngine se = new SearchEngine();
        se.addFilter(new ColumnFilter(SQL_TABLE, FAMILLE, new AlikeValuable(TVA)));//TVA est la famille des tvas
        LMBSimpleSelect select = new LMBSimpleSelect(LMBTaxe.class, se.generateWhereClause());
        select.setOrderByClause(" CAST (substr( " + REF_TAXE + ", 4) AS REAL ) ASC");
        List<LMBTaxe> res = UIFront.getListOf(select);
        if (res.isEmpty() && forceDefault) {
            res.add(TvaUtils.getDefaultTva());
        }
        return res;
    }

    public static LMBTaxe getTVAFromTaux(String taux) {
        // Removes % signs before parsing, then matches with compareTo so scale is ignored: "20%"
        // matches a row "TVA20" even though getTvaValue returns it scaled. When several rows
        // match, the loop keeps the last one; it returns null when none match.
        BigDecimal tauxVal = GetterUtil.getBigDecimal(taux.replaceAll("%", ""));
        LMBTaxe res = null;

        List<LMBTaxe> tvas = getAllTVAS(true);
        for (LMBTaxe tva : tvas) {
            if (tauxVal.compareTo(tva.getTvaValue()) == 0) {
                res = tva;
            }
        }
        return res;
    }

    public static JSONArray toJSON(List<LMBTaxe> taxes) {
        JSONArray res = new JSONArrayParcelable();
        for (LMBTaxe taxe : taxes) {
            res.put(toJSONObject(taxe));
        }
        return res;
    }

    @Override
    public int compare(LMBTaxe o1, LMBTaxe o2) {
        // Sorts by ordre_calcul ascending, using the difference of the two integer values.
        return o1.getDataAsInt(ORDRE_CALCUL) - o2.getDataAsInt(ORDRE_CALCUL);
    }

    public static List<LMBTaxe> fromString(String taxes) {
        // Blank or malformed input yields an empty list instead of an exception.
        if (StringUtils.isBlank(taxes)) {
            return new ArrayList<>(0);
        }
        try {
            JSONArrayParcelable arrayParcelable = new JSONArrayParcelable(taxes);
            return fromJSONArray(arrayParcelable);
        } catch (JSONException e) {
            return new ArrayList<>(0);
        }
    }

    public static List<LMBTaxe> fromJSONArray(JSONArray taxes) {
        List<LMBTaxe> res = new ArrayList<>(taxes.length());
        for (int i = 0; i < taxes.length(); i++) {
            // Entries that are not JSON objects are skipped, so the result can be shorter than the
            // array.
            try {
                res.add(LMBTaxe.fromJSONObject(taxes.getJSONObject(i)));
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public String getRefTaxe() {
        return getDataAsString(REF_TAXE);
    }

    public boolean isTva() {
        return getDataAsString(REF_TAXE).startsWith(TVA);
    }

    /**
     * Reads only ref_taxe and mt_taxe, the two keys toJSONObject writes.
     */
    public static LMBTaxe fromJSONObject(JSONObject jsonObject) {
        LMBTaxe res = new LMBTaxe();
        res.setData(REF_TAXE, GetterUtil.getString(jsonObject, REF_TAXE));
        res.setData(MT_TAXE, GetterUtil.getString(jsonObject, MT_TAXE));
        return res;
    }

    public BigDecimal getTvaValue() {
        // A blank ref gives zero; otherwise the rate is rounded half-up to the currency's decimal
        // count, e.g. "TVA5.555" with 2 decimals gives 5.56.
        if (StringUtils.isBlank(getRefTaxe())){
            return BigDecimal.ZERO;
        } else {
            return GetterUtil.getBigDecimal(getRefTaxe().substring(3))
                    .setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
        }
    }

    public static JSONObject toJSONObject(LMBTaxe taxe) {
        JSONObject res = new JSONObjectParcelable();
        try {
            res.put(LMBTaxe.REF_TAXE, taxe.getDataAsString(REF_TAXE));
            res.put(LMBTaxe.MT_TAXE, taxe.getDataAsString(MT_TAXE));
        } catch (JSONException e) {
        }
        return res;
    }

    public static JSONArray toJSONArray(List<LMBTaxe> taxes) {
        JSONArray res = new JSONArrayParcelable();
        for (LMBTaxe taxe : taxes) {
            res.put(LMBTaxe.toJSONObject(taxe));
        }
        return res;
    }

    public static String toString(List<LMBTaxe> taxes) {
        return LMBTaxe.toJSONArray(taxes).toString();
    }

    /**
     * Compares rates only, through compareTo, so 20 and 20.00 count as the same tax.
     */
    public boolean isSameAs(LMBTaxe tva_val) {
        BigDecimal taxeVal = getTvaValue();
        BigDecimal autre =  tva_val.getTvaValue();
        int res = autre.compareTo(taxeVal);
        return res == 0;
    }

    @Override
    public int hashCode() {
        // Uses the integer part of the rate, so rates that isSameAs treats as equal share a hash,
        // while 5.5 and 5.0 both hash to 5.
        return getTvaValue().intValue();
    }

    @Override
    public LMBEvent.Type save(boolean queued) {
        // checkParams runs first so VAT rows are saved with their derived fields filled in.
        checkParams();
        return super.save(queued);
    }

    /**
     * For VAT refs, overwrites abbreviation with the full ref and sets family, order 10, active 1
     * and the label, e.g. "TVA20" gives "TVA 20%"; rows of other taxes are left unchanged.
     */
    public void checkParams() {
        String taux = getRefTaxe();
        if (taux.startsWith(TVA)) {
            setData(ABREVIATION, taux);
            setData(FAMILLE, TVA);
            setData(ORDRE_CALCUL, 10);
            setData(ACTIVE, 1);
            setData(LIB, TVA + " " + taux.substring(3) + "%");
        }
    }

    /**
     * Parses a JSON tax list and returns its first VAT entry, or a new zero-rate VAT row when the
     * list is blank, invalid or holds none.
     */
    public static LMBTaxe getTva(String lignes_taxes) {
        List<LMBTaxe> ttc = fromString(lignes_taxes);
        for (LMBTaxe l : ttc) {
            if(l.getDataAsString(REF_TAXE).startsWith(TVA))
                return l;
        }
        return newTVA(0f);
    }

    public void delete(){
        // Queues the DELETE event before calling QueryExecutor.delete on this row.
        MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, this));
        QueryExecutor.delete(this);
    }

    public boolean hasRefTaxe(String taxeRef) {
        return getRefTaxe().equals(taxeRef);
    }

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<LMBTaxe> CREATOR = new Parcelable.Creator<LMBTaxe>() {
        @Override
        public LMBTaxe createFromParcel(Parcel in) {
            return new LMBTaxe(in);
        }

        @Override
        public LMBTaxe[] newArray(int size) {
            return new LMBTaxe[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
