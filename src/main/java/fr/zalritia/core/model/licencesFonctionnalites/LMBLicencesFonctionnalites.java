/*
 * Answers licence questions with one query on the features table per call; each convenience method
 * is a fixed ref passed to isActive.
 */
package fr.zalritia.core.model.licencesFonctionnalites;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.database.DatabaseMaster;

/**
 * Reads the licensed features of the active profile from the licences_fonctionnalites table
 * (ref_licence_fonctionnalite, valeur). A feature is on when its value is above 0; a missing row
 * or no open database reads as 0, so gated features stay off.
 */
public class LMBLicencesFonctionnalites {

    public static final String TABLE = "licences_fonctionnalites";

    public static int getLicenceFonctionnalite(String ref) {
        SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
        if (database == null) {
            return 0;
        }
        // The ref is bound as a query parameter and only the first matching row is read; any query
        // error reads as 0, so the feature stays off instead of the call failing.
        try (Cursor c = database.rawQuery("SELECT valeur FROM " + TABLE + " WHERE ref_licence_fonctionnalite = ?", new String[]{ref})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isActive(String ref) {
        // Any value of 1 or more switches the feature on; 0 or a negative value leaves it off.
        return getLicenceFonctionnalite(ref) > 0;
    }

    public static boolean statsObjectifs() {
        return isActive("stats.objectifs");
    }

    public static boolean statsDetails() {
        return isActive("stats.details");
    }

    public static boolean animationMarketing() {
        return isActive("marketing.am");
    }

    public static boolean gestionCommande() {
        return isActive("cdc.gestion_cdc_enregistrement");
    }
}
