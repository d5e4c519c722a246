/*
 * A fiscal archive row in archives_nf that adds the period column to the shared archive fields.
 * Its type enum is both the stored type and the upload type sent by ArchiveUploader.
 */
package fr.zalritia.core.appHealth.archives.archiveNF;

import android.content.ContentValues;

import java.util.HashMap;

import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.utils.GetterUtil;

/** Archive fiscale d'une période (mois clos ou exercice), ligne de la table archives_nf. */
public class ArchivesNF extends ArchivesTables<ArchivesNF.ArchiveType> {

    /**
     * Each constant is its own InfoSup type, and it is stored and sent by its name.
     */
    public enum ArchiveType implements AppArchiveManager.InfoSup {
        MENSUELLE, EXERCICE;

        @Override
        public ArchiveType getType() {
            return this;
        }
    }

    public static final String SQL_TABLE = "archives_nf";
    public static final String PRIMARY = "id_archive_nf";
    public static final String PERIODE = "periode";

    /** "yyyy_MM" pour un mois, "yyyy" pour un exercice. */
    private String periode;

    public ArchivesNF(ArchiveStatut statut, ArchiveType type, String periode) {
        super(statut, type);
        this.periode = periode;
    }

    public ArchivesNF(HashMap<String, Object> line) {
        super(line);
        this.periode = GetterUtil.getString(line.get(PERIODE));
    }

    public String getPeriode() {
        return periode;
    }

    public ArchiveType getType() {
        return type;
    }

    @Override
    public String getUploadType() {
        // The upload type is the enum name, MENSUELLE or EXERCICE, passed as the type query
        // parameter, so it needs a non-null type.
        return type.name();
    }

    @Override
    public ArchiveType getTypeValueOf(String value) {
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for unknown text; the
        // base class calls it only for non-blank values.
        return ArchiveType.valueOf(value);
    }

    @Override
    public AppArchiveManager getArchiveManager() {
        return ArchiveNFManager.getInstance();
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the period to the shared columns, so insert and update write it too.
        ContentValues cv = super.getContentValues();
        cv.put(PERIODE, periode);
        return cv;
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }
}
