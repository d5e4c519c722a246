/*
 * Models a calendar_events_resources row keyed by id_ce_resource. The row links a calendar event
 * to a resource entry, with label, quantity, quantity detail and a resource status. The class only
 * names its table, key and columns; event name and parameters are null and the reference type is
 * 0.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalendarEventRessources extends LMBMetaModel {

    /**
     * Names a statut_resource value may take; this class converts nothing between that column and
     * the enum.
     */
    public enum StatutResource{
        besoin,
        valide,
        refus,
        annule
    }

    public static final String SQL_TABLE="calendar_events_resources";
    public static final String PRIMARY="id_ce_resource";
    public static final String ID_CALENDAR_EVENT="id_calendar_event";
    public static final String STATUT_RESOURCE="statut_resource";
    public static final String ID_CAL_RESOURCE="id_cal_resoruce";

    public static final String LIB="lib";
    public static final String QTE="qte";
    public static final String DETAIL_QTE="detail_qte";

    public static final String RESOURCE_ID_CALENDAR_EVENT="resource_id_calendar_event";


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
        // Every column constant except PRIMARY, which the base class gets from getKeyName.
        return new String[]{
                ID_CALENDAR_EVENT,
                STATUT_RESOURCE,
                ID_CAL_RESOURCE,
                LIB,
                QTE,
                DETAIL_QTE,
                RESOURCE_ID_CALENDAR_EVENT
        };
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
