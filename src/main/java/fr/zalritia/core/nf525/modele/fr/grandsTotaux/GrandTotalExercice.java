/*
 * Yearly grand total that names the monthly grand total file as its calculation source. It parses
 * each monthly period id back into a date and uses the year conditions to select rows of the
 * chosen year. Selection stops at a later year. The written line starts with its id, the period id
 * and the year-closing event code, followed by the common grand total fields. archive() zips the
 * whole in-progress folder and then deletes everything except the grand total and JET files.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.Utils;
import fr.zalritia.core.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fichier CSV contenant les informations des grands totaux de l'exercice
 */
public class GrandTotalExercice extends GrandTotalFromCsv {

    public static final String FILE_NAME = "Grand_Total_Exercice";

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_grand_total_exercice);
        }
    };

    private List<LMBVente> listVentesAnnuel;
    private int annee;

    public GrandTotalExercice() {
        this(DateUtils.getCurrentYear());
    }

    /**
     * initCSVDatas runs only after annee is set, because the year conditions read it. Called
     * earlier, they would compare against 0.
     */
    public GrandTotalExercice(int annee) {
        super();

        this.annee = annee;

        initCSVDatas();
    }

    public int getAnnee() {
        return annee;
    }

    @Override
    protected Date getPrecGttDateLine(String line) throws Exception {
        // A monthly id is the register code, "_", then yyyy_MM. Stripping the prefix and
        // underscore leaves yyyy_MM for parsing. The temporary GrandTotalMensuel is built only to
        // read that prefix.
        line = line.replace(new GrandTotalMensuel().getPeriodePrefix() + "_", "");
        return new SimpleDateFormat("yyyy_MM", Locale.FRANCE).parse(line);
    }

    @Override
    protected boolean isConditionBreak(DateUtils.MyDate date) {
        // True for any row from a later year, while rows from earlier years are neither included
        // nor stop the walk.
        return date.year > annee;
    }

    @Override
    protected boolean isConditionIn(DateUtils.MyDate date) {
        return date.year == annee;
    }

    @Override
    public void initContenu() {
        ajouterContenu(ConstantNF.ID.toString(), getIdFichier());
        ajouterContenu(ConstantNF.NUM_IDENTIFICATION.toString(), getIdPeriode());
        ajouterContenu(ConstantNF.CODE_EVENEMENT.toString(), NFEvenement.CLOTURE_EXERCICE.getCode());
        super.initContenu();
    }

    @Override
    public BigDecimal getTotalTTC() {
        // The yearly total is the absolute perpetual total, not cumulGrandTotal.
        return getTotalPerpetuelAbs();
    }

    @Override
    public String getPeriodePrefix() {
        // The prefix ends in a space before the register code, so an id reads "Exercice C1_"
        // followed by the year.
        return "Exercice " + getCodeCaisse();
    }

    @Override
    public String getPeriodeName() {
        return annee + "";
    }

    @Override
    public String getArchiveName() {
        String version = CommonsCore.getRoverCashVersionWithoutBuildNumber();
        // Dots become hyphens, so version 3.2.1 gives "Exercice_C1_<year>_3-2-1".
        version = version.replaceAll("\\.", "-");
        return "Exercice_" + getCodeCaisse() + "_" + annee + "_" + version;
    }

    @Override
    public void archive() {
        File target = new File(NF_PATH_ENCOURS);
        if(target.exists() && target.isDirectory()) {
            String[] listContents = target.list();
            // Only logs the folder state; packing goes ahead even when the folder is empty.
            if(listContents == null || listContents.length <= 0) {
                Log_Dev.nf.w(getClass(), "archive", "Aucun fichier dans le dossier '"+ NF_PATH_ENCOURS + "'");
            } else {
                Log_Dev.nf.w(getClass(), "archive", Utils.dumpFolder(target));
            }
            // The zip is made before any deletion, so deleted files are in the archive.
            ZipUtil.pack(target, getZipFileDestination());
            // Les fichiers de grands totaux et le JET sont conservés, le reste est supprimé après archivage
            for(File file : target.listFiles()) {
                // A file is kept when its name contains any of these five substrings. Delete
                // results are ignored.
                if(!(file.getName().contains("Grand_Total_Ticket")
                        || file.getName().contains("Grand_Total_Periode")
                        || file.getName().contains(GrandTotalMensuel.FILE_NAME)
                        || file.getName().contains(GrandTotalExercice.FILE_NAME)
                        || file.getName().contains("JET"))) {
                    file.delete();
                }
            }
        } else {
            Log_Dev.nf.w(getClass(), "archive", "Le dossier '"+ NF_PATH_ENCOURS + "' n'existe pas.");
        }
    }

    @Override
    protected String getCalculGttFileName() {
        return GrandTotalMensuel.FILE_NAME;
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }
}
