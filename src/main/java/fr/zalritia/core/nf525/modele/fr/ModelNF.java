/*
 * Base of every NF525 file writer. A subclass names its file and fills rows through ajouterLigne
 * from initContenu; tracer() appends them to EnCours/<name>.csv, writing a header from the first
 * row's keys when the file is new. The next row id and the previous signature are read lazily from
 * the file and cached, so an instance reflects the file as it was when first asked. It also
 * provides shared values: a timestamp fixed at construction, till, seller and operator codes, and
 * the operation type.
 */
package fr.zalritia.core.nf525.modele.fr;

import android.content.Context;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;

/**
 * Un fichier NF525 (CSV séparé par ';' dans le dossier "EnCours") : chaque modèle prépare ses
 * lignes dans initContenu ; tracer() les écrit à la suite du fichier. Les lignes signées portent la
 * signature chaînée à celle de la dernière ligne du fichier.
 */
public abstract class ModelNF<T extends LMDocument> {

    public static final char SEPARATEUR = ';';
    /**
     * These paths are computed once when the class loads; if no Context exists then, they point
     * under the JVM temp directory for the whole process.
     */
    public static final String NF_LEGISLATION_FOLDER = baseDir() + "/legislation";
    public static final String NF_PATH = baseDir() + "/NF525";
    public static final String NF_PATH_ENCOURS = NF_PATH + "/EnCours";
    public static final String NF_PATH_ARCHIVE = NF_PATH + "/Archives";

    private static String baseDir() {
        Context context = CommonsCore.getContext();
        return context == null ? System.getProperty("java.io.tmpdir") : context.getFilesDir().getAbsolutePath();
    }

    protected T docNF;
    protected String lastSignature;
    private SignatureNF signatureNF;
    private final String gdh;
    private long idFichier = -1;
    private final List<LinkedHashMap<String, Object>> lignes = new ArrayList<>();

    public ModelNF() {
        this(null);
    }

