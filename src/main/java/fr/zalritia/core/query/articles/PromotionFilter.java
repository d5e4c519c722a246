/*
 * Supplies the SQL pieces for reading promotional prices: a join of articles_tarifs_promo for one
 * price list, extra date columns to select, and a condition keeping rows whose period contains the
 * current time. The condition needs a query that includes the join from getFromClause.
 */
package fr.zalritia.core.query.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.query.AbstractFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@Deprecated
public class PromotionFilter extends AbstractFilter {

    /**
     * The leading space lets it be pasted straight after other SQL text.
     */
    private static final String DATETIME = " Datetime";

    public PromotionFilter() {
        super();
    }

    @Override
    public String generateSqlitePart() {
        // The device time is captured when the clause is built, in the text format that SQLite's
        // Datetime() reads.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE).format(Calendar.getInstance().getTime());
        return "( "+DATETIME+"(articles_tarifs_promo.date_debut) <= "+DATETIME+"('" + now + "')"
                + " AND "+DATETIME+"(articles_tarifs_promo.date_fin) >= "+DATETIME+"('" + now + "'))";
    }

    public static String getFromClause(long tarif_id) {
        return  " LEFT JOIN articles_tarifs_promo ON articles.id_article = "
                + "articles_tarifs_promo.id_article AND "
                + "articles_tarifs_promo.id_tarif"
                + " = " + tarif_id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected PromotionFilter(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PromotionFilter> CREATOR = new Parcelable.Creator<PromotionFilter>() {
        @Override
        public PromotionFilter createFromParcel(Parcel in) {
            return new PromotionFilter(in);
        }

        @Override
        public PromotionFilter[] newArray(int size) {
            return new PromotionFilter[size];
        }
    };

    public static String getSelect() {
        // The trailing comma and space mean callers must append further columns after it.
        return "date_debut, date_fin, ";
    }
}
