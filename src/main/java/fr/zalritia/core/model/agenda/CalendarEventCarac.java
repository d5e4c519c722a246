/*
 * Ties characteristic values to calendar events by giving the shared ModelCarac logic the table
 * calendar_events_caracs and the linking column id_calendar_event.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;

public class CalendarEventCarac extends ModelCarac {

    public static final String SQL_TABLE = "calendar_events_caracs";
    public static final String ID_CALENDAR_EVENT = "id_calendar_event";

    public CalendarEventCarac(long idCarac, String code, String value) {
        super(idCarac, code, value);
    }

    public CalendarEventCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    @Override
    public String getModelKeyName() {
        return ID_CALENDAR_EVENT;
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }
}
