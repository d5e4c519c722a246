/*
 * Keeps the external return checks registered by the application and runs them in order. It also
 * resolves the return's client against the source sale through CheckSameClient, and each branch
 * ends by calling one of the two callbacks.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Contrôles extérieurs d'un retour ; l'application enregistre ceux qui la concernent.
 */
public class RetourUtils {

    /**
     * Static list shared by the whole process. It is never cleared, checks run in the order they
     * were added, and a check added twice runs twice.
     */
    private static final List<ControleExterne> controles = new ArrayList<>();

    public static void addControleExterne(ControleExterne controle) {
        controles.add(controle);
    }

    /**
     * Le retour garde le client de la vente source : repris sur un retour qui n'a pas de client ;
     * un autre client déjà sur le retour passe par onDifferentClient, qui décide puis continue.
     */
    public static void checkClientSource(final LMDocument source, final LMDocument retour, final Runnable onDifferentClient, final Runnable onDone) {
        // Exactly one of the three callbacks below leads on to onDone or onDifferentClient.
        CheckSameClient.start(source, retour, new CheckSameClient.ICheckSameClient() {
            @Override
            public void onNewClient() {
                // A new client on the return goes on directly, without touching the client.
                onDone.run();
            }

            @Override
            public void onDifferentClient() {
                onDifferentClient.run();
            }

            @Override
            public void onNothingToDo() {
                // The source client is copied only when the return has no client id (≤ 0) and the
                // source has a client.
                if (retour.getIdClient() <= 0 && source.getClient() != null) {
                    retour.setClient(source.getClient(), false);
                }
                onDone.run();
            }
        });
    }

    /**
     * Contrôles en échec pour ce retour (liste vide : le retour peut être validé).
     */
    public static List<ControleExterne.ResultControleExterne> getControlesExternesFailed(fr.zalritia.core.model.document.LMDocument retour, List<LMBVente> sources, ControleExterne.IControlProgress progress) {
        List<ControleExterne.ResultControleExterne> failed = new ArrayList<>();
        for (ControleExterne controle : controles) {
            // Progress is reported before each check runs, so progress must not be null.
            progress.onProgress(controle.getLabel());
            // The return is cast to LMBVente, so any other document type throws
            // ClassCastException.
            ControleExterne.ResultControleExterne result = controle.controle((LMBVente) retour, sources);
            if (!result.isSuccess()) {
                failed.add(result);
            }
        }
        return failed;
    }
}
