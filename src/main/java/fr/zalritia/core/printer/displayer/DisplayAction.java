/*
 * Turns till events into messages for a two-line customer display. Most subclasses choose a label
 * and an amount, format the amount with LMBPriceDisplay and pass both to twoLines. twoLines makes
 * each part exactly lineLength characters wide, so the result is always 2 × lineLength long.
 * DisplayActionText and its subclass return their text untouched. getDelay is 0 by default, 3000
 * for the end-of-sale message and 2000 for an added payment.
 */
package fr.zalritia.core.printer.displayer;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;

/**
 * Un message pour l'afficheur client. getText le met en forme pour un afficheur de deux lignes
 * de {@code lineLength} caractères : libellé en haut, montant aligné à droite en bas.
 */
public abstract class DisplayAction {

    /** Temps (ms) pendant lequel le message reste affiché avant le suivant. */
    public int getDelay() {
        // Zero means the next message may replace this one at once.
        return 0;
    }

    public abstract String getText(int lineLength);

    /**
     * The two fields are joined with no line break, so the second display line starts purely by
     * position at character lineLength. For example, width 10 with 'TOTAL' and '9.99' gives
     * 'TOTAL' plus 5 spaces, then 6 spaces plus '9.99'.
     */
    protected static String twoLines(String top, String bottom, int lineLength) {
        return fit(top, lineLength, false) + fit(bottom, lineLength, true);
    }

    /**
     * Null is treated as empty, which gives a blank field. Text as long as the width or longer is
     * cut to its first lineLength characters whichever way it is aligned: width 5 turns 'ABCDEFG'
     * into 'ABCDE'. Shorter text gets its spaces on the left when right is true, and on the right
     * otherwise.
     */
    private static String fit(String text, int lineLength, boolean right) {
        if (text == null) text = "";
        if (text.length() >= lineLength) return text.substring(0, lineLength);
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < lineLength; i++) sb.append(' ');
        return right ? sb + text : text + sb;
    }

    public static class DisplayActionText extends DisplayAction {
        public final String text;

        public DisplayActionText(String text) {
            this.text = text;
        }

        @Override
        public String getText(int lineLength) {
            // lineLength is ignored: the text goes out unpadded and uncut, so fitting it to the
            // display is left to whoever built it.
            return text;
        }
    }

    /**
     * Behaves exactly like DisplayActionText; only its type differs.
     */
    public static class DisplayActionDefaultMessage extends DisplayActionText {
        public DisplayActionDefaultMessage(String text) {
            super(text);
        }
    }

    public static class DisplayActionEndingMessage extends DisplayAction {
        public final Context context;

        public DisplayActionEndingMessage(Context context) {
            this.context = context;
        }

        @Override
        public int getDelay() {
            return 3000;
        }

        @Override
        public String getText(int lineLength) {
            // The label comes from the app's string resources through the Context kept since
            // construction, and the bottom line is left blank.
            return twoLines(CommonsCore.getResourceString(context, R.string.vente_ended_no_excalamation), "", lineLength);
        }
    }

    public static class DisplayActionArticle extends DisplayAction {
        public final LMBArticle article;

        public DisplayActionArticle(LMBArticle article) {
            this.article = article;
        }

        @Override
        public String getText(int lineLength) {
            return twoLines(article.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(article.getCurrentPrice()), lineLength);
        }
    }

    public static class DisplayActionArticleAndQte extends DisplayAction {
        public final LMBArticle article;
        public final float qte;

        public DisplayActionArticleAndQte(LMBArticle article, float qte) {
            this.article = article;
            this.qte = qte;
        }

        @Override
        public String getText(int lineLength) {
            // The label shows the quantity cut to an int, so 2.5 shows as '2 x', while the amount
            // multiplies by the full 2.5. new BigDecimal(float) takes the exact binary value of
            // the float, so a quantity like 0.1 multiplies by slightly more than 0.1.
            return twoLines((int) qte + " x " + article.getLibelle(),
                    LMBPriceDisplay.getDisplayablePriceWithDevise(article.getCurrentPrice().multiply(new BigDecimal(qte))), lineLength);
        }
    }

    public static class DisplayActionDocLine extends DisplayAction {
        public final LMBDocLineStandard docLine;

        public DisplayActionDocLine(LMBDocLineStandard docLine) {
            this.docLine = docLine;
        }

        @Override
        public String getText(int lineLength) {
            // The label and the amount are split the same way as in DisplayActionArticleAndQte:
            // intValue drops the fraction on the label, so 1.5 units at 4.00 show '1 x' over the
            // price of 6.00.
            return twoLines(docLine.getQuantity().intValue() + " x " + docLine.getArticle().getLibelle(),
                    LMBPriceDisplay.getDisplayablePriceWithDevise(docLine.getPuTtc().multiply(docLine.getQuantity())), lineLength);
        }
    }

    public static class DisplayActionDocument extends DisplayAction {
        public final LMDocument document;

        public DisplayActionDocument(LMDocument document) {
            this.document = document;
        }

        @Override
        public String getText(int lineLength) {
            // The label is always the fixed word TOTAL, shown over getMontantTTC of the whole
            // document.
            return twoLines("TOTAL", LMBPriceDisplay.getDisplayablePriceWithDevise(document.getMontantTTC()), lineLength);
        }
    }

    public static class DisplayActionReglementAdded extends DisplayAction {
        public final Reglement reglement;

        public DisplayActionReglementAdded(Reglement reglement) {
            this.reglement = reglement;
        }

        @Override
        public int getDelay() {
            return 2000;
        }

        @Override
        public String getText(int lineLength) {
            return twoLines(reglement.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmount()), lineLength);
        }
    }

    public static class DisplayActionReglementShow extends DisplayAction {
        public final ReglementMode reglementMode;

        public DisplayActionReglementShow(ReglementMode reglementMode) {
            this.reglementMode = reglementMode;
        }

        @Override
        public String getText(int lineLength) {
            // Only the payment mode's label is shown, with a blank amount line.
            return twoLines(reglementMode.getLibelle(), "", lineLength);
        }
    }
}
