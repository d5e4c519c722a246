/*
 * Renders display actions as text images for Sunmi customer displays. generateFileToSend picks a
 * generator by the action's subtype. Most generators build a two-line string of label and
 * formatted price. Each one ends in createTextImage, which draws the text with the configured
 * size, width and spacing and writes it as a PNG to one fixed file in the app's external folder.
 * Every call overwrites that file, so a caller must read it before generating the next one.
 */
package fr.zalritia.core.printer.displayer.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.displayer.DisplayAction;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public abstract class LMBSunmiDisplayer extends LMBDisplayer {

    private int textSize;
    private int spaceMulti;
    private int maxWidth;

    public LMBSunmiDisplayer(int lineLenght, int textSize, int maxWidth, int spaceMulti) {
        super(lineLenght);
        this.textSize = textSize;
        this.maxWidth = maxWidth;
        this.spaceMulti = spaceMulti;
    }

    /**
     * Returns null for an action of none of the listed subtypes. A payment-mode show action
     * displays only the mode's label, on one line.
     */
    protected File generateFileToSend(DisplayAction action) {
        if (action instanceof DisplayAction.DisplayActionText) {
            return createTextImage(((DisplayAction.DisplayActionText) action).text);

        } else if (action instanceof DisplayAction.DisplayActionArticle) {
            return generateArticleFile(((DisplayAction.DisplayActionArticle) action).article);
        } else if (action instanceof DisplayAction.DisplayActionArticleAndQte) {
            DisplayAction.DisplayActionArticleAndQte articleAndQte = (DisplayAction.DisplayActionArticleAndQte)action;
            return generateArticleAndQteFile(articleAndQte.article, articleAndQte.qte);

        } else if (action instanceof DisplayAction.DisplayActionDocument) {
            return generateDocFile(((DisplayAction.DisplayActionDocument) action).document);

        } else if (action instanceof DisplayAction.DisplayActionDocLine) {
            return generateDocLinefile(((DisplayAction.DisplayActionDocLine) action).docLine);

        } else if (action instanceof DisplayAction.DisplayActionReglementAdded) {
            return generatePaymentFile(((DisplayAction.DisplayActionReglementAdded) action).reglement);

        } else if (action instanceof DisplayAction.DisplayActionReglementShow) {
            return createTextImage(((DisplayAction.DisplayActionReglementShow) action).reglementMode.getLibelle());

        }
        return null;
    }

    protected File generateArticleFile(LMBArticle article) {
        return createTextImage(getOnTwoLines(article.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(article.getCurrentPrice())));
    }
    protected File generateArticleAndQteFile(LMBArticle article, float qte) {
        // Quantity and label are joined with no separator, so qte 2.0 and "Pain" give "2.0Pain".
        // The price line is the current price times qte.
        return createTextImage(getOnTwoLines(qte + "" + article.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(article.getCurrentPrice().multiply(new BigDecimal(qte)))));
    }

    /**
     * The label depends on four things: whether no payment exists yet, whether the document is
     * paid, whether the remaining amount is positive, and whether it is a return. The amount is
     * shown as an absolute value, so only the label conveys its sign.
     */
    protected File generateDocFile(LMDocument document) {
        Reglements reglements = document.getReglements();
        BigDecimal toPayValue = reglements.getToPayValue();
        return createTextImage(getOnTwoLines(DocumentUtils.getEncaissementLabel(CommonsCore.getContext(), reglements.getList().isEmpty(),
                document.isPaid(), Reglements.isPositive(toPayValue), document.isRetour()) ,LMBPriceDisplay.getDisplayablePriceWithDevise(Reglements.absolute(toPayValue))));
    }

    private File generatePaymentFile(Reglement reglement) {
        return createTextImage(getOnTwoLines(reglement.getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getAmount())));

    }

    private File generateDocLinefile(LMBDocLineStandard docLine) {
        // intValue truncates the quantity in the label while the total uses the full quantity. For
        // 2.5 units at 4.00 the line starts with "2", but the price is 4.00 × 2.5, not 4.00 × 2.
        return createTextImage(getOnTwoLines(docLine.getQuantity().intValue() + "" + docLine.getArticle().getLibelle(), LMBPriceDisplay.getDisplayablePriceWithDevise(docLine.getPuTtc().multiply(docLine.getQuantity()))));
    }

    private String getOnTwoLines(String s1, String s2) {
        return s1 + "\n" + s2;
    }

    private File generateEndingMessageFile(Context context) {
        // Formats the localized sale-ended text to lineLenght characters per line before rendering
        // it.
        return createTextImage(DisplayUtils.formatForDisplayer(CommonsCore.getResourceString(context,  R.string.vente_ended_no_excalamation), lineLenght));
    }

    private File createTextImage(String formatForDisplayer) {
        // Always the same path, so each image replaces the previous one; any old file is deleted
        // before writing.
        File out = new File(AppFileStorage.getAppExternalFolderPath() + File.separator + "sunmidisplay.png");

        if(out.exists()){
            out.delete();
        }

        Bitmap bitmap = BitmapUtils.createBitmapFromText(formatForDisplayer, Typeface.DEFAULT, textSize, maxWidth, 0, Color.WHITE, spaceMulti, false);

        // On a write error the stack trace is printed and the same File is still returned, so it
        // can be absent or incomplete.
        try {
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }
}
