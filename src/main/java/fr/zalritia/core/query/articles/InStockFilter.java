/*
 * Builds a condition that keeps articles having at least one stocks_articles row whose quantity
 * lies in a range. An upper bound of -1 means no upper limit, and the default constructor asks for
 * a quantity of at least 1.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.utils.DisplayUtils;

public class InStockFilter extends AbstractFilter {

    /**
     * This is the sentinel for no upper limit, so a real maximum of -1 cannot be requested.
     */
    private static final int INFINITE = -1;

    private float min;
    private float max;

    public InStockFilter(){
        this(1);
    }

    public InStockFilter(float min){
        this(min, INFINITE);
    }
    public InStockFilter(float min, float max){
        // Only a finite max is checked, so (5, -1) is accepted while (5, 2) throws.
        if(max < min && max != INFINITE)
            throw new IllegalArgumentException("Maximum requested stock value can't be lower than minimum requested value !");
        this.min = min;
        this.max = max;
    }

    @Override
    public String generateSqlitePart() {
        StringBuilder qb = new StringBuilder();

        qb.append("(");
        qb.append("articles");
        qb.append(".");
        qb.append("id_article");
        qb.append(" ");
        qb.append("IN");
        qb.append(" ");

        qb.append("(");
        qb.append("SELECT");
        qb.append(" ");
        qb.append("DISTINCT");
        qb.append(" ");
        qb.append("stocks_articles");
        qb.append(".");
        qb.append("id_article");
        qb.append(" ");
        qb.append("FROM");
        qb.append(" ");
        qb.append("stocks_articles");

        // A min of zero or below adds no lower bound at all.
        if(min > 0) {
            qb.append(" ");
            qb.append("WHERE");
            qb.append(" ");
            qb.append("stocks_articles");
            qb.append(".");
            qb.append("qte");
            qb.append(">=");
            qb.append(DisplayUtils.formatFloat(min));
        }

        if(max != INFINITE){
            // The joining keyword depends on whether a lower bound was already written. The result
            // is either WHERE qte>=min AND qte<=max, or just WHERE qte<=max when min is 0 or less.
            if(min > 0) {
                qb.append(" ");
                qb.append("AND");
                qb.append(" ");
            } else {
                qb.append(" ");
                qb.append("WHERE");
                qb.append(" ");
            }
            qb.append("stocks_articles");
            qb.append(".");
            qb.append("qte");
            qb.append("<=");
            qb.append(DisplayUtils.formatFloat(max));
        }

        qb.append(")");
        qb.append(")");


        return qb.toString();
    }
}
