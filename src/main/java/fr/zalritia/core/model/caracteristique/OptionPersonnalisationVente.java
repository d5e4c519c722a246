/*
 * Represents a sale customisation option: a characteristic with one or more values plus an order
 * string, stored in articles_option_personnalisation_vente_caracs and keyed by id_article. Options
 * are loaded from that table for an id, built from a raw row map, or taken from the active global
 * customisation characteristics not yet attached to an article. Static count queries tell whether
 * such global options exist or must be filled in. The order string is added to the row values
 * built by ModelArticleCarac, and it is written to and read from parcels after the superclass
 * data.
 */
package fr.zalritia.core.model.caracteristique;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OptionPersonnalisationVente extends ModelArticleCarac {
	public static final String SQL_TABLE = "articles_option_personnalisation_vente_caracs";
	public static final String ORDRE = "ordre";

	/**
	 * The order is kept as the string read from the row. fromMap sets it to "-1" when it is
	 * absent, and getOptionPersonnalisationGlobale sets it to "".
	 */
	private String ordre;

	public OptionPersonnalisationVente(LMBCaracteristique carac, String value, String ordre) {
		super(carac, value);
		this.ordre = ordre;
	}

	public OptionPersonnalisationVente(LMBCaracteristique carac, String[] values, String ordre) {
		// The array is copied into a mutable ArrayList before delegating to the list constructor.
		this(carac, new ArrayList<>(Arrays.asList(values)), ordre);
	}
	public OptionPersonnalisationVente(LMBCaracteristique carac, List<String> values, String ordre) {
		super(carac, values);
		this.ordre = ordre;
	}



	public String getOrdre() {
		return ordre;
	}
	
	public static OptionPersonnalisationVente fromMap(HashMap<String, Object> map) {
		LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, GetterUtil.getLong(map, "id_carac"));
		// The option is built with an empty value first, and the row's valeur is then set through
		// setValue. The value is therefore kept as one unsplit string, unlike in loadFor.
		OptionPersonnalisationVente optionPersonnalisationVente = new OptionPersonnalisationVente(carac, "", GetterUtil.getString(map, "ordre", "-1"));
		optionPersonnalisationVente.setValue(GetterUtil.getString(map, "valeur"));
		return optionPersonnalisationVente;
	}


	public static List<OptionPersonnalisationVente> loadForDocLine(Long ligneId){
		return loadFor(false, ligneId);
	}
	public static List<OptionPersonnalisationVente> loadForArticle(Long articleId){
		return loadFor(true, articleId);
	}
	/**
	 * Both entry points query the same id_article column, and forArticle only decides whether
	 * characteristics flagged defaut_declinaison are dropped. An id of 0 or less yields an empty
	 * list, and a null id fails on unboxing.
	 */
	private static List<OptionPersonnalisationVente> loadFor(boolean forArticle, Long articleId) {
		if(articleId <= 0){
			return new ArrayList<>();
		}
		String req = "SELECT id_carac , valeur , ordre FROM "+SQL_TABLE+" WHERE id_article = " + articleId;
		List<HashMap<String, Object>> rawOptions = QueryExecutor.rawSelect(req);
		List<OptionPersonnalisationVente> optionPersonnalisationVentes = new ArrayList<>();
		for (HashMap<String, Object> map : rawOptions) {
			JSONObject jsonObject = new JSONObject(map);
			long id_carac = GetterUtil.getLong(jsonObject, "id_carac");
			String value = GetterUtil.getString(jsonObject, "valeur");
			String ordre = GetterUtil.getString(jsonObject, ORDRE);
			LMBCaracteristique carac = UIFront.getById(new LMBSimpleSelectById<>(LMBCaracteristique.class, id_carac));
			// Inactive characteristics are skipped without a log entry, and only missing ones are
			// logged.
			if (carac == null || !carac.isActif()) {
				if(carac == null) {
					Log_Dev.article.i(LMBArticle.class, "loadArticleOptions", "Error trying to load carac with id " + id_carac);
				}
			} else {
				// The characteristic's post-load step runs before its defaut_declinaison data is
				// read below.
				carac.onLoadedFromDatabase();
				if( !forArticle || carac.getDataAsInt("defaut_declinaison") == 0){
					List<String> values = new ArrayList<>();

					// A bracketed value has every bracket removed, is split on commas and each
					// part is trimmed, so "[a, b]" gives a and b. A value with a semicolon is
					// split on semicolons and trimmed, so "a; b" gives the same. Any other value,
					// including "", becomes a single value.
					if (value.startsWith("[") && value.endsWith("]")){
						String[] strArray = value.replace("[", "").replace("]", "").split(",");
						for (String s : strArray){
							values.add(s.trim());
						}
					} else {
						if (value.contains(";")) {
							String[] split = value.split(";");
							for (String s : split) {
								values.add(s.trim());
							}
						} else {
							values.add(value);
						}
					}

					optionPersonnalisationVentes.add(new OptionPersonnalisationVente(carac, values, ordre));
				}
			}
		}
		return optionPersonnalisationVentes;
	}

	public static List<OptionPersonnalisationVente> getOptionPersonnalisationGlobale(long id_article) {
		String req = "SELECT c.id_carac"
				+" FROM caracs c WHERE c.personnalisation_globale = '1'";
		req += " AND c.actif = 1 ";
		// Characteristics already attached to this article are excluded, so the global options
		// only add what the article lacks.
		req += " AND c.id_carac NOT IN (SELECT a.id_carac FROM "+SQL_TABLE+" a WHERE a.id_article = "+id_article+")";

		List<HashMap<String, Object>> rawCaracs = QueryExecutor.rawSelect(req);
		List<OptionPersonnalisationVente> articleCarac = new ArrayList<>();
		for(HashMap<String,Object> map : rawCaracs){
			JSONObject jsonObject = new JSONObject(map);
			long id_carac = GetterUtil.getLong(jsonObject, "id_carac");
			LMBCaracteristique carac = UIFront.getById(new LMBSimpleSelectById<>(LMBCaracteristique.class, id_carac));
			if (carac == null) {
				Log_Dev.article.i(LMBArticle.class, "loadArticleOptions", "Error trying to load carac with id " + id_carac);
			} else {
				if(carac.getDataAsInt("defaut_declinaison") == 0){
					// Global options start with no value. "".split(";") gives one empty string, so
					// each option holds a single empty value and an order of "".
					String value = "";
					String[] values;
                    if(value.startsWith("[") && value.endsWith("]")){
                        values = value.substring(1, value.length()-1).split(", ");
                    } else {
                        values = value.split(";");
                    }
					articleCarac.add(new OptionPersonnalisationVente(carac, values, ""));
				}
			}
		}
		return articleCarac;
	}

	/**
	 * Le système a des options globales
	 */
	public static boolean anyOptionPersonnalisationGlobale(boolean checkForceSaisie){
		// Counts global characteristics, and only those that force input when checkForceSaisie is
		// set. Unlike anyOptionPersonnalisationGlobaleRequired, this count does not filter on
		// actif.
		String where = "personnalisation_globale = '1'";
		where += checkForceSaisie?" AND force_saisie = 1":"";
		long res = QueryExecutor.getCountOf("caracs", where);
		return res > 0;
	}

	@Override
	public String getModelKeyName() {
		return "id_article";
	}

	@Override
	public String getSqlTable() {
		return SQL_TABLE;
	}

	/**
	 * Adds the order column to the values the superclass builds for this characteristic's row.
	 */
	@Override
	protected ContentValues getContentValuesOfCarac(long id_carac) {
		ContentValues contentValues = super.getContentValuesOfCarac(id_carac);
			contentValues.put(ORDRE, getOrdre());
		return contentValues;
	}


	@Override
	public String getValue() {
		return super.getValue();
	}

	/**
	 * Returns true as soon as one active global characteristic is mandatory or forces input.
	 */
	public static boolean anyOptionPersonnalisationGlobaleRequired() {
		List<HashMap<String, Object>> caracsGlobales = QueryExecutor.rawSelect(
						"SELECT 1 FROM caracs"
						+" WHERE personnalisation_globale = '1'"
						+" AND actif = 1 "
						+" AND (saisie_obligatoire = 1 OR force_saisie = 1);");
		return !caracsGlobales.isEmpty();
	}



////////////////////////////////////////////////////////////////////////////////////////////////////
//                                                                                                  //
//                                       PARCELABLE PART                                            //
//                                                                                                  //
////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is written after the superclass data, and the Parcel constructor reads it from
	 * that same position, so changing one side requires changing the other.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(ordre);
	}

	public OptionPersonnalisationVente(Parcel in) {
		super(in);
		this.ordre = in.readString();
	}

	public static final Parcelable.Creator<OptionPersonnalisationVente> CREATOR = new Parcelable.Creator<OptionPersonnalisationVente>() {
		@Override
		public OptionPersonnalisationVente createFromParcel(Parcel in) {
			return new OptionPersonnalisationVente(in);
		}

		@Override
		public OptionPersonnalisationVente[] newArray(int size) {
			return new OptionPersonnalisationVente[size];
		}
	};
}
