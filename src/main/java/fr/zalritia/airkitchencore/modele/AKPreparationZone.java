/*
 * Models a preparation zone row of preparations_zones and works out which printers and which zones
 * a send should reach. getPrintersForZones reads the distinct uuid_imprimantes values of the given
 * zone ids and resolves each to printers, accepting either a JSON array of uuids or one plain uuid
 * string. getZonesAndListParamsZones maps each zone id to its target zone ids, using the
 * first-send or later-send mode that ZonePreparationParams reads from the zone's params JSON.
 * Parceling writes the parent's data, then the own fields, and the Parcel constructor reads back
 * in that same order.
 */
package fr.zalritia.airkitchencore.modele;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AKPreparationZone extends LMBMetaObject {

    public static final String PRIMARY = "id_preparation_zone";
    public static final String SQL_TABLE = "preparations_zones";

    public static final String LIB = "lib";
    public static final String FAVORI = "favori";
    public static final String ORDRE = "ordre";
    public static final String ACTIF = "actif";
    public static final String UUID_IMPRIMANTES = "uuid_imprimantes";
    public static final String PARAMS = "params";

    private String lib;
    private int favori;
    private int ordre;
    private int actif;
    private String uuidImprimante;

    /**
     * Cached parse of the PARAMS data, built on the first call to getZonePreparationParams() and
     * reused after that; it is not written to the parcel.
     */
    private ZonePreparationParams params;

    /**
     * Uses lib as a resource key and falls back to the raw lib when the lookup returns an empty
     * string, so a zone whose lib is a known key shows the resource text.
     */
    @Override
    public String toString() {
        String res = CommonsCore.getResourceString(getLib());
        if(res.isEmpty()){
            res = getLib();
        }
        return res;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    /**
     * Reads UUID_IMPRIMANTES from the object data, the same entry setUuidImprimante writes, and
     * returns it as text.
     */
    public String getUuidImprimantes() {
        return getDataAsString(UUID_IMPRIMANTES);
    }

    /**
     * Stores the whole array under UUID_IMPRIMANTES in the object data, where getUuidImprimantes
     * reads it back as a string.
     */
    public void setUuidImprimante(JSONArray uuidImprimante) {
        setData(UUID_IMPRIMANTES, uuidImprimante);
    }

    /**
     * Single quotes in uuid are doubled so the value stays inside the SQL literal; for example a'b
     * becomes 'a''b'.
     */
    public PrinterModel getPrinter(String uuid) {
        return (PrinterModel) UIFront.get(PrinterModel.class, "uuid_lm = '" + StringUtils.replace(uuid, "'", "''") + "'");
    }

    /**
     * Zone ids are joined into the IN list, so [3, 7] gives "IN (3,7)". DISTINCT only merges
     * identical uuid_imprimantes texts, so a printer listed in two different values is added once
     * for each.
     */
    public static List<LMBAbstractPrinter> getPrintersForZones(List<Long> zones) {
        List<String> uuidImprimantes = QueryExecutor.rawSelectValues("SELECT DISTINCT(" + UUID_IMPRIMANTES + ") FROM " + SQL_TABLE + " WHERE " + PRIMARY + " IN (" + StringUtils.join(zones, ",") + ") ");
        List<LMBAbstractPrinter> printerList = new ArrayList<>();
        for (String uuidImprimante : uuidImprimantes) {
            try {
                // Each value is first read as a JSON array. A value that parses to an empty array,
                // or fails with JSONException, is instead taken as one printer uuid.
                JSONArray uuidsPrinters = GetterUtil.getJsonArray(uuidImprimante);
                if (uuidsPrinters.length() > 0) {
                    for (int i = 0; i < uuidsPrinters.length(); i++) {
                        // A uuid that LMBPrinterUtils.get cannot resolve returns null and is
                        // skipped, so the list holds only resolved printers.
                        LMBAbstractPrinter printer = LMBPrinterUtils.get(uuidsPrinters.getString(i));
                        if (printer != null) {
                            printerList.add(printer);
                        }
                    }
                } else {
                    // This appends to the list, so printers gathered from earlier rows are kept
                    // when a later row uses the single-uuid form.
                    printerList.addAll(getPrinterAncienneVersion(uuidImprimante));
                }
            } catch (JSONException e) {
                // Same single-uuid fallback as for an empty array.
                printerList.addAll(getPrinterAncienneVersion(uuidImprimante));
            }
        }

        return printerList;
    }

    /**
     * Returns zero or one printer for a uuid stored as a plain string rather than as a JSON array.
     */
    private static List<LMBAbstractPrinter> getPrinterAncienneVersion(String uuidImprimante) {
        List<LMBAbstractPrinter> printerList;
        printerList = new ArrayList<>();
        LMBAbstractPrinter printer = LMBPrinterUtils.get(uuidImprimante);
        if (printer != null) {
            printerList.add(printer);
        }
        return printerList;
    }

    /**
     * Runs one query for all zone ids, then one params query per zone through getZonesForIdZone.
     * True selects the first-send settings and false selects the later-send settings.
     */
    public static HashMap<Long, List<Long>> getZonesAndListParamsZones(boolean isPremierEnvoi) {
        HashMap<Long, List<Long>> listHashMap = new HashMap<>();
        List<Long> zones = QueryExecutor.rawSelectLongs("SELECT " + PRIMARY + " FROM " + SQL_TABLE);
        for (Long zone : zones) {
            listHashMap.put(zone, getZonesForIdZone(zones, zone, isPremierEnvoi));
        }
        return listHashMap;
    }

    /**
     * With zones [1,2,3], zone 2 maps to [2] in mode this_zone and to the ids listed in its params
     * in mode zones. In mode tous it maps to the very list passed in, so every zone in mode tous
     * shares one list instance.
     */
    private static List<Long> getZonesForIdZone(List<Long> zones, Long zone, boolean isPremierEnvoi) {
        ZonePreparationParams zonePreparationParams = getZonePreparationParams(zone);
        List<Long> zonesForZone = new ArrayList<>();
        // The mode comes from the params JSON; missing or unknown mode text already became tous in
        // ZonePreparationParams.
        switch (isPremierEnvoi ? zonePreparationParams.getImpressionPremierEnvoi() : zonePreparationParams.getImpressionUlterieur()) {
            case tous:
                zonesForZone = zones;
                break;
            case this_zone:
                zonesForZone.add(zone);
                break;
            case zones:
                zonesForZone = isPremierEnvoi ? zonePreparationParams.getZonesPremierEnvoi() : zonePreparationParams.getZonesUlterieur();
                break;
        }
        return zonesForZone;
    }

    public int getFavori() {
        return favori;
    }

    public void setFavori(int favori) {
        this.favori = favori;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public int getActif() {
        return actif;
    }

    /**
     * actif is a 0/1 flag and only 1 counts as active; isFavoris reads favori the same way.
     */
    public boolean isActive() {
        return actif == 1;
    }

    public void setActif(int actif) {
        this.actif = actif;
    }

    public boolean isFavoris() {
        return getFavori() == 1;
    }

    /**
     * Columns mapped by this model, key first; UUID_IMPRIMANTES and PARAMS are reached through
     * getData/setData rather than typed fields.
     */
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, FAVORI, ORDRE, ACTIF, UUID_IMPRIMANTES, PARAMS};
    }

    public String getEvtModelName() {
        return "preparation_zone";
    }

    public String getKeyName() {
        return PRIMARY;
    }

    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public int getIdRefType() {
        return 58;
    }

    public AKPreparationZone(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first so the Parcel constructor can pass the same stream to super(in)
        // before reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.lib);
        dest.writeInt(this.favori);
        dest.writeInt(this.ordre);
        dest.writeInt(this.actif);
        // Fields must be read in the same order they were written.
        dest.writeString(this.uuidImprimante);
    }

    /**
     * Reads what writeToParcel wrote, in the same order: the parent's data first, then the fields.
     */
    protected AKPreparationZone(Parcel in) {
        super(in);
        this.lib = in.readString();
        this.favori = in.readInt();
        this.ordre = in.readInt();
        this.actif = in.readInt();
        this.uuidImprimante = in.readString();
    }

    /**
     * The next ordre is the table's current maximum plus one, so a maximum of 4 gives 5 and the
     * zone sorts last in getZonesByOrdre. The new zone is active but is not saved here.
     */
    public static AKPreparationZone createNewPreparationZone(String name){
        int maxOrdre = (int) QueryExecutor.getMax("ordre", " FROM " + SQL_TABLE);
        AKPreparationZone newZone = new AKPreparationZone();
        newZone.setLib(name);
        newZone.setActif(1);
        newZone.setOrdre(maxOrdre + 1);
        return newZone;
    }

    /**
     * Returns every zone sorted ascending by the ordre column.
     */
    public static List<AKPreparationZone> getZonesByOrdre(){
        LMBSimpleSelect select = new LMBSimpleSelect(AKPreparationZone.class);
        select.setOrderByClause("ordre");
        return UIFront.getListOf(select);
    }

    /**
     * Saves each zone separately, in list order.
     */
    public static void savePreparationZones (List<AKPreparationZone> zones){
        for (AKPreparationZone zone : zones) {
            zone.save();
        }
    }

    /**
     * Returns the raw lib column, without the resource lookup that toString applies.
     */
    public static String getZoneLib(Long idZone) {
        return QueryExecutor.rawSelectValue("SELECT " + LIB + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + idZone);
    }

    /**
     * Returns null when no row has this id; otherwise only the first row's params are parsed.
     */
    public static ZonePreparationParams getZonePreparationParams(Long idZone) {
        List<String> params = QueryExecutor.rawSelectValues("SELECT " + PARAMS + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + idZone);
        if (params.size() > 0) {
            JSONObject json = GetterUtil.getJson(params.get(0));
            return new ZonePreparationParams(json);
        }
        return null;
    }

    public ZonePreparationParams getZonePreparationParams() {
        if (params == null) {
            params = new ZonePreparationParams(GetterUtil.getJson(getData(PARAMS)));
        }

        return params;
    }


    /**
     * Parsed zone params with final fields: a send mode and a zone id list for the first send, and
     * the same pair for later sends.
     */
    public static class ZonePreparationParams {

        static final String IMPRESSION_PREMIER_ENVOI = "impression_premier_envoi";
        static final String IMPRESSION_ULTERIEUR = "impression_ulterieur";
        static final String ZONES_PREMIER_ENVOI = "zones_premier_envoi";
        static final String ZONES_ULTERIEUR = "zones_ulterieur";

        private final ZoneEnvoiMode impressionPremierEnvoi;
        private final ZoneEnvoiMode impressionUlterieur;
        private final List<Long> zonesPremierEnvoi;
        private final List<Long> zonesUlterieur;

        /**
         * Missing or unrecognised mode text falls back to tous.
         * {"impression_premier_envoi":"zones","zones_premier_envoi":[4,5]} gives first-send mode
         * zones with [4,5], and later-send mode tous with an empty list.
         */
        ZonePreparationParams(JSONObject params) {
            impressionPremierEnvoi = ZoneEnvoiMode.get(GetterUtil.getString(params, IMPRESSION_PREMIER_ENVOI, ""), ZoneEnvoiMode.tous);
            impressionUlterieur = ZoneEnvoiMode.get(GetterUtil.getString(params, IMPRESSION_ULTERIEUR, ""), ZoneEnvoiMode.tous);
            zonesPremierEnvoi = createZonesListe(params, ZONES_PREMIER_ENVOI);
            zonesUlterieur = createZonesListe(params, ZONES_ULTERIEUR);
        }

        /**
         * Turns the JSON array under key into a fresh list of Long ids, in array order.
         */
        private List<Long> createZonesListe(JSONObject params, String key) {
            List<Long> list = new ArrayList<>();
            JSONArray zonesPremierEnvoi = Utils.JSONUtils.getJSONArray(params, key);
            for (int i = 0; i < zonesPremierEnvoi.length(); i++) {
                list.add(Utils.JSONUtils.getLong(zonesPremierEnvoi, i));
            }
            return list;
        }

        public ZoneEnvoiMode getImpressionPremierEnvoi() {
            return impressionPremierEnvoi;
        }

        public ZoneEnvoiMode getImpressionUlterieur() {
            return impressionUlterieur;
        }

        public List<Long> getZonesPremierEnvoi() {
            return zonesPremierEnvoi;
        }

        public List<Long> getZonesUlterieur() {
            return zonesUlterieur;
        }
    }

    /**
     * Constant names must match the JSON text exactly, because get resolves them with valueOf.
     */
    public enum ZoneEnvoiMode {
        tous, this_zone, zones;

        /**
         * valueOf is case sensitive and throws on unknown names or null; any exception returns
         * defaultValue, so "Zones" or "" gives the default.
         */
        public static ZoneEnvoiMode get(String data, ZoneEnvoiMode defaultValue) {
            try {
                return valueOf(data);
            } catch (Exception e) {
                return defaultValue;
            }
        }


    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<AKPreparationZone> CREATOR = new Parcelable.Creator<AKPreparationZone>() {
        @Override
        public AKPreparationZone createFromParcel(Parcel source) {
            return new AKPreparationZone(source);
        }

        @Override
        public AKPreparationZone[] newArray(int size) {
            return new AKPreparationZone[size];
        }
    };
}
