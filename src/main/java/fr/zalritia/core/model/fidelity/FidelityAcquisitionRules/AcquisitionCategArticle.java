/*
 * Awards loyalty points by each article's principal catalogue category. A map from category id to
 * points per unit is built from JSON parameters and can be written back to the same JSON shape. It
 * travels through a Parcel as a JSON string. Against a document, the rule sums each line's
 * quantity times the points of that line's category, and getNbPointsToWin returns that same total,
 * so both entry points share one calculation.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionCategArticle extends FideliteAcquisitionRule {
	public static final String REF_CATEG_ARTICLE = "article_categ_spe";
	private static final String NB_POINTS = "nb_points";
	private static final String ID_CATEG = "id_catalogue_categorie";

	/**
	 * Keys are category ids as strings and values are points per unit of quantity. Only the
	 * constructors assign it, and the Parcel constructor falls back to an empty object.
	 */
	private JSONObject idCategAndPoints;

	public AcquisitionCategArticle(JSONObject idCategAndPoints) {
		this.idCategAndPoints = idCategAndPoints;
	}

	////Génération et parsing de la règle de fidélité
	public static AcquisitionCategArticle fromParams(JSONArray params) {
		// Each item supplies a category id and a points value. An item missing either key is
		// logged and skipped, and a repeated id keeps the last value because put replaces the
		// earlier entry.
		JSONObject cat = new JSONObject();
		for(int i = 0; i < params.length(); i++){
			try {
				JSONObject item = params.getJSONObject(i);
				String idCat = GetterUtil.getString(item.get(ID_CATEG));
				Object nbPoints = item.get(NB_POINTS);
				cat.put(idCat, nbPoints);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return new AcquisitionCategArticle(cat);
	}

	@Override
	protected String getRefKey() {
		return REF_CATEG_ARTICLE;
	}

	@Override
	public JSONArray toJsonArray() {
		JSONArrayParcelable globalArray = new JSONArrayParcelable();
		JSONObjectParcelable ruleObject = new JSONObjectParcelable();
		// The output is a one-element array holding the rule reference and a params list of
		// category/points objects. This is the same shape fromParams reads, so the two round-trip.
		try {
			ruleObject.put("ref_regle", getRefKey());
			JSONArray params = new JSONArray();
			Iterator<String> keys = idCategAndPoints.keys();
			while (keys.hasNext()) {
				String idCat = keys.next();
				try {
					Object nbPoints = idCategAndPoints.get(idCat);
					JSONObject cat = new JSONObject();
					cat.put(ID_CATEG, idCat);
					cat.put(NB_POINTS, nbPoints);
					params.put(cat);
				} catch (JSONException e) {
					//NOOP
				}
			}
			ruleObject.put("params", params);
			globalArray.put(ruleObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return globalArray;
	}

	@Override
	public BigDecimal getNbPointsToWin(LMDocument document) {
		return getAcquisitionResumeFor(document).getWonPoints();
	}

	@Override
	public ResumeAcquisition getAcquisitionResumeFor(LMDocument dl) {
		BigDecimal acquisitionPoints = BigDecimal.ZERO;
		List<? extends LMBDocLineStandard> lignes = dl.getContentList();
		for (LMBDocLineStandard ld : lignes) {
			Long art = ld.getArticle().getKeyValue();
			// Only the category flagged as principal counts, so an article in several categories
			// is scored by that single one. An article with no principal category returns a blank
			// value and is skipped.
			String sql = "SELECT " + ID_CATEG + " FROM articles_categories WHERE principal = 1 AND id_article = " + ld.getArticle().getKeyValue();
			String idCateg = QueryExecutor.rawSelectValue(sql);
			if(StringUtils.isNotBlank(idCateg)) {
				if(idCategAndPoints.has(idCateg)){
					try {
						// Worked example: with the map entry "12" -> 1.5, a line of quantity 4
						// whose principal category is 12 adds 6 points. A value that cannot be
						// read is logged, and that line adds nothing.
						acquisitionPoints = acquisitionPoints.add(ld.getQuantity().multiply(GetterUtil.getBigDecimal(idCategAndPoints.getString(idCateg))));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return new ResumeAcquisition(acquisitionPoints, "");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The map is written after the superclass data, which matches the order in which the
		// Parcel constructor reads it back.
		dest.writeString(idCategAndPoints.toString());
	}

	protected AcquisitionCategArticle(Parcel in) {
		super(in);
		try {
			// An unparsable string leaves an empty map, so the restored rule awards zero points
			// instead of failing.
			idCategAndPoints = new JSONObject(in.readString());
		} catch (JSONException e) {
			e.printStackTrace();
			idCategAndPoints = new JSONObject();
		}
	}

	public static final Creator<AcquisitionCategArticle> CREATOR = new Creator<AcquisitionCategArticle>() {
		@Override
		public AcquisitionCategArticle createFromParcel(Parcel source) {
			return new AcquisitionCategArticle(source);
		}

		@Override
		public AcquisitionCategArticle[] newArray(int size) {
			return new AcquisitionCategArticle[size];
		}
	};
}
