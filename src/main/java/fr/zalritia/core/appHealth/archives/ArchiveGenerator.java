/*
 * Runs a subclass's zip generation on a thread started through Utils.ThreadUtils, measures it with
 * a KPI, and reports either the produced file or ERROR_ZIPPING_DB to the listener from inside that
 * thread's Runnable.
 */
package fr.zalritia.core.appHealth.archives;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;

public abstract class ArchiveGenerator<ARCHIVE extends ArchivesTables> {

    /**
     * The listener must not be null, since its progress listener is read before generation; an
     * exception thrown by generateZipFile is recorded and handled exactly like a null result.
     */
    public static <ARCHIVE extends ArchivesTables> void generateArchiveFile(ARCHIVE archive, ArchiveGenerator archiveGenerator, ArchiveGeneratorListener listener) {
        Log_Kpi logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.GENERATION_ARCHIVE);
        Utils.ThreadUtils.createAndStart(ArchiveGenerator.class, "generateArchiveFile", new Runnable() {
            @Override
            public void run() {
                File archiveFile = null;

                try {
                    archiveFile = archiveGenerator.generateZipFile(archive, listener.getProgressListener());
                } catch (Exception e) {
                    CrashlyticsUtils.recordException(e);
                    e.printStackTrace();
                }

                if (archiveFile != null) {
                    // The KPI is ended only when a file was produced, so failed generations are
                    // not timed.
                    logKpi.end();
                    Log_Dev.start.i(ArchiveGenerator.class, "generateArchiveFile.onPostExecute", "Nouvelle archive générée");
                    listener.onSuccess(archiveFile);
                } else {
                    Log_Dev.start.w(ArchiveGenerator.class, "generateArchiveFile.onPostExecute", "La génération de l'archive n'a pas fonctionnée");
                    listener.onArchiveError(UploadArchiveError.ERROR_ZIPPING_DB);
                }
            }
        });
    }


    protected abstract File generateZipFile(ARCHIVE archive, ProgressListener listener);

    /**
     * Null-safe helper for subclasses, because the progress listener they receive may be null.
     */
    protected void onProgress(ProgressListener listener, int pourcent) {
        if (listener != null) listener.onProgress(pourcent);
    }

    public interface ProgressListener {
        void onProgress(int pourcent);
    }

    public interface ArchiveGeneratorListener {

        ProgressListener getProgressListener();

        void onSuccess(File archiveFile);

        void onArchiveError(UploadArchiveError error);
    }
}
