/*
 * Builds a cancellation ticket from a preparation slip and a list of lines supplied by the caller.
 * It prints a fixed cancellation title, then the date and seller, and the table and cover count
 * when the related document is an AKCommande. Each non-menu, non-component line follows, struck
 * through and grouped under preparation-order headers, and the ticket ends with a cut. The lines
 * are printed in the order given, with no sorting.
 */
package fr.zalritia.airkitchencore.wrappers;

import android.content.Context;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AKCorrectionBonWrapper extends LMBWrapper {

	final private LMBBonPreparation bon;
	final private LMBBonPreparation.CorrectionType type;
	/**
	 * Held by reference and only read when initJsonWrapper runs, so changes the caller makes
	 * before printing show up on the ticket.
	 */
	final private List<LMBDocLineStandard> docLines;

	public AKCorrectionBonWrapper(LMBBonPreparation bon, LMBBonPreparation.CorrectionType type, List<LMBDocLineStandard> docLines) {
		super();
		this.bon = bon;
		this.type = type;
		this.docLines = docLines;
	}

	@Override
	public void initJsonWrapper(Context context) {
		jsonWrapper = new JsonWrapper(1, bon.getKeyValue(), "");

		List<JsonWrapper.TextStyle> textStyles = new ArrayList<>();
		textStyles.add(JsonWrapper.TextStyle.TAILLE3);
		textStyles.add(JsonWrapper.TextStyle.BOLD);

		// Must not be null, because the header reads its seller pseudo.
		LMDocument document = bon.getRelatedDoc(false);

		// The cancellation title is printed as the resource gives it, without upper-casing.
		jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.titre_annulation)), JsonWrapper.PrintModes.MODE_BTP, textStyles);
		jsonWrapper.jumpLine();
		jsonWrapper.addDashLines();
		jsonWrapper.addLine(new ColLine(LMBDateFormatters.getFrenchDateAndTimeFormatter(false).format(new Date()) + " - " + document.getVendeur().getPseudo(), JsonWrapperReader.TextAlign.LEFT));
		if(document instanceof AKCommande) {
			AKCommande commande = (AKCommande) document;
			if (commande.isSurPlace()) {
				jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.display_table_and_number, commande.getLibTable()).toUpperCase(), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BTP, JsonWrapper.TextStyle.TAILLE3);
			}
			jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.display_nb_couverts, GetterUtil.getString(commande.getNbCouvert())).toUpperCase(), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BTP, JsonWrapper.TextStyle.TAILLE3);
		}

		jsonWrapper.addDashLines();

		addDocLines(context);
		jsonWrapper.jumpLine();
		jsonWrapper.addCut();
		jsonWrapper.end();

	}

	@Override
	public WrapperType getTypeObjet() {
		return WrapperType.ANNULATION_COMMANDE;
	}

	@Override
	public long getIdObjet() {
		return 0;
	}

	private void addDocLines(Context context){
		// The list is not sorted here, so a header only appears when the order rises. For orders
		// 1, 0, 2 the loop prints the header for 1, puts the order-0 line under it with no header
		// of its own, then prints the header for 2.
		int lastOrdre = -1;
		for (LMBDocLineStandard docLine : docLines) {
			if (!docLine.isMenu() && !docLine.isComposant()) {
				if (lastOrdre == -1 || docLine.getOrdrePreparation() > lastOrdre) {
					if(lastOrdre != -1) {
						jsonWrapper.jumpLine();
					}
					lastOrdre = docLine.getOrdrePreparation();
					String fantom = lastOrdre == 0 ?
							CommonsCore.getResourceString(context, R.string.direct) :
							CommonsCore.getResourceString(context, R.string.suite_number, lastOrdre);
					// Group headers here carry a "---- " prefix and use only the suite label,
					// never the claim label.
					jsonWrapper.addLine(new ColLine("---- " + fantom.toUpperCase(), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BTP, JsonWrapper.TextStyle.BOLD);
				}

				displayLine(context, docLine);
				if(StringUtils.isNotBlank(docLine.getComment())){
					// Unlike the preparation slip, the comment is struck through along with its
					// line.
					jsonWrapper.addLine(new ColLine( "    " + docLine.getComment().toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 100f, true), JsonWrapper.PrintModes.MODE_BARRE);
				}
				jsonWrapper.jumpLine();
			}
		}
	}

	private void displayLine(Context context, LMBDocLineStandard docLine ){

		// Uses the line's full quantity, not a quantity to prepare, and leaves the label in its
		// own case while options are upper-cased.
		String libelle = DisplayUtils.formatFloat(docLine.getQuantity().floatValue()) + "x ";
		libelle += docLine.getLibelle();
		jsonWrapper.addLine(new ColLine(libelle, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_BARRE);

		String key = docLine.getDisplayableOptionLine(context, false);
		if(StringUtils.isNotBlank(key)){
			for (String  option : key.split("\\n" ) ){
				jsonWrapper.addLine(new ColLine( "    " + option.toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 100f, true), JsonWrapper.PrintModes.MODE_BARRE);
			}
		}
	}
}
