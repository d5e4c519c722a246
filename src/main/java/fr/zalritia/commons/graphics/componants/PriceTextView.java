/*
 * A TypefaceTextView that shows prices through LMBPriceDisplay.getDisplayablePriceWithDevise. The
 * setText override receives every text, including the already-formatted result of setPrice, and
 * reformats it only when it parses as a plain number. The article and document overloads compute a
 * BigDecimal and go through setPrice.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

/**
 * Shows an amount as a price with the currency: a plain number given as text is formatted, an
 * article shows its unit price, a document its total.
 */
public class PriceTextView extends TypefaceTextView {

    public PriceTextView(Context context) {
        this(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's other setText overloads end in this one, so text set from code or XML is
        // handled the same way.
        super.setText(formatIfNumber(text), type);
    }

    private static CharSequence formatIfNumber(CharSequence text) {
        // Null and empty text are passed through unchanged.
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            // "12.5" becomes a formatted price. Text that is not a plain number, such as one
            // already holding a currency symbol, fails to parse and is shown as given.
            return LMBPriceDisplay.getDisplayablePriceWithDevise(new BigDecimal(text.toString().trim()));
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public void setPrice(BigDecimal price) {
        setText(LMBPriceDisplay.getDisplayablePriceWithDevise(price));
    }

    /**
     * Unit price (tax included) of the article on the default tariff.
     */
    public void setPriceArticle(LMBArticle article) {
        setPrice(article.getPuTTC());
    }

    public void setPriceArticle(LMBArticle article, long idTarif) {
        setPrice(article.getPuTTC(idTarif));
    }

    public void setText(LMBArticle article) {
        setText(article, true, false);
    }

    /**
     * Unit price with or without tax; barre strikes it through (a price before promotion).
     */
    public void setText(LMBArticle article, boolean ttc, boolean barre) {
        setText(article, ttc, barre, 1f);
    }

    /**
     * Price of that quantity of the article.
     */
    public void setText(LMBArticle article, boolean ttc, boolean barre, float quantite) {
        BigDecimal pu = ttc ? article.getPuTTC() : article.getPuHT();
        // The float quantity goes through BigDecimal.valueOf(double), so 1.5 gives an exact factor
        // of 1.5; the default of 1 leaves the price unchanged.
        setPrice(pu.multiply(BigDecimal.valueOf(quantite)));
        // The strike-through flag is set or cleared on every call, so reusing the view for a plain
        // price removes an earlier strike.
        if (barre) {
            setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public void setText(LMDocument document) {
        setPrice(document.getMontant());
    }
}
