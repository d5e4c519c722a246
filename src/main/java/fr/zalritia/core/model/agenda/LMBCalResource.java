/*
 * Maps rows of cal_resource onto the shared meta model, keyed by id_cal_resource, with a nested
 * enum of three resource kinds. It returns null for its event name and parameters and 0 for its
 * reference type.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalResource extends LMBMetaModel {

    /**
     * One constant name contains an accented letter, so any text matched against these names must
     * keep that accent exactly.
     */
    public enum CalResourceType{
        Collaborateur,
        Matériel,
        Ressource
    }

    public static final String SQL_TABLE="cal_resource";
    public static final String PRIMARY="id_cal_resource";
    public static final String LIB="lib";
    public static final String ID_CALENDAR="id_calendar";
    public static final String CAL_RESOURCE_TYPE="cal_resource_type";
    public static final String DETAILS_RESOURCE="details_resource";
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
        // Every column constant except PRIMARY.
        return new String[]{
                LIB,
                ID_CALENDAR,
                CAL_RESOURCE_TYPE,
                DETAILS_RESOURCE,
                ACTIF
        };
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
