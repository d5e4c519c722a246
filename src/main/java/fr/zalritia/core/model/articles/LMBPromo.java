/*
 * Models a promotional price row from articles_tarifs_promo, tied to an article and a tariff, with
 * a validity window and discount details. The static helpers query the promotions active at the
 * current time. A row is active when its start is at or before now and its end is at or after now
 * or is empty, so an empty end means no end. Matches are ranked by quantity index and then by
 * creation date, newest first. fromJson builds an instance from a JSON object's fields.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LMBPromo extends LMBMetaModel{

    public final static String SQL_TABLE = "articles_tarifs_promo";

    public static final String PRIMARY = "id_article_tarif_promo";
    public final static String ID_ARTICLE = "id_article";
    public final static String ID_TARIF = "id_tarif";
    public final static String LIB_ETIQUETTE = "lib_etiquette";
    public final static String INDICE_QTE = "indice_qte";
    public final static String PU_HT = "pu_ht";
    public final static String PU_TTC = "pu_ttc";
    public final static String DETAILS_REMISE = "detail_remises";
    public final static String DATE_CREATION = "date_creation";
    public final static String DATE_DEBUT = "date_debut";
    public final static String DATE_FIN = "date_fin";
    public final static String REF_EXTERNE = "id_article_promo";
    public final static String CODE_REMISE = "code_remise";
    public final static String ID_TARIF_PROMOTION = "id_tarif_promotion";

    public LMBPromo() {}

    /**
     * The amount is the pu_ttc column; pu_ht is stored but has no getter here.
     */
    public BigDecimal getAmt() { return getDataAsBigDecimal(PU_TTC); }
    public long getIdTarif(){ return getDataAsLong(ID_TARIF); }
    public long getIdTarifPromo(){ return getDataAsLong(ID_TARIF_PROMOTION); }
    public String getLib(){ return getDataAsString(LIB_ETIQUETTE); }
    public String getCodeRemise(){ return getDataAsString(CODE_REMISE); }
    public Date getDateCreation(){ return GetterUtil.getDate(getData(DATE_CREATION)); }
    public Date getDateDebut(){ return GetterUtil.getDate(getData(DATE_DEBUT)); }
    /**
     * Unlike the two getters above, this passes an explicit null default, since an empty end date
     * is read by the queries below as an open-ended promotion.
     */
    public Date getDateFin(){
        return GetterUtil.getDate(getData(DATE_FIN), null);
    }

    public static LMBPromo fromJson(JSONObject object){
        LMBPromo promo = new LMBPromo();
        promo.setDatas(FactoryUtils.jsonToMap(object));
        return promo;
    }

    public static LMBPromo selectPromoFor(long idArticle, long idTarif){
        Date date = Calendar.getInstance().getTime();
        // Now is formatted with the request formatter so that SQLite's Datetime() can compare it
        // with the stored date strings.
        DateFormat dateFormat = LMBDateFormatters.getFormatterForRequest();
        String dateRequestFormat = dateFormat.format(date);

        // Only the listed columns are selected, so a returned promo carries no id, article id or
        // dates, and getDateDebut or getDateFin on it has no stored value to read.
        String query = "SELECT "+PU_TTC+", "+LIB_ETIQUETTE+", "+INDICE_QTE+", "+DETAILS_REMISE+","+CODE_REMISE+","+ID_TARIF_PROMOTION+" FROM "+SQL_TABLE+" " +
                "WHERE "+ID_ARTICLE+" = "+idArticle+" " +
                "AND Datetime("+ DATE_DEBUT+") <= Datetime('"+dateRequestFormat+"') " +
                "AND ( Datetime("+DATE_FIN+") >= Datetime('"+dateRequestFormat+"') OR " +DATE_FIN+" = '' ) ";
        // An idTarif of zero or less drops the tariff filter, so promotions of any tariff can
        // match.
        if(idTarif > 0 )
            query += " AND "+ID_TARIF+" = "+idTarif;

        // The first row wins: with active promos at indice_qte 1 and 3, the one at 3 is returned,
        // and a tie goes to the latest date_creation. Null is returned when nothing matches.
        query += " ORDER by indice_qte DESC, date_creation DESC";
        List<LMBPromo> liste = UIFront.getListOf(LMBPromo.class, query);

        return (!liste.isEmpty()) ? liste.get(0) : null;
    }

    public static List<LMBPromo> getPromos(long idTarif, List<Long> idArticles){
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = LMBDateFormatters.getFormatterForRequest();
        String dateRequestFormat = dateFormat.format(date);

        // List.toString gives "[1, 2]", rewritten to "(1, 2)" for the IN clause; an empty list
        // becomes "()". The id_article column is selected here so callers can tell which article
        // each row belongs to.
        String query = "SELECT "+ID_ARTICLE+", "+PU_TTC+", "+LIB_ETIQUETTE+", "+INDICE_QTE+", "+DETAILS_REMISE+","+CODE_REMISE+","+ID_TARIF_PROMOTION+" FROM "+SQL_TABLE+" " +
                "WHERE "+ID_ARTICLE+" IN "+idArticles.toString().replace("[","(").replace("]",")")+" " +
                "AND Datetime("+ DATE_DEBUT+") <= Datetime('"+dateRequestFormat+"') " +
                "AND ( Datetime("+DATE_FIN+") >= Datetime('"+dateRequestFormat+"') OR " +DATE_FIN+" = '' ) ";
        // Unlike selectPromoFor, the tariff filter is always applied here, even when idTarif is
        // zero.
        query += " AND "+ID_TARIF+" = "+idTarif;

        query += " ORDER by indice_qte DESC, date_creation DESC";
        // Several promos per article can come back, each article's rows still ranked by indice_qte
        // then newest creation.
        return UIFront.getListOf(LMBPromo.class, query);

    }

    public static boolean hasPromoFor(long idArticle, long idTarif){
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = LMBDateFormatters.getFormatterForRequest();
        String dateRequestFormat = dateFormat.format(date);

        String query = "SELECT COUNT("+PRIMARY+") FROM "+SQL_TABLE+" " +
                "WHERE "+ID_ARTICLE+" = "+idArticle+" " +
                "AND Datetime("+ DATE_DEBUT+") <= Datetime('"+dateRequestFormat+"') " +
                "AND ( Datetime("+DATE_FIN+") >= Datetime('"+dateRequestFormat+"') OR " +DATE_FIN+" = '' ) ";
        // As in selectPromoFor, a non-positive idTarif counts active promotions of every tariff
        // for the article.
        if(idTarif > 0 )
            query += "AND "+ID_TARIF+" = "+idTarif;

        return QueryExecutor.rawSelectInt(query) > 0;
    }

    @Override
    public String[] getDBModel() {
        // The key column is left out of this list.
        return new String[] {
                ID_ARTICLE,
                ID_TARIF,
                INDICE_QTE,
                PU_HT,
                PU_TTC,
                DETAILS_REMISE,
                LIB_ETIQUETTE,
                DATE_CREATION,
                DATE_DEBUT,
                DATE_FIN,
                REF_EXTERNE,
                CODE_REMISE,
                ID_TARIF_PROMOTION
        };
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    protected LMBPromo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBPromo> CREATOR = new Parcelable.Creator<LMBPromo>() {
        @Override
        public LMBPromo createFromParcel(Parcel source) {
            return new LMBPromo(source);
        }

        @Override
        public LMBPromo[] newArray(int size) {
            return new LMBPromo[size];
        }
    };

}
