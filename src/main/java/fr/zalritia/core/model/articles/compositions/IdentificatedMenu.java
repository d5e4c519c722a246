/*
 * Holds a recognised menu (its composition id and the ids of the document lines that make it up)
 * and, through create(), folds those lines into a menu entry on the document. For each line it
 * records the article, its caracs and its preparation order as a component with a zero amount,
 * then takes one unit off the line. Once every line is handled, it passes the composition and the
 * components to addMenuAndContent.
 */
package fr.zalritia.core.model.articles.compositions;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.document.ArticleCaracsCompositions;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu reconnu parmi les lignes d'un document : la composition du menu et une ligne par bloc.
 * create() remplace ces lignes (une unité de chacune) par le menu et ses composants.
 */
public class IdentificatedMenu {

    public final LMDocument doc;
    public final long idMenu;
    public final List<Long> idArticlesLines;
    public boolean create = true;

    public IdentificatedMenu(LMDocument doc, long idMenu, List<Long> idArticlesLines) {
        this.doc = doc;
        this.idMenu = idMenu;
        this.idArticlesLines = idArticlesLines;
    }

    @SuppressWarnings("unchecked")
    public void create() {
        ArticleComposition composition = UIFront.getById(ArticleComposition.class, idMenu);
        // An unknown composition id leaves the document untouched.
        if (composition == null) {
            return;
        }
        List<ArticleCaracsCompositions> composants = new ArrayList<>();
        for (Long idLine : idArticlesLines) {
            LMBDocLineStandard line = doc.getDocLineByID(idLine);
            // Line ids no longer present in the document are skipped and contribute no component.
            if (line == null) {
                continue;
            }
            composants.add(new ArticleCaracsCompositions(line.getArticle(), line.getDocLineCaracs(), new ArrayList<>(), line.getOrdrePreparation(), BigDecimal.ZERO));
            // One unit is consumed per line: a quantity of 3 becomes 2, while a quantity of 1 (or
            // less) removes the line.
            BigDecimal reste = line.getQuantity().subtract(BigDecimal.ONE);
            if (reste.signum() > 0) {
                doc.updateQtyOf(line, reste);
            } else {
                doc.remove(line);
            }
        }
        doc.addMenuAndContent(composition, composants);
    }
}
