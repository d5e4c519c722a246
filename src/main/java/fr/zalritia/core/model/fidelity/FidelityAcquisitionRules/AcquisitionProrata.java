/*
 * Prorata loyalty rule with the same computation as the euro rule: the document total including
 * tax is divided by the configured amount and returned with the points count in the result
 * details. It differs only in its reference key and in reading the divisor from the "montant"
 * parameter, which also serves as its ratio key.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionProrata extends FideliteAcquisitionRatio {
	public static final String REF_PRORATA = "defaut_prorata";
	public static final String montant = "montant";

	public static final Creator<AcquisitionProrata> CREATOR = new Creator<AcquisitionProrata>() {
		@Override
		public AcquisitionProrata createFromParcel(Parcel source) {
			return new AcquisitionProrata(source);
		}

		@Override
		public AcquisitionProrata[] newArray(int size) {
			return new AcquisitionProrata[size];
		}
	};

	public AcquisitionProrata(BigDecimal ratio, BigDecimal nbPoints) {
		super(ratio, nbPoints);
	}

	public static AcquisitionProrata fromParams(JSONObject params) {
		try {
			// A missing "montant" or "nb_points" key is logged and yields null, while non-numeric
			// text throws NumberFormatException.
			BigDecimal ratioPoint = new BigDecimal(params.get(montant).toString());
			BigDecimal nbPoints = new BigDecimal(params.get("nb_points").toString());
			return new AcquisitionProrata(ratioPoint, nbPoints);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getRatioKey() {
		return montant;
	}

	@Override
	protected String getRefKey() {
		return REF_PRORATA;
	}

	@Override
	public RatioAcquisitionDetails applyFidelityRule(LMDocument document) {
		BigDecimal eurosWorth = document.getMontantTTC();
		// With rounding mode 2 (ROUND_CEILING) at the amount's scale, 100.00 over 30 gives 3.34. A
		// zero amount in the rule throws ArithmeticException.
		BigDecimal divide = eurosWorth.divide(ratio, 2);
		return new RatioAcquisitionDetails(divide, nbPoints);
	}

	protected AcquisitionProrata(Parcel in) {
		super(in);
	}
}
