/*
 * A lazily created singleton drives fiscal archives only while Legislation.isActive.
 * checkArchiveActionToDo asks for a new row when last month has day-stamped ticket totals but no
 * archives_nf row, and otherwise defers to the base class. manageAction then chains insertion,
 * generation and upload. The static readers turn the NF grand-total files into sorted day keys
 * that the generator compares to close only open days.
 */
package fr.zalritia.core.appHealth.archives.archiveNF;

import android.database.DatabaseUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.ArchiveUploader;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.archive.ArchiveInfoNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalExercice;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalMensuel;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalPeriode;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalTicket;

/**
 * Archives fiscales : chaque mois écoulé qui a des tickets est clos (grands totaux des jours puis du
 * mois), archivé dans un zip signé (ArchiveInfoNF) et envoyé au back-office ; janvier clôt aussi
 * l'exercice précédent.
 */
public class ArchiveNFManager extends AppArchiveManager<ArchivesNF, ArchiveNFManager.ArchiveNFGenerator, ArchiveUploader.NFUploader> {

    private static ArchiveNFManager INSTANCE;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ArchiveNFManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ArchiveNFManager();
        }
        return INSTANCE;
    }

    private ArchiveNFManager() {
    }

    /**
     * Uses the device clock: run in March it gives that year's February, and run in January the
     * previous year's December, formatted as yyyy_MM.
     */
    private static String moisPrecedent() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyy_MM", Locale.FRANCE).format(c.getTime());
    }

    @Override
    protected ArchiveActionToDo checkArchiveActionToDo() {
        if (!needToBeCheck()) {
            return new ArchiveActionToDo(Action.NOTHING);
        }
        String periode = moisPrecedent();
        boolean ticketsDuMois = false;
        // Day keys are yyyy_MM_dd, so a prefix match with the yyyy_MM period finds a day of that
        // month; one hit is enough.
        for (String jour : joursAvecTickets()) {
            if (jour.startsWith(periode)) {
                ticketsDuMois = true;
                break;
            }
        }
        HashMap<String, Object> row = QueryExecutor.rawSelectById("SELECT * FROM " + ArchivesNF.SQL_TABLE
                + " WHERE " + ArchivesNF.PERIODE + " = " + DatabaseUtils.sqlEscapeString(periode) + " LIMIT 1");
        // A new row is asked for only when last month had tickets and has no row. A month without
        // tickets gets no row, and an existing row of any status goes to the base class's checks.
        if (row == null && ticketsDuMois) {
            return new ArchiveActionToDo(Action.INSERT_ROW);
        }
        return super.checkArchiveActionToDo();
    }

    @Override
    protected void manageAction(ArchiveActionToDo todo) {
        switch (todo.getAction()) {
            // INSERT_ROW and GENERATE both go on to sending once the zip is built, and a null from
            // insertRow stops the chain. SEND only uploads, and other actions do nothing.
            case INSERT_ROW:
                ArchivesNF archive = insertRow();
                if (archive != null) {
                    generateThenSend(archive);
                }
                break;
            case GENERATE:
                generateThenSend(todo.<ArchivesNF>getArchive());
                break;
            case SEND:
                sendArchive(todo.<ArchivesNF>getArchive());
                break;
            default:
        }
    }

    private void generateThenSend(final ArchivesNF archive) {
        // Sending waits for the generator's success callback; on failure the error is only logged
        // and nothing is sent.
        generateArchiveFile(archive, new ArchiveGenerator.ArchiveGeneratorListener() {
            @Override
            public ArchiveGenerator.ProgressListener getProgressListener() {
                // No progress is followed for these background archives.
                return null;
            }

            @Override
            public void onSuccess(File archiveFile) {
                sendArchive(archive);
            }

            @Override
            public void onArchiveError(fr.zalritia.core.appHealth.archives.UploadArchiveError error) {
                Log_Dev.nf.w(ArchiveNFManager.class, "generateThenSend", error.toString());
            }
        });
    }

    @Override
    protected ArchivesNF instanciateArchive(SendingMode sendingMode, ArchiveActionToDo todo) {
        // Every new row is a monthly archive for last month with status archivage, whatever the
        // sending mode or action.
        return new ArchivesNF(ArchivesTables.ArchiveStatut.archivage, ArchivesNF.ArchiveType.MENSUELLE, moisPrecedent());
    }

    @Override
    protected ArchivesNF instanciateArchiveFromMap(HashMap<String, Object> map) {
        return new ArchivesNF(map);
    }

    @Override
    protected ArchiveNFGenerator getArchiveGenerator() {
        return new ArchiveNFGenerator();
    }

    @Override
    protected ArchiveUploader.NFUploader getArchiveUploader() {
        return new ArchiveUploader.NFUploader();
    }

    @Override
    protected void sendToLmb(ArchivesNF archive) {
        // Here this only logs the row's JSON.
        Log_Dev.nf.i(ArchiveNFManager.class, "sendToLmb", archive.toJSON().toString());
    }

    @Override
    protected AppHealthState getAppHealthStateFor(int nbDaysWithoutSave) {
        // More than 62 days without a save is ALERT, 32 to 62 days is MEDIUM, and up to 31 is OK;
        // for example, 45 days gives MEDIUM.
        return nbDaysWithoutSave > 62 ? AppHealthState.ALERT : nbDaysWithoutSave > 31 ? AppHealthState.MEDIUM : AppHealthState.OK;
    }

    @Override
    public boolean needToBeCheck() {
        return Legislation.isActive();
    }

    @Override
    protected String getArchiveTableName() {
        return ArchivesNF.SQL_TABLE;
    }

    @Override
    protected String getArchiveKeyName() {
        return ArchivesNF.PRIMARY;
    }

    /** Jours ("yyyy_MM_dd") qui ont un grand total ticket. */
    static TreeSet<String> joursAvecTickets() {
        // Reads the ticket grand-total file, whose first row is the header naming the
        // identification column. In each later row the ticket prefix and underscore are removed,
        // and the first ten characters give the day; shorter ids are skipped. A header-only or
        // empty result gives an empty set.
        TreeSet<String> jours = new TreeSet<>();
        List<String[]> rows = ModelNF.lireFichier(GrandTotalTicket.FILE_NAME);
        if (rows.size() > 1) {
            int index = Arrays.asList(rows.get(0)).indexOf(ConstantNF.NUM_IDENTIFICATION.toString());
            for (String[] row : rows.subList(1, rows.size())) {
                String id = row[index].replace(GrandTotalTicket.PREFIX + "_", "");
                if (id.length() >= 10) {
                    jours.add(id.substring(0, 10));
                }
            }
        }
        return jours;
    }

    /** Jours déjà clos dans Grand_Total_Periode. */
    static TreeSet<String> joursClos() {
        // Uses the same header lookup on the period file, but takes the last ten characters of the
        // id as the day, so any prefix before the date is ignored.
        TreeSet<String> jours = new TreeSet<>();
        List<String[]> rows = ModelNF.lireFichier(GrandTotalPeriode.FILE_NAME);
        if (rows.size() > 1) {
            int index = Arrays.asList(rows.get(0)).indexOf(ConstantNF.NUM_IDENTIFICATION.toString());
            for (String[] row : rows.subList(1, rows.size())) {
                String id = row[index];
                if (id.length() >= 10) {
                    jours.add(id.substring(id.length() - 10));
                }
            }
        }
        return jours;
    }

    /** Clôture de la période de l'archive : jours, mois (et exercice en janvier), puis zip signé. */
    public static class ArchiveNFGenerator extends ArchiveGenerator<ArchivesNF> {
        /**
         * Order matters: open days of the period get a period total first, then come the month
         * total and its archive info, then the zip, and for December the fiscal year. Progress is
         * reported at 30, 60 and 100. A malformed day or period logs the ParseException and
         * returns null.
         */
        @Override
        protected File generateZipFile(ArchivesNF archive, ProgressListener listener) {
            try {
                SimpleDateFormat jourFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.FRANCE);
                // Closed days are read once, before the loop, and each open day of the period is
                // traced once.
                TreeSet<String> clos = joursClos();
                for (String jour : joursAvecTickets()) {
                    if (jour.startsWith(archive.getPeriode()) && !clos.contains(jour)) {
                        new GrandTotalPeriode(jourFormat.parse(jour)).tracer();
                    }
                }
                onProgress(listener, 30);
                Date mois = new SimpleDateFormat("yyyy_MM", Locale.FRANCE).parse(archive.getPeriode());
                Calendar c = Calendar.getInstance();
                c.setTime(mois);
                // Calendar months are zero-based, so a period ending in _02 gives month 2.
                GrandTotalNF total = new GrandTotalMensuel(c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
                total.tracer();
                onProgress(listener, 60);
                ArchiveInfoNF info = new ArchiveInfoNF(total, ArchivesNF.ArchiveType.MENSUELLE);
                info.tracer();
                File zip = total.getZipFileDestination();
                // File.length is 0 for a missing file too, so the in-progress NF folder is zipped
                // only when no non-empty zip exists; an existing one is reused.
                if (zip.length() == 0) {
                    fr.zalritia.core.utils.FileUtils.zipFolderAndContent(ModelNF.NF_PATH_ENCOURS, zip.getAbsolutePath());
                }
                // Archiving December, which happens in a January run, also closes that calendar
                // year as a fiscal year, after the monthly zip is in place.
                if (c.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    GrandTotalExercice exercice = new GrandTotalExercice(c.get(Calendar.YEAR));
                    exercice.tracer();
                    new ArchiveInfoNF(exercice, ArchivesNF.ArchiveType.EXERCICE).tracer();
                }
                onProgress(listener, 100);
                return zip;
            } catch (ParseException e) {
                Log_Dev.nf.e(ArchiveNFGenerator.class, "generateZipFile", e.toString());
                return null;
            }
        }
    }
}
