package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.model.document.LMBVente;

import java.util.ArrayList;
import java.util.List;

/**
 * Contrôles extérieurs d'un retour ; l'application enregistre ceux qui la concernent.
 */
public class RetourUtils {

    private static final List<ControleExterne> controles = new ArrayList<>();

    public static void addControleExterne(ControleExterne controle) {
        controles.add(controle);
    }

    /**
     * Contrôles en échec pour ce retour (liste vide : le retour peut être validé).
     */
    public static List<ControleExterne.ResultControleExterne> getControlesExternesFailed(fr.zalritia.core.model.document.LMDocument retour, List<LMBVente> sources, ControleExterne.IControlProgress progress) {
        List<ControleExterne.ResultControleExterne> failed = new ArrayList<>();
        for (ControleExterne controle : controles) {
            progress.onProgress(controle.getLabel());
            ControleExterne.ResultControleExterne result = controle.controle((LMBVente) retour, sources);
            if (!result.isSuccess()) {
                failed.add(result);
            }
        }
        return failed;
    }
}
