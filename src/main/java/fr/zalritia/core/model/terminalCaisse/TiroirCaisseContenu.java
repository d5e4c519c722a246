/*
 * Holds one row of cash-drawer content (drawer, payment, payment type, currency, amount in base
 * and in currency, extra info) and computes the theoretical cash per currency from these rows.
 * Rows are built from a move or from explicit values, can be accumulated with further moves, and
 * carry a JSON "infos_supp" string to which a comment can be added. The static queries sum
 * montant_devise over the rows of the terminal's current drawer for the cash-in and cash-out
 * payment types and subtract the two.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TiroirCaisseContenu extends LMBMetaModel {

	public static final String SQL_TABLE = "tiroir_caisses_contenu";

	public static final String PRIMARY = "id_tiroir_caisse_contenu";

	public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";
	public static final String ID_REGLEMENT = "id_reglement";
	public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
	public static final String ID_DEVISE = "id_devise";
	public static final String MONTANT = "montant";
	public static final String MONTANT_DEVISE = "montant_devise";
	public static final String INFOS_SUPP = "infos_supp";

	public TiroirCaisseContenu() {
	}

	/**
	 * Copies every field from the move by the same column names, except the extra info, which is
	 * read from the move's "info_supp" key.
	 */
	public TiroirCaisseContenu(TiroirCaisseMove move){
		this(
				move.getDataAsLong(ID_TIROIR_CAISSE),
				move.getDataAsLong(ID_REGLEMENT),
				move.getDataAsLong(ID_REGLEMENT_TYPE),
				move.getDataAsBigDecimal(MONTANT),
				move.getDataAsBigDecimal(MONTANT_DEVISE),
				move.getDataAsLong(ID_DEVISE),
                move.getDataAsString("info_supp")
		);
	}

	public TiroirCaisseContenu(long idTiroirCaisse,
							   long idReglement,
							   long idReglementType,
							   BigDecimal montant,
							   BigDecimal montantDevise,
							   long idDevise,
                               String infoSupp) {
		setData(ID_TIROIR_CAISSE, idTiroirCaisse);
		setData(ID_REGLEMENT, idReglement);
		setData(ID_REGLEMENT_TYPE, idReglementType);
		setData(MONTANT, montant);
		setData(MONTANT_DEVISE, montantDevise);
		setData(ID_DEVISE, idDevise);
		setData(INFOS_SUPP, infoSupp);
	}

	@Override
	public String[] getDBModel() {
		return new String[] { ID_TIROIR_CAISSE,
				ID_REGLEMENT_TYPE,
				MONTANT,
				MONTANT_DEVISE,
				ID_DEVISE,
				ID_REGLEMENT,
                INFOS_SUPP
		};
	}

	/**
	 * Sets the "commentaire" entry inside the infos_supp JSON, keeping other entries; an empty
	 * string is stored as null, and unparseable or missing infos start from an empty object.
	 */
	public void addCommentaire(String commentaire) {
		if("".equals(commentaire)){
			commentaire = null;
		}
		JSONObject infosSupp = Utils.JSONUtils.getJSONObject(getDataAsString(INFOS_SUPP));
		if(infosSupp == null){
			infosSupp = new JSONObject();
		}

		Utils.JSONUtils.put(infosSupp, "commentaire", commentaire );
		// infos_supp is stored back as a JSON string, which is the form getDataAsString reads on
		// the next call.
		setData(INFOS_SUPP, infosSupp.toString());
	}

	/**
	 * Adds the move's amounts onto the running totals in both base and currency, e.g. a row at
	 * 10.00 updated with a move of 5.50 holds 15.50.
	 */
	public void updateWithMove(TiroirCaisseMove move) {
		BigDecimal mtRegl = getDataAsBigDecimal(MONTANT);
		BigDecimal mtDevice = getDataAsBigDecimal(MONTANT_DEVISE);
		setData(MONTANT, mtRegl.add(move.getMontant()));
		setData(MONTANT_DEVISE, mtDevice.add(move.getMontantDevise()));
	}

	public BigDecimal getMontant() {
		return getDataAsBigDecimal(MONTANT);
	}

	private void setMontant(BigDecimal montantRegl) {
		setData(MONTANT, montantRegl);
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
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected TiroirCaisseContenu(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<TiroirCaisseContenu> CREATOR = new Parcelable.Creator<TiroirCaisseContenu>() {
		public TiroirCaisseContenu createFromParcel(Parcel in) {
			return new TiroirCaisseContenu(in);
		}

		public TiroirCaisseContenu[] newArray(int size) {
			return new TiroirCaisseContenu[size];
		}
	};

	/**
	 * Lists the distinct currencies present (limited to the terminal's drawer when it has one) and
	 * maps each currency id to its theoretical cash balance.
	 */
	public static Map<Long, BigDecimal> getEspecesTheo(){
		List<Long> devises =
				QueryExecutor.rawSelectLongs(
						TerminalCaisseHolder.getInstance().hasTiroir()?
								"SELECT DISTINCT(id_devise) FROM "+ TiroirCaisseContenu.SQL_TABLE +" WHERE id_tiroir_caisse = "+ TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue()
						:
								"SELECT DISTINCT(id_devise) FROM " + TiroirCaisseContenu.SQL_TABLE
				);
		Map< Long, BigDecimal> out = new HashMap<>();

		for(Long idDevise : devises){
			out.put(idDevise, getEspecesTheo(idDevise));
		}

		return out;
	}

	/**
	 * Incoming cash minus the absolute value of outgoing cash, so outgoing rows reduce the total
	 * whatever their sign: in 200 and out -50 or out 50 both give 150.
	 */
	public static BigDecimal getEspecesTheo(Long idDevise) {
		return getEspecesEntrantTheo(idDevise).subtract(getEspecesSortantTheo(idDevise).abs());
	}

	public static BigDecimal getEspecesEntrantTheo(long idDevise){
		return getTheo(idDevise, ReglementType.getEspeceEntrantID());
	}

	public static BigDecimal getEspecesSortantTheo(long idDevise){
		return getTheo(idDevise, ReglementType.getEspeceSortantID());
	}

	/**
	 * Sums montant_devise, the amount in the row's own currency, for the terminal's current
	 * drawer, the given currency and the given payment type.
	 */
	public static BigDecimal getTheo(long idDevise, long idRT){
		return QueryExecutor.rawSelectBigDecimal(
				"SELECT SUM("+TiroirCaisseContenu.MONTANT_DEVISE+") FROM " + TiroirCaisseContenu.SQL_TABLE
						+ " WHERE "+TiroirCaisseContenu.ID_TIROIR_CAISSE+" = "+ TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue()
						+ " AND "+TiroirCaisseContenu.ID_DEVISE +" = "+ idDevise
						+ " AND "+TiroirCaisseContenu.ID_REGLEMENT_TYPE +" = "+ idRT
		);
	}
}
