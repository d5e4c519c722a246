/*
 * Defines the effect types of an AM and the strategy that carries out each one on a sales
 * document. The EFFETS enum pairs each effect reference with a category, an AMEffetApplication
 * instance and a multi-application flag. The static get methods translate between am_effets_types
 * ids and those constants through two in-memory caches. A caller first asks an application for an
 * AMLineDetailObject through getAMDetail, which tells which document lines and how many units the
 * effect covers. It then passes that detail to applyEffet, which adds discounts, lines, info lines
 * or characteristics to the LMDocument, and later to removeEffect to undo it.
 * AMEffectOnLinesApplication supplies the shared line selection: condition lookup by uuid or by
 * condition group, intersection of the matching line ids, and per-line quantity budgets.
 */
package fr.zalritia.core.model.animationMarketing;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.animationMarketing.ConditionsCheckEnsembles;
import fr.zalritia.core.animationMarketing.IConditions;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ListUtils;
import fr.zalritia.tpe.utils.LockableObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row model for am_effets_types that adds no instance fields of its own, so only LMBMetaModel
 * state is parcelled. The class also holds the static id/effect lookups and every effect strategy
 * below.
 */
public class AMEffetType extends LMBMetaModel {

    /**
     * Used in place of limite when an effect's limite is 0 or absent, which effectively lifts the
     * cap limite x nbFois. It is public and not final, so changing it changes the cap for every
     * effect at once.
     */
    public static int MAX_NUMBER = 100000000;

    /**
     * SQL_TABLE, PRIMARY and REF_AM_EFFET_TYPE name the table and the columns queried by the get
     * methods. In the code shown, PALIER, LIMITE, QUANTIF and NB_FOIS serve as keys of an effect's
     * JSON parameters.
     */
    public static final String
            SQL_TABLE = "am_effets_types",
            PRIMARY = "id_am_effet_type",
            REF_AM_EFFET_TYPE = "ref_am_effet_type",
            LIB = "lib",
            PALIER = "palier",
            LIMITE = "limite",
            QUANTIF = "quantif",
            ACTIF = "actif",
            NB_FOIS = "nbFois";

    /**
     * Cache from effect id to EFFETS, filled lazily by get(Long) and never cleared. An id whose
     * ref names no constant is not stored, so that id reaches the database on every call.
     */
    private static HashMap<Long, EFFETS> mappedEffets = new HashMap<>();
    /**
     * Reverse cache from EFFETS to id, filled by get(EFFETS) only when the id read is positive.
     * Both maps are static and shared by every caller in the process.
     */
    private static HashMap<EFFETS, Long> mappedIds = new HashMap<>();

    /**
     * Rebuilds an AMEffetType from a Parcel through the protected constructor, so only the state
     * written by LMBMetaModel comes back.
     */
    public static final Parcelable.Creator<AMEffetType> CREATOR = new Parcelable.Creator<AMEffetType>() {
        @Override
        public AMEffetType createFromParcel(Parcel source) {
            return new AMEffetType(source);
        }

        @Override
        public AMEffetType[] newArray(int size) {
            return new AMEffetType[size];
        }
    };

    /**
     * On a cache miss, reads ref_am_effet_type for the id and converts it with EFFETS.valueOf. If
     * the ref names no constant, valueOf throws IllegalArgumentException, and the method returns
     * null without caching anything. Example: an id whose ref is REMISE_GLOBALE yields
     * EFFETS.REMISE_GLOBALE and is cached, so the next call for that id runs no query.
     */
    public static EFFETS get(Long idEffet){
        if(!mappedEffets.containsKey(idEffet)) {
            String query = "SELECT " + REF_AM_EFFET_TYPE + " FROM " + AMEffetType.SQL_TABLE + " WHERE " + PRIMARY + " = " + idEffet;
            String ref = QueryExecutor.rawSelectValue(query);
            try{
                EFFETS effet = EFFETS.valueOf(ref);
                mappedEffets.put(idEffet, effet);
                return effet;
            }catch(IllegalArgumentException e){
                return null;
            }
        }
        return mappedEffets.get(idEffet);
    }

    /**
     * Resolves a constant to its database id, escaping the enum name with sqlEscapeString before
     * it goes into the WHERE clause. Whatever rawSelectLong returns is handed back to the caller,
     * but only a positive id is cached, so a constant without a row is queried again on every
     * call.
     */
    public static Long get(EFFETS findEffet) {
        if(!mappedIds.containsKey( findEffet ))
        {
            String query = "SELECT "+PRIMARY+" FROM "+AMEffetType.SQL_TABLE+" WHERE "+REF_AM_EFFET_TYPE+" = "+ DatabaseUtils.sqlEscapeString(findEffet.name());
            Long id = QueryExecutor.rawSelectLong( query );
            if(id > 0) {
                mappedIds.put(findEffet, id);
            }
            return id;
        }
        return mappedIds.get(findEffet);
    }

    public AMEffetType() {
    }

