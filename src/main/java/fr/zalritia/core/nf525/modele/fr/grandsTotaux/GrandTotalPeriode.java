/*
 * Daily grand total of one till. The constructor that takes a date reads the ticket grand-total
 * file and keeps the rows of that calendar day, using the ticket identifiers to date each row. The
 * period is named by the day and prefixed by the till code.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.utils.DateUtils;

/** Grand total d'une journée, cumul des grands totaux ticket du jour. */
public class GrandTotalPeriode extends GrandTotalFromCsv {

    public static final String FILE_NAME = "Grand_Total_Periode";

    private final Date jour;

    /**
     * This constructor takes the current date but never reads the ticket file, so its sums stay as
     * the superclass leaves them.
     */
    GrandTotalPeriode() {
        super();
        jour = new Date();
    }

    public GrandTotalPeriode(Date jour) {
        super();
        this.jour = jour;
        // This must come after jour is assigned, because the stop and keep tests read it through
        // myJour.
        initCSVDatas();
    }

    private DateUtils.MyDate myJour() {
        return new DateUtils.MyDate(jour);
    }

    @Override
    protected boolean isConditionBreak(DateUtils.MyDate date) {
        DateUtils.MyDate j = myJour();
        // Year, then month, then day are compared, so the hour never matters. For period day 14, a
        // row on day 15 stops the read, while a row on day 14 at any time passes on to the keep
        // test.
        return date.year > j.year || (date.year == j.year && (date.month > j.month || (date.month == j.month && date.day > j.day)));
    }

    @Override
    protected boolean isConditionIn(DateUtils.MyDate date) {
        DateUtils.MyDate j = myJour();
        return date.year == j.year && date.month == j.month && date.day == j.day;
    }

    @Override
    protected Date getPrecGttDateLine(String line) throws Exception {
        // The identifier is the ticket prefix and an underscore in front of a 'yyyy_MM_dd_HHmmss'
        // timestamp. Stripping the prefix leaves only the timestamp to parse, and any other shape
        // throws, which initCSVDatas logs.
        line = line.replace(GrandTotalTicket.PREFIX + "_", "");
        return new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.FRANCE).parse(line);
    }

    @Override
    protected String getCalculGttFileName() {
        return GrandTotalTicket.FILE_NAME;
    }

    @Override
    public String getPeriodePrefix() {
        return getCodeCaisse();
    }

    @Override
    public String getPeriodeName() {
        return new SimpleDateFormat("yyyy_MM_dd", Locale.FRANCE).format(jour);
    }

    @Override
    public String getArchiveName() {
        return getIdPeriode();
    }

    @Override
    public void initContenu() {
        ajouterContenu(ConstantNF.ID.toString(), getIdFichier());
        ajouterContenu(ConstantNF.NUM_IDENTIFICATION.toString(), getIdPeriode());
        super.initContenu();
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

    /** Jour précédent, pour clôturer la veille. */
    public static Date veille(Date jour) {
        // Subtracting one day of the year rolls back across month and year boundaries, so the
        // first of a month gives the last day of the previous month.
        Calendar c = Calendar.getInstance();
        c.setTime(jour);
        c.add(Calendar.DAY_OF_YEAR, -1);
        return c.getTime();
    }
}
