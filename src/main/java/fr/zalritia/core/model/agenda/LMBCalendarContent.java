/*
 * Holds one calendars_contents row that links a calendar id to a calendar event id. The JSON
 * constructor copies the row key and both ids into fields. getMapForPersistency adds the two ids
 * to the inherited map for saving, and getCalendarEvent loads the linked event by id through
 * UIFront.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.json.JSONObject;

public class LMBCalendarContent extends LMBMetaContent<LMBCalendar> {

    public static final String SQL_TABLE="calendars_contents";
    public static final String PRIMARY="id_calendar_content";
    public static final String ID_CALENDAR="id_calendar";
    public static final String ID_CALENDAR_EVENT="id_calendar_event";

    /**
     * Filled from the JSON, but getMapForPersistency writes only the two link ids, not this value.
     */
    private long keyValue;
    private long idCaldendar, idCalendarEvent;

    public LMBCalendarContent(JSONObject jsonObject) {
        super();
        keyValue = GetterUtil.getLong(jsonObject, PRIMARY);
        idCaldendar = GetterUtil.getLong(jsonObject, ID_CALENDAR);
        idCalendarEvent = GetterUtil.getLong(jsonObject, ID_CALENDAR_EVENT);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        // The two ids are put after getMap, so they replace any entries of the same name already
        // in that map.
        Map<String, Object> datas = getMap();
        datas.put(ID_CALENDAR, idCaldendar);
        datas.put(ID_CALENDAR_EVENT, idCalendarEvent);
        return datas;
    }

    public LMBCalendarEvent getCalendarEvent(){
        return (LMBCalendarEvent) UIFront.getById(new LMBSimpleSelectById(LMBCalendarEvent.class, idCalendarEvent));
    }
}
