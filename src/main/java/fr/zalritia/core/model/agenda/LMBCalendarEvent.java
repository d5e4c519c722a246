/*
 * Models a calendar_events row keyed by id_calendar_event, with typed accessors over the inherited
 * data map for title, note, status and the two dates. Dates are stored in the map as text in the
 * request format and are parsed back by LMBDateDisplay.StringToDate. A setDateDebut followed by
 * getDateDebut therefore passes through that string form. The status column is turned into the
 * Statut enum by its name.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.Date;
import java.util.Map;

public class LMBCalendarEvent extends LMBMetaModel {

    public static final String SQL_TABLE="calendar_events";
    public static final String PRIMARY="id_calendar_event";
    public static final String ID_CAL_EVENT_TYPE="id_cal_event_type";
    public static final String STATUT="statut";
    public static final String DATE_DEBUT="date_debut";
    public static final String DATE_FIN="date_fin";
    public static final String CODEC_DATES="codec_dates";
    public static final String ADRESSE="adresse";
    public static final String CP="cp";
    public static final String VILLE="ville";
    public static final String ID_PAYS="id_pays";
    public static final String ID_ETAT="id_etat";
    public static final String GEOLOCALISATION="geolocalisation";
    public static final String GEOLOC_STATUT="geoloc_statut";
    public static final String GEOLOC_CODE="geoloc_code";
    public static final String TITRE="titre";
    public static final String NOTE="note";

    public enum Statut{
        demande,
        valide,
        refus,
        annule
    }

    public String getTitle(){
        return getDataAsString(TITRE);
    }

    public String getNote(){
        return getDataAsString(NOTE);
    }

    public Statut getStatut(){
        // valueOf needs the stored text to equal a constant name exactly: "valide" gives
        // Statut.valide, any other text throws IllegalArgumentException and a null string throws
        // NullPointerException.
        return Statut.valueOf(getDataAsString(STATUT));
    }

    public Date getDateDebut() {
        return LMBDateDisplay.StringToDate(getDataAsString(DATE_DEBUT));
    }

    public void setDateDebut(Date date) {
        // Stores the date as request-formatted text rather than as a Date, which is the form
        // getDateDebut parses back.
        setData(DATE_DEBUT, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public Date getDateFin() {
        return LMBDateDisplay.StringToDate(getDataAsString(DATE_FIN));
    }

    public void setDateFin(Date date) {
        // Uses the same request format as setDateDebut, so both dates share one string form in the
        // data map.
        setData(DATE_FIN, LMBDateFormatters.getFormatterForRequest().format(date));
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
    public String[] getDBModel() {
        // Lists all fifteen column constants except PRIMARY.
        return new String[]{
                ID_CAL_EVENT_TYPE,
                STATUT,
                DATE_DEBUT,
                DATE_FIN,
                CODEC_DATES,
                ADRESSE,
                CP,
                VILLE,
                ID_PAYS,
                ID_ETAT,
                GEOLOCALISATION,
                GEOLOC_STATUT,
                GEOLOC_CODE,
                TITRE,
                NOTE,
        };
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
