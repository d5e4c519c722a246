/*
 * Builds the NF525 data printed at the foot of a receipt for one document: a company details map,
 * the application version line, and a list of JSON print lines. Those lines hold a dotted
 * signature code and, for a reprint, a duplicate line. The constructor does all the work in one
 * pass. It counts prior prints to get the print count, fetches the next note number, optionally
 * builds a DuplicataNF, then reads the document's norme JSON for the company map and the signature
 * lines. The signature line depends on duplicataNF, so the duplicate must exist before
 * initTicketNFSignature runs.
 */
package fr.zalritia.core.nf525.object;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.duplicata.DuplicataNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureUtils;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.MapUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class TicketInfosNF {

    private final static String OP = "Op_";
    private final static String VD = "Vd_";
    private final static String ART = "Art";
    private final static String CATEGORY_PRODUIT = "B";
    /**
     * One-based character positions picked from the full signature by getShortSignature.
     */
    private static final int[] INDEX_SIGNATURE = {3, 7, 13, 19};

    private LMBVendeur vendeur;
    private int nbImpression;
    private DuplicataNF duplicataNF;
    private BigInteger numImpression;
    private HashMap<String, String> mapInfosEntreprise;
    private String infoVersion = "";
    /**
     * Holds the signature line first and, only when a duplicate exists, the duplicate line second;
     * it is rebuilt in initTicketNFSignature.
     */
    private List<JSONObject> ticketNFSignature = new ArrayList<>(); //Liste des params pour printticket
    private LMDocument doc;
    private int index;


    public <T extends LMDocument & NormeNFBehavior> TicketInfosNF(Context context, T doc, int index, boolean createDuplicata) {
        this.doc = doc;
        this.index = index;
        // Print count including this call's offset: index 2 on a document printed once before
        // gives 3, and any value above zero makes isDuplicata true.
        this.nbImpression = index + LMBImpression.getNbImpressionFor(doc);
        numImpression = LMBImpression.getNextNumNote();
        // When createDuplicata is false, duplicataNF stays null here, so the signature uses the
        // norme's own signature; getDuplicataNF may still create one later, after the lines are
        // already built.
        if (createDuplicata) {
            this.duplicataNF = new DuplicataNF(doc, index);
        }
        vendeur = doc.getVendeur();
        JSONObject norme = ((NormeNFBehavior)doc).getNorme();
        infoVersion = context.getString(R.string.appname) + " V." + MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION);
        HashMap<String, String> mapEntreprise = initMapEntreprise(norme);
        this.mapInfosEntreprise = mapEntreprise;
        initTicketNFSignature(context, norme);
    }

    public <T extends LMDocument & NormeNFBehavior> TicketInfosNF(Context context, T doc) {
        // A duplicate is only made when the document supports duplicate management and has already
        // been printed at least once, so a first print uses the original signature.
        this(context, doc, 0, ((NormeNFBehavior)doc).hasDuplicataManagement() && LMBImpression.getNbImpressionFor(doc) > 0);
    }

    private void initTicketNFSignature(Context context, JSONObject norme) {
        String signature_ticket = "";
        String code_caisse = "";
        String code_vendeur = "";
        String code_operateur = "";
        String nb_article = "";
        try {
            // For a duplicate, the duplicate's own formatted signature replaces the norme
            // signature.
            String signature_format = (duplicataNF == null ? norme.getString(ConstantNF.SIGNATURE.toString()) : duplicataNF.getSignatureFormatted());
            signature_ticket = StringUtils.isNotEmpty(signature_format) ? getShortSignature(signature_format) : "";
            // Drops the "C:" prefix from the till code and passes the rest through an int
            // conversion before turning it back into text.
            code_caisse = GetterUtil.getString(Integer.valueOf(GetterUtil.getInt(norme.getString(ConstantNF.CODE_CAISSE.toString()).replace("C:", ""))));
            code_vendeur = norme.getString(ConstantNF.CODE_VENDEUR.toString());
            code_operateur = norme.getString(ConstantNF.CODE_OPERATEUR.toString());
            nb_article = GetterUtil.getString(norme.getString(ConstantNF.NB_LIGNES.toString())) + "lg";
        } catch (Exception ignored) {}
        String signature_key = (SignatureUtils.getCertificateNF() != null ? SignatureUtils.getFormattedPublicKey(8) : "");
        // Takes the last four characters of the certificate number, which must be at least four
        // long or substring throws.
        String end_key_certif = Legislation.getInstance().getNumCertificat().substring(Legislation.getInstance().getNumCertificat().length() - 4);
        // First four characters of the public key formatted by SignatureUtils; empty when no NF
        // certificate is loaded.
        String first_key_AES = (StringUtils.isEmpty(signature_key)) ? "" : signature_key.substring(0, 4);
        ticketNFSignature = new ArrayList<>();
        // Joined with dots in this fixed order, e.g. till "7", seller "V1", operator "O2", "3lg",
        // "B", "1234", "CGMS", "ABCD" gives "7.V1.O2.3lg.B.1234.CGMS.ABCD"; empty parts leave
        // consecutive dots.
        String sign_str = StringUtils.join(new String[]{
                code_caisse,
                code_vendeur,
                code_operateur,
                nb_article,
                CATEGORY_PRODUIT,
                end_key_certif,
                signature_ticket,
                first_key_AES
        }, '.');
        JSONObject titre_signature = JsonWrapper.createLine(new ColLine(sign_str));
        ticketNFSignature.add(titre_signature);
        if (duplicataNF != null) {
            // The duplicate line is the formatted print count, a dot, then the duplicate's GDH
            // value.
            JSONObject line_duplicata = JsonWrapper.createLine(new ColLine(CommonsCore.getResourceString(context, R.string.nb_duplicata, nbImpression) + "." + duplicataNF.getGDH()));
            ticketNFSignature.add(line_duplicata);
        }
    }

    /*
    Tronque la signature en un code de 4 char pris aux positions 3, 7, 13 et 19
     */
    private String getShortSignature(String signature) {
        StringBuilder builder = new StringBuilder();
        for (int index : INDEX_SIGNATURE) {
            // Subtracts one to turn each one-based position into a charAt index, so
            // "ABCDEFGHIJKLMNOPQRS" gives "CGMS"; shorter input throws
            // StringIndexOutOfBoundsException.
            builder.append(signature.charAt(index - 1));
        }
        return builder.toString();
    }
    
    private static HashMap<String, String> initMapEntreprise(JSONObject norme) {
        // Each entry goes through MapUtils.putIfNotNull, so callers should expect that some of the
        // eight keys may be absent.
        HashMap<String, String> map = new HashMap<>(8);
        MapUtils.putIfNotNull(map, "informations_entreprise_nom", GetterUtil.getObject(norme, ConstantNF.NOM_SOCIETE.toString()));
        MapUtils.putIfNotNull(map, "informations_entreprise_text_adresse", GetterUtil.getObject(norme, ConstantNF.ADRESSE.toString()));
        MapUtils.putIfNotNull(map, "informations_entreprise_code_postal", GetterUtil.getObject(norme, ConstantNF.CP.toString()));
        MapUtils.putIfNotNull(map, "informations_entreprise_ville", GetterUtil.getObject(norme, ConstantNF.VILLE.toString()));
        MapUtils.putIfNotNull(map, "informations_entreprise_pays", GetterUtil.getObject(norme, ConstantNF.PAYS.toString()));
        MapUtils.putIfNotNull(map, "informations_entreprise_siret", GetterUtil.getObject(norme, ConstantNF.SIRET.toString()));
        MapUtils.putIfNotNull(map, "informations_entreprise_tva_intra", GetterUtil.getObject(norme, ConstantNF.CODE_TVA.toString()));
        MapUtils.putIfNotNull(map, "informations_entreprise_code_activite", GetterUtil.getObject(norme, ConstantNF.APE.toString()));
        return map;
    }

    public HashMap<String, String> getMapInfosEntreprise() {
        return mapInfosEntreprise;
    }

    public int getNbImpression() {
        return nbImpression;
    }

    public boolean isDuplicata() {
        return nbImpression > 0;
    }

    public BigInteger getNumImpression() {
        return numImpression;
    }

    public LMBVendeur getVendeur() {
        return vendeur;
    }

    public DuplicataNF getDuplicataNF() {
        // Created lazily when the constructor did not make one; a duplicate made here does not
        // change the signature lines already built.
        if (duplicataNF == null) {
            duplicataNF = new DuplicataNF(doc, index);
        }
        return duplicataNF;
    }

    public String getInfoVersion() {
        return infoVersion;
    }

    public List<JSONObject> getTicketNFSignature() {
        return ticketNFSignature;
    }
}
