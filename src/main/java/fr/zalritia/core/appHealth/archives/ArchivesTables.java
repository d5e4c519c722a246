/*
 * Base for one archive-table row, built fresh or from a query-result map, written back through
 * ContentValues and exported as JSON. Subclasses name the table and key column and parse the
 * stored type, while the shared columns are converted here. Changes stay in memory until update,
 * which writes only once the row has a positive id.
 */
package fr.zalritia.core.appHealth.archives;

import android.content.ContentValues;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

/**
 * Ligne d'une table d'archives (sauvegardes, archives NF) : date, statut, type, chemin du zip,
 * erreur et envoi forcé.
 */
public abstract class ArchivesTables<T extends AppArchiveManager.InfoSup> {

    public enum ArchiveStatut {
        archivage, transfert, ok, echec, echec_transfert;

        /**
         * The name must match exactly, case included; null or unknown text falls back to
         * archivage.
         */
        public static ArchiveStatut get(String value) {
            for (ArchiveStatut s : values()) {
                if (s.name().equals(value)) return s;
            }
            return archivage;
        }
    }

    public static final String DATE = "date";
    public static final String STATUT = "statut";
    public static final String TYPE = "type";
    public static final String FICHIER = "fichier";
    public static final String ERREUR = "erreur";
    public static final String FORCE = "force";

    /**
     * One formatter both writes and parses the date text, so the two directions use the same
     * pattern.
     */
    private static final SimpleDateFormat SQL_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

    /**
     * -1 marks a row not yet inserted, and update skips it until setId gives a positive id.
     */
    protected Long id = -1L;
    protected Date date;
    protected ArchiveStatut statut;
    protected T type;
    protected String path;
    protected UploadArchiveError error;
    protected boolean force;

    public ArchivesTables(ArchiveStatut statut, T type) {
        this.statut = statut;
        this.type = type;
        this.date = new Date();
    }

    public ArchivesTables(HashMap<String, Object> line) {
        // getKeyName is a subclass method called during this constructor, before the subclass's
        // own fields are set, so it must not rely on them.
        this.id = GetterUtil.getLong(line.get(getKeyName()));
        try {
            this.date = SQL_DATE.parse(GetterUtil.getString(line.get(DATE)));
        } catch (ParseException e) {
            // An unparsable date loads as the current time instead of failing the whole row.
            this.date = new Date();
        }
        this.statut = ArchiveStatut.get(GetterUtil.getString(line.get(STATUT)));
        String t = GetterUtil.getString(line.get(TYPE));
        // A blank type loads as null. Other text goes to getTypeValueOf, which for ArchivesNF
        // throws on an unknown name.
        this.type = Utils.isBlank(t) ? null : getTypeValueOf(t);
        this.path = GetterUtil.getString(line.get(FICHIER));
        // getContentValues writes code 0 for no error; 0 matches no known error, so it reloads as
        // null and the round trip keeps no error.
        this.error = UploadArchiveError.fromCode(GetterUtil.getInt(line.get(ERREUR)));
        this.force = GetterUtil.getInt(line.get(FORCE)) > 0;
    }

    public abstract String getUploadType();

    public abstract T getTypeValueOf(String type);

    public abstract AppArchiveManager getArchiveManager();

    public abstract String getSqlTable();

    public abstract String getKeyName();

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DATE, SQL_DATE.format(date));
        cv.put(STATUT, statut == null ? null : statut.name());
        cv.put(TYPE, type == null ? null : type.toString());
        cv.put(FICHIER, path);
        cv.put(ERREUR, error == null ? 0 : error.getCodeError());
        cv.put(FORCE, force ? 1 : 0);
        return cv;
    }

    /** Enregistre l'état de la ligne. */
    public void update() {
        // Only rows with a positive id are written, and the update is keyed on the subclass's key
        // column.
        if (id != null && id > 0) {
            DatabaseMaster.getInstance().getDatabase().update(getSqlTable(), getContentValues(), getKeyName() + " = ?", new String[]{String.valueOf(id)});
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArchiveStatut getStatus() {
        return statut;
    }

    public ArchiveStatut getOkStatut() {
        return ArchiveStatut.ok;
    }

    public void setArchiveStatut(ArchiveStatut statut) {
        this.statut = statut;
    }

    /**
     * Unlike the plain setters, this saves the row at once.
     */
    public void setOnSuccess() {
        this.statut = getOkStatut();
        this.error = null;
        update();
    }

    public UploadArchiveError getError() {
        return error;
    }

    public void setArchiveError(UploadArchiveError error) {
        this.error = error;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * Force can only be switched on; it selects the forced endpoint in ArchiveUploader.
     */
    public void setForce() {
        this.force = true;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        Utils.JSONUtils.put(json, getKeyName(), id);
        Utils.JSONUtils.put(json, DATE, date == null ? null : SQL_DATE.format(date));
        Utils.JSONUtils.put(json, STATUT, statut == null ? null : statut.name());
        Utils.JSONUtils.put(json, TYPE, type == null ? null : type.toString());
        Utils.JSONUtils.put(json, FICHIER, path);
        // The error goes out as its code and message text, and the id goes out under the
        // subclass's key name.
        Utils.JSONUtils.put(json, ERREUR, error == null ? null : error.toString());
        Utils.JSONUtils.put(json, FORCE, force);
        return json;
    }
}
