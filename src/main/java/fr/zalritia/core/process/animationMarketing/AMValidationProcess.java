/*
 * Runs on an AsyncTask worker thread and calls each applied animation line's onValidate with the
 * document and the line's parameters. It reports nothing back to the caller.
 */
package fr.zalritia.core.process.animationMarketing;

import android.os.AsyncTask;

import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;

/**
 * À la validation du document, chaque effet d'animation appliqué fait son traitement de
 * validation (compteurs, coupons créés ou consommés...).
 */
public class AMValidationProcess extends AsyncTask<Void, Void, Void> {

    private final LMDocument document;

    public AMValidationProcess(LMDocument document) {
        this.document = document;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!document.manageAM()) {
            return null;
        }
        for (Object o : document.getAMLines(null)) {
            AMDocLine line = (AMDocLine) o;
            AMEffetType.EFFETS effet = AMEffetType.get(line.getIdAMEffetType());
            // Lines with an unknown effect type, or not marked applied, are skipped.
            if (effet != null && line.isApplied()) {
                effet.effetApplication.onValidate(document, line.getJsonParams());
            }
        }
        return null;
    }
}
