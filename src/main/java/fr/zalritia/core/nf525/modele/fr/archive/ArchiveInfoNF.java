/*
 * Builds the one record written for each archive, with the period's TTC-per-VAT amounts and total
 * taken from a GrandTotalNF and signed with a SignatureArchive chained to the last signature.
 * After the line is written, onFinishWriting writes a DOC.txt description into the in-progress
 * folder and then calls the grand total's archive(). The zip name is fixed when the object is
 * built, from the grand total's archive name.
 */
package fr.zalritia.core.nf525.modele.fr.archive;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchivesNF;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureArchive;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Cette classe permet la creation d'une "ligne info" dans le fichier fourni à l'administration à
 * chaque archivage.
 * C'est via cet object qu'on mettra à jour la signature liée aux grands totaux.
 * On peut ainsi créer un libeller spécifique à cette ligne qui dira de faire mention à l'archive
 * correspondante.
 */
public class ArchiveInfoNF extends ModelNF {
    public static final String FILE_NAME = "ArchiveNF";
    private static final String TYPE_OP = "Archive";
    public static final String ZIP_FILE_NAME = "Archive_Exported_";
    public static final String ZIP_EXTENSION = ".zip";
    private ArchivesNF.ArchiveType type;
    private String zipFileName;
    private GrandTotalNF grandTotalNF;

    public ArchiveInfoNF(GrandTotalNF grandTotal, ArchivesNF.ArchiveType type) {
        this.type = type;
        this.grandTotalNF = grandTotal;
        // Uses the same pattern as GrandTotalNF.getZipFileDestination, so for an archive name X
        // both give "Archive_Exported_X.zip".
        this.zipFileName = ZIP_FILE_NAME + grandTotal.getArchiveName() + ZIP_EXTENSION;
    }

    public ArchivesNF.ArchiveType getType() {
        return type;
    }

    @Override
    public void initContenu() {

        String montantTTCTVA = grandTotalNF.getFormattedTTCTVA();
        BigDecimal grandTotalTTCTVA = grandTotalNF.getTotalTTC();

        LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        // The signature is set before any value is added so that manageSignature, called below on
        // the finished map, works with this archive's signature. The same formatted amount and
        // BigDecimal total go into both the signature and the line.
        setSignatureNF(new SignatureArchive(getVendeur(), getGDH(), montantTTCTVA, grandTotalTTCTVA, getLastSignature()));

        values.put(ConstantNF.NUM_DOC.toString(), getIdFichier());
        values.put(ConstantNF.MONTANT_TTC_PAR_TVA.toString(), montantTTCTVA);
        // The period total is stored as the raw BigDecimal, while MONTANT_TTC_PAR_TVA above holds
        // the formatted string.
        values.put(ConstantNF.GRAND_TOTAL_PERIODE_ARCHIVE.toString(), grandTotalNF.getTotalTTC());

        values.put(ConstantNF.GDH.toString(), getGDH());
        values.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
        values.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());

        manageSignature(values);

        ajouterLigne(values);
    }

    public String getZipFileName() {
        return zipFileName;
    }

    @Override
    protected void onFinishWriting(Context context) {
        // DOC.txt is written before archive() runs, so an archive() that packs the in-progress
        // folder, as GrandTotalExercice's does, includes it.
        createDocArchive(context);
        grandTotalNF.archive();
    }

    private void createDocArchive(Context context){
        // The bundled template resource is copied to DOC.txt in the in-progress folder, then read
        // back and edited.
        FileUtils.moveFileTo(context.getClass().getResourceAsStream("/nf/doc_archive_nf.txt"), NF_PATH_ENCOURS + "/DOC.txt");

        File doc = new File(NF_PATH_ENCOURS, "/DOC.txt");
        String content = FileUtils.getFileContent(doc);

        // replaceAll changes every occurrence of the literal placeholder words in the template,
        // not just the first.
        content = content.replaceAll("appname", CommonsCore.getResourceString(context, R.string.appname));
        content = content.replaceAll("site_rc_clients", CommonsCore.getResourceString(context, R.string.site_clients));

        MappingManager mappingManager = MappingManager.getInstance();

        // Footer lines follow in a fixed order, each ending in CRLF: current date, app name,
        // version, zip name, SIRET, APE, VAT number, register code, address, country, a separator,
        // and last the signature.
        content += "\r\n" + new Date() + "\r\n";
        content += CommonsCore.getResourceString(context, R.string.appname) + "\r\n";
        content += getRcVersion() + "\r\n";
        content += zipFileName + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET) + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_APE) + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_TVA) + "\r\n";
        content += getCodeCaisse() + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS) + "\r\n";
        content += mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY) + "\r\n";
        content += "----------------" + "\r\n";
        content += getSignatureNF() + "\r\n";

        FileUtils.putContent(doc, content, false);
    }

    /**
     * Delegates to the grand total, which creates the archive folder and file each time it is
     * called, rather than using the stored zipFileName.
     */
    public File getZipFile() {
        return grandTotalNF.getZipFileDestination();
    }

    @Override
    public String getTypeOperation() {
        return TYPE_OP;
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }
}
