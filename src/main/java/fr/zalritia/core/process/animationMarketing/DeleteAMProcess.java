/*
 * Removes every animation effect from the document on a worker thread, recomputes prices, then
 * runs onDone on the UI thread.
 */
package fr.zalritia.core.process.animationMarketing;

import android.os.AsyncTask;

import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Retire du document les effets de toutes ses animations (abandon de la vente), puis lance la
 * suite.
 */
public class DeleteAMProcess extends AsyncTask<Void, Void, Void> {

    private final LMDocument document;
    private final Runnable onDone;

    public DeleteAMProcess(LMDocument document, Runnable onDone) {
        this.document = document;
        this.onDone = onDone;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (document.manageAM()) {
            for (Object o : document.getAMLines(null)) {
                ApplyAMProcess.removeLine(document, (AMDocLine) o);
            }
            // Prices are recomputed only when animations are managed. The document is not saved
            // here.
            document.updatePrices();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // onDone runs even when the document does not manage animations.
        if (onDone != null) {
            onDone.run();
        }
    }
}
