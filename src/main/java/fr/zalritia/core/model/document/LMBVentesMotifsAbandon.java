/*
 * Maps one row of the ventes_motifs_abandon table onto the shared model base, which gets its
 * table, key and column list from the overrides here. The static lookup runs a single query for
 * the id of the row whose ref column holds "transformation". That id is what other code can set on
 * a sale abandoned by transformation. toString shows the label, so lists of reasons display it
 * directly.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;

/**
 * Motif d'abandon d'une vente (table ventes_motifs_abandon).
 */
public class LMBVentesMotifsAbandon extends LMBMetaModel {

    public static final String SQL_TABLE = "ventes_motifs_abandon";
    public static final String PRIMARY = "id_vente_motif_abandon";
    public static final String LIB = "lib";
    public static final String ACTIF = "actif";
    public static final String REF = "ref";
    /**
     * This is a value stored in the REF column, not a column name, which is why getDBModel does
     * not list it.
     */
    public static final String REF_TRANSFORMATION = "transformation";

    public LMBVentesMotifsAbandon() {
        super();
    }

    public LMBVentesMotifsAbandon(HashMap<String, Object> datas) {
        super(datas);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // Only these four columns are read and written for a reason row, in this order.
        return new String[]{PRIMARY, LIB, ACTIF, REF};
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    /**
     * Motif posé quand une vente est abandonnée parce qu'elle est transformée en autre document
     * (devis, commande) ; -1 s'il n'existe pas.
     */
    public static long getIdMotifTransformation() {
        Long id = QueryExecutor.rawSelectLong("SELECT " + PRIMARY + " FROM " + SQL_TABLE + " WHERE " + REF + " = '" + REF_TRANSFORMATION + "'");
        // When the query gives null, -1 is returned so callers can test for a missing reason
        // without handling null.
        return id == null ? -1 : id;
    }

    @Override
    public String toString() {
        return getLibelle();
    }
}
