/*
 * Models one backup record: the sauvegardes table row it maps to, the parameters sent for upload
 * and EDI, and its event name. A new record takes the running app version, and a record read from
 * a database row takes the stored version. LMBSave describes a backup from a server JSON object.
 * SaveType tells automatic, manual and cloture backups apart and is stored by name, so
 * getTypeValueOf must receive one of those three names or valueOf throws.
 */
package fr.zalritia.core.appHealth.archives.backup;

import android.content.ContentValues;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Sauvegardes extends ArchivesTables<Sauvegardes.SaveType> implements LMBEventMaker {

	/**
	 * Each constant returns itself as its type, which lets an enum value serve as the InfoSup that
	 * AppArchiveManager expects.
	 */
	public enum SaveType implements AppArchiveManager.InfoSup {
		automatic, manual, cloture;

		@Override
		public SaveType getType() {
			return this;
		}
		
	}

	private static final String EVT_SAUVEGARDE = "sauvegarde";

	public static final String SQL_TABLE = "sauvegardes";
	public static final String PRIMARY = "id_sauvegarde";
	public static final String ID_RC_SAUVEGARDE_EXTERNE = "id_rc_sauvegarde_externe";
	public static final String NOM_SAUVEGARDE = "nom_sauvegarde";
	public static final String NORME = "norme";
	public static final String VERSION = "version";
	public static final String VERSION_RC = "version_rc";

	/**
	 * Stored in the VERSION column by getContentValues and sent as version_rc by getParams.
	 */
	private String version;

	public Sauvegardes(ArchiveStatut archiveStatut, SaveType type) {
		super(archiveStatut, type);
		version = AndroidUtils.getAppVersionName();
	}

	public Sauvegardes(HashMap<String, Object> resultLine) {
		super(resultLine);
		version = GetterUtil.getString(resultLine.get(VERSION));
	}

	@Override
	public String getUploadType() {
		return type.name();
	}

	@Override
	public SaveType getTypeValueOf(String type) {
		return SaveType.valueOf(type);
	}

	@Override
	public AppArchiveManager getArchiveManager() {
		return SaveManager.getInstance();
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = super.getContentValues();
		cv.put(VERSION, version);
		return cv;
	}

	@Override
	public Map<String, Object> getParams() {
		HashMap<String, Object> params = new HashMap<>();
		params.put(ID_RC_SAUVEGARDE_EXTERNE, getId());
		// Formatted with the request formatter and its flag set to true, the same form getInfosLog
		// prints, so logs and sent parameters match.
		params.put("date", LMBDateFormatters.getFormatterForRequest(true).format(getDate()));
		params.put("statut", statut.toString());
		params.put(VERSION_RC, version);
		return params;
	}

	@Override
	public Map<String, Object> getMapForEDI() {
		return getParams();
	}

	/**
	 * Joins with " - " the date as yyyyMMdd HH:mm in the French locale, the active profile's
	 * displayable label and the fixed suffix rcv3.
	 */
	public String getNomForce() {
		return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.FRANCE).format(date) + " - " + RoverCashProfile.getActiveProfile().getDisplayableLabel() + " - rcv3";
	}

	public String getInfosLog() {
		return "ID = " + getId()
				+ " DATE = " + LMBDateFormatters.getFormatterForRequest(true).format(getDate())
				+ " STATUT = " + statut.toString()
				+ " VERSION_RC = " + version;
	}

	@Override
	public String getEvtModelName() {
		return EVT_SAUVEGARDE;
	}

	@Override
	public int getIdRefType() {
		return -1;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getRefLmb() {
		return "";
	}

	@Override
	public String getSqlTable() {
		return SQL_TABLE;
	}

	public static class LMBSave extends Sauvegardes {

		/**
		 * This field is distinct from the private version of Sauvegardes: getVersion returns the
		 * JSON app_version, while getContentValues and getParams still use the app version set by
		 * the super(null, null) call.
		 */
		private String version;
		private Integer controle;
		private long size = 0;

		public LMBSave(JSONObject jsonObject) {
			super(null, null);
			this.id = GetterUtil.getLong(jsonObject, Sauvegardes.PRIMARY);
			try {
				// On a ParseException the trace is printed and date keeps whatever the superclass
				// constructor set.
				date = LMBDateFormatters.getFormatterForRequest().parse(GetterUtil.getString(jsonObject, "date"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A JSON object without statut counts as an ok backup; one without type counts as
			// automatic.
			if (jsonObject.has("statut")) {
				this.statut = ArchiveStatut.get(GetterUtil.getString(jsonObject, "statut"));
			} else {
				this.statut = ArchiveStatut.ok;
			}
			this.version = GetterUtil.getString(jsonObject, "app_version");
			this.type = SaveType.valueOf(GetterUtil.getString(jsonObject, "type", SaveType.automatic.toString()));
			this.size = GetterUtil.getLong(jsonObject, "filesize");
			this.controle = GetterUtil.getInt(jsonObject, "controle");

		}

		public Integer getControle() {
			return controle;
		}

		public long getSize() {
			return size;
		}

		public String getVersion() {
			return version;
		}

		public boolean isAuto() {
			return type.equals(SaveType.automatic);
		}

		public boolean isManuelle() {
			return type.equals(SaveType.manual);
		}
	}

}