    public ModelNF(T doc) {
        this.docNF = doc;
        // One timestamp per instance, fourteen digits from year to second, in the device's time
        // zone.
        this.gdh = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date());
    }

    public abstract String getNomFichier();

    public abstract void initContenu();

    public abstract String getTypeOperation();

    public T getDocNF() {
        return docNF;
    }

    public File getFichier() {
        return new File(NF_PATH_ENCOURS, getNomFichier() + ".csv");
    }

    /* ---------------- Lecture du fichier ---------------- */

    protected List<String[]> lireLignes() {
        return lireFichier(getNomFichier());
    }

    /** Lignes (en-tête compris) du fichier NF nommé, dans le dossier EnCours. */
    public static List<String[]> lireFichier(String nomFichier) {
        List<String[]> rows = new ArrayList<>();
        File f = new File(NF_PATH_ENCOURS, nomFichier + ".csv");
        if (f.exists()) {
            // A read error is logged and yields an empty list, which callers treat like a missing
            // file.
            try (CSVReader reader = ouvrirCsv(f)) {
                rows.addAll(reader.readAll());
            } catch (Exception e) {
                Log_Dev.nf.e(ModelNF.class, "lireFichier", e.getMessage());
            }
        }
        return rows;
    }

    protected static CSVReader ouvrirCsv(File f) throws IOException {
        return new CSVReaderBuilder(new FileReader(f)).withCSVParser(new CSVParserBuilder().withSeparator(SEPARATEUR).build()).build();
    }

    /** Valeur d'une colonne de la dernière ligne du fichier ("" s'il est vide). */
    protected String getDerniereValeur(String colonne) {
        List<String[]> rows = lireLignes();
        if (rows.size() < 2) {
            return "";
        }
        // Column found by header name; a missing column or a last row too short gives "".
        int index = java.util.Arrays.asList(rows.get(0)).indexOf(colonne);
        String[] last = rows.get(rows.size() - 1);
        return index < 0 || index >= last.length ? "" : last[index];
    }

    /** Identifiant de la première ligne à écrire : nombre de lignes déjà dans le fichier + 1. */
    public long getIdFichier() {
        // Rows include the header, so a header plus 4 data rows gives 5; an empty or header-only
        // file gives 1. The value is cached, so later appends by the same instance do not change
        // it.
        if (idFichier < 0) {
            List<String[]> rows = lireLignes();
            idFichier = rows.isEmpty() ? 1 : rows.size();
        }
        return idFichier;
    }

    protected void initLastSignatureFromFile() {
        lastSignature = getDerniereValeur(ConstantNF.SIGNATURE.toString());
    }

    public String getLastSignature() {
        // Null means not read yet; "" means the file had no signed row and is not read again.
        if (lastSignature == null) {
            initLastSignatureFromFile();
        }
        return lastSignature;
    }

    /** La dernière ligne signée du fichier doit porter une signature. */
    public boolean checkLastLineIntegrite() {
        // True when signatures are not used, when the file has no data row, or when the last row
        // has a non-empty signature.
        return !hasSignature() || lireLignes().size() < 2 || !getLastSignature().isEmpty();
    }

    public boolean hasSignature() {
        // Returning false here makes manageSignature and checkLastLineIntegrite ignore the
        // signature.
        return true;
    }

    /* ---------------- Signature ---------------- */

    public void setSignatureNF(SignatureNF signatureNF) {
        this.signatureNF = signatureNF;
    }

    public SignatureNF getSignatureNF() {
        return signatureNF;
    }

    public String getSignatureFormatted() {
        return signatureNF == null ? "" : signatureNF.getSignatureFormatted();
    }

    protected void manageSignature(LinkedHashMap<String, Object> ligne) {
        if (signatureNF != null && hasSignature()) {
            ligne.put(ConstantNF.SIGNATURE.toString(), signatureNF.getSignatureFormatted());
        }
    }

    /* ---------------- Écriture ---------------- */

    protected void ajouterLigne(LinkedHashMap<String, Object> ligne) {
        lignes.add(ligne);
    }

    /** Prépare le contenu et l'ajoute au fichier. */
    public synchronized void tracer() {
        // Rows are rebuilt from initContenu on each call; nothing is written if it adds none.
        lignes.clear();
        initContenu();
        if (lignes.isEmpty()) {
            return;
        }
        File f = getFichier();
        // Creates the EnCours folder on first use.
        f.getParentFile().mkdirs();
        // An existing empty file also counts as new so it gets a header.
        boolean nouveau = !f.exists() || f.length() == 0;
        try (CSVWriter writer = new CSVWriter(new FileWriter(f, true), SEPARATEUR,
                CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END)) {
            if (nouveau) {
                // The header comes from the first row's keys only and rows are written by value
                // order, so every row of a file must set the same columns in the same order.
                writer.writeNext(lignes.get(0).keySet().toArray(new String[0]));
            }
            for (LinkedHashMap<String, Object> ligne : lignes) {
                List<String> values = new ArrayList<>();
                for (Object o : ligne.values()) {
                    // A null value is written as an empty field.
                    values.add(o == null ? "" : o.toString());
                }
                writer.writeNext(values.toArray(new String[0]));
            }
        } catch (IOException e) {
            // On a write error onFinishWriting is skipped.
            Log_Dev.nf.e(ModelNF.class, "tracer", e.getMessage());
            return;
        }
        // Hook run after a successful append; the Context may be null.
        onFinishWriting(CommonsCore.getContext());
    }

    protected void onFinishWriting(Context context) {
    }

    /* ---------------- Données communes ---------------- */

    public String getGDH() {
        return gdh;
    }

    public String getRcVersion() {
        return CommonsCore.getRoverCashVersion();
    }

    public LMBVendeur getVendeur() {
        // The document's own seller has priority over the one logged in.
        if (docNF != null && docNF.getVendeur() != null) {
            return docNF.getVendeur();
        }
        return VendeurHolder.getInstance().getCurrent();
    }

    public String getCodeCaisse() {
        return "C:" + RoverCashVariableInstance.CAISSE_ID.get();
    }

    public String getCodeVendeurs() {
        LMBVendeur v = getVendeur();
        return v == null ? "" : "Vd_" + v.getKeyValue();
    }

    public String getNomVendeur() {
        LMBVendeur v = getVendeur();
        return v == null ? "" : v.getPseudo();
    }

    public String getCodeOperateur() {
        LMBVendeur v = VendeurHolder.getInstance().getCurrent();
        // The operator is the seller logged in now; when there is none, the document's seller code
        // is reused with the Op_ prefix in place of Vd_.
        return v == null ? getCodeVendeurs().replace("Vd_", "Op_") : "Op_" + v.getKeyValue();
    }

    public String getNomOperateur() {
        LMBVendeur v = VendeurHolder.getInstance().getCurrent();
        return v == null ? getNomVendeur() : v.getPseudo();
    }

    public String getTypeDocument() {
        return docNF instanceof LMBCommande ? "Note" : "Ticket";
    }

    public int getNbLignes() {
        return docNF == null ? 0 : docNF.getDocLines().size();
    }

    public String getCodeBarreNumber() {
        // docNF must not be null here; a document without a barcode falls back to its key.
        return docNF instanceof WithBarCode ? ((WithBarCode) docNF).getCodeBarreNumber() : String.valueOf(docNF.getKeyValue());
    }

    /** Vente, remboursement (montant négatif) ou commande. */
    public String getTypeOperation(LMDocument doc) {
        if (doc instanceof LMBCommande) {
            return "Commande";
        }
        // A negative TTC total marks a refund; zero counts as a sale.
        return doc.getMontantTTC().signum() < 0 ? "Remboursement" : "Vente";
    }
}
