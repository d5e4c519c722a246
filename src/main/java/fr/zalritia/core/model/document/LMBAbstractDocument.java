/*
 * Base for documents made of lines, adding typed links to other documents stored in liaisons
 * tables. A MultipleLiaison names a link table, a liaison type and the source and target columns.
 * The document passes its own key as the source to read linked documents; create and delete write
 * and remove rows for a given source.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBMetaModelWithContent;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Document commercial à lignes (vente, commande, devis, documents fournisseurs...) et ses liens
 * avec les autres documents (tables liaisons_*).
 */
public abstract class LMBAbstractDocument<T extends LMBMetaContent> extends LMBMetaModelWithContent<T> {

    /**
     * Column shared by every liaison table; it separates kinds of links stored in the same table.
     */
    public static final String ID_LIAISON_TYPE = "id_liaison_type";

    /**
     * Réponse à l'ajout d'un article (lecture RFID, code barre...).
     */
    public interface RCResultAddArticleListener {
        /**
         * Receives the row id produced by adding an article.
         */
        void onDone(long rowID);
    }

    /**
     * Lien entre ce document et d'autres documents du type de model : table de liaison, type de
     * liaison, colonne de ce document, colonne du document lié.
     */
    public static class MultipleLiaison<D extends LMBMetaModel> {
        /**
         * Serves only as a template: its runtime class decides which document class the linked ids
         * are loaded as.
         */
        final D model;
        final String table;
        final int idLiaisonType;
        final String colSource;
        final String colCible;

        public MultipleLiaison(D model, String table, int idLiaisonType, String colSource, String colCible) {
            this.model = model;
            this.table = table;
            this.idLiaisonType = idLiaisonType;
            this.colSource = colSource;
            this.colCible = colCible;
        }

        List<Long> selectIds(long idSource) {
            List<Long> ids = new ArrayList<>();
            // Table and column names are joined into the SQL text, while the source id and liaison
            // type are bound as arguments.
            Cursor cursor = DatabaseMaster.getInstance().getDatabase().rawQuery(
                    "SELECT " + colCible + " FROM " + table + " WHERE " + colSource + " = ? AND " + ID_LIAISON_TYPE + " = ?",
                    new String[]{String.valueOf(idSource), String.valueOf(idLiaisonType)});
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
            return ids;
        }

        @SuppressWarnings("unchecked")
        List<D> select(long idSource) {
            List<D> docs = new ArrayList<>();
            for (long id : selectIds(idSource)) {
                // Loads each target as the model's runtime class; ids with no matching document
                // are dropped, so the list can be shorter than the id list.
                D doc = UIFront.getById((Class<D>) model.getClass(), id);
                if (doc != null) {
                    docs.add(doc);
                }
            }
            return docs;
        }

        /**
         * Enregistre le lien source → cible.
         */
        public void create(long idSource, long idCible) {
            ContentValues values = new ContentValues();
            values.put(colSource, idSource);
            values.put(colCible, idCible);
            values.put(ID_LIAISON_TYPE, idLiaisonType);
            // Each call inserts a new row.
            DatabaseMaster.getInstance().insert(table, null, values);
        }

        public void delete(long idSource) {
            // Removes every link of this type from the given source, whatever the targets.
            DatabaseMaster.getInstance().getDatabase().delete(table, colSource + " = ? AND " + ID_LIAISON_TYPE + " = ?",
                    new String[]{String.valueOf(idSource), String.valueOf(idLiaisonType)});
        }
    }

    /**
     * Same storage as MultipleLiaison; only getLiaison treats it as pointing to a single document.
     */
    public static class UnitaryLiaison<D extends LMBMetaModel> extends MultipleLiaison<D> {
        public UnitaryLiaison(D model, String table, int idLiaisonType, String colSource, String colCible) {
            super(model, table, idLiaisonType, colSource, colCible);
        }
    }

    public LMBAbstractDocument() {
        super();
    }

    public LMBAbstractDocument(HashMap<String, Object> datas) {
        super(datas);
    }

    protected LMBAbstractDocument(Parcel in) {
        super(in);
    }

    public <D extends LMBMetaModel> D getLiaison(UnitaryLiaison<D> liaison) {
        List<D> docs = liaison.select(getKeyValue());
        // Returns the first document in query order, or null when no link exists.
        return docs.isEmpty() ? null : docs.get(0);
    }

    public <D extends LMBMetaModel> List<D> getLiaisons(MultipleLiaison<D> liaison) {
        return liaison.select(getKeyValue());
    }

    public List<LMBAbstractDocument> getAllRelatedDocs() {
        // The base returns an empty list, so hasRelatedDocs is false unless a subclass overrides
        // this.
        return new ArrayList<>();
    }

    public boolean hasRelatedDocs() {
        return !getAllRelatedDocs().isEmpty();
    }
}
