/*
 * Abstract base for the grand total records. Subclasses supply the period name and prefix, the
 * formatted amounts and the archive name, while this class holds the cumulative and perpetual
 * totals. Subclasses put their leading fields into the shared uneLigne map with ajouterContenu and
 * then call super.initContenu. That call adds the amounts and GDH, signs the line and writes it.
 * The default archive() does nothing.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import android.content.Context;

import com.opencsv.CSVReader;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureGrandsTotaux;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.StringsUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GrandTotalNF extends ModelNF {

    private static final String TYPE_OP = "Grand Total";


    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Grands_Totaux";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_grands_totaux);
        }
    };
    //Ce total contiendra donc le TTC par TVA
    protected Map<String, BigDecimal> mapTVAMontant = new LinkedHashMap<>();
    /**
     * Returned by getTotalTTC unless a subclass overrides it, as GrandTotalExercice does.
     */
    protected BigDecimal cumulGrandTotal = BigDecimal.ZERO;
    protected BigDecimal totalPerpetuelReel = BigDecimal.ZERO;
    protected BigDecimal totalPerpetuelAbs = BigDecimal.ZERO;
    /**
     * Never cleared, so the subclass fields put in first keep their place ahead of the common
     * ones, and a second initContenu reuses the same keys.
     */
    private LinkedHashMap<String, Object> uneLigne = new LinkedHashMap<>();

    GrandTotalNF(){
        super();
    }

    GrandTotalNF(LMBVente vente){
        super(vente);
    }

    /**
     * An IOException from close is swallowed so that cleanup never interrupts the caller.
     */
    protected void closeCsvReader(CSVReader reader) {
        try {
            reader.close();
        } catch (IOException e) {
            //ignore
        }
    }

    abstract public String getFormattedTTCTVA();

    public BigDecimal getTotalTTC() {
        return cumulGrandTotal;
    }

    protected abstract String getPeriodeName();

    protected abstract String getPeriodePrefix();

    public String getIdPeriode() {
        // For example, prefix "C1" and name "Y_04" give "C1_Y_04".
        return getPeriodePrefix() + "_" + getPeriodeName();
    }

    @Override
    public void initContenu() {

        BigDecimal grandTotalTTCTVA = getTotalTTC();

        // The signature is built on this object before the amounts are added, and manageSignature
        // only runs once the map is complete.
        setSignatureNF(new SignatureGrandsTotaux(this));

        ajouterContenu(ConstantNF.MONTANT_TTC_PAR_TVA.toString(), getFormattedTTCTVA());
        // The same total is written twice: formatted here, and as a raw BigDecimal under
        // CUMUL_GRAND_TOTAL.
        ajouterContenu(ConstantNF.MONTANT_TTC.toString(), StringsUtils.formatBigDecimalToStringNF(grandTotalTTCTVA));

        ajouterContenu(ConstantNF.CUMUL_GRAND_TOTAL.toString(), grandTotalTTCTVA);
        ajouterContenu(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL.toString(), getTotalPerpetuelReel());
        ajouterContenu(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_ABS.toString(), getTotalPerpetuelAbs());
        ajouterContenu(ConstantNF.GDH.toString(), getGDH());

        manageSignature(uneLigne);

        ajouterLigne(uneLigne);
    }

    protected void ajouterContenu(String clef, Object value){
        uneLigne.put(clef, value);
    }

    public BigDecimal getTotalPerpetuelAbs() {
        return totalPerpetuelAbs;
    }

    public BigDecimal getTotalPerpetuelReel() {
        return totalPerpetuelReel;
    }

    public abstract String getArchiveName();

    @Override
    public String getTypeOperation() {
        return TYPE_OP;
    }

    public File getZipFileDestination() {
        String filePath = NF_PATH_ARCHIVE;
        String fileName = "Archive_Exported_" + getArchiveName() + ".zip";

        File f = new File(filePath);
        // Creates the archive folder if it is missing, before the zip file is created inside it.
        if (!f.exists()) {
            f.mkdirs();
        }

        return FileUtils.createFile(filePath + "/" + fileName, false);
    }

    /* ------------------------
                    ARCHIVE
       ------------------------ */

    public void archive() {
        //à surcharger
    }
}
