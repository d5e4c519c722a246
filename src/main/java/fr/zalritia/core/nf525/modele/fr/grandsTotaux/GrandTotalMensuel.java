/*
 * Monthly grand total built from the rows of the period grand total file. A row counts when its
 * date falls in the chosen month and year, and the walk stops at the first later month. Period ids
 * have the form registerCode_yyyy_MM, and that id is also the archive name.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fichier CSV contenant les informations des grands totaux mensuels
 */
public class GrandTotalMensuel extends GrandTotalFromCsv {

    public static final String FILE_NAME = "Grand_Total_Mensuel";

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_grand_total_mensuel);
        }
    };

    private int mois;
    private int annee;

    /**
     * Leaves mois and annee at 0 and skips initCSVDatas. GrandTotalExercice uses it only to read
     * the prefix.
     */
    GrandTotalMensuel() {
        super();
    }

    public GrandTotalMensuel(int mois, int annee) {
        super();
        this.mois = mois;
        this.annee = annee;
        // Runs after mois and annee are set, because the conditions below read them.
        initCSVDatas();
    }

    @Override
    protected boolean isConditionBreak(DateUtils.MyDate date) {
        // With mois 4, a row in month 5 of the same year stops the walk, and so does any row from
        // a later year.
        return date.year > annee || (date.year == annee && date.month > mois);
    }

    @Override
    protected boolean isConditionIn(DateUtils.MyDate date) {
        return date.year == annee && date.month == mois;
    }

    @Override
    public String getPeriodePrefix() {
        return getCodeCaisse();
    }

    @Override
    protected Date getPrecGttDateLine(String line) throws ParseException {
        // Strips the period prefix and underscore, then parses what remains as a day.
        line = line.replace(new GrandTotalPeriode().getPeriodePrefix() + "_", "");
        return new SimpleDateFormat("yyyy_MM_dd", Locale.FRANCE).parse(line);
    }

    @Override
    public String getPeriodeName() {
        // The month is padded to two digits, so month 4 of year Y gives "Y_04".
        return annee + "_" + String.format(Locale.getDefault(), "%02d", mois);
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
    protected String getCalculGttFileName() {
        return "Grand_Total_Periode";
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }
}