    /**
     * The Parcel constructor and writeToParcel both only delegate to LMBMetaModel, so reading and
     * writing stay in the same order. A field added here has to be written and read in the same
     * order in both places.
     */
    protected AMEffetType(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These descriptors feed LMBMetaModel's generic handling. getSQLTable and getKeyName repeat
     * the values of SQL_TABLE and PRIMARY as literals, so a rename has to change both spots.
     */
    @Override
    public String getEvtModelName() {
        return "am_effet_type";
    }

    @Override
    public int getIdRefType() {
        return 67;
    }

    @Override
    public String getKeyName() {
        return "id_am_effet_type";
    }

    @Override
    public String getSQLTable() {
        return "am_effets_types";
    }

    /**
     * Only these four columns make up the model's column list.
     */
    @Override
    public String[] getDBModel() {
        return new String[] { "id_am_effet_type", "ref_am_effet_type", "lib", "actif"};
    }

    /**
     * Builds the RemiseAM that most discount effects share, from the effect's JSON parameters plus
     * the AM's ref_interne. Example: {"type":"pourcent","valeur":10} gives a TAUX discount of 10
     * with plafond 100 and rule CASCADE.
     */
    public static Remise getRemise(long idAM, JSONObject params) {
        Remise remise;
        // Any type other than pourcent, fixe included, gives a MONTANT discount. The fixe callers
        // later overwrite the value line by line.
        boolean isPercent = GetterUtil.getString(params, "type").equals("pourcent");
        BigDecimal value = GetterUtil.getBigDecimal(params, "valeur");
        // plafond defaults to 100 when the key is absent.
        BigDecimal plafond = GetterUtil.getBigDecimal(params, "plafond", new BigDecimal(100));
        Remise.RegleApplication regleApplication;
        // A missing or unknown regle_application prints the stack trace and falls back to CASCADE.
        try {
            regleApplication = Remise.RegleApplication.valueOf(GetterUtil.getString(params, "regle_application"));
        } catch (Exception ex) {
            ex.printStackTrace();
            regleApplication = Remise.RegleApplication.CASCADE;
        }
        // ref_interne is read from animations_marketing on each call, so every discount built
        // costs one query.
        String refInterne = QueryExecutor.rawSelectValue("SELECT ref_interne FROM animations_marketing WHERE id_am = " + idAM);
        remise = new Remise.RemiseAM(
                isPercent ? Remise.Type.TAUX : Remise.Type.MONTANT,
                value,
                idAM,
                refInterne,
                GetterUtil.getString(params, "ligne_add_lib"),
                GetterUtil.getString(params, "code_remise"),
                regleApplication,
                plafond);
        return remise;
    }

    /**
     * Category assigned in EFFETS. Discount, price and added-article effects use advantage.
     * MESSAGE_VENDEUR, QUESTION_VENDEUR, the ASK_ constants and CHOIX_CODE_CREDIT use popup. The
     * rest use other.
     */
    public enum EffetType {
        advantage, advantage_fixe, popup, other
    }

    /**
     * Constant names must match ref_am_effet_type values exactly, because get(Long) converts with
     * valueOf and get(EFFETS) queries by name(); renaming a constant detaches it from its rows.
     * Each constant builds its own application object once at class initialisation, and all
     * documents share it, so the strategies hold no per-document fields.
     */
    public enum EFFETS{
        REMISE_PRODUIT(EffetType.advantage,             new ApplicationRemiseProduit(),              true ),
        REMISE_UN_PRODUIT(EffetType.advantage,          new ApplicationRemiseUnArticle(),            true ),
        REMISE_UN_IDENTIQUE(EffetType.advantage,        new ApplicationRemiseUnArticleIdentique(),   true ),
        REMISE_PRODUIT_PALIER(EffetType.advantage,      new ApplicationRemisePalier(),               true ),
        REMISE_GLOBALE(EffetType.advantage,             new ApplicationRemiseGlobal(),               true ),
        REMISE_ENSEMBLE(EffetType.advantage,            new ApplicationRemiseEnsemble(),             true ),
        REMISE_UN_ENSEMBLE(EffetType.advantage,         new ApplicationRemiseUnEnsemble(),           true ),
        REMISE_ENSEMBLE_PALIER(EffetType.advantage,     new ApplicationRemiseEnsemblePalier(),       true ),
        REMISE_PAR_PRODUIT(EffetType.advantage,         new ApplicationRemiseParProduit(),           true ),
        EDIT_PV(EffetType.advantage,                    new ApplicationPrixVente(),                  true ),
        EDIT_PV_PAR_PRODUIT(EffetType.advantage,        new ApplicationEditPVParProduit(),           true ),
        AJOUT_ARTICLE(EffetType.advantage,              new ApplicationAjoutArticle(),               true ),
        LIGNE_INFORMATION(EffetType.other,              new ApplicationLigneInformation() ),
        IMPRESSION_MESSAGE(EffetType.other,             new ApplicationImpressionMessage() ),
        MESSAGE_VENDEUR(EffetType.popup,                new ApplicationMessageVendeur() ),
        QUESTION_VENDEUR(EffetType.popup,               new ApplicationMessageVendeur() ),
        ASK_ADRESSE(EffetType.popup,                    new ApplicationAskAdress() ),
        ASK_EMAIL(EffetType.popup,                      new ApplicationAskMail() ),
        ASK_TELEPHONE(EffetType.popup,                  new ApplicationAskTel() ),
        POINTS_FIDELITE(EffetType.other,                new ApplicationPointsFidelite() ),
        COUPON(EffetType.other,                         new ApplicationCodePromo() ),
        AJOUT_CLIENT_LISTE(EffetType.other,             new ApplicationAjoutClientListe(),           true),
        CLIENT_COMPTEUR(EffetType.other,                new ApplicationClientCompteur(),             true ),
        ACTIVATION_CODE_REMISE(EffetType.advantage,     new ApplicationActiverCodeRemise() ),
        DESACTIVATION_CODE_REMISE(EffetType.advantage,  new ApplicationDesactiverCodeRemise() ),
        CHOIX_CODE_CREDIT(EffetType.popup,              new ApplicationCodeCredit() ),
        SET_VENTE_CARAC(EffetType.other,                new ApplicationSetVenteCarac() ),
        AUTORISER_MODE_TRANSPORT(EffetType.other,       new ApplicationAutoriserModeTransport() );

        public AMEffetApplication effetApplication;


        public EffetType effetType;
        /**
         * True only where the three-argument constructor passes it; the two-argument constructor
         * sets false.
         */
        public boolean multiApplication;

        EFFETS(EffetType effetType, AMEffetApplication effetApplication ){
            this(effetType, effetApplication, false);
        }

        EFFETS(EffetType effetType, AMEffetApplication effetApplication, boolean multi){
            this.effetType = effetType;
            this.effetApplication = effetApplication;
            this.multiApplication = multi;
        }
    }

    /**
     * Base class for effects that act on document lines. getMatchingIds picks candidate line ids
     * per condition, generateDetailAccordingQteFor turns them into per-line unit counts, and
     * removeEffect strips this AM's line discounts from the lines the detail selected.
     */
    abstract static class AMEffectOnLinesApplication extends AMEffetApplication{

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            for(LMBDocLineStandard ligne : getSelectedLines(document, detail)){
                // At most one RemiseAM for this idAM is removed per level. The break leaves the
                // loop right after removeRemise, so iteration does not carry on over a list that
                // was just changed.
                for (Remise remise : ligne.getRemises(RemiseInstanceType.unitaire)) {
                    if(remise instanceof Remise.RemiseAM){
                        if(( (Remise.RemiseAM) remise).getIdAM() == idAM){
                            ligne.removeRemise(RemiseInstanceType.unitaire, remise);
                            break;
                        }
                    }
                }
                for (Remise remise : ligne.getRemises(RemiseInstanceType.ligne)) {
                    if(remise instanceof Remise.RemiseAM){
                        if(( (Remise.RemiseAM) remise).getIdAM() == idAM){
                            ligne.removeRemise(RemiseInstanceType.ligne, remise);
                            break;
                        }
                    }
                }
                for (Remise remise : ligne.getRemises(RemiseInstanceType.multilignes)) {
                    if(remise instanceof Remise.RemiseAM){
                        if(( (Remise.RemiseAM) remise).getIdAM() == idAM){
                            ligne.removeRemise(RemiseInstanceType.multilignes, remise);
                            break;
                        }
                    }
                }

            }
            // Prices are recomputed once, after every selected line has been cleaned.
            document.updatePrices();
            return true;
        }

        /**
         * Returns a map from condition id to the ids of the document lines that satisfy it.
         * Explicit uuids in uuid_am_condition take precedence. The conditions_groupe ids are read
         * only when no non-blank uuid is present.
         */
        HashMap<Long, List<Long>> getMatchingIds(Long idEffet, LMDocument document, JSONObject params){
            JSONArray uuidArray = GetterUtil.getJsonArray(params, "uuid_am_condition");
            List<String> uuids = new ArrayList<>();
            // Blank entries are skipped, and an entry that throws JSONException only prints its
            // stack trace.
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        uuids.add(uiidCond);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(uuids.size() > 0){
                Log_Dev.am.d(AMEffetType.class, "getMatchingIds", "Conditions trouvé dans l'effet : "+uuids.toString());
                List<HashMap<String, Object>> condToUse = new ArrayList<>();
                for (String uuid : uuids) {
                    String query = "SELECT amc.id_am_condition, amct.ref_am_condition_type " +
                            "FROM am_conditions_types amct " +
                            "JOIN am_conditions amc ON amct.id_am_condition_type = amc.id_am_condition_type " +
                            "WHERE uuid =  " + DatabaseUtils.sqlEscapeString(uuid);
                    // An unknown uuid gives null and is left out, so it neither restricts nor
                    // empties the result.
                    HashMap<String, Object> res = QueryExecutor.rawSelectById(query);
                    if (res != null) {
                        condToUse.add(res);
                    }
                }
                // Every uuid condition is intersected together, as one group would be.
                return getMatchingLineInConditions(document, condToUse);
            }else{
                JSONArray listGrpCond = GetterUtil.getJsonArray(params, "conditions_groupe");
                HashMap<Long, List<Long>> ret = new HashMap<>();
                
                Log_Dev.am.d(AMEffetType.class, "getMatchingIds", "Groupe de condition trouvé dans l'effet : "+listGrpCond.toString());
                // Each group is resolved on its own. Lines are intersected inside a group but not
                // across groups, and a later group's entry replaces an earlier one with the same
                // condition id.
                for (int i = 0; i < listGrpCond.length(); i++) {
                    try {
                        Long idGroupe = GetterUtil.getLong(listGrpCond.getLong(i));
                        HashMap<Long, List<Long>> res = getMatchingLinesInGroupe(idGroupe, document);
                        for (Map.Entry<Long, List<Long>> longListEntry : res.entrySet()){
                            ret.put(longListEntry.getKey(), longListEntry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }
        }

        /**
         * Loads every condition of the group with its type reference and runs it through the same
         * intersection as the uuid path. The columns are read by name, so their order in the
         * SELECT does not matter.
         */
        private HashMap<Long, List<Long>> getMatchingLinesInGroupe(Long idGroupe, LMDocument document) {
            String query = "SELECT amct.ref_am_condition_type, amc.id_am_condition " +
                    "FROM am_conditions_types amct " +
                    "JOIN am_conditions amc ON amct.id_am_condition_type = amc.id_am_condition_type " +
                    "WHERE amc.id_am_condition_groupe = " + idGroupe;

            List<HashMap<String, Object>> condToUse = QueryExecutor.rawSelect(query);
            return getMatchingLineInConditions(document, condToUse);
        }

        /**
         * Intersects the line sets of all line-restricting conditions, then reports each
         * condition's share of that intersection. Example: condition 5 matches lines [1,2,3] and
         * condition 8 matches [2,3,4]; the intersection is [2,3], and the result is {5:[2,3],
         * 8:[2,3]}.
         */
        private HashMap<Long, List<Long>> getMatchingLineInConditions(LMDocument document, List<HashMap<String, Object>> condToUse) {

            List<List<Long>> match = new ArrayList<>();
            HashMap<Long, List<Long>> detailsMatch = new HashMap<>();
            for (int i = 0; i < condToUse.size(); i++) {
                HashMap<String, Object> conditionEffet = condToUse.get(i);
                String match_ref = GetterUtil.getString(conditionEffet.get("ref_am_condition_type"));
                long id_amCondition = GetterUtil.getLong( conditionEffet.get("id_am_condition") );
                // A ref that names no AMConditionsEnum constant throws IllegalArgumentException
                // and is skipped silently.
                try{
                    AMConditionsEnum amConditionsEnum = AMConditionsEnum.valueOf(match_ref);
                    // Only checks implementing effectOnLines restrict lines; other condition types
                    // neither add to the map nor take part in the intersection.
                    if(amConditionsEnum.conditionsCheck instanceof IConditions.effectOnLines ) {
                        List<Long> currentMatch = ((IConditions.effectOnLines) amConditionsEnum.conditionsCheck).getMatchinLineIds(document, id_amCondition);

                        Log_Dev.am.d(AMEffetType.class, "getMatchingLineInConditions", "Liste d'id respectant la condition "+id_amCondition+" : "+currentMatch.toString());
                        // One restricting condition with no match ends the search with an empty
                        // map, so the effect targets no line at all.
                        if(currentMatch.isEmpty()){
                            return new HashMap<>();
                        }else{
                            detailsMatch.put(id_amCondition, currentMatch);
                            match.add(currentMatch);
                        }
                    }
                }catch(IllegalArgumentException e){
                }
            }
            List<Long> matchingLines = new ArrayList<>();
            // With no restricting condition, every document line becomes a candidate, filed under
            // key 0.
            if(match.isEmpty()){
                for (LMBDocLineStandard ligne : (List<LMBDocLineStandard>) document.getContentList()) {
                    matchingLines.add(ligne.getKeyValue());
                }
                detailsMatch.put((long) 0, matchingLines);
                return detailsMatch;
            }
            // ListUtils.intersect receives one list per restricting condition and yields the ids
            // common to them.
            matchingLines = ListUtils.intersect(match);
            Log_Dev.am.d(AMEffetType.class, "getMatchingLineInConditions", "Liste d'id respectant TOUTE les conditions liées à l'effet "+String.valueOf(matchingLines));
            HashMap<Long, List<Long>> finalMatchingIds = new HashMap<>();
            // Each condition keeps only its ids that lie in the global intersection, and a
            // condition left empty is dropped from the result.
            for (Map.Entry<Long, List<Long>> longListEntry : detailsMatch.entrySet()) {
                List<Long> matches = intersect(longListEntry.getValue(), matchingLines);
                if(!matches.isEmpty()){
                    finalMatchingIds.put(longListEntry.getKey(), matches);
                }
            }
            return finalMatchingIds;
        }

        /**
         * getMatchingIds runs on this object, so a subclass override takes part. The per-line
         * counts come from the application held by the given EFFETS constant. The detail's qte is
         * the trigger quantity passed in, not the sum of the line counts.
         */
        AMLineDetailObject generateDetailAccordingQteFor(LMDocument document, Long idEffet, EFFETS effets, JSONObject jsonObject, int qteDeclencheur){
            HashMap<Long, List<Long>> candidateLinesByCondition = getMatchingIds(idEffet, document, jsonObject);
            LongSparseArray<Integer> lines = effets.effetApplication.getLinesAndNbEffet(document, idEffet, candidateLinesByCondition, jsonObject, qteDeclencheur);
            return new AMLineDetailObject(idEffet, effets, qteDeclencheur, lines);
        }
    }

    /**
     * Contract every effect strategy fulfils. getAMDetail describes what the effect covers,
     * applyEffet changes the document using that description, and removeEffect undoes it. A
     * removeEffect result only works if the detail it gets carries the lines that applyEffet acted
     * on.
     */
    public static abstract class AMEffetApplication{

        /**
         * In the implementations here, this reads the document and the database without changing
         * the document. qte is the trigger quantity supplied by the caller.
         */
        public abstract AMLineDetailObject getAMDetail( long idAm, Long idEffet, LMDocument document, JSONObject effetCdt, int qte);

        /**
         * Returns the detail it was given; some strategies replace its lines first so that
         * removeEffect can find what was added or repriced.
         */
        public abstract AMLineDetailObject applyEffet( long idAm, LMDocument document, JSONObject effetCdt, AMLineDetailObject lines );

        public abstract boolean removeEffect(long idAm, LMDocument document, AMLineDetailObject detail, JSONObject effetCdt);

        /**
         * Hooks with empty default bodies. ApplicationAjoutClientListe and
         * ApplicationClientCompteur override onValidate, and no class here overrides onSave.
         */
        public void onValidate(LMDocument document, JSONObject effetCdt){

        }

        public void onSave(Long idEffet, JSONObject effectCtd){

        }

        /**
         * Returns document lines in document order whose id carries a positive quantity in the
         * detail. Lines missing from the detail read as 0 and are left out.
         */
        public List<LMBDocLineStandard> getSelectedLines(LMDocument document, AMLineDetailObject detail){
            List<LMBDocLineStandard> matching = new ArrayList<>();
            for (LMBDocLineStandard ligne : (List<LMBDocLineStandard>) document.getContentList()) {
                int qteOnThis = (int) GetterUtil.getInt(detail.getLines().get(ligne.getKeyValue(), 0));
                if(qteOnThis > 0) {
                    matching.add(ligne);
                }
            }
            return matching;
        }

        /**
         * Looks up the condition group referenced by the effect's group and asks each condition
         * able to manage counts how many units each of its lines gets. When none of them
         * contributes, it falls back to preManageQtes over every matched line. When nothing
         * matched at all, it returns an empty array.
         */
        public LongSparseArray<Integer> getLinesAndNbEffet(LMDocument document, Long idEffet, HashMap<Long, List<Long>> matchingLines, JSONObject jsonObject, int qteDeclencheur) {
            String query = "SELECT eg.conditions_groupe FROM am_effets_groupes eg" +
                    " JOIN am_effets ame ON eg.id_am_effet_groupe = ame.id_am_effet_groupe" +
                    " AND ame.id_am_effet = "+idEffet;
            // conditions_groupe of the effect's group names the group whose conditions are checked
            // below.
            Long idConditionGrp = QueryExecutor.rawSelectLong( query );
            String query2 = "SELECT id_am_condition, id_am_condition_type FROM am_conditions WHERE id_am_condition_groupe = "+idConditionGrp;
            List<HashMap<String, Object>> conditions = QueryExecutor.rawSelect( query2 );

            LongSparseArray<Integer> finalMatchingIds = new LongSparseArray<>();

            for(HashMap<String, Object> row: conditions){
                Long idCond = GetterUtil.getLong(row.get("id_am_condition"));
                Long idCondType = GetterUtil.getLong(row.get("id_am_condition_type"));
                IConditions iconditions = AMCondition.get(idCondType).conditionsCheck;
                // A condition contributes only if its check implements manageEffetCounts and
                // getMatchingIds produced an entry for that condition's id.
                if(iconditions instanceof IConditions.manageEffetCounts && matchingLines.containsKey(idCond)){

                    LongSparseArray<Integer> linesToApply =  ((IConditions.manageEffetCounts) iconditions).getManagedCount(document, idCond, matchingLines.get(idCond), qteDeclencheur);
                    for(int i = 0 ; i < linesToApply.size() ; i ++){
                        long idLigne = linesToApply.keyAt(i);
                        // A line returned by several conditions keeps its largest count, not the
                        // sum. Example: {10:2} and {10:3, 11:1} merge into {10:3, 11:1}.
                        int maxQte = finalMatchingIds.get(idLigne, 0);
                        maxQte = Math.max(linesToApply.get(idLigne), maxQte);
                        finalMatchingIds.put(idLigne, maxQte);
                    }
                }
            }

            if(finalMatchingIds.size() > 0) {
                return finalMatchingIds;
            }
            // This is reached only when no condition managed counts.
            return matchingLines.size() > 0 ? preManageQtes(document, matchingLines, jsonObject, qteDeclencheur) : finalMatchingIds;
        }

        /**
         * Spreads a budget of qteDeclencheur units over the matched lines, giving each line as
         * much of its own quantity as the remaining budget allows. Example: with a budget of 5 and
         * lines a:3 then b:4, a gets 3, b gets the remaining 2, and the loop stops.
         */
        protected LongSparseArray<Integer> preManageQtes(LMDocument document, HashMap<Long, List<Long>> matchingLines, JSONObject jsonObject, int qteDeclencheur) {
            List<Long> allIds = new ArrayList<>();
            for(Map.Entry<Long, List<Long>> entry : matchingLines.entrySet()){
                allIds.addAll(entry.getValue());
            }
            LongSparseArray<Integer> lines = new LongSparseArray<>();
            
            // Quantities come from the content table rather than from the in-memory lines. Rows
            // arrive in the database's own order since there is no ORDER BY, and that order
            // decides which lines are served first.
            String query = "SELECT "+document.getContentKeyName()+", qte FROM "+document.getContentTableName();
            // The IN list comes from List.toString with its brackets swapped for parentheses; for
            // example [4, 9] becomes (4, 9). An id that appears under several conditions still
            // matches one row.
            query += " WHERE "+document.getContentKeyName()+" IN "+allIds.toString().replace("[", "(").replace("]", ")");
            List<HashMap<String, Object>> resLines = QueryExecutor.rawSelect(query);

            int qteCandidate = 0;
            int qtePossible = qteDeclencheur;
            for(HashMap<String, Object> ligne : resLines){
                Long idLigne = GetterUtil.getLong(ligne.get(document.getContentKeyName()));
                int qteLigne = GetterUtil.getInt( ligne.get("qte") );
                // A line that fits in the remaining budget is taken whole. Otherwise it takes what
                // is left and the budget drops to 0, so a zero budget records the first line with
                // 0, which selectors treat as not selected.
                if(qteLigne <= qtePossible){
                    qteCandidate+=qteLigne;
                    qtePossible-=qteLigne;
                    lines.put(idLigne, qteLigne);
                }else{
                    qteCandidate+=qtePossible;
                    lines.put(idLigne, qtePossible);
                    qtePossible = 0;
                }
                if(qteCandidate >= qteDeclencheur || qtePossible == 0){
                    break;
                }
            }
            return lines;
        }
    }

    /**
     * Keeps list1's order and duplicates, retaining each element that list2 contains. Because of
     * contains, the cost grows with the product of the two sizes.
     */
    private static List<Long> intersect(List<Long> list1, List<Long> list2) {
        List<Long> list = new ArrayList<>();

        for (Long t : list1) {
            if(list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    //Quantification utilisée pour le nombre de ligne, de quantité dans les effets ajouter articles.
    public enum Quantif {
        /**
         * Parsed with Quantif.valueOf from the QUANTIF key; an unknown value falls back to
         * qteArticle.
         */
        qteArticle, // Quantité totale d'articles
        article, // Nombre de lignes d'articles
        euros // Montant TTC
    }

    /**
     * Records the trigger quantity only. applyEffet and removeEffect leave the document untouched.
     */
    public static class ApplicationAutoriserModeTransport extends AMEffetApplication{

        public static final String ID_MODE_LIVRAISONS = "id_livraisons_modes";

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.AUTORISER_MODE_TRANSPORT, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            return detail;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Sets a characteristic on the document itself rather than on its lines, using id_carac and
     * value from the effect's parameters.
     */
    static class ApplicationSetVenteCarac extends AMEffetApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.SET_VENTE_CARAC, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            long idCarac = GetterUtil.getLong(jsonObject, "id_carac");
            String value = GetterUtil.getString(jsonObject, "value");
            LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, idCarac);
            if(carac != null) {
                // The cast requires the document to be an LMDocumentWithCarac; any other
                // LMDocument throws ClassCastException here and in removeEffect.
                LMDocumentWithCarac lmDocumentWithCarac = (LMDocumentWithCarac) document;
                lmDocumentWithCarac.setCaracValue(carac, value);
            }else{
                Log_Dev.am.e(ApplicationSetVenteCarac.class, "applyEffet", "Aucune carac correspondant à id "+idCarac+" pour l'am "+idAM);
            }
            return detail;
        }

        /**
         * Looks the characteristic up again by id_carac and calls removeCarac for it, whatever
         * value it holds. If no characteristic exists for the id, nothing is done, and true is
         * still returned.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            long idCarac = GetterUtil.getLong(jsonObject, "id_carac");
            LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, idCarac);
            if(carac != null) {
                LMDocumentWithCarac lmDocumentWithCarac = (LMDocumentWithCarac) document;
                lmDocumentWithCarac.removeCarac(carac);
            }
            return true;
        }
    }

    /**
     * Computes a line detail from the conditions using the caller's trigger quantity. It overrides
     * removeEffect with a no-op, so the base class's discount removal does not run for this
     * effect.
     */
    static class ApplicationDesactiverCodeRemise extends AMEffectOnLinesApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return generateDetailAccordingQteFor(document, idEffet, EFFETS.DESACTIVATION_CODE_REMISE, jsonObject, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            return detail;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Same shape as ApplicationDesactiverCodeRemise, except the trigger quantity is the document's
     * selectNbArticlesPositiveQte() instead of the caller's qte, so the budget follows the
     * articles in the document.
     */
    static class ApplicationActiverCodeRemise extends AMEffectOnLinesApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return generateDetailAccordingQteFor(document, idEffet, EFFETS.ACTIVATION_CODE_REMISE, jsonObject, document.selectNbArticlesPositiveQte());
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Does nothing in applyEffet or removeEffect; its work happens in onValidate, which forwards
     * validation to the conditions the effect references by uuid.
     */
    static class ApplicationAjoutClientListe extends AMEffetApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.AJOUT_CLIENT_LISTE, qte);
        }

        /**
         * For each non-blank uuid, loads the condition id and type reference, then calls that
         * condition check's onValidate with the document, the uuid and the condition id. An
         * unknown uuid or type ref is logged as a warning and the next uuid is processed.
         */
        @Override
        public void onValidate(LMDocument document, JSONObject effetCdt) {
            super.onValidate(document, effetCdt);
            JSONArray uuidArray = GetterUtil.getJsonArray(effetCdt, "uuid_am_condition");
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        HashMap<String, Object> infosCondition;
                        String query = "SELECT amc.id_am_condition, amct.ref_am_condition_type" +
                                " FROM am_conditions amc";
                        query += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type" +
                                " WHERE amc.uuid = " + DatabaseUtils.sqlEscapeString(uiidCond);
                        infosCondition = QueryExecutor.rawSelectById(query);
                        if(infosCondition != null) {
                            try {
                                AMConditionsEnum conditionsEnum = AMConditionsEnum.valueOf(GetterUtil.getString(infosCondition.get("ref_am_condition_type")));
                                conditionsEnum.conditionsCheck.onValidate(document, uiidCond, GetterUtil.getLong(infosCondition.get("id_am_condition")));
                            }catch (IllegalArgumentException e){
                                Log_Dev.am.w(ApplicationAjoutClientListe.class, "onValidate", "La condition n'as pas été trouvée dans l'effet, erreur avec : " + infosCondition);
                            }
                        }else{
                            Log_Dev.am.w(ApplicationAjoutClientListe.class, "onValidate", "La condition n'as pas été trouvée dans l'effet");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Same validation forwarding as ApplicationAjoutClientListe. A missing condition is logged as
     * an error, and an unknown type ref at debug level.
     */
    static class ApplicationClientCompteur extends AMEffetApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.CLIENT_COMPTEUR, qte);
        }

        @Override
        public void onValidate(LMDocument document, JSONObject effetCdt) {
            super.onValidate(document, effetCdt);
            JSONArray uuidArray = GetterUtil.getJsonArray(effetCdt, "uuid_am_condition");
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        HashMap<String, Object> infosCondition;
                        String query = "SELECT amc.id_am_condition, amct.ref_am_condition_type" +
                                " FROM am_conditions amc";
                        query += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type" +
                                " WHERE amc.uuid = " + DatabaseUtils.sqlEscapeString(uiidCond);
                        infosCondition = QueryExecutor.rawSelectById(query);
                        if(infosCondition != null) {
                            try {
                                AMConditionsEnum conditionsEnum = AMConditionsEnum.valueOf(GetterUtil.getString(infosCondition.get("ref_am_condition_type")));
                                conditionsEnum.conditionsCheck.onValidate(document, uiidCond, GetterUtil.getLong(infosCondition.get("id_am_condition")));
                            }catch (IllegalArgumentException e){
                                Log_Dev.am.d(ApplicationClientCompteur.class, "onValidate", "Erreur avec "+infosCondition);
                            }
                        }else{
                            Log_Dev.am.e(ApplicationClientCompteur.class, "onValidate", "L'effet n'est pas porteur de la condition qu'il doit mettre à jour !!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Reprices lines to a fixed price per article. getAMDetail returns empty lines, so the lines
     * are chosen in applyEffet by matching each line's article against the articles list.
     */
    static class ApplicationEditPVParProduit extends AMEffectOnLinesApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            // The detail's lines start empty; applyEffet fills them in.
            return new AMLineDetailObject(idEffet, EFFETS.EDIT_PV_PAR_PRODUIT, qte, new LongSparseArray<Integer>());
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            String libAmLigne = GetterUtil.getString(jsonObject, "ligne_add_lib");
            String codeRemise = GetterUtil.getString(jsonObject, "code_remise");
            HashMap<Long, BigDecimal> idArticle_to_prix = new HashMap<>();
            JSONArray params = GetterUtil.getJsonArray(jsonObject, "articles");
            // Builds an id_article to new_pv map. A later entry for the same article replaces an
            // earlier one, and an unreadable entry is skipped.
            for (int j = 0; j < params.length(); j++) {
                try {
                    JSONObject param = params.getJSONObject(j);
                    long idArticle = GetterUtil.getLong(param, "id_article");
                    BigDecimal montant = GetterUtil.getBigDecimal(param, "new_pv");
                    idArticle_to_prix.put(idArticle, montant);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            HashMap<LMBDocLineStandard, Remise> remiseMap = new HashMap<>();
            LongSparseArray<Integer> appliedLines = new LongSparseArray<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(ligne.getQuantity());
                LMBArticle article = ligne.getArticle();
                if( article != null ) {
                    // Lines without an article, or whose article is not in the map, are left
                    // alone. A matching line is covered for its full quantity.
                    if (idArticle_to_prix.containsKey(article.getKeyValue())) {
                        BigDecimal prixOriginal = ligne.getPuTtc();
                        BigDecimal prixRemis = idArticle_to_prix.get(article.getKeyValue());
                        BigDecimal montantRemise = prixOriginal.subtract(prixRemis);
                        // The discount is a MONTANT of puTtc minus new_pv per unit. Example: puTtc
                        // 12.50 and new_pv 9.90 give 2.60 per unit over the line's quantity.
                        Remise remise = new Remise.RemiseAM(Remise.Type.MONTANT, montantRemise, idAM, "", libAmLigne, codeRemise);
                        remise.setQte(qte);
                        remiseMap.put(ligne, remise);
                        appliedLines.put(ligne.getKeyValue(), qte);
                    }
                }
            }
            document.addRemisesToLines(remiseMap);
            // The detail records the repriced lines so removeEffect can find them.
            detail.setLines(appliedLines);
            return detail;
        }
    }

    static class ApplicationAjoutArticle extends AMEffectOnLinesApplication {

        /**
         * Computes how many units of the gift article to add. It counts candidates, divides by
         * palier, multiplies by nbFois and applies the limite cap. The result goes into the
         * detail's qte, with empty lines.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            // getLinesAndNbEffet is called on this object directly, not through
            // generateDetailAccordingQteFor, because only the unit count is kept.
            LongSparseArray<Integer> candidatesLines = getLinesAndNbEffet(document, idEffet, getMatchingIds(idEffet, document, jsonObject), jsonObject, qte);

            Integer nbFois = GetterUtil.getInt(jsonObject, NB_FOIS, 1);
            Integer palier = GetterUtil.getInt(jsonObject, PALIER, 1);
            Integer limite = GetterUtil.getInt(jsonObject, LIMITE, MAX_NUMBER);

            int actualLength = 0;
            Quantif quantification;
            try {
                // An absent QUANTIF means qteArticle; an unreadable one prints the stack trace and
                // also means qteArticle.
                quantification = Quantif.valueOf(GetterUtil.getString(jsonObject, QUANTIF, Quantif.qteArticle.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                quantification = Quantif.qteArticle;
            }

            if(limite == 0) {
                limite = MAX_NUMBER;
            }

            // article counts the candidate lines. qteArticle sums their unit counts, and euros
            // falls into the default, which is also the unit sum.
            switch(quantification){
                case article:
                    actualLength = candidatesLines.size();
                    break;
                case qteArticle:
                default:
                    for(int i = 0 ; i < candidatesLines.size() ; i++){
                        actualLength += candidatesLines.valueAt(i);
                    }
                    break;
            }
            //On prend le min : limite x nb de fois | nb de fois possible selon le palier.
            // Si on peux appliquer l'effet 4 x et qu'il y as de quoi 2 x on applique que 2 x
            int nbOfTimesApply = Math.min(limite * nbFois, (actualLength / palier) * nbFois);
            return new AMLineDetailObject(idEffet, EFFETS.AJOUT_ARTICLE, nbOfTimesApply, new LongSparseArray<Integer>());
        }

        /**
         * Adds the article named by id_article as a new document line and attaches this AM's
         * discount to it, then stores the detail on the document's AM line.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            long idArticle = GetterUtil.getLong(jsonObject, "id_article");
            LMBArticle article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, idArticle) );
            // When the article is not found locally, it is searched externally under
            // LockableObject. The callback releases the first article found, or null. Any
            // exception leaves article null, and then no line is added and the detail gets empty
            // lines.
            if(article == null){
                try {
                    article = (LMBArticle) LockableObject.start(new LockableObject.ILocked() {
                        @Override
                        public void run(final LockableObject lockTask) {
                            RechercheExterne.getArticleExterneById(idArticle, new RechercheExterne.OnArticlesFound() {
                                @Override
                                public void onArticlesFound(List<ArticleExterne> articles) {
                                    if(articles.size() > 0) {
                                        Log_Dev.am.d(ApplicationAjoutArticle.class, "applyEffet", "Article récupéré en externe : "+articles.get(0).getLibelle());
                                        lockTask.release(articles.get(0));
                                    }else{
                                        Log_Dev.am.w(ApplicationAjoutArticle.class, "applyEffet", "Pas d'article trouvé sur LMB avec l'id article : "+idArticle);
                                        lockTask.release(null);
                                    }
                                }
                            });
                        }
                    });
                }catch (Exception e){
                }
            }

            // At least one unit is added, even when getAMDetail computed 0.
            final int toApply = Math.max(detail.getQte(), 1);
            final long fidAm = idAM;
            LongSparseArray<Integer> addedLines = new LongSparseArray<>();
            if(article != null) {
                // The returned id of the new line is what the detail records for removeEffect.
                long added = document.addDocLineStdImpl(article, new BigDecimal(toApply), new OnResultAddDocLine("ApplicationAjoutArticle") {
                    @Override
                    public void ADDED(LMBDocLineWithCarac documentLine) {
                        LMDocument.SourceAddArticle sourceAddArticle = new LMDocument.SourceAddArticle();
                        sourceAddArticle.setMotifRecherche("AM");
                        documentLine.addSource(sourceAddArticle);

                        // Inside the ADDED callback, the line is tagged with an AM search source
                        // and gets a fresh getRemise discount for all toApply units. This happens
                        // only when the line is an LMBDocLineStandard.
                        Remise remise = getRemise(fidAm, jsonObject);
                        remise.setQte(toApply);
                        if(documentLine instanceof LMBDocLineStandard) {
                            document.addRemiseToLine((LMBDocLineStandard) documentLine, remise);
                        }
                    }
                });
                addedLines.put(added, toApply);
            }

            detail.setLines(addedLines);
            // The detail JSON, which now holds the added line, is written to this AM's line row.
            // Without it, a later removeEffect working from the stored detail would not know which
            // line to delete.
            AMDocLine amDocLine = document.getAMLine(idAM, EFFETS.AJOUT_ARTICLE);
            if(amDocLine != null) {
                amDocLine.setDetails(detail.toJson());
                DatabaseMaster.getInstance().insert(document.getAMTableName(), null, amDocLine.getContentValuesWithPrimaryKeys(), 5);
            }
            return detail;
        }

        /**
         * Deletes every whole line the detail recorded with a positive quantity, meaning the lines
         * added by applyEffet.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            for(LMBDocLineStandard ligne : getSelectedLines(document, detail)){
                document.remove(ligne);
            }
            return true;
        }

    }

    /**
     * Tiered discount: getAMDetail picks lines and unit counts through the shared condition logic.
     * applyEffet picks a tier from the total selected units and gives every selected line that
     * tier's discount.
     */
    static class ApplicationRemisePalier extends AMEffectOnLinesApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
           return generateDetailAccordingQteFor( document, idEffet, EFFETS.REMISE_PRODUIT_PALIER, jsonObject, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            // Example: paliers [{qte_de:1, qte_a:2, valeur:5}, {qte_de:3, valeur:10}] with 4
            // selected units pick the second tier, since a blank qte_a means 999. Each selected
            // line is then discounted by 10 over its selected units.
            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = detail.getLines();
            // type fixe at the effect level turns the tier value into puTtc minus the effect's
            // valeur, as a price per unit. Reading it throws nothing out: any exception leaves the
            // flag false.
            Boolean valeurFixe = false;
            try{
                valeurFixe = GetterUtil.getString(jsonObject, "type").equals("fixe");
            }catch (Exception e){

            }

            String refInterne = QueryExecutor.rawSelectValue("SELECT ref_interne FROM animations_marketing WHERE id_am = "+idAM);
            JSONArray rawPaliers = GetterUtil.getJsonArray( jsonObject, "paliers" );
            // The tier is chosen from the units the detail selected, not from the full line
            // quantities.
            int qteTotale = 0;
            for (int i = 0; i < selectedLines.size(); i++) {
                int qte = selectedLines.get(selectedLines.keyAt(i));
                qteTotale += qte;
            }
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < rawPaliers.length(); i++) {
                try {
                    JSONObject paliers = GetterUtil.getJson( rawPaliers.get( i ) );
                    Palier palier = new Palier( paliers );
                    // Bounds are inclusive on both sides. When no tier contains the total, no
                    // discount is added.
                    if(palier.from <= qteTotale && palier.to >= qteTotale ) {
                        for (LMBDocLineStandard ligne : doclines) {
                            int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                            if (qte > 0) {
                                Remise.Type type = palier.isPercent ? Remise.Type.TAUX : Remise.Type.MONTANT;
                                BigDecimal value = palier.value;
                                String lib = palier.lib;
                                String code = palier.code;
                                Remise.RegleApplication regle = palier.regleApplication;
                                BigDecimal plafond = palier.plafond;
                                BigDecimal qteRemise = new BigDecimal(qte);
                                Remise remise = new Remise.RemiseAM(type, value, idAM, refInterne, lib, code, regle, plafond, qteRemise);

                                // Only the value is replaced; the discount type still comes from
                                // the tier's isPercent.
                                if(valeurFixe){
                                    BigDecimal prixFixe = GetterUtil.getBigDecimal(jsonObject, "valeur");
                                    BigDecimal remisePrixFixe = ligne.getPuTtc().subtract(prixFixe);
                                    remise.setValue(remisePrixFixe);
                                }
                                remisesMap.put(ligne, remise);
                            }
                        }
                        // Seul le premier palier correspondant est appliqué
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            document.addRemisesToLines(remisesMap);
            return detail;
        }

        /**
         * One tier of the paliers array, with its quantity range and discount settings.
         */
        static class Palier{
            private static final String
                    QTE_DE = "qte_de",
                    QTE_A = "qte_a";

            int from;
            int to;
            BigDecimal value;
            String lib;
            String code;
            boolean isPercent;
            Remise.RegleApplication regleApplication;
            BigDecimal plafond;

            Palier(JSONObject details){
                // A blank qte_de means 0 and a blank qte_a means 999.
                from = StringUtils.isBlank(GetterUtil.getString(details, QTE_DE)) ? 0 : GetterUtil.getInt(details,  QTE_DE);
                to = StringUtils.isBlank(GetterUtil.getString(details, QTE_A)) ? 999 : GetterUtil.getInt(details,  QTE_A);
                // String.matches needs the whole type to equal pourcent. plafond defaults to 100,
                // and an unknown regle_application falls back to CASCADE.
                isPercent = GetterUtil.getString( details, "type" ).matches( "pourcent" );
                value = GetterUtil.getBigDecimal( details, "valeur");
                lib = GetterUtil.getString( details, "ligne_add_lib" );
                code = GetterUtil.getString(details, "code_remise");
                plafond = GetterUtil.getBigDecimal(details, "plafond", new BigDecimal(100));
                try{
                    regleApplication = Remise.RegleApplication.valueOf(GetterUtil.getString(details, "regle_application"));
                }catch(Exception e){
                    e.printStackTrace();
                    regleApplication = Remise.RegleApplication.CASCADE;
                }
            }
        }
    }

    /**
     * Discounts one line per qualifying set. Only the first uuid's condition is consulted, and its
     * check must implement manageEffetEnsembles; any exception there, a failed cast included,
     * leaves the lines empty.
     */
    static class ApplicationRemiseUnEnsemble extends AMEffectOnLinesApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {

            LongSparseArray<Integer> lines = new LongSparseArray<>();
            JSONArray uuidArray = GetterUtil.getJsonArray(jsonObject, "uuid_am_condition");
            List<String> uuids = new ArrayList<>();
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        uuids.add(uiidCond);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(uuids.size() > 0){
                HashMap<String, Object> condition;
                String query = "SELECT id_am_condition, id_am_condition_type" +
                        " FROM am_conditions" +
                        " WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(uuids.get(0));
                condition = QueryExecutor.rawSelectById(query);
                if(condition != null) {
                    Long idType = GetterUtil.getLong(condition.get("id_am_condition_type"));
                    Long idCondition = GetterUtil.getLong(condition.get("id_am_condition"));
                    try {
                        AMCondition conditionHandle = AMCondition.get(idType);
                        ConditionsCheckEnsembles.EnsembleManager ensemble = ((IConditions.manageEffetEnsembles) conditionHandle.conditionsCheck).getManagedEnsemble(document, idCondition);

                        if(ensemble != null) {
                            lines = generateLines(ensemble, jsonObject);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // The detail is tagged REMISE_ENSEMBLE, and its qte is the caller's trigger quantity.
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_ENSEMBLE, qte, lines);
        }

        /**
         * Turns the number of complete sets into a count of sets to discount, then asks the set
         * manager for one line per set. type_article plus selects one mode and spec reads its own
         * sub-settings. Example: 5 sets, palier 2, nbFois 1 and limite 0 give min(5, 100000000, 2)
         * = 2 sets.
         */
        public LongSparseArray<Integer> generateLines(ConditionsCheckEnsembles.EnsembleManager ensemble, JSONObject jsonObject){

            // These keys have no explicit default here. A palier of 0 throws ArithmeticException,
            // which getAMDetail's catch turns into empty lines.
            int nbFois = GetterUtil.getInt( jsonObject, NB_FOIS );
            int palierQte = GetterUtil.getInt(jsonObject, PALIER);
            int limite = GetterUtil.getInt(jsonObject, LIMITE);
            int nbrQteOfThisType = ensemble.getNbrEnsembleOk(); //Nombre d'ensembles qui respectent le critère.

            limite = limite == 0 ? MAX_NUMBER : limite;
            int qteAApliquer = Math.min(Math.min(nbrQteOfThisType, limite * nbFois), nbrQteOfThisType / palierQte * nbFois);

            String typeArticle = GetterUtil.getString( jsonObject, "type_article" );
            LongSparseArray<Integer> linesToApply;

            // Outside spec mode, type_article plus or anything else only toggles the flag given to
            // getOneMatchingsLinesForElement.
            if( ! typeArticle.equals( "spec" ) ) {
                linesToApply = ensemble.getOneMatchingsLinesForElement(qteAApliquer, typeArticle.equals( "plus" ));
            } else {
                // spec mode reads id_groupe, defaulting to -1, and its own type_article from the
                // spec sub-object.
                JSONObject spec = GetterUtil.getJson( jsonObject, "spec" );
                Long idGroupeArticle = GetterUtil.getLong(spec, "id_groupe", -1L);
                String typeArticle2 = GetterUtil.getString(spec, "type_article");
                linesToApply = ensemble.getOneMatchingsLinesForElement(qteAApliquer, typeArticle2.equals( "plus" ), idGroupeArticle);
            }

            return linesToApply;
        }

        /**
         * Gives every selected line a copy of one getRemise discount, limited to the units the
         * detail selected for that line. Copying keeps the lines from sharing a single Remise
         * object.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            Remise remiseGlobale = getRemise(idAM, jsonObject);
            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = detail.getLines();
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                if(qte > 0) {
                    Remise copieRemise = remiseGlobale.getCopie();
                    copieRemise.setQte(qte);
                    remisesMap.put(ligne, copieRemise);
                }
            }
            document.addRemisesToLines(remisesMap);
            return detail;
        }
    }

    /**
     * Tiered discount on sets. getAMDetail replaces the trigger quantity with the number of
     * complete sets and selects all their lines when some tier covers that number. applyEffet then
     * discounts with the first tier that covers it.
     */
    static class ApplicationRemiseEnsemblePalier extends AMEffectOnLinesApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            LongSparseArray<Integer> lines = new LongSparseArray<>();
            JSONArray uuidArray = GetterUtil.getJsonArray(jsonObject, "uuid_am_condition");
            List<String> uuids = new ArrayList<>();
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        uuids.add(uiidCond);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(uuids.size() > 0){
                HashMap<String, Object> condition;
                String query = "SELECT id_am_condition, id_am_condition_type" +
                        " FROM am_conditions" +
                        " WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(uuids.get(0));
                condition = QueryExecutor.rawSelectById(query);
                if(condition != null) {
                    Long idType = GetterUtil.getLong(condition.get("id_am_condition_type"));
                    Long idCondition = GetterUtil.getLong(condition.get("id_am_condition"));
                    try {
                        AMCondition conditionHandle = AMCondition.get(idType);
                        ConditionsCheckEnsembles.EnsembleManager ensemble = ((IConditions.manageEffetEnsembles) conditionHandle.conditionsCheck).getManagedEnsemble(document, idCondition);

                        if(ensemble != null) {
                            // qte now holds the set count, and applyEffet reads it back through
                            // detail.getQte(). If the manager is null, qte stays the caller's
                            // trigger quantity and the lines stay empty.
                            qte = ensemble.getNbrEnsembleOk(); //Nombre d'ensembles qui respectent le critère.

                            JSONArray rawPaliers = GetterUtil.getJsonArray( jsonObject, "paliers" );
                            // The loop has no break, but the lines it sets do not depend on which
                            // tier matched. It only decides whether any tier covers qte.
                            for (int i = 0; i < rawPaliers.length(); i++) {
                                try {
                                    JSONObject paliers = GetterUtil.getJson( rawPaliers.get( i ) );
                                    Palier palier = new Palier( paliers );
                                    if(palier.from <= qte && palier.to >= qte ) {
                                        lines = ensemble.getAllMatchingsLinesForElement(qte);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            return new AMLineDetailObject(idEffet, EFFETS.REMISE_ENSEMBLE, qte, lines);
        }

        /**
         * Same tier and discount building as ApplicationRemisePalier, except the tier is chosen
         * from the detail's set count. There is no fixe override here.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = detail.getLines();
            int qteTotale = detail.getQte();

            String refInterne = QueryExecutor.rawSelectValue("SELECT ref_interne FROM animations_marketing WHERE id_am = "+idAM);
            JSONArray rawPaliers = GetterUtil.getJsonArray( jsonObject, "paliers" );
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < rawPaliers.length(); i++) {
                try {
                    JSONObject paliers = GetterUtil.getJson( rawPaliers.get( i ) );
                    Palier palier = new Palier( paliers );
                    if(palier.from <= qteTotale && palier.to >= qteTotale ) {
                        for (LMBDocLineStandard ligne : doclines) {
                            int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                            if (qte > 0) {
                                Remise.Type type = palier.isPercent ? Remise.Type.TAUX : Remise.Type.MONTANT;
                                BigDecimal value = palier.value;
                                String lib = palier.lib;
                                String code = palier.code;
                                Remise.RegleApplication regle = palier.regleApplication;
                                BigDecimal plafond = palier.plafond;
                                BigDecimal qteRemise = new BigDecimal(qte);
                                Remise remise = new Remise.RemiseAM(type, value, idAM, refInterne, lib, code, regle, plafond, qteRemise);

                                remisesMap.put(ligne, remise);
                            }
                        }
                        // Seul le premier palier correspondant est appliqué
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            document.addRemisesToLines(remisesMap);
            return detail;
        }

        /**
         * Same parsing rules as ApplicationRemisePalier.Palier, as a separate class; a change to
         * one does not reach the other.
         */
        static class Palier{
            private static final String
                    QTE_DE = "qte_de",
                    QTE_A = "qte_a";

            int from;
            int to;
            BigDecimal value;
            String lib;
            String code;
            boolean isPercent;
            Remise.RegleApplication regleApplication;
            BigDecimal plafond;

            Palier(JSONObject details){
                from = StringUtils.isBlank(GetterUtil.getString(details, QTE_DE)) ? 0 : GetterUtil.getInt(details,  QTE_DE);
                to = StringUtils.isBlank(GetterUtil.getString(details, QTE_A)) ? 999 : GetterUtil.getInt(details,  QTE_A);
                isPercent = GetterUtil.getString( details, "type" ).matches( "pourcent" );
                value = GetterUtil.getBigDecimal( details, "valeur");
                lib = GetterUtil.getString( details, "ligne_add_lib" );
                code = GetterUtil.getString(details, "code_remise");
                plafond = GetterUtil.getBigDecimal(details, "plafond", new BigDecimal(100));
                try{
                    regleApplication = Remise.RegleApplication.valueOf(GetterUtil.getString(details, "regle_application"));
                }catch(Exception e){
                    e.printStackTrace();
                    regleApplication = Remise.RegleApplication.CASCADE;
                }
            }
        }
    }

    /**
     * Each line matched by any condition is selected for its full quantity; the match lists of all
     * conditions are merged. applyEffet then gives each line the discount configured for its
     * article.
     */
    static class ApplicationRemiseParProduit extends AMEffectOnLinesApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            HashMap<Long, List<Long>> matchesLineByCondition = getMatchingIds(idEffet, document, jsonObject);
            List<Long> matchesLine = new ArrayList<>();
            LongSparseArray<Integer> qtesToApply = new LongSparseArray<>();
            for(Map.Entry<Long, List<Long>> al : matchesLineByCondition.entrySet()){
                matchesLine.addAll(al.getValue());
            }
            for (LMBDocLineStandard ligne : (List<LMBDocLineStandard>) document.getContentList()) {
                if(matchesLine.contains(ligne.getKeyValue())){
                    Long idLigne = ligne.getKeyValue();
                    int qteARemiser = GetterUtil.getInt(ligne.getQuantity());
                    qtesToApply.put(idLigne, qteARemiser);
                }
            }
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_PAR_PRODUIT, qte, qtesToApply);
        }

        /**
         * Builds one RemiseAM per id_article from the articles array. Each discount uses its own
         * type, valeur, plafond and regle_application, with an empty ref_interne. Lines are then
         * discounted only when their article has an entry.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            String libAmLigne = GetterUtil.getString(jsonObject, "ligne_add_lib");
            String codeRemise = GetterUtil.getString(jsonObject, "code_remise");
            HashMap<Long, Remise> articleToRemise = new HashMap<>();

            JSONArray articles = GetterUtil.getJsonArray(jsonObject, "articles");

            for (int i = 0; i < articles.length(); i++) {
                try {
                    JSONObject remiseParArticle = articles.getJSONObject(i);
                    Long idArticle = GetterUtil.getLong(remiseParArticle, "id_article");
                    BigDecimal value = GetterUtil.getBigDecimal(remiseParArticle, "valeur");

                    Remise.Type type;

                    String sType = GetterUtil.getString(remiseParArticle, "type");
                    String sReglle = GetterUtil.getString(remiseParArticle, "regle_application");
                    // TEN times TEN makes the default plafond 100, the same as getRemise.
                    BigDecimal plafond = GetterUtil.getBigDecimal(remiseParArticle, "plafond", BigDecimal.TEN.multiply(BigDecimal.TEN));
                    Remise.RegleApplication regleApplication;
                    try {
                        regleApplication = Remise.RegleApplication.valueOf(sReglle);
                    } catch (Exception e) {
                        regleApplication = Remise.RegleApplication.CASCADE;
                    }

                    if(sType.equals("pourcent")){
                        type = Remise.Type.TAUX;
                    }else{
                        type = Remise.Type.MONTANT;
                    }

                    Remise remise =  new Remise.RemiseAM(type, value, idAM, "", libAmLigne, codeRemise, regleApplication, plafond);
                    // A later entry for the same article replaces an earlier one.
                    articleToRemise.put(idArticle, remise);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = lines.getLines();
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                LMBArticle article = ligne.getArticle();
                // A line needs selected units, an article, and a configured discount for that
                // article; otherwise it is skipped.
                if(qte > 0 && article != null && articleToRemise.containsKey(article.getKeyValue())) {
                    Remise remise = articleToRemise.get(article.getKeyValue()).getCopie();
                    remise.setQte(qte);
                    remisesMap.put(ligne, remise);
                }
            }
            document.addRemisesToLines(remisesMap);
            return lines;
        }
    }

    /**
     * Discounts a budget of units taken from the matched lines. The budget is the sum of their
     * quantities divided by palier, times nbFois, capped at limite x nbFois, and it is spread in
     * database row order.
     */
    static class ApplicationRemiseUnArticleIdentique extends AMEffectOnLinesApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {

            HashMap<Long, List<Long>> matchesLineByCondition = getMatchingIds(idEffet, document, jsonObject);
            List<Long> matchesLine = new ArrayList<>();
            LongSparseArray<Integer> linesAndQte = new LongSparseArray<>();
            for(Map.Entry<Long, List<Long>> al : matchesLineByCondition.entrySet()){
                matchesLine.addAll(al.getValue());
            }
            Integer nbFois = GetterUtil.getInt(jsonObject, NB_FOIS, 1);
            Integer palier = GetterUtil.getInt(jsonObject, PALIER, 1);
            Integer limite = GetterUtil.getInt(jsonObject, LIMITE, MAX_NUMBER);
            limite = limite == 0 ? MAX_NUMBER : limite;

            String listeIdLignes = matchesLine.toString();
            listeIdLignes = listeIdLignes.replace("[", "(").replace("]", ")");

            String query = "SELECT "+document.getContentKeyName()+", qte FROM "+document.getContentTableName();
            query += " WHERE "+document.getContentKeyName()+" IN "+listeIdLignes;

            String querySum = "SELECT sum( qte ) as sum FROM "+document.getContentTableName();
            querySum += " WHERE "+document.getContentKeyName()+" IN "+listeIdLignes;

            List<HashMap<String, Object>> lignes = QueryExecutor.rawSelect(query);
            int nbIdentiquesRaw = QueryExecutor.rawSelectInt(querySum);
            // Example: matched lines a:2 and b:3 sum to 5; with palier 2, nbFois 1 and limite 0
            // the budget is min(100000000, 2) = 2, so a takes both units and b gets none.
            int qteARemiser = Math.min(limite * nbFois, (nbIdentiquesRaw / palier) * nbFois);

            for(HashMap<String, Object> ligne : lignes){
                Long idLigne = GetterUtil.getLong(ligne.get(document.getContentKeyName()));
                int qteLigne = GetterUtil.getInt(ligne.get("qte"));
                // A line fitting the remaining budget is taken whole, otherwise it takes the
                // remainder. A zero budget records the first line with 0, which applyEffet
                // ignores.
                if(qteARemiser >= qteLigne){
                    linesAndQte.put(idLigne, qteLigne);
                    qteARemiser-=qteLigne;
                }else{
                    linesAndQte.put(idLigne, qteARemiser);
                    qteARemiser = 0;
                }
                if(qteARemiser == 0){
                    break;
                }
            }
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_UN_IDENTIQUE, qte, linesAndQte);
        }

        /**
         * With uuids, each condition keeps its full match list, with no intersection and no empty
         * short-circuit, and the caller merges the lists. A condition whose check is not
         * effectOnLines, or that fails in any way, is dropped. Without uuids, the base group logic
         * applies.
         */
        @Override
        HashMap<Long, List<Long>> getMatchingIds(Long idEffet, LMDocument document, JSONObject params){
            JSONArray uuidArray = GetterUtil.getJsonArray(params, "uuid_am_condition");
            List<String> uuids = new ArrayList<>();
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        uuids.add(uiidCond);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(uuids.size() > 0){
                HashMap<Long, List<Long>> detailsMatch = new HashMap<>();
                for (String uuid : uuids) {
                    HashMap<String, Object> infosCondition;
                    String query = "SELECT id_am_condition, id_am_condition_type" +
                            " FROM am_conditions" +
                            " WHERE uuid =  " + DatabaseUtils.sqlEscapeString(uuid);
                    infosCondition = QueryExecutor.rawSelectById(query);
                    if(infosCondition != null) {
                        Long idType = GetterUtil.getLong(infosCondition.get("id_am_condition_type"));
                        Long idCondition = GetterUtil.getLong(infosCondition.get("id_am_condition"));
                        try {
                            AMCondition conditionHandle = AMCondition.get(idType);
                            detailsMatch.put(idCondition, ((IConditions.effectOnLines) conditionHandle.conditionsCheck).getMatchinLineIds(document, idCondition));
                        } catch (Exception e) {
                        }
                    }
                }
                return detailsMatch;
            }
            return super.getMatchingIds(idEffet, document, params);
        }

        /**
         * Gives each selected line a copy of getRemise's discount for its selected units. With
         * type fixe, the value becomes puTtc minus valeur per unit; example: puTtc 15 and valeur
         * 10 give 5 off per unit.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            Remise remiseUnArticle = getRemise(idAM, jsonObject);
            Boolean valeurFixe = false;
            try{
                valeurFixe = GetterUtil.getString(jsonObject, "type").equals("fixe");
            }catch (Exception e){

            }
            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = detail.getLines();
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                if(qte > 0) {
                    Remise copieRemise = remiseUnArticle.getCopie();
                    copieRemise.setQte(qte);
                    if(valeurFixe){
                        BigDecimal prixFixe = GetterUtil.getBigDecimal(jsonObject, "valeur");
                        BigDecimal remisePrixFixe = ligne.getPuTtc().subtract(prixFixe);
                        copieRemise.setValue(remisePrixFixe);
                    }
                    remisesMap.put(ligne, copieRemise);
                }
            }
            document.addRemisesToLines(remisesMap);
            return detail;
        }
    }

    /**
     * Discounts a budget of units spread over the matched lines, ordered by unit price. The budget
     * is counted in lines, euros or units according to QUANTIF, then divided by palier and capped
     * like the other effects.
     */
    static class ApplicationRemiseUnArticle extends AMEffectOnLinesApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {

            HashMap<Long, List<Long>> matchesLineByCondition = getMatchingIds(idEffet, document, jsonObject);
            List<Long> matchesLine = new ArrayList<>();
            LongSparseArray<Integer> linesAndQte = new LongSparseArray<>();
            for(Map.Entry<Long, List<Long>> al : matchesLineByCondition.entrySet()){
                matchesLine.addAll(al.getValue());
            }
            String typeArticle = GetterUtil.getString( jsonObject, "type_article" );
            Integer nbFois = GetterUtil.getInt(jsonObject, NB_FOIS, 1);
            Integer palier = GetterUtil.getInt(jsonObject, PALIER, 1);
            Integer limite = GetterUtil.getInt(jsonObject, LIMITE, MAX_NUMBER);
            Quantif quantifTotalPossible;
            try {
                quantifTotalPossible = Quantif.valueOf(GetterUtil.getString(jsonObject, QUANTIF, Quantif.qteArticle.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                quantifTotalPossible = Quantif.qteArticle;
            }
            limite = limite == 0 ? MAX_NUMBER : limite;

            String listeIdLignes = matchesLine.toString();
            listeIdLignes = listeIdLignes.replace("[", "(").replace("]", ")");

            String query = "SELECT "+document.getContentKeyName()+", qte FROM "+document.getContentTableName();
            query += " WHERE "+document.getContentKeyName()+" IN "+listeIdLignes;
            // Unit price is montant_ttc divided by qte. type_article plus serves the most
            // expensive lines first; any other value serves the cheapest first.
            query += " ORDER BY CAST(montant_ttc/ qte AS FLOAT)"+(typeArticle.matches("plus") ? " DESC" : " ASC");
            String querySum;

            List<HashMap<String, Object>> lignes = QueryExecutor.rawSelect(query);

            // article counts matched lines, euros sums pu_ttc x qte, and qteArticle or an unknown
            // value sums quantities.
            switch (quantifTotalPossible){
                case article://Uniquement sur le nombre de lignes, ne prend pas en compte les quantités
                    querySum = "SELECT count(id_article) FROM "+document.getContentTableName();
                    querySum += " WHERE "+document.getContentKeyName()+" IN "+listeIdLignes;
                    break;
                case euros:
                    querySum = "SELECT sum(pu_ttc * qte) FROM "+document.getContentTableName();
                    querySum += " WHERE "+document.getContentKeyName()+" IN "+listeIdLignes;
                    break;
                case qteArticle:
                default:
                    querySum = "SELECT sum(qte) FROM "+document.getContentTableName();
                    querySum += " WHERE "+document.getContentKeyName()+" IN "+listeIdLignes;
                    break;
            }

            // intValue truncates the euros total. Example: 57.80 with palier 20 and nbFois 1 gives
            // 57 / 20 = 2 units to discount.
            int nbIdentiquesRaw = QueryExecutor.rawSelectBigDecimal(querySum).intValue();
            int qteARemiser = Math.min(limite * nbFois, (nbIdentiquesRaw / palier) * nbFois);

            for(HashMap<String, Object> ligne : lignes){
                Long idLigne = GetterUtil.getLong(ligne.get(document.getContentKeyName()));
                int qteLigne = GetterUtil.getInt(ligne.get("qte"));
                // Example: a budget of 3 over sorted lines a:2 then b:5 gives a:2 and b:1. A line
                // larger than the remaining budget takes the rest and ends the loop.
                if(qteARemiser < qteLigne){
                    linesAndQte.put(idLigne, qteARemiser);
                    break;
                }
                linesAndQte.put(idLigne, qteLigne);
                qteARemiser-=qteLigne;
                if(qteARemiser == 0){
                    break;
                }
            }
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_UN_PRODUIT, qte, linesAndQte);
        }

        /**
         * Same discount building as ApplicationRemiseUnArticleIdentique: a copy of getRemise per
         * selected line, with the fixe price override.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            Remise remiseUnArticle = getRemise(idAM, jsonObject);
            Boolean valeurFixe = false;
            try{
                valeurFixe = GetterUtil.getString(jsonObject, "type").equals("fixe");
            }catch (Exception e){

            }
            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = detail.getLines();
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                if(qte > 0) {
                    Remise copieRemise = remiseUnArticle.getCopie();
                    copieRemise.setQte(qte);
                    if(valeurFixe){
                        BigDecimal prixFixe = GetterUtil.getBigDecimal(jsonObject, "valeur");
                        BigDecimal remisePrixFixe = ligne.getPuTtc().subtract(prixFixe);
                        copieRemise.setValue(remisePrixFixe);
                    }
                    remisesMap.put(ligne, copieRemise);
                }
            }
            document.addRemisesToLines(remisesMap);
            return detail;
        }

        /**
         * Same per-condition lookup as ApplicationRemiseUnArticleIdentique, keeping each
         * condition's full match list without intersection, and falling back to the base logic
         * when no uuid is given.
         */
        @Override
        HashMap<Long, List<Long>> getMatchingIds(Long idEffet, LMDocument document, JSONObject params){
            JSONArray uuidArray = GetterUtil.getJsonArray(params, "uuid_am_condition");
            List<String> uuids = new ArrayList<>();
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        uuids.add(uiidCond);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(uuids.size() > 0){
                HashMap<Long, List<Long>> detailsMatch = new HashMap<>();
                for (String uuid : uuids) {
                    HashMap<String, Object> infosCondition;
                    String query = "SELECT id_am_condition, id_am_condition_type" +
                            " FROM am_conditions" +
                            " WHERE uuid =  " + DatabaseUtils.sqlEscapeString(uuid);
                    infosCondition = QueryExecutor.rawSelectById(query);
                    if(infosCondition != null) {
                        Long idType = GetterUtil.getLong(infosCondition.get("id_am_condition_type"));
                        Long idCondition = GetterUtil.getLong(infosCondition.get("id_am_condition"));
                        try {
                            AMCondition conditionHandle = AMCondition.get(idType);
                            detailsMatch.put(idCondition, ((IConditions.effectOnLines) conditionHandle.conditionsCheck).getMatchinLineIds(document, idCondition));
                        } catch (Exception e) {
                        }
                    }
                }
                return detailsMatch;
            }
            return super.getMatchingIds(idEffet, document, params);
        }
    }

    /**
     * Discounts every line of the qualifying sets, whereas ApplicationRemiseUnEnsemble takes one
     * line per set. Only the first uuid's condition is used, and any failure leaves the lines
     * empty.
     */
    static class ApplicationRemiseEnsemble extends AMEffectOnLinesApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            LongSparseArray<Integer> lines = new LongSparseArray<>();
            JSONArray uuidArray = GetterUtil.getJsonArray(jsonObject, "uuid_am_condition");
            List<String> uuids = new ArrayList<>();
            for (int i = 0; i < uuidArray.length(); i++) {
                try {
                    String uiidCond = uuidArray.getString(i);
                    if(StringUtils.isNotBlank(uiidCond)) {
                        uuids.add(uiidCond);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(uuids.size() > 0){
                HashMap<String, Object> condition;
                String query = "SELECT id_am_condition, id_am_condition_type" +
                        " FROM am_conditions" +
                        " WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(uuids.get(0));
                condition = QueryExecutor.rawSelectById(query);
                if(condition != null) {
                    Long idType = GetterUtil.getLong(condition.get("id_am_condition_type"));
                    Long idCondition = GetterUtil.getLong(condition.get("id_am_condition"));
                    try {
                        AMCondition conditionHandle = AMCondition.get(idType);
                        ConditionsCheckEnsembles.EnsembleManager matchingLines = ((IConditions.manageEffetEnsembles) conditionHandle.conditionsCheck).getManagedEnsemble(document, idCondition);

                        if(matchingLines != null) {
                            int nbFois = GetterUtil.getInt( jsonObject, NB_FOIS );
                            int palierQte = GetterUtil.getInt(jsonObject, PALIER);
                            int limite = GetterUtil.getInt(jsonObject, LIMITE);
                            qte = matchingLines.getNbrEnsembleOk(); //Nombre d'ensembles qui respectent le critère.

                            limite = limite == 0 ? MAX_NUMBER : limite;
                            // Example: 5 sets, palier 2, nbFois 2 and limite 1 give min(min(5, 2),
                            // 2 x 2) = 2. A palier of 0 throws after qte has already become the
                            // set count, so the detail keeps that count with empty lines.
                            qte = Math.min(Math.min(qte, limite * nbFois), qte / palierQte * nbFois);

                            lines = matchingLines.getAllMatchingsLinesForElement( qte );
                        }
                    } catch (Exception e) {
                    }
                }
            }

            return new AMLineDetailObject(idEffet, EFFETS.REMISE_ENSEMBLE, qte, lines);
        }

        /**
         * Gives each selected line a copy of getRemise's discount over its selected units.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            Remise remise = getRemise ( idAM,jsonObject );
            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = detail.getLines();
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                if(qte > 0) {
                    Remise copieRemise = remise.getCopie();
                    copieRemise.setQte(qte);
                    remisesMap.put(ligne, copieRemise);
                }
            }
            document.addRemisesToLines(remisesMap);
            return detail;
        }
    }

    /**
     * A discount on the whole document rather than on lines, so the detail carries no lines.
     */
    static class ApplicationRemiseGlobal extends AMEffetApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_GLOBALE, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            document.addRemise(getRemise(idAM, jsonObject));
            return lines;
        }

        /**
         * Removes the first REMISE_AM-origin document discount whose idAM matches. The break stops
         * iteration right after the list changes, so at most one discount is removed per call.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            List<Remise.RemiseAM> remiseAMS = (List<Remise.RemiseAM>) document.getRemises(Remise.Origine.REMISE_AM);
            for(Remise.RemiseAM remise : remiseAMS){
                if(idAM == remise.getIdAM()) {
                    document.removeRemise(remise);
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Each line matched by any condition is selected for its full quantity. applyEffet then
     * applies one getRemise discount to all of them, with the same fixe price override as
     * ApplicationRemiseUnArticle.
     */
    static class ApplicationRemiseProduit extends AMEffectOnLinesApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            HashMap<Long, List<Long>> matchesLineByCondition = getMatchingIds(idEffet, document, jsonObject);
            List<Long> matchesLine = new ArrayList<>();
            LongSparseArray<Integer> qtesToApply = new LongSparseArray<>();
            for(Map.Entry<Long, List<Long>> al : matchesLineByCondition.entrySet()){
                matchesLine.addAll(al.getValue());
            }
            for (LMBDocLineStandard ligne : (List<LMBDocLineStandard>) document.getContentList()) {
                if(matchesLine.contains(ligne.getKeyValue())){
                    Long idLigne = ligne.getKeyValue();
                    int qteARemiser = GetterUtil.getInt(ligne.getQuantity());
                    qtesToApply.put(idLigne, qteARemiser);
                }
            }
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_PRODUIT, qte, qtesToApply);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            Remise remiseLigne = getRemise(idAM, jsonObject);
            Boolean valeurFixe = false;
            try{
                valeurFixe = GetterUtil.getString(jsonObject, "type").equals("fixe");
            }catch (Exception e){

            }
            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = lines.getLines();
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                if(qte > 0) {
                    Remise copieRemise = remiseLigne.getCopie();
                    copieRemise.setQte(qte);
                    if(valeurFixe){
                        BigDecimal prixFixe = GetterUtil.getBigDecimal(jsonObject, "valeur");
                        BigDecimal remisePrixFixe = ligne.getPuTtc().subtract(prixFixe);
                        copieRemise.setValue(remisePrixFixe);
                    }
                    remisesMap.put(ligne, copieRemise);
                }
            }
            document.addRemisesToLines(remisesMap);
            return lines;
        }
    }

    /**
     * Brings the selected units to one new_pv price. Each selected line gets a MONTANT discount of
     * puTtc minus new_pv, over the units the detail selected, and ref_interne is left empty.
     */
    static class ApplicationPrixVente extends AMEffectOnLinesApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return generateDetailAccordingQteFor(document, idEffet, EFFETS.EDIT_PV, jsonObject, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject detail) {
            String libAmLigne = GetterUtil.getString(jsonObject, "ligne_add_lib");
            String codeRemise = GetterUtil.getString(jsonObject, "code_remise");
            BigDecimal newPrix = GetterUtil.getBigDecimal(jsonObject, "new_pv");

            List<LMBDocLineStandard> doclines = (List<LMBDocLineStandard>) document.getContentList();
            LongSparseArray<Integer> selectedLines = detail.getLines();
            HashMap<LMBDocLineStandard, Remise> remisesMap = new HashMap<>();
            for (int i = 0; i < doclines.size(); i++) {
                LMBDocLineStandard ligne = doclines.get(i);
                int qte = (int) GetterUtil.getInt(selectedLines.get(ligne.getKeyValue(), 0));
                if(qte > 0) {
                    BigDecimal prixOriginal = ligne.getPuTtc();
                    BigDecimal prixRemis = newPrix;
                    BigDecimal montantRemise = prixOriginal.subtract(prixRemis);
                    Remise remise = new Remise.RemiseAM(Remise.Type.MONTANT, montantRemise, idAM, "", libAmLigne, codeRemise);

                    remise.setQte(qte);
                    remisesMap.put(ligne, remise);
                }
            }
            document.addRemisesToLines(remisesMap);
            return detail;
        }
    }

    /**
     * applyEffet appends an info line built from title and desc.
     */
    static class ApplicationLigneInformation extends AMEffetApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.LIGNE_INFORMATION, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            String title = GetterUtil.getString(jsonObject, "title");
            String desc = GetterUtil.getString(jsonObject, "desc");
            document.addDocLineInfo(new LMBDocLineInfo(document, title, desc));
            return lines;
        }

        /**
         * Removes the first info line of the document, whichever effect added it, and returns
         * true. It returns false when the document has no info line.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            List<LMBDocLineInfo> linesInfo = (List<LMBDocLineInfo>) document.getInfoLines();
            for(LMBDocLineInfo line : linesInfo){
                document.remove(line);
                return true;
            }
            return false;
        }
    }

    /**
     * Records the trigger quantity only. applyEffet and removeEffect leave the document untouched.
     */
    static class ApplicationImpressionMessage extends AMEffetApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.IMPRESSION_MESSAGE, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Shared by MESSAGE_VENDEUR and QUESTION_VENDEUR. It leaves the document untouched and tags
     * its detail MESSAGE_VENDEUR.
     */
    static class ApplicationMessageVendeur extends AMEffetApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.MESSAGE_VENDEUR, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * The ASK_ effects and the other DummyEffet subclasses only differ in the EFFETS tag they put
     * on their detail.
     */
    static class ApplicationAskAdress extends DummyEffet {
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.ASK_ADRESSE, qte);
        }
    }

    static class ApplicationAskMail extends DummyEffet{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.ASK_EMAIL, qte);
        }
    }

    static class ApplicationAskTel extends DummyEffet {
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.ASK_TELEPHONE, qte);
        }
    }

    /**
     * Credits the points value from the effect to the client's loyalty account, labelled with the
     * AM's lib. This is done only when the client is an LMBClient.
     */
    static class ApplicationPointsFidelite extends AMEffetApplication{

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.POINTS_FIDELITE, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            // A NullPointerException raised anywhere in the crediting is absorbed, and the detail
            // is returned unchanged.
            try {
                if (document.getClient() instanceof LMBClient) {
                    String libAm = QueryExecutor.rawSelectValue("SELECT lib FROM animations_marketing WHERE id_am = "+idAM);
                    ((LMBClient) document.getClient()).getCompteFidelite().addFidelityPointsManuallyTo(GetterUtil.getBigDecimal(jsonObject, "points"), libAm);
                }
            }catch(NullPointerException e){
                return lines;
            }
            return lines;
        }

        /**
         * Returns true without taking back the points credited by applyEffet.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Produces a detail with a null EFFETS tag, leaves the document untouched, and reports false
     * from removeEffect.
     */
    static class ApplicationBonAchat extends AMEffetApplication{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, null, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return false;
        }
    }

    /**
     * Same behaviour as ApplicationBonAchat: a null tag, no document change, and false from
     * removeEffect.
     */
    static class ApplicationLibAM extends AMEffetApplication {
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, null, qte);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return false;
        }
    }

    /**
     * Public so it can be reached outside the package. Its detail is tagged COUPON and it has no
     * document effect.
     */
    public static class ApplicationCodePromo extends DummyEffet {
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.COUPON, qte);
        }
    }

    /**
     * Base for effects with nothing to carry out. applyEffet returns the detail unchanged and
     * removeEffect always reports success, so subclasses only provide getAMDetail.
     */
    static abstract class DummyEffet extends AMEffetApplication{
        /**
         * Ne sert à rien*/
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument document, JSONObject jsonObject, AMLineDetailObject lines) {
            return lines;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument document, AMLineDetailObject detail, JSONObject jsonObject) {
            return true;
        }
    }

    /**
     * Tags its detail CHOIX_CODE_CREDIT, with no document effect.
     */
    static class ApplicationCodeCredit extends DummyEffet{
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument document, JSONObject jsonObject, int qte) {
            return new AMLineDetailObject(idEffet, EFFETS.CHOIX_CODE_CREDIT, qte);
        }
    }

}
