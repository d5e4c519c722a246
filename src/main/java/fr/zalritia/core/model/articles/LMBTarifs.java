/*
 * Models a price list (tariff) with label, ref, active flag and UUID, plus static helpers for
 * reading tariffs. get() keeps loaded tariffs in a static map keyed by id, while getTarifById and
 * getAbrevTarif always query the database. Other helpers count or list tariffs and combine the
 * application template, license, feature flags and configuration to decide whether special tariff
 * handling or a double price display applies. Parcel support writes only the label, id, ref and
 * active flag, in an order the Parcel constructor reads back identically.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashConfigConstants;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBTarifs extends LMBMetaModel implements Parcelable, WithLmUuid {

    public final static String SQL_TABLE = "tarifs";
    public static final String PRIMARY = "id_tarif";
    public static final String UUID_LMB = "uuid_lm";

    /**
     * Process-wide cache used only by get(long); nothing shown here removes entries, so later
     * changes to a cached tariff row are not reread.
     */
    static final HashMap<Long, LMBTarifs> tarifs_2 = new HashMap<>();
    public static final String EVT_MODEL_NAME = "tarif";

    public static final String LIB_TARIF = "lib_tarif";
    public static final String REF_TARIF = "ref_tarif";
    public static final String ACTIF = "actif";

    @Override
    public Map<String, Object> getParams() {
        // Always an empty map, whatever data the tariff holds.
        return new HashMap<>(0);
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public int getIdRefType() {
        return 22;
    }

    @Override
    public String[] getDBModel() {
        // The key column is not in this list.
        return new String[] {
                LIB_TARIF,
                REF_TARIF,
                ACTIF,
                UUID_LMB
        };
    }

    public String toString() {
        return getDataAsString(LIB_TARIF);
    }

    public String getRefTarif(){
        return getDataAsString(REF_TARIF);
    }

    public Integer getActif(){
        return getDataAsInt(ACTIF);
    }

    public boolean isActif(){
        // Only an active value of exactly 1 counts as active.
        return getActif() == 1;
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
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is label, id, ref, active flag, and LMBTarifs(Parcel) must read in this
        // same order. uuid_lm and any other data are not carried across.
        parcel.writeString(getDataAsString(LIB_TARIF));
        parcel.writeLong(getDataAsLong(PRIMARY));
        parcel.writeString(getDataAsString(REF_TARIF));
        parcel.writeInt(getDataAsInt(ACTIF));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LMBTarifs(){super();}

    public LMBTarifs(HashMap<String, Object> datas) {
        super(datas);
    }

    public static final String REF_EMPORTE = "AE";
    public static final String REF_SUR_PLACE = "SP";

    public static boolean isGestionTarifSpecial() {
        // True only under the RC template, with the multi-tariff feature on and at least one
        // active tariff; the last check queries the database on every call.
        return ApplicationTemplate.getCurrent() == ApplicationTemplate.RC_TEMPLATE && isGestionTarifSpecial(false) && getListTarifsActifs().size() > 0;
    }

    public static boolean isGestionTarifSpecial(boolean checkAdmin) {
        // With checkAdmin false, only the feature flag matters; with true, the current seller must
        // also be allowed to change line prices.
        return Fonctionnalites.tarifs.multiTarif.get() && (!checkAdmin || VendeurHolder.getInstance().getCurrent().canAdminModifierPrixLigne());
    }

    /**
     * Tarifs provenant uniquement des tarifs LMB
     * @return true si des tarifs LMB sont utilisés
     */
    public static boolean isTarifsLMBUsed(){
        // A tariff counts here when its ref_tarif is null or empty, which excludes the AE and SP
        // tariffs because those carry a ref.
        return RoverCashLicense.getInstance().isRoverCashPro() && getCountListTarifsLMB() > 0;
    }

    /**
     * Liste unique des tarifs
     * @return Liste de tarifs
     * tous les tarifs (AE,SP,LMB)
     */
    public static List<LMBTarifs> getListTarifs(){
        return UIFront.getListOf(new LMBSimpleSelect(LMBTarifs.class));
    }

    public static List<LMBTarifs> getListTarifsActifs(){
        return UIFront.getListOf(new LMBSimpleSelect(LMBTarifs.class, ACTIF+" = 1 ORDER BY " + PRIMARY));
    }

    public static long getCountListTarifs(){
        return getCountListTarifs(true);
    }

    public static long getCountListTarifs(boolean onlyActif){
        // When onlyActif is false, the condition stays empty and every tariff row is counted.
        String where = "";
        if(onlyActif) where += ACTIF+" = 1";
        return QueryExecutor.getCountOf(new LMBTarifs(), where);
    }


    /**
     * Récupéré un tarif en fonction de son id, en passant par le cache.
     * @param idTarif id du tarif
     * @return LMBTarifs
     */
    public static LMBTarifs get(long idTarif) {
        // A cached null does not count as a hit, so an id with no row is queried again on every
        // call.
        if (tarifs_2.containsKey(idTarif) && tarifs_2.get(idTarif) != null) return tarifs_2.get(idTarif);
        LMBTarifs tarif = UIFront.getById(LMBTarifs.class, idTarif);
        tarifs_2.put(idTarif, tarif);
        return tarif;
    }

    public static long getDefautId(){
        return RoverCashVariableInstance.DEFAUT_ID_TARIF.get();
    }

    private static long getCountListTarifsLMB(){
        // The OR sits unparenthesized in the condition passed to getCountOf.
        return QueryExecutor.getCountOf(new LMBTarifs(), REF_TARIF+" IS NULL OR "+REF_TARIF+" = ''");
    }

    protected LMBTarifs(Parcel in) {
        // The reads mirror writeToParcel's order exactly; the other fields stay unset.
        setData(LIB_TARIF, in.readString());
        setData(PRIMARY, in.readLong());
        setData(REF_TARIF, in.readString());
        setData(ACTIF, in.readInt());
    }
    public static final Creator<LMBTarifs> CREATOR = new Creator<LMBTarifs>() {
        @Override
        public LMBTarifs createFromParcel(Parcel in) {
            return new LMBTarifs(in);
        }

        @Override
        public LMBTarifs[] newArray(int size) {
            return new LMBTarifs[size];
        }
    };

    public static LMBTarifs getTarifById(long idTarif) {
        // Goes straight to the database and neither reads nor fills the tarifs_2 cache.
        LMBSimpleSelectById query = new LMBSimpleSelectById(LMBTarifs.class, idTarif);
        return UIFront.getById(query);
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_TARIF_GRILLE;
    }

    public static boolean isDoubleAffichage(long idTarifCatalogue){
        // True when the catalogue display setting is above the default constant and the given id
        // differs from that setting. If the setting is 3 and above the default, id 5 gives true
        // and id 3 gives false; at or below the default it is always false.
        return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE).intValue() > RoverCashConfigConstants.DISPLAY_TARIF_PAR_DEFAUT.intValue()
                && idTarifCatalogue != MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE).intValue();
    }

    public static String getAbrevTarif(long idTarif){
        // Looked up directly rather than through get(long), so the cache is not used.
        LMBTarifs tarif = UIFront.getById(LMBTarifs.class, idTarif);

        String refTarif = tarif.getRefTarif();

        // AE maps to "E" and SP stays "SP"; any other ref, including an empty one, falls back to
        // the tariff label via toString.
        if(REF_EMPORTE.equals(refTarif)) {
            return "E";
        } else if (REF_SUR_PLACE.equals(refTarif)) {
            return "SP";
        } else{
            return tarif.toString();
        }
    }
}
