/*
 * Keeps a registry of history event types, mirroring the event-action registry. Rows of the
 * event-type table are cached in a static list that is loaded on first use and reloaded after
 * getID inserts a missing type. Each history subclass supplies an EventsType whose name is the
 * stored reference and whose event class getClassType instantiates. getByRef skips the cache and
 * queries the table each time.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBHistoEventType extends LMBMetaModel implements Parcelable {
	public static final Creator<LMBHistoEventType> CREATOR = new Creator<LMBHistoEventType>() {
		public LMBHistoEventType createFromParcel(Parcel in) {
			return new LMBHistoEventType(in);
		}

		public LMBHistoEventType[] newArray(int size) {
			return new LMBHistoEventType[size];
		}
	};
	public static final String PRIMARY = "id_histo_event_type";
	private static List<LMBHistoEventType> eventTypes = null;
	private static String REF_HISTO_EVENT_TYPE = "ref_histo_event_type";
	private static String REF_GROUPE = "ref_groupe";
	private static String LIB = "lib";
	public static final String SQL_TABLE = "historique__events_types";
	private static String TAG_LIB = "tag_lib";
	private static String DESCRIPTION = "description";
	private static String CONFIG = "config";
	private static String LIFETIME = "lifetime";
	private static String MIN_LIFETIME = "min_lifetime";
	private static String MAX_LIFETIME = "max_lifetime";
	private static String ACTIF = "actif";

	public LMBHistoEventType() {

	}

	public String getRefEventType() {
		return this.getDataAsString(REF_HISTO_EVENT_TYPE);
	}

	/**
	 * The reference is resolved through the history holder's registry of types, not through this
	 * table.
	 */
	public LMBHistoEventType.EventsType getEventType() {
		return LMBHistoAbstract.HistoriqueVendeurHolder.getInstance().getEventTypeByRef(getRefEventType());
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String[] getDBModel() {
		return new String[]{PRIMARY, REF_HISTO_EVENT_TYPE, REF_GROUPE, LIB, TAG_LIB, DESCRIPTION, CONFIG, LIFETIME, MIN_LIFETIME, MAX_LIFETIME, ACTIF};
	}

	@Override
	public Map<String, Object> getParams() {
		return new HashMap<>(0);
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
	public String getSQLTable() {
		return SQL_TABLE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	private LMBHistoEventType(Parcel in) {
		super(in);
	}

	@Override
	public String toString() {
		return this.getDataAsString(LIB);
	}

	/**
	 * Instance of the history class for this type, created on first request and reused afterwards.
	 */
	private LMBHistoAbstract classType;

	public LMBHistoAbstract getClassType(){
		if (classType == null){
			try {
				// The registered event class needs an accessible no-argument constructor; any
				// exception is caught and printed, leaving classType null so a later call tries
				// again.
				classType = (LMBHistoAbstract) LMBHistoAbstract.LMBHistoriqueVendeurHolder.getInstance().getEventTypeByRef(getRefEventType()).getEventClass().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return classType;
	}

	private static void load() {
		eventTypes = UIFront.getListOf(new LMBSimpleSelect<>(LMBHistoEventType.class));
	}

	public static LMBHistoEventType getByID(long idEvent) {
		for (LMBHistoEventType event : getEventTypes()) {
			if (event.getKeyValue() == idEvent) {
				return event;
			}
		}

		return null;
	}

	/**
	 * Same lookup-or-insert scheme as for event actions: stored references are compared with
	 * evt.name(), a row is inserted when none matches, and the cache is then reloaded so later
	 * calls hit it.
	 */
	public static long getID(LMBHistoEventType.EventsType evt) {

		for (LMBHistoEventType eventAction : getEventTypes()) {
			if (eventAction.getRefEventType().equals(evt.name())) {
				return eventAction.getKeyValue();
			}
		}

		long keyDB = insertInDB(evt);
		load();
		return keyDB;
	}

	public static List<LMBHistoEventType> getByRef(String ref) {

		// The reference is escaped as an SQL string literal before going into the where clause;
		// the result comes from a fresh query, not from the cached list.
		return UIFront.getListOf(new LMBSimpleSelect<>(LMBHistoEventType.class, REF_HISTO_EVENT_TYPE + " == " + DatabaseUtils.sqlEscapeString(ref)));
	}

	public static long insertInDB(LMBHistoEventType.EventsType action) {
		ContentValues cv = new ContentValues();
		cv.put(REF_HISTO_EVENT_TYPE, action.name());
		cv.put(LIB, action.name().toLowerCase());
		cv.put(TAG_LIB, action.name());
		// New types get lifetime 24, minimum 24, maximum 48 and are marked active; the label is
		// the lower-cased name, so 'VENTE' gives lib 'vente'.
		cv.put(LIFETIME, 24);
		cv.put(MIN_LIFETIME, 24);
		cv.put(MAX_LIFETIME, 48);
		cv.put(ACTIF, 1);

		return QueryExecutor.rawInsert(SQL_TABLE, cv);
	}

	public static List<LMBHistoEventType> getEventTypes() {
		if (eventTypes == null) {
			load();
		}
		return eventTypes;
	}

	/**
	 * Implemented by each history subclass; name() is written to the table as the reference, so it
	 * must not change between runs or getID inserts a second row.
	 */
	public static abstract class EventsType {
		public abstract String name();

		public abstract Class getEventClass();
	}
}
