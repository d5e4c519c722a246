/*
 * Maps a row for a reason to open the cash drawer, with its reference and label, onto the
 * LMBMetaModel data map. getLibelle and getRef read those two columns back, and the numeric key
 * stays separate from the reference.
 */
package fr.zalritia.core.model.ouvertureTiroir;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;

/**
 * Motif d'ouverture du tiroir-caisse hors encaissement (table motifs_ouverture_caisse).
 */
public class MotifOuvertureTiroir extends LMBMetaModel {

    public static final String SQL_TABLE = "motifs_ouverture_caisse";
    public static final String PRIMARY = "id_motif_ouverture_caisse";
    public static final String REF = "ref_motif_ouverture_caisse";
    public static final String LIB = "lib";

    public MotifOuvertureTiroir() {
        super();
    }

    public MotifOuvertureTiroir(HashMap<String, Object> datas) {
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
        return new String[]{PRIMARY, REF, LIB};
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    public String getRef() {
        return getDataAsString(REF);
    }
}
