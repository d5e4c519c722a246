/*
 * Threshold loyalty rule: the document total including tax is divided by the configured threshold
 * amount, and only whole multiples are kept. That count is returned with the points count in the
 * result details. Parameters come from the "seuil_montant" and "nb_points" JSON keys.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcquisitionSeuil extends FideliteAcquisitionRatio {
	public static final String REF_MONTANT = "defaut_montant";
	/**
	 * An alternative reference value kept alongside REF_MONTANT; getRefKey returns only
	 * REF_MONTANT.
	 */
	public static final String RETRO_REF_MONTANT = "montant";
	public static final String seuilMontant = "seuil_montant";

	public static final Creator<AcquisitionSeuil> CREATOR = new Creator<AcquisitionSeuil>() {
		@Override
		public AcquisitionSeuil createFromParcel(Parcel source) {
			return new AcquisitionSeuil(source);
		}

		@Override
		public AcquisitionSeuil[] newArray(int size) {
			return new AcquisitionSeuil[size];
		}
	};

	public AcquisitionSeuil(BigDecimal ratioPoint, BigDecimal nbPoints) {
		super(ratioPoint, nbPoints);
	}

	public static AcquisitionSeuil fromParams(JSONObject params) {
		try {
			// A missing key is logged and yields null instead of a rule, while non-numeric text
			// throws NumberFormatException.
			BigDecimal ratioPoint = new BigDecimal(params.get(seuilMontant).toString());
			BigDecimal nbPoints = new BigDecimal(params.get("nb_points").toString());
			return new AcquisitionSeuil(ratioPoint, nbPoints);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getRatioKey() {
		return seuilMontant;
	}

	@Override
	protected String getRefKey() {
		return REF_MONTANT;
	}

	@Override
	public RatioAcquisitionDetails applyFidelityRule(LMDocument document) {
		BigDecimal eurosWorth = document.getMontantTTC();
		BigDecimal divide;
		try {
			// divideToIntegralValue drops the remainder, so with a threshold of 20, a total of 95
			// gives 4 and a total of 19 gives 0. A zero threshold throws ArithmeticException,
			// which is caught here so the document earns a count of zero.
			divide = eurosWorth.divideToIntegralValue(ratio);
		} catch (ArithmeticException e) {
			divide = BigDecimal.ZERO;
		}
		return new RatioAcquisitionDetails(divide, nbPoints);
	}

	protected AcquisitionSeuil(Parcel in) {
		super(in);
	}
}
