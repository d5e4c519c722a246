/*
 * Models a seller account stored in the vendeurs table and answers permission questions for it.
 * Permission values are read from LMBUserPermission by this seller's key and cached per instance.
 * Those values drive the can* checks, the amount ceilings for sales, returns and refunds, and the
 * SQL filter that lists which discount codes the seller may apply to a line or to a whole
 * document. Discount listing also reads the AM lines of the current DocHolder document to add or
 * remove codes. Saving or deleting a seller switches a configuration flag by row count, while
 * getParams, getDBModel and the Parcelable members serve exchange, storage and Android transport.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.clientServeur.CSE_Event;
import fr.zalritia.core.clientServeur.CSEventMaker;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPermission.Permission;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.security.LMBDigest;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class LMBVendeur extends LMBMetaModel implements Parcelable, CSEventMaker {

    private static final String OFF = "OFF";
    /**
     * The only permission value that means every discount code is allowed; it is compared with
     * matches, so the value must equal it with nothing around it.
     */
    private static final String ALL = "ALL";

    /**
     * Per-instance cache from permission ref to its cleaned value. Only non-null results are
     * stored, so a missing permission is looked up again on each call, and once a value is cached
     * this instance no longer sees changes to it.
     */
    private HashMap<String, String> loadedPermissions = new HashMap<>();

    /**
     * Runs the same check over the sale lines alone, with no extra payment lines.
     */
    public boolean checkMontantRetourMax(LMBVente vente){
        return checkMontantRetourMax(vente, null);
    }

    /**
     * Sums only the negative TTC amounts across the sale lines and the optional payment lines,
     * then compares the absolute total with the return ceiling; a ceiling of zero or less skips
     * the check. Example: lines -30, -50 and +20 with ceiling 70 sum to -80, and 80 > 70 gives
     * false.
     */
    public boolean checkMontantRetourMax(LMBVente vente, List<LMBDocLineVente> linesReglements){
        boolean checkMax = true;
        BigDecimal montantMaxRetourAutorise = getMontantRetourMax();
        if(montantMaxRetourAutorise.compareTo(BigDecimal.ZERO) > 0){
            // Copied into a new list so that adding payment lines never changes the sale's own
            // content list.
            List<LMBDocLineStandard> concernedLines = new ArrayList<>(vente.getContentList());

            if(linesReglements != null){
                concernedLines.addAll(linesReglements);
            }

            BigDecimal montantRetour = BigDecimal.ZERO;
            for(LMBDocLineStandard lineRetour : concernedLines){
                if(lineRetour.getMontantTtc().signum() < 0){
                    montantRetour = montantRetour.add(lineRetour.getMontantTtc());
                }
            }
            if(montantRetour.abs().compareTo(montantMaxRetourAutorise) > 0){
                checkMax = false;
            }
        }

        return checkMax;
    }

    /**
     * Only a document with a negative TTC total is limited. With ceiling 100, a total of -120
     * fails while +120 or -100 passes; a ceiling of zero means no limit.
     */
    public boolean checkMontantRembourserMax(LMDocument document){
        boolean checkMax = true;
        BigDecimal montantMaxAutorise = getMontantRemboursementMax();

        if(montantMaxAutorise.compareTo(BigDecimal.ZERO) > 0){
            BigDecimal montantDocument = document.getMontantTTC();
            if(montantDocument.signum() < 0 && montantDocument.abs().compareTo(montantMaxAutorise) > 0){
                checkMax = false;
            }
        }
        return checkMax;
    }

    /**
     * Mirror of the refund check for positive totals: ceiling 500 rejects 650, but accepts exactly
     * 500 and any negative total.
     */
    public boolean checkMontantVenteMax(LMDocument document){
        boolean checkMax = true;
        BigDecimal montantMaxAutorise = getMontantVenteMax();

        if(montantMaxAutorise.compareTo(BigDecimal.ZERO) > 0){
            BigDecimal montantDocument = document.getMontantTTC();
            if(montantDocument.signum() > 0 && montantDocument.abs().compareTo(montantMaxAutorise) > 0){
                checkMax = false;
            }
        }

        return checkMax;
    }

    @Override
    public void onSaved(long id){
        super.onSaved(id);
        MappingManager mam = MappingManager.getInstance();
        long count = QueryExecutor.getCountOf(SQL_TABLE, "");
        if(count > 10){
            mam.setVariableValue(RoverCashVariableInstance.VENDEUR_POPUP_SEARCH_ACTIVATED, true);
        }
    }

    @Override
    public void onDeleted(){
        super.onDeleted();
        MappingManager mam = MappingManager.getInstance();
        long count = QueryExecutor.getCountOf(SQL_TABLE, "");
        if(count < 11){
            mam.setVariableValue(RoverCashVariableInstance.VENDEUR_POPUP_SEARCH_ACTIVATED, false);
        }
    }


    /**
     * Table and column names used by getDBModel, getParams and the typed getters. LOGIN_RAPIDE
     * holds the cached NFC login, and LOGINS appears only as a key in getParams.
     */
    public static final String SQL_TABLE = "vendeurs",
            PRIMARY = "id_vendeur",
            PHOTO = "photo",
            PSEUDO = "pseudo",
            NOM_COMPLET = "nom_complet",
            ID_CIVILITE = "id_civilite",
            NOM = "nom",
            PRENOM = "prenom",
            REF_ERP = "ref_erp",
            REF_INTERNE = "ref_interne",
            REF_CONTACT_EXTERNE = "ref_contact_externe",
            PASSWORD_DATE_EXPIRATION = "password_date_expiration",
            ACTIF = "actif",
            PASSWORD = "password",
            LOGIN = "login",
            LOGINS = "logins",
            LOGIN_RAPIDE = "login_rapide",
            RAPID_PASS = "rapid_pass",
            CONFIGURATIONS = "configurations",
            CHAMPS_EXTERNES = "champs_externes";


    public LMBVendeur(){}

    /**
     * Used only by CREATOR; every field is restored by the base class, and loadedPermissions
     * starts empty.
     */
    private LMBVendeur(Parcel in) {
        super(in);
    }

    public LMBVendeur(HashMap<String, Object> map) {
        super(map);
    }

    /**
     * Uses the enum constant's name as the permission ref.
     */
    public String getPermissionValue (LMBPermission.Permission permission) {
        return getPermissionValue(permission.name());
    }
    /**
     * Returns the cached value when there is one. Otherwise it asks LMBUserPermission using this
     * seller's key and the ref, strips square brackets and double quotes from the stored value,
     * and caches the result, so a stored list ["3","7"] becomes 3,7. Returns null when no row
     * exists.
     */
    public String getPermissionValue (String refPermission) {

        String permissionValue = loadedPermissions.get(refPermission);
        if(permissionValue != null) {
            return permissionValue;
        }
        HashMap<String, Object> permMap = LMBUserPermission.getPermissionValue(getKeyValue(), refPermission);
        if (permMap != null) {
            permissionValue = GetterUtil.getString(permMap.get("value"))
                    .replace("[", "")
                    .replace("]", "")
                    .replace("\"", "");
            loadedPermissions.put(refPermission, permissionValue);
        }
        return permissionValue;
    }

    public boolean isAllowedTo(Permission permission){
        return isAllowedTo(permission.name());
    }

    /**
     * A null permission means nothing is required, so it passes.
     */
    public boolean isAllowedTo(LMBPermission perm){
        if(perm == null){
            return true;
        } else {
            return isAllowedTo(perm.getRefPermission());
        }
    }

    /**
     * Every permission must pass, and the first failure ends the loop; an empty list passes, and
     * null entries pass through the overload above.
     */
    public boolean isAllowedTo(List<LMBPermission> permissions){
        for(LMBPermission perm : permissions){
            if(!isAllowedTo(perm)){
                return false;
            }
        }
        return true;
    }

    /**
     * When DebugHolder.AF.isMyTablette() is true, every check passes. Two refs get special rules:
     * for them the answer comes from amounts or discount settings instead of the stored flag. Any
     * other ref, including one unknown to the Permission enum, passes only when its stored value
     * reads as the integer 1.
     */
    public boolean isAllowedTo(String permission){
        if(DebugHolder.AF.isMyTablette()) return true;
        Permission perm = null;
        try {
            perm = Permission.valueOf(permission);
            // Passes when there is no ceiling (zero) or when the ceiling is strictly above the
            // current document amount; ceiling 500 with an amount of 500 fails.
            if(Permission.perm_vente_montant_max == perm){
                return getMontantVenteMax().compareTo(BigDecimal.ZERO) == 0 || getMontantVenteMax().compareTo(DocHolder.getInstance().getMontant()) > 0;
            } else if(Permission.perm_remiser_ligne == perm) {
                return !isNoneRemiseAvailable();
            }
        } catch (IllegalArgumentException ignored){
        }
        return GetterUtil.getInt(getPermissionValue(permission)) == 1;
    }

    /**
     * Returns true as soon as one listed permission shows this seller is allowed beyond the given
     * supervisor. That happens when this seller may discount lines at all, when the supervisor
     * lacks a permission this seller holds, or when the permission holds an amount, whatever its
     * value. Null entries are skipped, and false comes back only when no entry triggers any of
     * these.
     */
    public boolean hasAtLeastOneMoreAllowedThan(LMBVendeur superVendeur, List<LMBPermission> userPerms){
        boolean isAllowedToMoreForExemple = false;
        for(LMBPermission permToCheck : userPerms){
            if(permToCheck == null){
                continue;
            }
            //signifie qu'il a la possibilité de donner des remises
            if(permToCheck.getRefPermission().equals(Permission.perm_remiser_ligne.toString()) && isAllowedTo(permToCheck)){
                return true;
            }

            //si le superviseur a la permission et que pas le vendeur qui essaye de lancer le doc
            if(!superVendeur.isAllowedTo(permToCheck) && isAllowedTo(permToCheck)){
                return true;
            }

            if(permToCheck.isBigDecimal()){
                //TODO peu importe la valeur finalement

                return true;
            }
        }

        return isAllowedToMoreForExemple;
    }

    public boolean canAdminConfig () {
        return isAllowedTo(Permission.perm_admin_config);
    }

    public boolean canAdminHistorique () {
        return isAllowedTo(Permission.perm_historique_ventes);
    }
    public boolean canAdminCreancesClients () {
        return isAllowedTo(Permission.perm_acces_creances_clients);
    }
    public boolean canAdminEtatStocks () {
        return isAllowedTo(Permission.perm_acces_etat_stocks);
    }
    public boolean canAdminInventaires () {
        return isAllowedTo(Permission.perm_acces_inventaire);
    }
    public boolean canAdminSauvegardes () {
        return isAllowedTo(Permission.perm_acces_sauvegardes);
    }

    public boolean canAdminDoRefund() { return isAllowedTo(Permission.perm_remboursement_reglement);}
    public boolean canAdminMiseEnAttenteVente() { return isAllowedTo(Permission.perm_mise_en_attente_vente);}
    /**
     * By operator precedence this reads as (not Pro and not GL) or permission. Outside the Pro
     * licence and the GL template the action is always allowed; inside them, the stored permission
     * decides.
     */
    public boolean canAdminReduireQteLigneVente(){
        return !RoverCashLicense.getInstance().isRoverCashPro() && !ApplicationTemplate.isGL() || isAllowedTo(Permission.perm_reduire_qte_ligne_vente);
    }
    /**
     * Follows the same licence and template rule as reducing a line quantity.
     */
    public boolean canAdminSupprimerLigneVente(){
        return !RoverCashLicense.getInstance().isRoverCashPro() && !ApplicationTemplate.isGL() || isAllowedTo(Permission.perm_supprimer_ligne_vente);
    }
    public boolean canAdminCaisseGestion(){
        return isAllowedTo(Permission.perm_caisse_gestion);
    }

    public boolean canAdminAjouterEspeces(){
        return isAllowedTo(Permission.perm_caisse_apport_externe);
    }

    public boolean canAdminPreleverEspeces(){
        return isAllowedTo(Permission.perm_caisse_prelevement_externe);
    }
    public boolean canAdminOuvrirTiroirCaisse(){
        return isAllowedTo(Permission.perm_ouvrir_tiroir_caisse);
    }

    public boolean canVisualiserMontantsCaisse(){ return isAllowedTo(Permission.perm_visualiser_montants_caisse); }
    public boolean canUserAvoirsDegrade(){ return isAllowedTo(Permission.perm_degrade_use_avoir_client); }
    
    public boolean canAdminStatsCA () {
        return isAllowedTo(Permission.perm_statistiques_ca);
    }
    public boolean canAdminStatsMarges () {
        return isAllowedTo(Permission.perm_statistiques_marges);
    }
    public boolean canAdminCatalogue () {
        return isAllowedTo(Permission.perm_acces_catalogue);
    }
    public boolean canAdminAnnuaireClients () {
        return isAllowedTo(Permission.perm_acces_annuaire_clients);
    }
    public boolean canAdminOperationsCaisse () { return isAllowedTo(Permission.perm_acces_operation_caisse); }
    public boolean canConsulterOperationCaisseHistorique () { return isAllowedTo(Permission.perm_consulte_historique_operation_caisse); }
    public boolean canCorrectOperation () { return isAllowedTo(Permission.perm_correction_operation_caisse); }
    public boolean canAdminModifierLibelleLigne () {
        return isAllowedTo(Permission.perm_modifier_ligne);
    }
    public boolean canAdminStatistiques () {
        return isAllowedTo(Permission.perm_statistiques_ventes);
    }
    public boolean canAdminClients () { return isAllowedTo(Permission.perm_admin_clients); }
    public boolean canAdminPassword () { return isAllowedTo(Permission.perm_modification_password); }
    public boolean canAdminAvatar () { return isAllowedTo(Permission.perm_modification_avatar); }
    public boolean canAdminIntervenirSuperviseur () {
        // The reverse of the line rules: the permission counts only under the Pro licence or the
        // GL template, and the result is always false otherwise.
        return (RoverCashLicense.getInstance().isRoverCashPro() || ApplicationTemplate.isGL()) && isAllowedTo(Permission.perm_intervenir_superviseur);
    }

    /**
     * True only when the discount permission value is exactly ALL after getPermissionValue has
     * stripped brackets and quotes.
     */
    public boolean isAllRemisesAvailable(){
        String value = getPermissionValue(LMBPermission.Permission.perm_remiser_ligne);
        if(value != null){
            return value.matches(ALL);
        }
        return false;
    }

    /**
     * getPermissionValue has already stripped the brackets, so a stored empty list arrives as an
     * empty string and is caught by the blank test.
     */
    public boolean isNoneRemiseAvailable(){
        String value = getPermissionValue(LMBPermission.Permission.perm_remiser_ligne);
        return value == null || value.matches("\\[]") || StringUtils.isBlank(value);
    }

    /**
     * Pb avec les codes remises liés à une AM, même si on a pas la permission de voir la remise,
     * si on est en fin de playout et que cette remise est valide pour ce playout il faut qu'on la récupère
     */
    public List<VenteCodeRemise> getRemiseAvailable(LMBDocLineStandard ligne){
        return getRemiseAvailable(DocHolder.getInstance().getCurrentDoc(), ligne.getKeyValue());
    }

    public List<VenteCodeRemise> getRemiseAvailable(Long lineKey){
        return getRemiseAvailable(DocHolder.getInstance().getCurrentDoc(), lineKey);
    }
    /**
     * Key -1 selects the codes available globally and skips the AM lookup, since only positive
     * keys gather AM codes.
     */
    public List<VenteCodeRemise> getRemisesGlobalesAvailable(){
        return getRemiseAvailable(DocHolder.getInstance().getCurrentDoc(), -1L);
    }

    /**
     * Builds a WHERE clause on VenteCodeRemise. Negative keys filter on dispo_globale and all
     * others on dispo_unitaire, always with actif = 1. Codes that AM lines deactivate for this
     * line are excluded in every case. Codes that AM lines activate are ORed in only for a
     * restricted seller, because with ALL every active code already qualifies. A key of 0 takes
     * the unitary filter but gathers no AM codes.
     */
    private List<VenteCodeRemise> getRemiseAvailable(LMDocument doc, Long lineKey){
        String where = lineKey < 0 ? "dispo_globale" : "dispo_unitaire";
        where += " = 1";

        List<String> idCodeRemiseFromAM = new ArrayList<>();
        List<String> idCodeRemiseFromAMDesactive = new ArrayList<>();
        if(lineKey > 0) {
            manageCodeRemiseAM(doc, lineKey, idCodeRemiseFromAM, idCodeRemiseFromAMDesactive);
        }

        where += " AND actif = 1";

        String whereAMCodesRemise = "";
        String whereAMCodesRemiseDesactive = "";

        if(idCodeRemiseFromAMDesactive.isEmpty()){
            whereAMCodesRemiseDesactive += "";
        } else {
            // The AM ids already carry quotes, and List.toString joins them with ', ', so
            // stripping the brackets from ['12', '15'] leaves a ready SQL list '12', '15'.
            whereAMCodesRemiseDesactive += " AND id_code_remise NOT IN (" + idCodeRemiseFromAMDesactive.toString()
                    .replace("[", "")
                    .replace("]", "") + ")";
        }

        if(idCodeRemiseFromAM.isEmpty()){
            whereAMCodesRemise += "";
        } else {
            whereAMCodesRemise += " OR id_code_remise IN (" + idCodeRemiseFromAM.toString()
                            .replace("[", "")
                            .replace("]", "") + ")";
        }


        // With ALL, the seller's code list is ignored; only the availability and active filters
        // plus the AM exclusions apply.
        if(isAllRemisesAvailable()){
            if(idCodeRemiseFromAMDesactive.isEmpty()) {
                return UIFront.getListOf(new LMBSimpleSelect(VenteCodeRemise.class, where));
            } else {
                return UIFront.getListOf(new LMBSimpleSelect(VenteCodeRemise.class, where + whereAMCodesRemiseDesactive));
            }
        } else {
            // A null permission becomes empty, which splits into one empty string and yields IN
            // (''), so in practice only AM-activated codes can match.
            String refCodeRemiseAutorise = getPermissionValue(Permission.perm_remiser_ligne);
            if(refCodeRemiseAutorise == null){
                refCodeRemiseAutorise = "";
            }
            // Example: the value 3,7 splits into 3 and 7, which are joined with ',' and wrapped in
            // outer quotes as '3','7'.
            String[] refCodeRemises = refCodeRemiseAutorise.replace("[", "").replace("]", "").split(",");

            String codeRemiseAutorise = Utils.StringUtils.join("','", (Object[]) refCodeRemises);
            codeRemiseAutorise = "'" + codeRemiseAutorise + "'";

            where += " AND (id_code_remise";
            where += " IN " + "(" + codeRemiseAutorise + ")";
            where += whereAMCodesRemise + " ) ";
            where += whereAMCodesRemiseDesactive;

            // With AM codes present the clause reads dispo_unitaire = 1 AND actif = 1 AND
            // (id_code_remise IN ('3','7') OR id_code_remise IN ('12') ) AND id_code_remise NOT IN
            // ('15'). The exclusion sits outside the parentheses, so it also removes AM-activated
            // codes.
            return UIFront.getListOf(new LMBSimpleSelect(VenteCodeRemise.class, where));
        }
    }

    /**
     * Fills the two out-lists with quoted code ids taken from the document's AM lines whose
     * validating lines contain the given key. Activation effects feed the first list and
     * deactivation effects the second. Lines with no codes_remise entry add nothing, an entry that
     * cannot be read as a string is printed and skipped, and a null document leaves both lists
     * empty.
     */
    protected void manageCodeRemiseAM(LMDocument doc, Long lineKey, List<String> idCodeRemiseFromAM, List<String> idCodeRemiseFromAMDesactive) {
        if(doc != null) {
            List<AMDocLine> listAMDocLine = doc.getAMLines(AMEffetType.EFFETS.ACTIVATION_CODE_REMISE);
            List<AMDocLine> listAMDocLineDesactive = doc.getAMLines(AMEffetType.EFFETS.DESACTIVATION_CODE_REMISE);
            for (AMDocLine amDocLine : listAMDocLine) {
                if (amDocLine.getValidatingLines().contains(lineKey)) {
                    if (amDocLine.getJsonParams().has("codes_remise")) {
                        JSONArray idCodesRemises = GetterUtil.getJsonArray(amDocLine.getJsonParams(), "codes_remise");
                        for (int i = 0; i < idCodesRemises.length(); i++) {
                            try {
                                idCodeRemiseFromAM.add("'" + idCodesRemises.getString(i) + "'");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            for (AMDocLine amDocLine : listAMDocLineDesactive) {
                if (amDocLine.getValidatingLines().contains(lineKey)) {
                    if (amDocLine.getJsonParams().has("codes_remise")) {
                        JSONArray idCodesRemises = GetterUtil.getJsonArray(amDocLine.getJsonParams(), "codes_remise");
                        for (int i = 0; i < idCodesRemises.length(); i++) {
                            try {
                                idCodeRemiseFromAMDesactive.add("'" + idCodesRemises.getString(i) + "'");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }



    public boolean canAdminModifierCommentaireLigne () {
        return isAllowedTo(Permission.perm_ajouter_commentaire_ligne);
    }

    public boolean canAdminModifierPrixLigne () {
        return isAllowedTo(Permission.perm_modifier_prix_ligne);
    }

    public boolean canAdminModifierTvaLigne () {
        return isAllowedTo(Permission.perm_modifer_tva_ligne);
    }

    public boolean canAdminSupprimerLigneServie(){
        return isAllowedTo(Permission.perm_supprimer_ligne_servie);
    }

    public boolean canAdminEnregistrerRetourTicket () {
        return isAllowedTo(Permission.perm_enregistrer_retour);
    }
    public boolean canAdminEnregistrerRetourLibre () {
        return isAllowedTo(Permission.perm_enregistrer_retour_libre);
    }

    public boolean canAdminEnregistrerRetourDegrade () {
        return isAllowedTo(Permission.perm_enregistrer_retour_degrade);
    }

    public boolean canAdminEnregistrerRetourHorsDelai() { return isAllowedTo(Permission.perm_enregistrer_retour_hors_delai); }

    public boolean canAdminDeleteTicket() { return isAllowedTo(Permission.perm_supprimer_ticket); }

    public boolean canAdminCatalogueGererArticle () {
        return isAllowedTo(Permission.perm_admin_articles);
    }
    public boolean canForceVenteWhenNoStock() { return isAllowedTo(Permission.perm_nostock_forcer_vente); }
    public boolean canAdminAnnulationReglement() { return isAllowedTo(Permission.perm_annulation_reglement); }

    public boolean canAdminImpressionDuplicata() { return isAllowedTo(Permission.perm_impression_duplicata); }

    /**
     * The ceiling for a sale total; a zero from getMontantPermission means no ceiling in the
     * checks above.
     */
    public BigDecimal getMontantVenteMax(){
        return getMontantPermission(Permission.perm_vente_montant_max);
    }

    public boolean canAdminDepasserMontantMaxReglement(){
        return (RoverCashLicense.getInstance().isRoverCashPro() || ApplicationTemplate.isGL()) && isAllowedTo(Permission.perm_depasser_montant_max_reglement);
    }

    public boolean canAdminUseModeNonAutoriseRenduMonnaie(){
        return isAllowedTo(Permission.use_mode_non_autorise_rendu_monnaie);
    }

    public boolean canAdminEnregistrerCommandeClient() { return isAllowedTo(Permission.perm_entregistrer_commande_client); }

    public boolean canAdminEnregistrerDevisClient() { return isAllowedTo(Permission.perm_entregistrer_devis_client); }

    public boolean canAdminDepasserMontantMaxRemboursement(){
        return (RoverCashLicense.getInstance().isRoverCashPro() || ApplicationTemplate.isGL()) && isAllowedTo(Permission.perm_depasser_montant_max_remboursement);
    }

    public boolean canAdminUseModeNonAutoriseRemboursement(){
        return isAllowedTo(Permission.use_mode_non_autorise_remboursement);
    }
    public boolean canModifierVendeurDocLine() { return isAllowedTo(Permission.perm_edit_vendeur_ligne_vente); }
    public boolean canEditCurrentBdp(){return isAllowedTo(Permission.perm_edit_current_bdp);}
    public boolean cenOpenDrawer(){return isAllowedTo(Permission.perm_ouvrir_tiroir_caisse);}

    public BigDecimal getMontantRetourMax(){
        return getMontantPermission(Permission.perm_retour_montant_max);
    }

    public BigDecimal getMontantRemboursementMax(){
        return getMontantPermission(Permission.perm_retour_difference_montant_max);
    }

    /**
     * Reads only permissions whose declared type is BigDecimal, parsing the stored row's value
     * with Long.MAX_VALUE passed as the fallback. Any other type yields zero, which every ceiling
     * check treats as no limit. Unlike getPermissionValue, this reads the store on every call and
     * bypasses the cache.
     */
    public BigDecimal getMontantPermission(Permission perm){
        if(BigDecimal.class.equals(perm.getType())){
            String value = GetterUtil.getString(LMBUserPermission.getPermissionValue(getKeyValue(), perm.name()), "value");
            return GetterUtil.getBigDecimal(value, new BigDecimal(Long.MAX_VALUE));
        }
        return BigDecimal.ZERO;
    }

    /**
     * Fills this instance as the default seller: key 1, display names from the vendeur string
     * resource, the active flag, the digest of a fixed password and an empty rapid pass. It then
     * inserts the permission rows and returns this for chaining.
     */
    public LMBVendeur initForAdmin(){
        Context context = CommonsCore.getContext();
        setData(LMBVendeur.PRIMARY, "1");
        setData(LMBVendeur.PSEUDO, context.getString(R.string.vendeur));
        setData(LMBVendeur.NOM_COMPLET, context.getString(R.string.vendeur));
        setData(LMBVendeur.LOGIN, context.getString(R.string.vendeur));
        setData(LMBVendeur.ACTIF, "1");
        setData(LMBVendeur.PASSWORD, LMBDigest.MD5("admin"));
        setData(LMBVendeur.RAPID_PASS, "");
        giveAllPermission();
        return this;
    }

    /**
     * Inserts one LMBUserPermission per known permission, carrying the enum's default value. The
     * first constructor argument is a counter that starts at 1 and advances for every permission,
     * skipped ones included. Refs unknown to the enum make valueOf throw and are logged and
     * skipped, and insert exceptions are swallowed.
     */
    public void giveAllPermission(){
        int i = 1;
        for(LMBPermission perm : LMBPermission.getAllPermission()){
            try {
                long idUser = GetterUtil.getLong(i++);
                long idPerm = perm.getKeyValue();
                String defaultValue = Permission.valueOf(perm.getDataAsString("ref_permission")).getDefaultValue();
                LMBUserPermission userPerm = new LMBUserPermission(idUser, idPerm, 1L, defaultValue);
                try {
                    QueryExecutor.insert(userPerm, 5);
                } catch (Exception ignored){}
            } catch (IllegalArgumentException ignored){
                Log_Dev.vendeur.w(getClass(), "giveAllPermission", "Tentative d'ajout d'une permission inexistante : " + GetterUtil.getString(perm, "ref_permission"));
            }
        }
    }


    // GETTERS ======================================================================================================

    public String getLogin(){
        return getDataAsString(LMBVendeur.LOGIN);
    }

    public String getPseudo(){
        return getDataAsString(LMBVendeur.PSEUDO);
    }

    public String getRefErp(){
        return getDataAsString(LMBVendeur.REF_ERP);
    }

    public String getRefInterne(){
        return getDataAsString(LMBVendeur.REF_INTERNE);
    }

    public String getRefContactExterne(){
        return getDataAsString(LMBVendeur.REF_CONTACT_EXTERNE);
    }

    public void setPassword(String password){
        setData(LMBVendeur.PASSWORD, password);
    }

    /**
     * Récupération de la date d'expiration du mot de passe
     */
    public Date getDateExpirationPassword(){
        // A stored date that fails to parse is replaced by the current time, so the password then
        // reads as expiring now.
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(LMBVendeur.PASSWORD_DATE_EXPIRATION));
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * Uses the same request formatter as the getter, so a stored date parses back.
     */
    public void setDateExpirationPassword(Date date){
        setData(LMBVendeur.PASSWORD_DATE_EXPIRATION, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    @Override
    public String toString(){
        // Shows the pseudo, not the full name.
        return getDataAsString(LMBVendeur.PSEUDO);
    }

    public String getNomComplet(){ return getDataAsString(LMBVendeur.NOM_COMPLET); }

    /**
     * Loads the NFC login from LMBVendeurLogin on first use and keeps it in LOGIN_RAPIDE, so later
     * calls reuse the stored data instead of querying again.
     */
    public String getLoginNFC() {
        if (getData(LMBVendeur.LOGIN_RAPIDE) == null) {
            setData(LMBVendeur.LOGIN_RAPIDE, LMBVendeurLogin.getLogin(getKeyValue(), LMBVendeurLogin.RefType.nfc));
        }
        return getDataAsString(LMBVendeur.LOGIN_RAPIDE);
    }

    /**
     * Writes to the login store first, then updates the cached field so that getLoginNFC sees the
     * new value without a lookup.
     */
    public void setLoginNFC(String nfcLogin) {
        LMBVendeurLogin.setLogin(getKeyValue(), LMBVendeurLogin.RefType.nfc, nfcLogin);
        setData(LMBVendeur.LOGIN_RAPIDE, nfcLogin);
    }

    /**
     * A blank login counts as no login, just as a missing one does.
     */
    public boolean hasLoginNFC() {
        return StringUtils.isNotBlank(getLoginNFC());
    }

    public void setNomComplet (String nomComplet) {
        setData(LMBVendeur.NOM_COMPLET, nomComplet);
    }

    public int getIdCivilite(){ return getDataAsInt(LMBVendeur.ID_CIVILITE); }
    public void setIdCivilite(int civilite){ setData(LMBVendeur.ID_CIVILITE, civilite); }

    public String getNom(){ return getDataAsString(LMBVendeur.NOM); }
    public void setNom(String nom){ setData(LMBVendeur.NOM, nom); }
    public String getPrenom(){ return getDataAsString(LMBVendeur.PRENOM); }
    public void setPrenom(String prenom){ setData(LMBVendeur.PRENOM, prenom); }



    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();

        params.put(getKeyName(), getKeyValue());
        params.put(LMBVendeur.LOGIN, getDataAsString(LMBVendeur.LOGIN));
        params.put(LMBVendeur.PSEUDO, getDataAsString(LMBVendeur.PSEUDO));
        params.put(LMBVendeur.CONFIGURATIONS, getData(LMBVendeur.CONFIGURATIONS, new JSONObjectParcelable()));
        params.put(LMBVendeur.REF_CONTACT_EXTERNE, getDataAsString(LMBVendeur.REF_CONTACT_EXTERNE));
        params.put(LMBVendeur.CHAMPS_EXTERNES, getDataAsString(LMBVendeur.CHAMPS_EXTERNES));
        params.put(LMBVendeur.PASSWORD, getDataAsString(LMBVendeur.PASSWORD));
        params.put(LMBVendeur.REF_ERP, getDataAsString(LMBVendeur.REF_ERP));
        params.put(LMBVendeur.REF_INTERNE, getDataAsString(LMBVendeur.REF_INTERNE));
        params.put(LMBVendeur.LOGIN_RAPIDE, LMBVendeurLogin.getLoginNFC(this));
        params.put(LMBVendeur.LOGINS, LMBVendeurLogin.getLogins(getKeyValue()));

        return params;
    }

    @Override
    public String getEvtModelName() {
        return "user";
    }

    @Override
    public int getIdRefType() {
        return 26;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }


// PARCELABLE ====================================================================================================


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Everything is written by the base class, matching the private Parcel constructor that
        // reads it back.
        super.writeToParcel(dest, flags);
    }

    /**
     * Android creator that rebuilds sellers through the private Parcel constructor.
     */
    public static final Parcelable.Creator<LMBVendeur> CREATOR = new Parcelable.Creator<LMBVendeur>() {
        public LMBVendeur createFromParcel(Parcel in) {
            return new LMBVendeur(in);
        }

        public LMBVendeur[] newArray(int size) {
            return new LMBVendeur[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a seller event from this instance; the event type argument is not used.
     */
    public ClientServerExchange.Event getCSE(LMBEvent.Type eventType) {
        return new CSE_Event.Vendeur(this);
    }

    /**
     * Created with no data; initForAdmin is the shown way to fill an instance like this one.
     */
    public static final LMBVendeur ADMIN = new LMBVendeur();

    @Override
    public String[] getDBModel() {
        // Lists the stored columns. The key column is not listed, and login_rapide and logins are
        // left out because their values come from LMBVendeurLogin.
        List<String> myModel = new ArrayList<>(Arrays.asList(LMBVendeur.PHOTO, LMBVendeur.PSEUDO, LMBVendeur.LOGIN, LMBVendeur.CONFIGURATIONS, LMBVendeur.REF_CONTACT_EXTERNE, LMBVendeur.CHAMPS_EXTERNES, LMBVendeur.NOM_COMPLET, LMBVendeur.ID_CIVILITE, LMBVendeur.NOM, LMBVendeur.PRENOM, LMBVendeur.PASSWORD, LMBVendeur.RAPID_PASS, LMBVendeur.ACTIF, LMBVendeur.REF_ERP, LMBVendeur.PASSWORD_DATE_EXPIRATION, LMBVendeur.REF_INTERNE));
        String[] model = new String[myModel.size()];
        model = myModel.toArray(model);
        return model;
    }
}
