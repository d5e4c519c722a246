/*
 * Maps rows of cal_event_types onto the shared meta model, keyed by id_cal_event_type, with
 * getDBModel naming the other columns. getEvtModelName and getParams return null and getIdRefType
 * returns 0, so this type supplies no event name, parameter map or reference type of its own.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalEventTypes extends LMBMetaModel {

    public static final String SQL_TABLE="cal_event_types";
    public static final String PRIMARY="id_cal_event_type";
    public static final String REF_CAL_EVENT_TYPE="ref_cal_event_type";
    public static final String LIB="lib";
    public static final String DESCRIPTION="description";
    public static final String PARENT_ID="parent_id";
    public static final String ORDRE_GENERAL="ordre_general";
    public static final String PROFONDEUR="profondeur";
    public static final String ARBRE_GAUCHE="arbre_gauche";
    public static final String ARBRE_DROIT="arbre_droit";
    public static final String ACTIF="actif";


    @Override
    public String getEvtModelName() {
        return null;
    }

    @Override
    public int getIdRefType() {
        return 0;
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
    public String[] getDBModel() {
        // Lists every column constant except PRIMARY; values are read and written through the
        // inherited data map under these same names.
        return new String[]{
                REF_CAL_EVENT_TYPE,
                LIB,
                DESCRIPTION,
                PARENT_ID,
                ORDRE_GENERAL,
                PROFONDEUR,
                ARBRE_GAUCHE,
                ARBRE_DROIT,
                ACTIF,
        };
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

}
