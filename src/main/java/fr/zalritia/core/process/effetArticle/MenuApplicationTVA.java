/*
 * For a menu line, splits the menu's unit price among its component lines by VAT rate. The
 * component lines are read with their tariff prices and grouped by VAT; each non-menu VAT group
 * gets a share of the menu price proportional to its tariff total, and the menu line keeps the
 * remainder. Nothing is changed when a component whose VAT differs from the menu's has a non-zero
 * line amount.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MenuApplicationTVA extends ArticleEffet{

	//region VAR
	private LMBDocLineStandard line;
	private LMDocument doc;
	//endregion

	public MenuApplicationTVA(LMDocument document, LMBDocLineStandard line){
		this.line = line;
		this.doc = document;
	}

	@Override
	public RefArticleEffet getRefEffet() {
		return RefArticleEffet.menu_application_tva;
	}

	@Override
	public void run() {
		new CalculMenuPrice(doc, line).start();
	}

	private static class CalculMenuPrice {

		private LMDocument doc;
		private BigDecimal totalLineAmt = BigDecimal.ZERO;
		private HashMap<LMBTaxe, TvaLine> tvaAndAmt = new HashMap<>();
		private LMBDocLineStandard menuLine;

		public CalculMenuPrice(LMDocument doc, LMBDocLineStandard menuLine) {
			this.doc = doc;
			this.menuLine = menuLine;
		}

		public void start() {
			boolean moreThanOneTva = calculTvaAmts();
			if(moreThanOneTva) {
				doRatio();
			}
		}

		//region get applicables tva et amts
		private boolean calculTvaAmts(){
			// Components are the rows whose parent column holds the menu line's key; montant is
			// each component's pu_ttc at the menu's tariff, montant_line its own line total.
			String fieldList = "SELECT ct." + menuLine.getKeyName() + ", (at.pu_ttc) AS montant, ct.detail_taxes, ct.montant_ttc AS montant_line";
			String fromTable = " FROM " + menuLine.getSqlTableName() + " ct";

			String jointure = " JOIN articles_tarifs at ON ct.id_article = at.id_article AND at.id_tarif = " + menuLine.getIdTarif();
			String pDoc = " WHERE ct." + menuLine.getIdParentColName()+ " = " + menuLine.getKeyValue();

			String query = fieldList + fromTable + jointure + pDoc;
			List<HashMap<String, Object>> lstSelect = QueryExecutor.rawSelect(query);

			LMBTaxe tvaMenu = menuLine.getTva();

			for(HashMap<String, Object> l : lstSelect){
				long lineId = GetterUtil.getLong(l, menuLine.getKeyName());
				BigDecimal amt = GetterUtil.getBigDecimal(l, "montant");
				LMBTaxe tva = LMBTaxe.getTva(GetterUtil.getString(l, "detail_taxes"));

				// Any component with a VAT other than the menu's and a non-zero line amount stops
				// the calculation, so start skips doRatio.
				if(!tva.isSameAs(tvaMenu) && GetterUtil.getBigDecimal(l, "montant_line").compareTo(BigDecimal.ZERO) != 0){
					return false;
				}
				totalLineAmt = totalLineAmt.add(amt);
				// Tariff prices and line ids are summed per VAT with the LMBTaxe as map key.
				if(tvaAndAmt.containsKey(tva)){
					tvaAndAmt.get(tva).add(amt, lineId);
				} else {
					tvaAndAmt.put(tva, new TvaLine(tva, amt, lineId));
				}
			}
			return true;
		}
		//endregion

		private void doRatio(){

			List<TvaLine> tvaLines = new ArrayList<>(tvaAndAmt.values());

			// la tva du menu passe en dernier
			class TvaLineComparator implements Comparator<TvaLine>{

				@Override
				public int compare(TvaLine o1, TvaLine o2) {
					if(o1.tva.isSameAs(menuLine.getTva())){
						return 1;
					}
					if(o2.tva.isSameAs(menuLine.getTva())){
						return -1;
					}
					return 0;
				}
			}

			Collections.sort(tvaLines, new TvaLineComparator());

			int lastIndex = tvaLines.size();

			BigDecimal lastPu = menuLine.getPuTtc();

			for(int i = 0; i < tvaLines.size(); ++i){

				TvaLine line = tvaLines.get(i);

				// The last group, the menu's VAT group when present, gets no share: the menu line
				// takes what the other shares left, so the parts add up to the menu price despite
				// rounding.
				if(i == lastIndex -1){
					menuLine.setPuTtc(lastPu);
				} else {
					// The product is divided and rounded to two decimals. Only the first line of each group
					// receives the computed price.
					BigDecimal pu = line.amt.multiply(menuLine.getPuTtc()).divide(totalLineAmt, 2, RoundingMode.HALF_UP);
					doc.getDocLineByID(line.linesIds.get(0)).setPuTtc(pu);
					// Every line id of the group, not only the first, is passed to the menu line
					// with the TVA_DISTINCTE rule.
					menuLine.updateRegleCompo(ArticleComposition.Regle.TVA_DISTINCTE, line.linesIds);
					// Example: menu price 10.00, group A tariff total 3.00, menu VAT group 6.00,
					// total 9.00; A gets 3.00 × 10.00 / 9.00 = 3.33 and the menu line keeps 10.00
					// − 3.33 = 6.67.
					lastPu = lastPu.subtract(pu).setScale(2, RoundingMode.HALF_UP);
				}
			}

		}

		/**
		 * Running tariff total and line ids for one VAT rate.
		 */
		private static class TvaLine{
			LMBTaxe tva;
			BigDecimal amt;
			List<Long> linesIds =  new ArrayList<>();

			public TvaLine(LMBTaxe tva, BigDecimal amt, long lineId) {
				this.tva = tva;
				this.amt = amt;
				linesIds.add(lineId);
			}

			void add(BigDecimal amt, long lineId){
				this.amt = this.amt.add(amt);
				linesIds.add(lineId);
			}
		}
	}
}
