/*
 * Models a calendars row keyed by id_calendar, whose content entries are LMBCalendarContent
 * objects stored in calendars_contents. fromJsonObject turns one JSON object into such an entry,
 * and getContentTableName names the table those entries use.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModelWithContent;

import java.util.Map;

import org.json.JSONObject;

public class LMBCalendar extends LMBMetaModelWithContent<LMBCalendarContent> {

    public static final String SQL_TABLE="calendars";
    public static final String PRIMARY="id_calendar";
    public static final String REF_CALENDAR="ref_calendar";
    public static final String LIB="lib";
    public static final String ACTIF="actif";

    @Override
    public String[] getDBModel() {
        return new String[]{
                REF_CALENDAR,
                LIB,
                ACTIF,
        };
    }

    @Override
    public LMBCalendarContent fromJsonObject(JSONObject jsonObject) {
        // Builds a new content object on each call; the LMBCalendarContent constructor reads the
        // JSON fields.
        return new LMBCalendarContent(jsonObject);

    }

    @Override
    public String getContentTableName() {
        return LMBCalendarContent.SQL_TABLE;
    }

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
    public Map<String, Object> getParams() {
        return null;
    }
}
