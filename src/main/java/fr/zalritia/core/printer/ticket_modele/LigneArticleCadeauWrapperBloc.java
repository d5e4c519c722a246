/*
 * Gift-ticket article lines. The article layout of the parent is kept, but the overrides drop
 * global discounts, per-line discounts and prices, leaving only the quantity.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.math.BigDecimal;

/**
 * Lignes d'un ticket cadeau : articles et quantités, sans prix ni remises.
 */
public class LigneArticleCadeauWrapperBloc extends LigneArticleV1TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesCadeau;
    }

    /**
     * Left empty so no global discount line appears on a gift ticket.
     */
    @Override
    protected void addRemisesGlobales(Context context, JsonWrapper json, LMDocument doc) {
    }

    /**
     * Left empty so no per-line discount is shown.
     */
    @Override
    protected void displayRemises(Context context, JsonWrapper json, ArticleLinePrint articleLinePrint) {
    }

    @Override
    protected void manageArticle(Context context, JsonWrapper json, ArticleLinePrint articleLinePrint, BigDecimal qte) {
        // Prints only the quantity followed by " x", with a leading space and no price or amount.
        json.addLine(new ColLine(" " + LMBNumberDisplay.displayQte(qte) + " x", JsonWrapperReader.TextAlign.LEFT));
    }
}
