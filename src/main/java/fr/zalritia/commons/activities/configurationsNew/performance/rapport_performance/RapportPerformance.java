/*
 * Base of performance reports. A subclass receives its parameters through setParam, runs its
 * workload in start, and pushes text, CSV and progress through the listener. It finishes with end,
 * which compares battery level and database size against readings taken at the start. end uses the
 * listener without a null check, so setOnRapportChangeListener must come first.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.utils.InfosDeviceUtils;

/**
 * A performance report: it runs a workload (creating articles, clients, sales...), reports its
 * progress and its text and CSV lines to the listener, and ends with the battery drain and the
 * database growth.
 */
public abstract class RapportPerformance {

    public interface OnRapportChangeListener {
        void onChange(String text);

        void onAddLine(String line);

        void onChangeCsv(String csv);

        void onAddLineCsv(String csv);

        void onMajProgression(float progression);

        void onFinish();
    }

    protected OnRapportChangeListener onRapportChangeListener;

    public abstract void start();

    public abstract String getTitle();

    public abstract String getCsvVide();

    /**
     * Returns the report so it can be chained with setOnRapportChangeListener.
     */
    public abstract RapportPerformance setParam(Object... params);

    public RapportPerformance setOnRapportChangeListener(OnRapportChangeListener listener) {
        this.onRapportChangeListener = listener;
        return this;
    }

    /**
     * Size of the database, e.g. "1 250 Kb".
     */
    protected String getSizeDatabaseDisplay() {
        // Uses integer division by 1024, so 1,280,000 bytes shows "1250 Kb" and anything under
        // 1024 bytes shows "0 Kb".
        return (LMBDatabase.getSizeDatabase() / 1024) + " Kb";
    }

    /**
     * Battery used and database growth since the start readings, then the end of the report.
     */
    protected void end(Context context, int percentBatterieLevelStart, Long sizeDatabaseStart, String objets) {
        // Start level minus current level: 80 then 72 gives 8; a device that charged meanwhile
        // gives a negative figure.
        int batterieUtilisee = percentBatterieLevelStart - InfosDeviceUtils.getPercentBatterieLevel(context);
        // The byte difference is divided after the subtraction, so 3,000 bytes of growth reports 2
        // Kb.
        long tailleUtilisee = (LMBDatabase.getSizeDatabase() - sizeDatabaseStart) / 1024;
        onRapportChangeListener.onAddLine("Pourcentage de batterie utilisé pour la création des " + objets + " : " + batterieUtilisee + "%\n");
        onRapportChangeListener.onAddLine("Taille de la base de donnée utilisée pour les " + objets + " : " + tailleUtilisee + " Kb\n");
        // Two semicolon-separated CSV rows; onFinish is called only after every line has been
        // sent.
        onRapportChangeListener.onAddLineCsv("Pourcentage de batterie utilise;" + batterieUtilisee + "\n"
                + "Taille de la base de donnee utilisee (Kb);" + tailleUtilisee + "\n");
        onRapportChangeListener.onFinish();
    }
}
