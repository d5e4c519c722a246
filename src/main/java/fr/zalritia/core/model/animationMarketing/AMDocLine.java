/*
 * Records one application of a marketing effect to a document, with active and applied flags, a
 * creation date and a JSON params object. Its details sub-object holds working data such as
 * validating lines and coupons. Rows are built either from a stored JSON row or from explicit ids,
 * and getMapForPersistency turns the state back into column values. The four nested subclasses
 * Vente, Devis, Commande and Blc differ only in table, primary key and document key column, which
 * the shared constructor reads through the abstract getters. Coupons are parsed from details on
 * first access and cached on the instance.
 */
package fr.zalritia.core.model.animationMarketing;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AMDocLine extends LMBMetaContent {
    public static final String DATE_CREATION = "date_creation";

    //clefs
    public static final String ID_AM = "id_am";
    public static final String ID_AM_EFFET = "id_am_effet";
    public static final String ID_AM_EFFET_TYPE = "id_am_effet_type";

    //champs complementaires
    public static final String ACTIF = "actif";
    public static final String APPLIED = "applied";
    public static final String PARAMS = "params";
    public static final String DETAILS = "details";

    //Utiliser dans les params
    public static final String COUPON_BURN = "coupon_burn";
    public static final String NEW_COUPON = "new_coupon";

    /**
     * Converts a coupon code with its statut and error to and from the JSON kept under
     * params.details.
     */
    public static class Coupon {
        private static final String CODE = "code";
        public static final String STATUT = "statut";
        private static final String ERROR = "error";

        public enum CouponStatut {
            created, burnt,
            creation_error, burn_error
        }

        private String code;
        private CouponStatut statut;
        private String error;

        public Coupon(String couponCode) {
            code = couponCode;
        }

        /**
         * A statut text that is not a CouponStatut name leaves statut null instead of failing the
         * parse.
         */
        public Coupon(JSONObject couponNotParsed){
            code = GetterUtil.getString(couponNotParsed, CODE);
            error = GetterUtil.getString(couponNotParsed, ERROR);
            try{
                statut = CouponStatut.valueOf(GetterUtil.getString(couponNotParsed, STATUT));
            } catch (IllegalArgumentException e) {
                e.getMessage();
            }
        }

        public String getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public void setStatut(CouponStatut statut) {
            this.statut = statut;
        }

        public void setError(String error) {
            this.error = error;
        }

        /**
         * statut is written only when set. org.json's put also drops the error key when error is
         * null, so a bare coupon serialises to just its code.
         */
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put(CODE, code);
                if (statut != null) {
                    jsonObject.put(STATUT, statut);
                }
                jsonObject.put(ERROR, error);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }


    private long idAMEffet;
    private long idDoc;
    /**
     * Column that names the document id. Both the JSON constructor and getMapForPersistency call
     * it, so overrides must return a constant and must not rely on subclass fields, which are not
     * yet set while the superclass constructor runs.
     */
    protected abstract String getDocKeyName();

    private long idAM;
    private long idAMEffetType;
    private JSONObject params;
    private Date dateCreation;


    /**
     * Flags are kept as 1 or 0 to match the stored columns; isApplied and isActif treat any value
     * other than 1 as false.
     */
    private int applied;
    private int actif;


    /**
     * Caches filled by getCouponBurn and getCreatedCoupon. Once set they are never re-read, so
     * later edits to details through addDetail do not change them.
     */
    private Coupon burntCoupon;
    private Coupon createdCoupon;

    /**
     * The line's own key comes from the column named by getKeyName and the document id from the
     * column named by getDocKeyName, both supplied by the subclass.
     */
    public AMDocLine(JSONObject line){
        super();
        setKeyValue(GetterUtil.getLong(line, getKeyName()));
        this.idAMEffet = GetterUtil.getLong(line, ID_AM_EFFET);
        this.idDoc = GetterUtil.getLong(line, getDocKeyName());
        this.idAM = GetterUtil.getLong(line, ID_AM);
        this.idAMEffetType = GetterUtil.getLong(line, ID_AM_EFFET_TYPE);
        this.params = GetterUtil.getJson(line, PARAMS);
        this.dateCreation = GetterUtil.getDate(line, DATE_CREATION);
        this.applied = GetterUtil.getInt(line, APPLIED);
        this.actif = GetterUtil.getInt(line, ACTIF);
    }

    /**
     * A fresh line starts active and not yet applied, dated now by the device clock.
     */
    public AMDocLine(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params){
        super();
        this.idAMEffet = idAMEffet;
        this.idDoc = idDoc;
        this.idAM = idAM;
        this.idAMEffetType = idAMEffetType;
        this.params = params;

        this.dateCreation = Calendar.getInstance().getTime();
        this.applied = 0;
        this.actif = 1;
    }


    public void setApplied(boolean applied) {
        this.applied = applied ? 1 : 0;
    }

    public void setActif(boolean actif) {
        this.actif = actif ? 1 : 0;
    }

    public long getIdAMEffet() {
        return idAMEffet;
    }

    public long getIdDoc(){
        return this.idDoc;
    }

    public long getIdAM() {
        return idAM;
    }

    /**
     * Returns an empty string, not null, when no burnt coupon is found.
     */
    public String getCodeCoupon() {
        return getCouponBurn() != null ? getCouponBurn().code : "";
    }

    public boolean isApplied() {
        return applied == 1;
    }

    public boolean isActif() {
        return actif == 1;
    }

    public long getIdAMEffetType() {
        return idAMEffetType;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> values = new HashMap<>();

        // Copies the burnt coupon into params.details, where getCouponBurn reads it.
        if(getCouponBurn() != null) {
            try {
                JSONObject details = getDetails();
                // getCouponBurn may have just parsed this coupon from details, so this rewrites
                // the same entry from the cached object, and changes made through setStatut or
                // setError are what get saved.
                details.put(COUPON_BURN, burntCoupon.toJSON());
                setDetails(details);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        values.put(ID_AM_EFFET, idAMEffet);
        values.put(getDocKeyName(), idDoc);
        values.put(ID_AM, idAM);
        values.put(ID_AM_EFFET_TYPE, idAMEffetType);
        values.put(PARAMS, params);
        // dateCreation is stored as text in the request date format rather than as a Date.
        values.put(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(dateCreation));
        values.put(APPLIED, applied);
        values.put(ACTIF, actif);

        return values;
    }

    public Coupon getCouponBurn() {
        // Parses only when nothing is cached and details has a coupon_burn entry; without one it
        // returns null and repeats the check on every call.
        if(burntCoupon == null && getDetails().has(COUPON_BURN)){
            burntCoupon = new Coupon(GetterUtil.getJson(getDetails(), COUPON_BURN));
        }
        return burntCoupon;
    }

    public Coupon getCreatedCoupon(){
        // Same lazy parse as getCouponBurn, using the new_coupon entry of details.
        if(createdCoupon == null && getDetails().has(NEW_COUPON)){
            createdCoupon = new Coupon(GetterUtil.getJson(getDetails(), NEW_COUPON));
        }
        return createdCoupon;
    }

    /**
     * Returns the stored params object itself, so changes made by the caller affect what is
     * persisted.
     */
    public JSONObject getJsonParams(){
        return params;
    }

    /**
     * Replaces the whole details entry inside params.
     */
    public void setDetails(JSONObject details){
        try {
            params.put(DETAILS, details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the group ids under the same key that AMEffetGroupe uses for its conditions column.
     */
    public void setConditionGroupes(List<Long> conditionsGroupes){
        try {
            params.put(AMEffetGroupe.CONDITIONS_GROUPE, new JSONArray(conditionsGroupes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries that cannot be read as a long are skipped after printing a stack trace, so the list
     * can be shorter than the stored array.
     */
    public List<Long> getConditionsGroupsIds(){
        List<Long> conditionsGroupes = new ArrayList<>();
        JSONArray rawConditionGroupes = GetterUtil.getJsonArray(params, AMEffetGroupe.CONDITIONS_GROUPE);
        for(int c = 0 ; c < rawConditionGroupes.length() ; c++){
            try {
                conditionsGroupes.add(rawConditionGroupes.getLong(c));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return conditionsGroupes;
    }

    public JSONObject getDetails(){
        return GetterUtil.getJson(params, DETAILS);
    }

    /**
     * Reads details, adds or replaces one key and writes the object back through setDetails, so
     * the result holds whether getDetails returns the stored object or a new one.
     */
    public void addDetail(String key, Object value){
        JSONObject details = getDetails();
        try {
            details.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setDetails(details);
    }

    /**
     * Returns the keys of details.lines as ids and ignores their quantities. With lines
     * {"12":1,"15":3} it yields 12 and 15, in the iteration order of the JSON object.
     */
    public List<Long> getValidatingLines(){
        List<Long> linesId = new ArrayList<>();
        JSONObject linesToWork = GetterUtil.getJson(getDetails(), AMLineDetailObject.LINES);
        Iterator<String> keys = linesToWork.keys();
        while (keys.hasNext()){
            String strKeyLineId = keys.next();
            linesId.add(GetterUtil.getLong(strKeyLineId));
        }
        return linesId;
    }

    /**
     * Line stored in am_ventes under id_am_vente, pointing to its document through id_vente.
     */
    public static class Vente extends AMDocLine{
        public static final String SQL_TABLE = "am_ventes";
        public static final String PRIMARY = "id_am_vente";

        public Vente(JSONObject line) {
            super(line);
        }

        public Vente(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
            super(idAMEffet, idDoc, idAM, idAMEffetType, params);
        }

        @Override
        protected String getDocKeyName() {
            return "id_vente";
        }

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getSqlTableName() {
            return SQL_TABLE;
        }
    }

    /**
     * Line stored in am_devis under id_am_devis, pointing to its document through id_devis.
     */
    public static class Devis extends AMDocLine{
        public static final String SQL_TABLE = "am_devis";
        public static final String PRIMARY = "id_am_devis";

        public Devis(JSONObject line) {
            super(line);
        }

        public Devis(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
            super(idAMEffet, idDoc, idAM, idAMEffetType, params);
        }

        @Override
        protected String getDocKeyName() {
            return "id_devis";
        }

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getSqlTableName() {
            return SQL_TABLE;
        }
    }

    /**
     * Line stored in am_commandes under id_am_commande, pointing to its document through
     * id_commande.
     */
    public static class Commande extends AMDocLine{
        public static final String SQL_TABLE = "am_commandes";
        public static final String PRIMARY = "id_am_commande";

        public Commande(JSONObject line) {
            super(line);
        }

        public Commande(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
            super(idAMEffet, idDoc, idAM, idAMEffetType, params);
        }

        @Override
        protected String getDocKeyName() {
            return "id_commande";
        }

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getSqlTableName() {
            return SQL_TABLE;
        }
    }

    /**
     * Line stored in am_blcs under id_am_blc, pointing to its document through id_blc.
     */
    public static class Blc extends AMDocLine{
        public static final String SQL_TABLE = "am_blcs";

        public final static String PRIMARY = "id_am_blc";

        public Blc(JSONObject line) {
            super(line);
        }

        public Blc(long idAMEffet, long idDoc, long idAM, long idAMEffetType, JSONObject params) {
            super(idAMEffet, idDoc, idAM, idAMEffetType, params);
        }

        @Override
        protected String getDocKeyName() {
            return "id_blc";
        }

        @Override
        public String getKeyName() {
            return PRIMARY;
        }

        @Override
        public String getSqlTableName() {
            return SQL_TABLE;
        }
    }
}
