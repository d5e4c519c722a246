/*
 * Builds the printed receipt for a cash-drawer movement (TiroirCaisseMove) when getJsonWrapper
 * first calls initJsonWrapper. The header, details and totals are written in that order, followed
 * by a cut and the end. The header shows the movement type, the register and drawer, the cashier,
 * an optional control number and the movement date. The details list the counted denominations, or
 * the payment type for gift cheques and meal vouchers. The totals end with the drawer's new
 * theoretical cash amount. Correction movements print the source movement's details before their
 * own and skip the opening balance.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.caisseControle.MouvementDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperationCaisseWrapper extends LMBWrapper {

	private TiroirCaisseMove move;
	private String numControle;

	private BigDecimal montantControle;

	/**
	 * An empty control number means the control-number line is omitted.
	 */
	public OperationCaisseWrapper(TiroirCaisseMove move) {
		this(move, "");
	}

	/**
	 * A null controlled amount makes initDetails derive the opening balance from the theoretical
	 * cash instead.
	 */
	public OperationCaisseWrapper(TiroirCaisseMove move, String numControle) {
		this(move, numControle, null);
	}

	public OperationCaisseWrapper(TiroirCaisseMove move, String numControle, BigDecimal montantControle) {
		this.move = move;
		this.numControle = numControle;
		this.montantControle = montantControle;
	}

	@Override
	public void initJsonWrapper(Context context) {
		jsonWrapper = new JsonWrapper(0, 0L, null);
		jsonWrapper.jumpLine();
		initHeader(context);
		jsonWrapper.jumpLine();
		initDetails(context);
		initTotals(context);
		jsonWrapper.addCut();
		jsonWrapper.end();
	}

	private void initHeader(Context context) {
		jsonWrapper.addLine(new ColLine(move.getDisplayableType(context.getResources()).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
		jsonWrapper.jumpLine();
		addTerminalCaisse(context);
		addVendeurInfo(context);
	}

	@Override
	protected Long getIdTiroirCaisse() {
		// Overrides the base so addTerminalCaisse shows the drawer stored in the movement's
		// "id_tiroir_caisse" field.
		return move.getDataAsLong("id_tiroir_caisse");
	}

	private void addVendeurInfo(Context context){
		// The cashier pseudo is looked up in vendeurs by the movement's "id_user".
		String vendeurPseudo = QueryExecutor.rawSelectValue("SELECT pseudo FROM vendeurs WHERE id_vendeur = " + move.getDataAsLong("id_user"));
		jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.caissier_pp, vendeurPseudo), JsonWrapperReader.TextAlign.LEFT));

		if(!numControle.isEmpty()){
			String numControleInfo = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle_num_controle, numControle);
			jsonWrapper.addLine(new ColLine(numControleInfo, JsonWrapperReader.TextAlign.LEFT));
		}
		SimpleDateFormat sdfBD = LMBDateFormatters.getFormatterForRequest();
		Date date = new Date();
		// The date starts as the current time and stays so if the movement's "date" cannot be
		// parsed with the request format.
		try {
			date = sdfBD.parse(move.getDataAsString("date"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = LMBDateFormatters.getDateAndTimeFormatter();
		String strDate = sdf.format(date);
		jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.date_pp, strDate), JsonWrapperReader.TextAlign.LEFT));
	}

	private void initDetails(Context context) {

		// For a correction, the source movement is cast to TiroirCaisseMove, and the early return
		// skips the opening balance and the detail label.
		if(move.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.correction){
			//On affiche d'abord les détails avant la correction
			jsonWrapper.addDashLines();
			jsonWrapper.addLine(new ColLine(context.getString(R.string.val_avant_correction).toUpperCase(), JsonWrapperReader.TextAlign.LEFT));
			printDetails(((TiroirCaisseMove)move.getSource()).getDeviseDetails());

			//On affiche ensuite les détails après la correction
			jsonWrapper.jumpLine();
			jsonWrapper.addDashLines();
			jsonWrapper.addLine(new ColLine(context.getString(R.string.val_apres_correction).toUpperCase(), JsonWrapperReader.TextAlign.LEFT));
			printDetails(move.getDeviseDetails());
			return;
		}
		DeviseDetail detail = move.getDeviseDetails();

		List<ColLine> cols = new ArrayList<>();
		cols.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_initial_value, move.getDevise().getSymbole()), JsonWrapperReader.TextAlign.LEFT, 50f));

		BigDecimal espSolde;
		// A controlled amount takes precedence; otherwise the theoretical incoming cash minus the
		// movement amount is used, e.g. 150.00 with a movement of 50.00 gives 100.00, and with
		// -30.00 gives 180.00.
		if(montantControle != null){
			espSolde = montantControle;
		} else {
			BigDecimal theoriqueAvant;
			theoriqueAvant = TiroirCaisseContenu.getEspecesEntrantTheo(move.getIdDevise());
			espSolde = theoriqueAvant.add(move.getMontantDevise().negate());
		}

		cols.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(espSolde), JsonWrapperReader.TextAlign.RIGHT, 50f));
		jsonWrapper.addLines(cols);
		jsonWrapper.jumpLine();
		String detailLibelle;
		// The detail heading names withdrawals or deposits, with a generic label for any other
		// type.
		if(move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement)){
			detailLibelle = CommonsCore.getResourceString(context, R.string.detail_preleve);
		} else if (move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.apport)){
			detailLibelle = CommonsCore.getResourceString(context, R.string.detail_apporte);
		} else {
			detailLibelle = CommonsCore.getResourceString(context, R.string.detail);
		}
		jsonWrapper.addLine(new ColLine(detailLibelle, JsonWrapperReader.TextAlign.LEFT));
		jsonWrapper.addDashLines();

		printDetails(detail);
	}

	private void printDetails(DeviseDetail detail){
		ReglementType reglementType = ReglementType.get(move.getIdReglementType());

		// For gift cheques and meal vouchers only the payment label, plus the
		// "operateur_reglement" info when non-empty, is printed, and the denomination detail is
		// ignored.
		if(reglementType != null && (reglementType.isChequeCadeau() || reglementType.isTitreRestaurant())){
			List<ColLine> cols = new ArrayList<>();
			String operateurReglement = GetterUtil.getString(move.getInfoSupp("operateur_reglement"));
			String cartesReglementsData = reglementType.getLibelle() + (operateurReglement.isEmpty() ? "" : " "+operateurReglement);

			cols.add(new ColLine(cartesReglementsData, JsonWrapperReader.TextAlign.LEFT, 50f));
			jsonWrapper.addLines(cols);
		} else if(detail != null) {
			for (MouvementDetail mouvement : detail.getAllMouvs()) {
				// Only denominations with a positive quantity print, as "qty x |amount|" on the
				// left half and the movement's total on the right.
				if (mouvement.qte > 0) {
					List<ColLine> cols = new ArrayList<>();

					String mvtValue = "" + mouvement.qte + " x " + LMBPriceDisplay.getDisplayablePriceWithDevise(mouvement.amt.abs(), move.getDevise());
					cols.add(new ColLine(mvtValue, JsonWrapperReader.TextAlign.LEFT, 50f));
					cols.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(mouvement.getTotal(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 50f));
					jsonWrapper.addLines(cols);
				}
			}
		}
	}

	private void initTotals(Context context) {
		jsonWrapper.jumpLine();
		jsonWrapper.addDashLines();

		List<ColLine> cols = new ArrayList<>();

		// The label takes 70% of the width and the amount 30%; a correction gets its own label,
		// and other types get the withdrawal, deposit or upper-case total label.
		if(move.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.correction){
			cols.add(new ColLine(context.getString(R.string.montant_la_correction), JsonWrapperReader.TextAlign.LEFT, 70f));
		} else {
			String totalLibelle;
			if (move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement)) {
				totalLibelle = CommonsCore.getResourceString(context, R.string.total_prelevements);
			} else if (move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.apport)) {
				totalLibelle = CommonsCore.getResourceString(context, R.string.total_apports);
			} else {
				totalLibelle = CommonsCore.getResourceString(context, R.string.total).toUpperCase();
			}
			cols.add(new ColLine(totalLibelle, JsonWrapperReader.TextAlign.LEFT, 70f));
		}

		// A correction keeps its sign to show the direction of the adjustment, while other
		// movements print the absolute amount.
		if(move.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.correction){
			cols.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(move.getMontantDevise(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 30f));
		} else {
			cols.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(move.getMontantDevise().abs(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 30f));
		}

		jsonWrapper.addLines(cols);
		jsonWrapper.jumpLine();
		jsonWrapper.addDashLines();

		// The new drawer amount is the current theoretical cash for the movement's currency,
		// printed as an absolute value.
		BigDecimal theorique = TiroirCaisseContenu.getEspecesTheo(move.getIdDevise());

		cols = new ArrayList<>();
		cols.add(new ColLine(context.getResources().getString(R.string.nouveau_montant_caisse), JsonWrapperReader.TextAlign.LEFT, 70f));
		cols.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(theorique.abs(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 30f));
		jsonWrapper.addLines(cols);
	}

	@Override
	public WrapperType getTypeObjet() {
		return WrapperType.OPERATION;
	}

	@Override
	public long getIdObjet() {
		// The printed object's id is the movement's key value.
		return move.getKeyValue();
	}
}
