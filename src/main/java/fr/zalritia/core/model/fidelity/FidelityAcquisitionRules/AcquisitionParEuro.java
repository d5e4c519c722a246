/*
 * Turns a document's total including tax into a euro-based ratio for loyalty points. fromParams
 * reads a euro ratio and a points count from JSON. applyFidelityRule divides the document amount
 * by that ratio and pairs the quotient with the points count in the result details.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionParEuro extends FideliteAcquisitionRatio {
	public static final String REF_PAR_EURO = "par_euro";
	public static final String RATIO_POINT_EURO = "ratio_point_euro";

	public static final Creator<AcquisitionParEuro> CREATOR = new Creator<AcquisitionParEuro>() {
		@Override
		public AcquisitionParEuro createFromParcel(Parcel source) {
			return new AcquisitionParEuro(source);
		}

		@Override
		public AcquisitionParEuro[] newArray(int size) {
			return new AcquisitionParEuro[size];
		}
	};

	public AcquisitionParEuro(BigDecimal ratioPoint, BigDecimal nbPoints) {
		super(ratioPoint, nbPoints);
	}

	public static AcquisitionParEuro fromParams(JSONObject params) {
		try {
			// A missing key raises JSONException, which is logged and turned into a null rule. A
			// value that is not numeric throws NumberFormatException, which is not caught here.
			BigDecimal ratioPoint = new BigDecimal(params.get(RATIO_POINT_EURO).toString());
			BigDecimal nbPoints = new BigDecimal(params.get("nb_points").toString());
			return new AcquisitionParEuro(ratioPoint, nbPoints);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getRatioKey() {
		return RATIO_POINT_EURO;
	}

	@Override
	protected String getRefKey() {
		return REF_PAR_EURO;
	}

	@Override
	public RatioAcquisitionDetails applyFidelityRule(LMDocument document) {
		BigDecimal eurosWorth = document.getMontantTTC();
		// divide(divisor, 2) uses rounding mode 2 (ROUND_CEILING) and keeps the scale of the
		// amount, so 25.00 over a ratio of 10 gives 2.50 and 25.01 gives 2.51. A zero ratio throws
		// ArithmeticException, which is not caught here.
		BigDecimal divide = eurosWorth.divide(ratio, 2);
		return new RatioAcquisitionDetails(divide, nbPoints);
	}

	protected AcquisitionParEuro(Parcel in) {
		super(in);
	}
}
