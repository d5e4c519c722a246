/*
 * Base for a return check run by an outside service. Subclasses give a label shown while they run
 * and a controle result for the return and its source sales.
 */
package fr.zalritia.core.process.retourArticle;

/**
 * Contrôle d'un retour par un service extérieur (détaxe...).
 */
public abstract class ControleExterne {

    /**
     * Receives the label of the check that is about to run.
     */
    public interface IControlProgress {
        void onProgress(String labelAction);
    }

    /**
     * Immutable outcome of one check: success flag plus a message for the user.
     */
    public static class ResultControleExterne {
        private final boolean success;
        private final String message;

        public ResultControleExterne(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract String getLabel();

    /**
     * Called with the return and its source sales. The result says whether the return may go
     * ahead.
     */
    public abstract ResultControleExterne controle(fr.zalritia.core.model.document.LMBVente retour, java.util.List<fr.zalritia.core.model.document.LMBVente> sources);
}
