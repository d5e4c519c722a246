/*
 * start walks the return lines of a sale and, for each article, compares what its source sales
 * sold with what is already returned plus this return. It collects the labels of lines that would
 * go over. isSuccess and getMessage then report on that list.
 */
package fr.zalritia.core.process.retourArticle;

import android.app.Activity;

import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Contrôle d'un retour : chaque article retourné ne peut l'être au-delà de ce que ses ventes
 * d'origine ont vendu et pas encore repris.
 */
public class CheckLinesAlreadyReturned {

    /**
     * Labels of the return lines that exceed what is left to return. An empty list means the check
     * passed.
     */
    private final List<String> libellesEnTrop = new ArrayList<>();

    public static CheckLinesAlreadyReturned start(LMBVente vente, List<LMBVente> sources) {
        CheckLinesAlreadyReturned check = new CheckLinesAlreadyReturned();
        for (LMBDocLineVente line : vente.getContentList()) {
            // Only return lines that list their source sales are checked.
            if (!line.isRetour() || line.getDetailsQte().isEmpty()) {
                continue;
            }
            BigDecimal vendu = BigDecimal.ZERO;
            BigDecimal dejaRetourne = BigDecimal.ZERO;
            for (LMBVente source : sources) {
                // A source counts only if its barcode is among the sales named in the line's
                // details.
                if (!line.getDetailsQte().getListCodeBarreVente().contains(source.getCodeBarre())) {
                    continue;
                }
                BigDecimal venduSource = BigDecimal.ZERO;
                for (LMBDocLineVente sourceLine : source.getContentList()) {
                    // Adds up the positive quantities of the same article in this source, so lines
                    // of 2 and 1 give 3 sold.
                    if (sourceLine.getIdArticle() == line.getIdArticle() && sourceLine.getQuantity().signum() > 0) {
                        venduSource = venduSource.add(sourceLine.getQuantity());
                    }
                }
                vendu = vendu.add(venduSource);
                LMBVente.RetourArticleStatut statut = source.isReturnedArticle(line.getIdArticle());
                // When the source reports the article as RETURNED, all of its sold quantity counts
                // as already taken back.
                if (statut == LMBVente.RetourArticleStatut.RETURNED) {
                    dejaRetourne = dejaRetourne.add(venduSource);
                }
            }
            // Example: 3 sold and none returned, with a return of -2, gives 0 + 2 ≤ 3, which
            // passes. If that source is RETURNED, 3 + 2 > 3 and the line is flagged.
            if (dejaRetourne.add(line.getQuantity().abs()).compareTo(vendu) > 0) {
                check.libellesEnTrop.add(line.getLibelle());
            }
        }
        return check;
    }

    public boolean isSuccess() {
        return libellesEnTrop.isEmpty();
    }

    public String getMessage(Activity activity) {
        // Labels are joined with commas after a fixed French prefix.
        return "Articles déjà retournés : " + String.join(", ", libellesEnTrop);
    }
}
