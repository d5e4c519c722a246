/*
 * Describes one till profile: a back-office account or a demo, each with its own database file
 * named after dbid. Profiles are built from a demo, from account details or from stored JSON, and
 * toJSON writes them back in the same key layout. launchDemoProfile reuses an existing demo
 * database or creates one, then makes the profile active through ProfileHolder. loadProfileDatas
 * must run once the profile's database is open, because it reads the company name from it and
 * saves the profile again.
 */
package fr.zalritia.core.profile;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.holder.DeviseHolder;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile of the till: one company (back-office account or demo) with its own database file
 * (dbid + ".db"). Profiles are kept in the profiles list (RoverCashProfiles).
 */
public class RoverCashProfile {

    public static final String TYPE_DEMO = "demo";
    public static final String TYPE_LMB = "lmb";

    /**
     * JSON keys shared by toJSON and the JSON constructor. Renaming one makes stored profiles lose
     * that field on reading.
     */
    private static final String DBID = "dbid";
    private static final String TYPE = "type";
    private static final String ENTREPRISE_NAME = "entreprise_name";
    private static final String APP_URL = "app_url";
    private static final String ID_CANAL = "id_canal";
    private static final String ACTIVE = "active";

    /**
     * Identifies the profile and names its database file. isSameAs and toUniqueId rely on it
     * alone.
     */
    private String dbid;
    private String type;
    private String entrepriseName;
    private String appUrl;
    /**
     * Left at 0 for demo profiles.
     */
    private int idCanal;
    private boolean active;

    /**
     * Profile of a demo; its database is named after the demo's ref, which the demo SQL replay
     * reads back from the file name.
     */
    public RoverCashProfile(DemoSystem demo, boolean active) {
        // A demo's database is named after its ref, so two profiles of the same demo share one
        // file.
        this.dbid = demo.getRef();
        this.type = TYPE_DEMO;
        // Company name comes from the demo label, fetched with a null argument.
        this.entrepriseName = demo.getLib(null);
        // Demo profiles have no app URL, and idCanal stays 0.
        this.appUrl = "";
        this.active = active;
    }

    /**
     * Profile of a back-office account.
     */
    public RoverCashProfile(String dbid, String entrepriseName, String appUrl, int idCanal) {
        this.dbid = dbid;
        // Account profiles start inactive, because active is not set here.
        this.type = TYPE_LMB;
        this.entrepriseName = entrepriseName;
        this.appUrl = appUrl;
        this.idCanal = idCanal;
    }

