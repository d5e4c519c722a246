/*
 * Maps the EVENTS_ACTION enum to rows of the history event-action table, keeping the rows in a
 * static list that is loaded once through UIFront and reloaded after each insert. getID looks an
 * action up by its reference text and inserts a new row when none matches, so ids are created the
 * first time an action is used. getByID and getRef go the other way, from id to row or reference.
 * Each enum constant also carries the history class tied to that action.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBHistoEventAction extends LMBMetaModel implements Parcelable {

	public static final Creator<LMBHistoEventAction> CREATOR = new Creator<LMBHistoEventAction>() {
		public LMBHistoEventAction createFromParcel(Parcel in) {
			return new LMBHistoEventAction(in);
		}

		public LMBHistoEventAction[] newArray(int size) {
			return new LMBHistoEventAction[size];
		}
	};
	public static final String PRIMARY = "id_histo_event_action";
	/**
	 * Lazy cache of the table's rows; null means not yet loaded, and getEventActions fills it on
	 * first access.
	 */
	private static List<LMBHistoEventAction> eventActions = null;
	public static String REF_HISTO_EVENT_ACTION = "ref_histo_event_action";
	private static String LIB = "lib";
	private static String TAG_LIB = "tag_lib";

	public LMBHistoEventAction() {

	}

	public String getRefEventAction() {
		return this.getDataAsString(REF_HISTO_EVENT_ACTION);
	}

	/**
	 * valueOf throws IllegalArgumentException when the stored reference matches no constant name,
	 * for example a row written under a name the enum no longer has.
	 */
	public EVENTS_ACTION getEventAction(){
		return EVENTS_ACTION.valueOf(getRefEventAction());
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String[] getDBModel() {
		// Key first, then the three text columns that insertInDB fills.
		return new String[ ] {PRIMARY, REF_HISTO_EVENT_ACTION, LIB, TAG_LIB};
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

	public static final String SQL_TABLE = "historique__events_actions";

	private LMBHistoEventAction(Parcel in) {
		super(in);
	}

	@Override
	public String toString() {
		return getDataAsString(LIB);
	}

	private static void load(){
		eventActions = UIFront.getListOf(new LMBSimpleSelect<>(LMBHistoEventAction.class));
	}

	/**
	 * Linear scan of the cached list; returns null when no row has that id, and getRef passes that
	 * null on.
	 */
	public static LMBHistoEventAction getByID(long idEvent){
		for(LMBHistoEventAction event : getEventActions()){
			if(event.getKeyValue() == idEvent){
				return event;
			}
		}

		return null;
	}

	/**
	 * Compares stored references with the enum name, since the enum does not override toString. If
	 * nothing matches, a row is inserted and the cache reloaded so later calls find it; the result
	 * is then what rawInsert returns. Example: the first call for DELETE_LINE inserts a row whose
	 * three text columns all hold DELETE_LINE and returns the insert's result.
	 */
	public static long getID(EVENTS_ACTION evt){
		for(LMBHistoEventAction eventAction : getEventActions()){
			if(eventAction.getRefEventAction().equals(evt.toString())){
				return eventAction.getKeyValue();
			}
		}

		long keyDB = insertInDB(evt);
		load();
		return keyDB;
	}

	public static String getRef(long idHistoEvent){
		LMBHistoEventAction histoAction = getByID(idHistoEvent);
		if(histoAction != null){
			return histoAction.getRefEventAction();
		}
		return null;
	}

	public static List<LMBHistoEventAction> getEventActions(){
		if(eventActions == null){
			load();
		}
		return eventActions;
	}

	/**
	 * Reference, tag and label all receive the enum name, so toString on a row created here shows
	 * that same name.
	 */
	public static long insertInDB(EVENTS_ACTION action){
		ContentValues cv = new ContentValues();
		cv.put(REF_HISTO_EVENT_ACTION, action.toString());
		cv.put(TAG_LIB, action.toString());
		cv.put(LIB, action.toString());

		return QueryExecutor.rawInsert(SQL_TABLE, cv);
	}

	/**
	 * Constant names are the references stored in the table: renaming one makes getID insert a new
	 * row, and makes getEventAction throw for rows saved under the old name.
	 */
	public enum EVENTS_ACTION {
		UPDATE_QUANTITY_LINE(LMBHistoAbstract.UPDATE_QUANTITY_LINE.class),
		UPDATE_TARIF_LINE(LMBHistoAbstract.UPDATE_TARIF_LINE.class),
		UPDATE_PUTTC_TVA_LINE(LMBHistoAbstract.UPDATE_PUTTC_TVA_LINE.class),
		UPDATE_REMISE_LINE(LMBHistoAbstract.UPDATE_REMISE_LINE.class),
		DELETE_LINE(LMBHistoAbstract.DELETE_LINE.class),
		UPDATE_REMISE_PANIER(LMBHistoAbstract.UPDATE_REMISE_PANIER.class),
		UPDATE_ATTENTE_REPRISE_PANIER(LMBHistoAbstract.UPDATE_ATTENTE_REPRISE_PANIER.class),
		UPDATE_TARIF_PANIER(LMBHistoAbstract.UPDATE_TARIF_PANIER.class),
		DELETE_PANIER(LMBHistoAbstract.DELETE_PANIER.class),
		UPDATE_PUTTC_ARTICLE(LMBHistoAbstract.UPDATE_PUTTC_ARTICLE.class),
		UPDATE_PUHT_ARTICLE(LMBHistoAbstract.UPDATE_PUHT_ARTICLE.class),
		UPDATE_TRANSFERT_TABLE(LMBHistoAbstract.UPDATE_TRANSFERT_TABLE.class),
		UPDATE_VENDEUR_LINE(LMBHistoAbstract.UPDATE_VENDEUR_LINE.class),
		VENDEUR_ANNULATION_REGLEMENT(LMBHistoAbstract.VENDEUR_ANNULATION_REGLEMENT.class),
		VENTE_INTERVENTION_SUPERVISEUR(LMBHistoAbstract.VENTE_INTERVENTION_SUPERVISEUR.class),
		VENDEUR_INTERVENTION_SUPERVISEUR(LMBHistoAbstract.VENDEUR_INTERVENTION_SUPERVISEUR.class);

		public Class classAction;
		EVENTS_ACTION(Class classAction){
			this.classAction = classAction;
		}
	}
}
