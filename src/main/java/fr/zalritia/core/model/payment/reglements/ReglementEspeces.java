/*
 * Cash payment type that, beside its Parcelable plumbing, records the received and returned parts
 * of an overpayment. setTropPercu writes two JSON parts, recu and rendu, each holding an amount
 * and a currency id, into the extra information, then lowers the stored amount. TropPercuRapide,
 * built through getTropPercuRapide, reads recu and rendu back from getExtras and falls back to
 * defaults when they are absent.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReglementEspeces extends Reglement {

	@Override
	public String getReglementIdGL() {
		return "1000";
	}

	protected ReglementEspeces(Parcel in) {
		super(in);
	}

	public ReglementEspeces(ReglementMode mode, JSONObject vars) {
		super(mode, vars);
	}

	public ReglementEspeces(ReglementMode mode, BigDecimal amt) {
		super(mode, amt);
	}

	public ReglementEspeces(ReglementMode mode, BigDecimal amt, BigDecimal amtToSet, LMBDevise devise) {
		super(mode, amt, amtToSet, devise);
	}

	public static final Parcelable.Creator<ReglementEspeces> CREATOR = new Parcelable.Creator<ReglementEspeces>() {
		@Override
		public ReglementEspeces createFromParcel(Parcel in) {
			return new ReglementEspeces(in);
		}
		@Override
		public ReglementEspeces[] newArray(int size) {
			return new ReglementEspeces[size];
		}
	};

	public void setTropPercu(BigDecimal recu, BigDecimal rendu, LMBDevise deviseRendu) {
		JSONObject infoSup = new JSONObject();

		//PART MONTANT RECU
		BigDecimal recuAmt = getAmount();
		JSONObject comp_recu = new JSONObject();
		// The received part takes the amount in the payment's own currency and that currency's id,
		// read before the amount is changed further down.
		Utils.JSONUtils.put(comp_recu, "montant", getAmountDevise());
		Utils.JSONUtils.put(comp_recu, "id_devise", getDevise().getKeyValue());
		Utils.JSONUtils.put(infoSup, "recu", comp_recu);

		//PART MONTANT RENDU
		JSONObject comp_rendu = new JSONObject();
		Utils.JSONUtils.put(comp_rendu, "montant", recu);
		Utils.JSONUtils.put(comp_rendu, "id_devise", deviseRendu.getKeyValue());
		Utils.JSONUtils.put(infoSup, "rendu", comp_rendu);

		setInfoSupp(infoSup);

		// The stored amount becomes what was received minus the change given back, for example
		// 50.00 received and 12.30 returned gives 37.70. The abs() means a negative change value
		// is subtracted just the same. The amount in the received currency is then recomputed from
		// this new amount.
		BigDecimal newAmt = recuAmt.subtract(rendu.abs());
		setAmount(newAmt);
		setAmountDevise( LMBDevise.Convertir(newAmt, devise) );
	}



	public TropPercuRapide getTropPercuRapide(){
		return new TropPercuRapide();
	}

	/**
	 * Non-static inner class: its constructor reads the enclosing payment's extras once, so the
	 * fields hold the values present at construction.
	 */
	public class TropPercuRapide{
		public BigDecimal amtRecu;
		public long deviseRecu;

		public BigDecimal amtRendu;
		public long deviseRendu;

		public TropPercuRapide() {
			HashMap<String, Object> infoSupp = getExtras();
			JSONObject recu = GetterUtil.getJson(infoSupp, "recu");
			JSONObject rendu = GetterUtil.getJson(infoSupp, "rendu");

			// Missing currency ids default to the payment's currency, or the current one if the
			// payment has none. A missing received amount defaults to the payment amount and a
			// missing change amount to zero, so a payment with no recorded change reads as paid in
			// full with nothing returned.
			long defaultIdDevise = getDevise() != null ? getDevise().getKeyValue() : LMBDevise.getCurrentDevise().getKeyValue();
			this.amtRecu = GetterUtil.getBigDecimal(recu, "montant", getAmount());
			this.deviseRecu = GetterUtil.getLong(recu, "id_devise", defaultIdDevise);
			this.amtRendu = GetterUtil.getBigDecimal(rendu, "montant", BigDecimal.ZERO);
			this.deviseRendu = GetterUtil.getLong(rendu, "id_devise", defaultIdDevise);

		}
	}

}
