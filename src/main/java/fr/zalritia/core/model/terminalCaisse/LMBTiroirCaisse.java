/*
 * Models a cash drawer whose fields are stored as key/value data in the tiroir_caisses table. The
 * data covers the open flag, label, internal reference and device identification. The JSON held
 * under the params column is parsed once, on first access, into a TiroirCaisseParams. Its control
 * modes, counting preferences, linked drawer ids and allowed operation types are exposed through
 * the public getters. Missing or unrecognized values fall back to defaults through the nested
 * enums' get methods instead of throwing. setOpen writes the flag and hands the object to
 * TerminalCaisseHolder through saveDevice. CAISSE_DEFAULT is built when the class loads and reads
 * a string resource through CommonsCore's context at that moment.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LMBTiroirCaisse extends LMBMetaModel implements DeviceWithStatut, LMBEventMaker, WithIdentification, WithLmUuid {

    public static final String SQL_TABLE = "tiroir_caisses";
    public static final String PRIMARY = "id_tiroir_caisse";
    public static final String REF_INTERNE = "ref_interne";

    public static final String CAISSE_OUVERTE = "caisse_ouverte";
    public static final String LIB = "lib";
    public static final String TYPE_CAISSE = "type_caisse";
    public static final String ID_COMPTE_TPE = "id_compte_tpe";
    public static final String PARAMS = "params";
    public static final String ACTIF = "actif";
    public static final String ORDRE = "ordre";
    public static final String DEVICE_IDENTIFICATION = "device_identification";
    public static final String DEVICE_IDENTIFICATION_TYPE = "device_identification_type";
    public static final String IDENTIFICATION_RAPIDE = "identification_rapide";
    /**
     * Cache for the parsed params JSON, filled by getTiroirCaisseParams. Nothing in this class
     * resets it, so a later setData on PARAMS is not seen by the getters once the cache exists.
     */
    private TiroirCaisseParams params;

    public boolean isOpen(){
        // Only the stored value 1 counts as open, and any other number reads as closed; setOpen
        // writes 1 or 0 to match.
        return getDataAsInt(CAISSE_OUVERTE) == 1;
    }

    public TiroirCaisseParams getTiroirCaisseParams() {
        // Parsing happens lazily on the first getter call, so every getter below shares one
        // snapshot of the params JSON.
        if(this.params == null){
            this.params = new TiroirCaisseParams(GetterUtil.getJson(getData(PARAMS)));
        }
        return this.params;
    }

    public CaisseControleMode getOuvertureControleMode() {
        return getTiroirCaisseParams().modeOuvertureControle;
    }

    public CaisseControleMode getFermetureControleMode() {
        return getTiroirCaisseParams().modeFermetureControle;
    }

    public CaisseControleMode getFermeturePrelevementMode() {
        return getTiroirCaisseParams().modeFermeturePrelevement;
    }

    public LMBTiroirCaisse.PrelevementPreferences getFermeturePrelevementPreferences() {
        return getTiroirCaisseParams().prelevementPreferences;
    }

    public CaisseControleMode getOuvertureApportMode() {
        return getTiroirCaisseParams().modeOuvertureApport;
    }

    public PreferencesControle getPreferencesControle(){
        return getTiroirCaisseParams().preferencesControle;
    }

    public PreferencesComptageEspeces getPreferencesComptageEspeces(){
        return getTiroirCaisseParams().preferencesComptageEspeces;
    }

    public long getTiroirCaisseTransfertOuvertureID() {
        return getTiroirCaisseParams().idTiroirCaisseTransfertOuverture;
    }

    public long getTiroirCaisseTransfertFermetureID() {
        return getTiroirCaisseParams().idTiroirCaisseTransfertFermeture;
    }

    public long getTiroirCaisseApportID() {
        return getTiroirCaisseParams().idTiroirCaisseApport;
    }

    public long getTiroirCaissePrelevementID() {
        return getTiroirCaisseParams().idTiroirCaissePrelevement;
    }

    public List<TiroirCaisseOperation.TiroirCaisseOperationType> getTypesApport() {
        return getTiroirCaisseParams().typesApport;
    }

    public List<TiroirCaisseOperation.TiroirCaisseOperationType> getTypesPrelevement() {
        return getTiroirCaisseParams().typesPrelevement;
    }

    /**
     * True when at least one entry of caisse_apport_fond_libre was recognized by getFromLMB;
     * unrecognized entries were already dropped and do not count.
     */
    public boolean apportDisponible() {
        return !getTypesApport().isEmpty();
    }

    public boolean prelevementDisponible() {
        return !getTypesPrelevement().isEmpty();
    }

    public String getLibCaissePrelevementDestination() {
        return getTiroirCaisseParams().libCaissePrelevementDestination;
    }

    public String getLibCaisseApportDestination() {
        return getTiroirCaisseParams().libCaisseApportDestination;
    }

    /**
     * Snapshot of the params JSON. The opening and closing control modes and the opening deposit
     * mode default to non, while the closing withdrawal mode defaults to optionnelle. Linked
     * drawer ids default to 0 and destination labels default to an empty string.
     */
    static class TiroirCaisseParams{
        final static String CAISSE_OUVERTURE_CONTROLE_FOND = "caisse_ouverture_controle_fond";
        final static String CAISSE_OUVERTURE_APPORT_FOND = "caisse_ouverture_apport_fond";
        final static String CAISSE_FERMETURE_CONTROLE_FOND = "caisse_fermeture_controle_fond";
        final static String CAISSE_FERMETURE_PREFERENCES_PRELEVEMENT = "caisse_fermeture_preferences_prelevement";
        final static String CAISSE_FERMETURE_PRELEVEMENT_FONDS = "caisse_fermeture_prelevement_fonds";
        final static String CAISSE_FERMETURE_VERIFIE_REGLEMENT_HORS_CAISSE = "casse_fermeture_verifie_reglement_hors_caisse";
        final static String CAISSE_APPORT_LIB_TIROIR_DESTINATION = "caisse_apport_lib_tiroir_destination";
        final static String CAISSE_PRELEVEMENT_LIB_TIROIR_DESTINATION = "caisse_prelevement_lib_tiroir_destination";

        CaisseControleMode modeOuvertureControle;
        CaisseControleMode modeOuvertureApport;
        CaisseControleMode modeFermetureControle;
        CaisseControleMode modeFermeturePrelevement;
        PrelevementPreferences prelevementPreferences;
        PreferencesControle preferencesControle;
        PreferencesComptageEspeces preferencesComptageEspeces;
        long idTiroirCaisseTransfertOuverture;
        long idTiroirCaisseTransfertFermeture;
        long idTiroirCaisseApport;
        long idTiroirCaissePrelevement;
        String libCaissePrelevementDestination;
        String libCaisseApportDestination;
        List<TiroirCaisseOperation.TiroirCaisseOperationType> typesApport = new ArrayList<>();
        List<TiroirCaisseOperation.TiroirCaisseOperationType> typesPrelevement = new ArrayList<>();


        TiroirCaisseParams(JSONObject json) {
            // An absent key yields an empty string, which CaisseControleMode.get cannot match, so
            // the stated default is used.
            this.modeOuvertureControle = CaisseControleMode.get(GetterUtil.getString(json, CAISSE_OUVERTURE_CONTROLE_FOND, ""), CaisseControleMode.non);
            this.modeOuvertureApport = CaisseControleMode.get(GetterUtil.getString(json, CAISSE_OUVERTURE_APPORT_FOND, ""), CaisseControleMode.non);
            this.modeFermetureControle = CaisseControleMode.get(GetterUtil.getString(json, CAISSE_FERMETURE_CONTROLE_FOND, ""), CaisseControleMode.non);
            this.modeFermeturePrelevement = CaisseControleMode.get(GetterUtil.getString(json, CAISSE_FERMETURE_PRELEVEMENT_FONDS, ""), CaisseControleMode.optionnelle);
            // An absent key passes an empty string here too, which makes
            // PrelevementPreferences.get log a warning and return its fallback.
            this.prelevementPreferences = PrelevementPreferences.get(GetterUtil.getString(json, CAISSE_FERMETURE_PREFERENCES_PRELEVEMENT, ""));
            this.preferencesControle = new PreferencesControle(Utils.JSONUtils.getJSONObject(json, "preferences_controle"));
            this.preferencesComptageEspeces = new PreferencesComptageEspeces(Utils.JSONUtils.getJSONObject(json, "preferences_comptage_especes"));

            this.idTiroirCaisseTransfertOuverture = GetterUtil.getLong(json, "caisse_ouverture_id_tiroir_transfert", 0L);
            this.idTiroirCaisseTransfertFermeture = GetterUtil.getLong(json, "caisse_fermeture_id_tiroir_transfert", 0L);
            this.idTiroirCaisseApport = GetterUtil.getLong(json, "caisse_apport_id_tiroir_destination", 0L);
            this.idTiroirCaissePrelevement = GetterUtil.getLong(json, "caisse_prelevement_id_tiroir_destination", 0L);

            this.libCaissePrelevementDestination = GetterUtil.getString(json, CAISSE_PRELEVEMENT_LIB_TIROIR_DESTINATION, "");
            this.libCaisseApportDestination = GetterUtil.getString(json, CAISSE_APPORT_LIB_TIROIR_DESTINATION, "");

            this.typesApport = createTypesListe(true, json);
            this.typesPrelevement = createTypesListe(false, json);
        }

        /**
         * Reads caisse_apport_fond_libre when isApport is true, otherwise
         * caisse_prelevement_fond_libre. Each string entry is mapped through getFromLMB with the
         * same flag, and entries it returns null for are skipped. The list therefore keeps the
         * JSON order minus the unrecognized values.
         */
        private List<TiroirCaisseOperation.TiroirCaisseOperationType> createTypesListe(boolean isApport, JSONObject json) {
            List<TiroirCaisseOperation.TiroirCaisseOperationType> list = new ArrayList<>();
            JSONArray jsonArray = Utils.JSONUtils.getJSONArray(json, isApport ? "caisse_apport_fond_libre" : "caisse_prelevement_fond_libre");
            for (int i = 0; i < jsonArray.length(); i++) {
                TiroirCaisseOperation.TiroirCaisseOperationType e = TiroirCaisseOperation.TiroirCaisseOperationType.getFromLMB(Utils.JSONUtils.getString(jsonArray, i), isApport);
                if(e != null){
                    list.add(e);
                }
            }
            return list;
        }
    }

    public enum CaisseControleMode {
        obligatoire,
        optionnelle,
        non;

        /**
         * valueOf needs the exact, case-sensitive constant name. An empty string throws
         * IllegalArgumentException and null throws NullPointerException, and both are caught here
         * and return def.
         */
        public static CaisseControleMode get(String str, CaisseControleMode def) {
            try {
                return valueOf(str);
            } catch (Exception e) {
                return def;
            }
        }
    }

    public enum PrelevementPreferences {
        saisie_fonds_laisse,
        saisie_fonds_preleves,
        total;

        /**
         * Any unknown, empty or null value is logged as a warning and mapped to
         * saisie_fonds_laisse, so callers always receive a constant.
         */
        public static LMBTiroirCaisse.PrelevementPreferences get(String str) {
            try {
                return valueOf(str);
            } catch (Exception e) {
                Log_Dev.caisse.w(PrelevementPreferences.class, "get", "error value of 'preferences_prelevement' : " + str);
                return saisie_fonds_laisse;
            }
        }
    }

    /**
     * Holds which payment type ids must be checked during free, opening and closing controls. It
     * is read from the preferences_controle object of the params JSON.
     */
    public static class PreferencesControle {
        public final static String TYPES_CONTROLE_LIBRE = "reglements_types_controle_libre";
        public final static String TYPES_CONTROLE_OUVERTURE = "reglements_types_controle_ouverture";
        public final static String TYPES_CONTROLE_FERMETURE = "reglements_types_controle_fermeture";
        public static final String TYPES_CONTROLE_CLOTURE = "reglements_types_controle_cloture";

        private boolean actif;
        private List<Long> idReglementsTypesLibre;
        private List<Long> idReglementsTypesOuverture;
        private List<Long> idReglementsTypesFermeture;

        private PreferencesControle(JSONObject json) {
            // When gestion_reglements_types is absent the default is 1, so control is active
            // unless the stored value is 0 or less.
            this.actif = Utils.JSONUtils.getInt(json, "gestion_reglements_types", 1) > 0;
            this.idReglementsTypesLibre = getReglementTypesID(TYPES_CONTROLE_LIBRE, json);
            this.idReglementsTypesOuverture = getReglementTypesID(TYPES_CONTROLE_OUVERTURE, json);
            this.idReglementsTypesFermeture = getReglementTypesID(TYPES_CONTROLE_FERMETURE, json);
            // The closing list falls back to the reglements_types_controle_cloture key whenever
            // the fermeture list ends up empty. That covers both an absent key and an array whose
            // ids were all filtered out.
            if(this.idReglementsTypesFermeture.isEmpty() ) {
                this.idReglementsTypesFermeture = getReglementTypesID(TYPES_CONTROLE_CLOTURE, json);
            }
        }

        /**
         * Each array entry is read as a string and converted to a long, and only ids above zero
         * are kept. For example, ["3","0","12"] gives [3, 12]. When the key has no array the
         * result is an empty list.
         */
        private List<Long> getReglementTypesID(String key, JSONObject json){
            List<Long> res = new ArrayList<>();
            JSONArray jsonArray = Utils.JSONUtils.getJSONArray(json, key);
            if(jsonArray != null){
                for(int i = 0; i < jsonArray.length(); i++){
                    long id = GetterUtil.getLong(Utils.JSONUtils.getString(jsonArray, i));
                    if(id > 0){
                        res.add(id);
                    }
                }
            }
            return res;
        }

        public boolean isActif() {
            return actif;
        }

        /**
         * When control is inactive each call returns a new empty list. When it is active the
         * internal list itself is returned, so changes made by a caller alter these preferences.
         * The same holds for the two getters below.
         */
        public List<Long> getIdReglementsTypesObligatoireControleLibre() {
            if(!actif){
                return new ArrayList<>();
            }
            return idReglementsTypesLibre;
        }

        public List<Long> getIdReglementsTypesObligatoireControleFermeture() {
            if(!actif){
                return new ArrayList<>();
            }
            return idReglementsTypesFermeture;
        }

        public List<Long> getIdReglementsTypesObligatoireControleOuverture() {
            if(!actif){
                return new ArrayList<>();
            }
            return idReglementsTypesOuverture;
        }
    }

    /**
     * Cash counting options read from the preferences_comptage_especes object: whether detailed
     * and quick entry are allowed, and which one is preferred.
     */
    public static class PreferencesComptageEspeces{
        private boolean saisieDetaillee;
        private boolean saisieRapide;
        private String methodeFavorie;

        private PreferencesComptageEspeces(JSONObject json) {
            // Both entry methods default to allowed when their keys are absent, and a stored value
            // of 0 or less disables one.
            this.saisieDetaillee = Utils.JSONUtils.getInt(json, "saisie_detaillee", 1) > 0;
            this.saisieRapide = Utils.JSONUtils.getInt(json, "saisie_rapide", 1) > 0;
            this.methodeFavorie = Utils.JSONUtils.getString(json, "methode_favori", "saisie_rapide");

            // saisie_favori overrides methode_favori whenever it is present; otherwise the
            // preferred method stays methode_favori, defaulting to saisie_rapide.
            if(json.has("saisie_favori")){
                this.methodeFavorie = Utils.JSONUtils.getString(json, "saisie_favori", "saisie_rapide");
            }
        }

        public boolean hasSaisieDetaille(){
            return this.saisieDetaillee;
        }

        public boolean hasSaisieRapide(){
            return this.saisieRapide;
        }

        /**
         * True only for the exact string saisie_detaillee; any other value, including the default,
         * counts as quick entry.
         */
        public boolean isSaisieDetailleFavori(){
            return this.methodeFavorie.equals("saisie_detaillee");
        }

        /**
         * The user may pick a method only when MonnayeurModel.get returns null and both entry
         * methods are enabled.
         */
        public boolean canChoose() {
            return MonnayeurModel.get() == null && hasSaisieDetaille() && hasSaisieRapide();
        }
    }

    /**
     * Default drawer with no key value, marked open (stored as the string "1"), labelled from a
     * string resource, of type auxiliaire and tied to payment terminal account 1.
     */
    public static final LMBTiroirCaisse CAISSE_DEFAULT = new LMBTiroirCaisse();
    static {
        CAISSE_DEFAULT.setData(LIB, CommonsCore.getContext().getString(R.string.caisse_principale));
        CAISSE_DEFAULT.setData(CAISSE_OUVERTE, "1");
        CAISSE_DEFAULT.setData(TYPE_CAISSE, "auxiliaire");
        CAISSE_DEFAULT.setData(ID_COMPTE_TPE, 1);
    }

    public LMBTiroirCaisse(HashMap<String, Object> values) {
        super(values);
    }

    public LMBTiroirCaisse() { super(); }

    public String toString(){
        return getDataAsString(LIB);
    }

    @Override
    public String getEvtModelName() {
        return "caisse_terminal";
    }

    @Override
    public String[] getDBModel() {
        return new String[]{IDENTIFICATION_RAPIDE, LIB, TYPE_CAISSE, ID_COMPTE_TPE, CAISSE_OUVERTE, PARAMS, ACTIF, ORDRE, getUuidCol(), DEVICE_IDENTIFICATION, DEVICE_IDENTIFICATION_TYPE, REF_INTERNE};
    }

    @Override
    public int getIdRefType() {
        return 27;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public boolean setUtilisable() {
        return true;
    }

    /**
     * Rebuilds drawers through the private Parcel constructor. writeToParcel delegates to
     * LMBMetaModel and does not write the cached params, so a recreated object reparses them on
     * first access.
     */
    public static final Parcelable.Creator<LMBTiroirCaisse> CREATOR = new Parcelable.Creator<LMBTiroirCaisse>() {
        public LMBTiroirCaisse createFromParcel(Parcel parcel) {
            return new LMBTiroirCaisse(parcel);
        }

        public LMBTiroirCaisse[] newArray(int capacity) {
            return new LMBTiroirCaisse[capacity];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    private LMBTiroirCaisse(Parcel in) {
        super(in);
    }

    /**
     * getRefInterne never returns an empty string, because it falls back to TC-<id>. For example,
     * with no ref_interne, key 5 and label Main, the name is "TC-5 - Main".
     */
    @Override
    public String getName() {
        if(!getRefInterne().equals("")) {
            return  getRefInterne() + " - " + getDataAsString(LIB);
        }else {
            return getDataAsString(LIB);
        }
    }

    public String getLib(){
       return getDataAsString(LIB);
    }

    public void setName(String value) {
        setData(LIB, value);
    }

    @Override
    public void setIdentification(DeviceIdentification id) {
        setData(DEVICE_IDENTIFICATION, id.toString());
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType idType) {
        setData(DEVICE_IDENTIFICATION_TYPE, idType);
    }

    @Override
    public String getIdentification() {
        return getDataAsString(DEVICE_IDENTIFICATION);
    }

    /**
     * Returns the same stored value as getIdentification.
     */
    @Override
    public String getIdentificationValue() {
        return getDataAsString(DEVICE_IDENTIFICATION);
    }

    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        // A stored type that does not name an enum constant, including an absent one, maps to
        // UNKNOWN instead of throwing.
        String str = getDataAsString(DEVICE_IDENTIFICATION_TYPE);
        try {
            return DeviceIdentification.DeviceIdentificationType.valueOf(str);
        }catch (Exception e){
            return DeviceIdentification.DeviceIdentificationType.UNKNOWN;
        }
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public String getUuid() {
        return getLmUuid();
    }

    @Override
    public String getUUID() {
        return getLmUuid();
    }

    @Override
    public long getIdObject() {
        return getKeyValue();
    }

    /**
     * Favorite means this drawer is the one currently set in TerminalCaisseHolder. When the holder
     * has no drawer, the exception is logged and false is returned.
     */
    @Override
    public boolean isFavori() {
        try{
            return getKeyValue() == TerminalCaisseHolder.getInstance().getTiroirId();
        }catch (TerminalCaisseHolder.NoTiroirCaisseException e){
            Log_Dev.caisse.w(LMBTiroirCaisse.class, "isFavori", "Pas de tiroir caisse");
        }
        return false;
    }

    @Override
    public void saveDevice(){
        TerminalCaisseHolder.getInstance().setTiroirCaisse(this, "Save tiroir caisse", false);
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_TIROIR_CAISSE;
    }

    /**
     * The flag is stored as 1 or 0, matching isOpen, and then the whole object is passed to
     * TerminalCaisseHolder.setTiroirCaisse through saveDevice.
     */
    public void setOpen(boolean b) {
        setData(CAISSE_OUVERTE, b ? 1 : 0);
        saveDevice();
    }

    /**
     * Prefixes the reference with a localized drawer label, so it also gets the TC-<id> fallback.
     */
    public String getDisplayableRefInterne(){
        return CommonsCore.getContext().getString(R.string.tiroir_caisse)+" "+getRefInterne();
    }

    public String getRefInterne() {
        // A null or empty ref_interne is replaced by TC- followed by the key value.
        if(StringUtils.isEmpty(getDataAsString(REF_INTERNE))){
            return "TC-"+getKeyValue();
        }else{
            return getDataAsString(REF_INTERNE);
        }
    }
}
