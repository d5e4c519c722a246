/*
 * Models a calendar_events_invites row keyed by id_ce_participant. The row links a calendar event
 * id to a contact id and coordinate id, with contact type, full name, phone, email and an
 * invitation status. The class only names its table, key and columns; event name and parameters
 * are null and the reference type is 0.
 */
package fr.zalritia.core.model.agenda;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBCalendarEventInvite extends LMBMetaModel {

    /**
     * Names a statut_invitation value may take; this class converts nothing between that column
     * and the enum.
     */
    public enum StatutInvitation{
        demande,
        proposition,
        valide,
        refuse,
        annule
    }

    public static final String SQL_TABLE="calendar_events_invites";
    public static final String PRIMARY="id_ce_participant";
    public static final String ID_CALENDAR_EVENT="id_calendar_event";
    public static final String STATUT_INVITATION="statut_invitation";
    public static final String ID_CONTACT="id_contact";
    public static final String ID_COORD="id_coord";
    public static final String TYPE_CONTACT="type_contact";
    public static final String NOM_COMPLET="nom_complet";
    public static final String TEL="tel";
    public static final String EMAIL="email";
    public static final String PARTICIPANT_ID_CALENDAR_EVENT="participant_id_calendar_event";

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
                STATUT_INVITATION,
                ID_CONTACT,
                ID_COORD,
                TYPE_CONTACT,
                NOM_COMPLET,
                TEL,
                EMAIL,
                PARTICIPANT_ID_CALENDAR_EVENT
        };
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