    public RoverCashProfile(JSONObject json) {
        this.dbid = json.optString(DBID);
        // A stored entry without a type is read as a back-office profile. Other missing keys give
        // "", 0 or false.
        this.type = json.optString(TYPE, TYPE_LMB);
        this.entrepriseName = json.optString(ENTREPRISE_NAME);
        this.appUrl = json.optString(APP_URL);
        this.idCanal = json.optInt(ID_CANAL);
        this.active = json.optBoolean(ACTIVE);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(DBID, dbid);
            json.put(TYPE, type);
            json.put(ENTREPRISE_NAME, entrepriseName);
            json.put(APP_URL, appUrl);
            json.put(ID_CANAL, idCanal);
            json.put(ACTIVE, active);
        } catch (JSONException e) {
            // JSONException from put is rethrown unchecked, so toJSON never returns a half-filled
            // object silently.
            throw new IllegalStateException(e);
        }
        return json;
    }

    // STATIC ===================================================================================

    public static RoverCashProfile getActiveProfile() {
        // The active profile is owned by ProfileHolder. This is only a shortcut to it.
        return ProfileHolder.getActive();
    }

    public static boolean containProfile(List<RoverCashProfile> profiles, RoverCashProfile profile) {
        for (RoverCashProfile p : profiles) {
            // Membership is decided by dbid through isSameAs, not by object identity.
            if (p.isSameAs(profile)) {
                return true;
            }
        }
        return false;
    }

    public static String getRefCaisse() {
        // The till and shop getters read RoverCashVariableInstance values. They depend on the
        // loaded database, not on this profile object.
        return RoverCashVariableInstance.CAISSE_REF_INTERNE.get();
    }

    public static String getLibelleCaisse() {
        return RoverCashVariableInstance.CAISSE_LIBELLE.get();
    }

    public static String getRefCentreProfit() {
        return RoverCashVariableInstance.MAGASIN_REF_INTERNE.get();
    }

    public static String getLibelleCentreProfit() {
        return RoverCashVariableInstance.MAGASIN_NAME.get();
    }

    /**
     * Opens the demo's profile: its database is created from the base (and the demo's SQL) the
     * first time, then the profile is made active; the listener follows the loading.
     */
    public static void launchDemoProfile(final Activity activity, DemoSystem demo, final ProfileHolder.ProfileLoaderListener listener) {
        // The database work and the callbacks use the application context rather than the
        // activity.
        final Context context = activity.getApplicationContext();
        // The new profile starts inactive. setProfileActive is what activates it.
        RoverCashProfile profile = new RoverCashProfile(demo, false);
        for (RoverCashProfile p : RoverCashProfiles.getAllProfiles(true)) {
            // A stored profile is reused only if its database file exists. A stored profile with
            // no file falls through to creation.
            if (p.isSameAs(profile) && p.databaseExists(context)) {
                ProfileHolder.getInstance().setProfileActive(context, p, listener);
                return;
            }
        }
        LMBDatabase.createNewEntreprise(context, profile, new LMBDatabase.DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase bdd) {
                // The database handed back after creation is closed here, and activation is left
                // to ProfileHolder.
                bdd.close();
                // Activates the newly built profile object, not a stored one.
                ProfileHolder.getInstance().setProfileActive(context, profile, listener);
            }

            @Override
            public void fatalFail() {
                // A creation failure goes to the listener, and no profile is activated.
                listener.onFatalOpeningFail();
            }
        });
    }

    // INSTANCE =================================================================================

    public boolean databaseExists(Context context) {
        // Checks dataDir/databases/<dbid>.db. A null dbid looks for "null.db".
        return new File(context.getApplicationInfo().dataDir + "/databases/" + dbid + ".db").exists();
    }

    public String getDbid() {
        return dbid;
    }

    public String toUniqueId() {
        // The unique id is the dbid itself, the same key isSameAs compares.
        return dbid;
    }

    public boolean isDemo() {
        return TYPE_DEMO.equals(type);
    }

    public boolean isLMBProfile() {
        return TYPE_LMB.equals(type);
    }

    public boolean isSameAs(RoverCashProfile other) {
        // A profile with a null dbid is never the same as any profile, not even itself.
        return other != null && dbid != null && dbid.equals(other.dbid);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEntrepriseName(String entrepriseName) {
        this.entrepriseName = entrepriseName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getIdCanal() {
        return idCanal;
    }

    public String getDisplayableLabel() {
        // Falls back to dbid when the company name is null or empty.
        return entrepriseName == null || entrepriseName.isEmpty() ? dbid : entrepriseName;
    }

    /**
     * Reads what the profile takes from its database once it is open: the company name and the
     * till's currency.
     */
    public void loadProfileDatas(Context context) {
        // The currency holder is reset so that it reloads from this profile's database.
        DeviseHolder.getInstance().reset();
        String nom = RoverCashVariableInstance.COMPANY_NAME.get();
        // Only a non-empty company name from the database replaces the stored one.
        if (nom != null && !nom.isEmpty()) {
            entrepriseName = nom;
        }
        // Saves the profile, so the refreshed name reaches the stored list.
        saveDatas();
    }

    /**
     * Writes this profile into the stored profiles list.
     */
    public void saveDatas() {
        // Updating is delegated to RoverCashProfiles, which owns the stored list.
        RoverCashProfiles.updateProfile(this);
    }

    @Override
    public String toString() {
        return getDisplayableLabel();
    }
}
