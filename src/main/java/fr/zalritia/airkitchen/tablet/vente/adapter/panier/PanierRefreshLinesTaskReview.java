/*
 * Builds the ordered list of basket rows off the UI thread and hands it to OnTaskDone. On-site
 * orders are read by preparation ordre, with a section row before each ordre's articles. Other
 * documents are read as top-level lines, each followed by its menu children. In both cases
 * information rows and then discount rows are appended, and the finished list reaches
 * setPanierLines in onPostExecute.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter.panier;

import android.app.Activity;
import android.os.AsyncTask;

import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PanierRefreshLinesTaskReview extends AsyncTask<Void, Void, List<PanierLine>> {

	private Activity context;
	private LMDocument document;
	private PanierDragSortAdapter panierAdapter;
	private List<Long> selectedLines;
	private OnTaskDone onTaskDone;

	PanierRefreshLinesTaskReview(Activity activity, LMDocument document, PanierDragSortAdapter panierAdapter, List<Long> selectedLines, OnTaskDone onTaskDone) {
		super();
		this.context = activity;
		this.document = document;
		this.panierAdapter = panierAdapter;
		this.selectedLines = selectedLines;
		this.onTaskDone = onTaskDone;
	}


	@Override
	protected List<PanierLine> doInBackground(Void... params) {
		List<PanierLine> retour;
		// The on-site layout applies only to an AKCommande flagged as on site. Every other
		// document, including a non-on-site AKCommande, takes the counter path, which uses
		// selectedLines.
		if (document instanceof AKCommande && ((AKCommande) document).isSurPlace()) {
			retour = getLinesSurTable((AKCommande) document);
		} else {
			retour = getLinesComptoir(selectedLines);
		}

		//INFO LINES
		for (LMBDocLineInfo info : (List<LMBDocLineInfo>) document.getInfoLines()) {
			retour.add(new PanierInfoLine(info));
		}

		//REMISES
		for (Remise remise : (List<Remise>) document.getRemises()) {
			retour.add(new PanierRemiseLine(context, remise));
		}

		return retour;
	}

	private List<PanierLine> getLinesSurTable(AKCommande commande) {
		// Groups content by article, preparation ordre and unit price. The WHERE clause keeps
		// top-level lines plus children whose parent article's composition has a
		// 'ComposantVariable' rule. GROUP_CONCAT puts the ids and parents of each group into
		// comma-separated strings read back below.
		String query = "SELECT cc.ordre_preparation, " +
				"GROUP_CONCAT((cc.id_commande_contenu)) AS lineIds, " +
				"GROUP_CONCAT((cc.parent_id_commande_contenu)) AS parents " +
				"FROM commandes_contenu cc";
		query += " LEFT JOIN commandes_contenu cc2 ON cc.parent_id_commande_contenu = cc2.id_commande_contenu";
		query += " LEFT JOIN articles a ON cc2.id_article = a.id_article";
		query += " LEFT JOIN articles_compositions_regles ar ON a.id_article_composition = ar.id_article_composition AND ar.ref_regle = 'ComposantVariable'";
		query += " WHERE cc.id_commande = " + commande.getKeyValue();
		query += " AND ( cc.parent_id_commande_contenu <= 0 OR ar.id > 0 )";
		query += " GROUP BY cc.id_article, cc.ordre_preparation, cc.pu_ttc";
		query += " ORDER BY cc.ordre_preparation, cc.id_commande_contenu";

		List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(query);
		List<PanierLine> retour = new ArrayList<>();
		commande.getOrdrePreparation();
		int lastOrdre = -1;
		for (HashMap<String, Object> line : rawSelect) {
			int lineOrdre = GetterUtil.getInt(line.get("ordre_preparation"));
			// Rows are sorted by ordre, so a section row is added the first time each higher ordre
			// appears. For example, ordres 0, 0, 2 give section 0, its lines, then section 2.
			if (lastOrdre < lineOrdre) {
				retour.add(new PanierSectionLine(context, lineOrdre, commande.getOrdrePreparation(), panierAdapter));
				lastOrdre = lineOrdre;
			}

			String concatenedLineIds = GetterUtil.getString(line.get("lineIds"));
			String concatenedParents = GetterUtil.getString(line.get("parents"));
			// The two arrays are read by the same index i, relying on both GROUP_CONCATs listing
			// the group's rows in the same order.
			String[] lineIds = concatenedLineIds.split(",");
			String[] parentIds = concatenedParents.split(",");

			long lastLineId = -54;
			PanierDocLineAndQte docLineAndQte = null;
			PanierDocLineAndQte parentDocLineAndQte = null;
			for (int i = 0; i < lineIds.length; i++) {
				Long lineId = GetterUtil.getLong(lineIds[i]);
				Long parentId = GetterUtil.getLong(parentIds[i]);

				// An id equal to the one just handled is skipped, so a repeated id within a group
				// is counted once.
				if (lineId != lastLineId) {
					lastLineId = lineId;

					LMBDocLineStandard docLine = commande.getDocLineByID(lineId);
					// Child lines and top-level lines build separate merged rows. A line joins the
					// current row only if its discounts match that row's main line; otherwise the
					// current row is closed and a new one is started.
					if (parentId > 0) {
						if (parentDocLineAndQte != null && docLine.hasSameRemises(parentDocLineAndQte.mainLine)) {
							parentDocLineAndQte.addLine(docLine);
						} else {
							if (parentDocLineAndQte != null) {
								retour.add(parentDocLineAndQte);
							}
							parentDocLineAndQte = new PanierDocLineAndQte(context, docLine, false, panierAdapter, true);
						}
					} else {
						if (docLineAndQte != null && docLine.hasSameRemises(docLineAndQte.mainLine)) {
							docLineAndQte.addLine(docLine);
						} else {
							if (docLineAndQte != null) {
								retour.add(docLineAndQte);
							}
							docLineAndQte = new PanierDocLineAndQte(context, docLine, false, panierAdapter, true);
						}
					}
				}
			}
			// Each SQL group closes with its top-level row before its child row, and accumulators
			// restart for the next group.
			if (docLineAndQte != null) {
				retour.add(docLineAndQte);
			}
			if (parentDocLineAndQte != null) {
				retour.add(parentDocLineAndQte);
			}
		}

		// A trailing section marked as last is always added one ordre past the highest seen. With
		// no rows, lastOrdre stays -1, so this gives a lone section 0.
		retour.add(new PanierSectionLine(context, lastOrdre + 1, commande.getOrdrePreparation(), true, panierAdapter));
		return retour;
	}

	/**
	 * Reads only top-level lines. Consecutive lines merge into one row when they share a positive
	 * article id, the same free state, the same discounts and an equal unit price by compareTo;
	 * otherwise the previous row is flushed with its menu children.
	 */
	private List<PanierLine> getLinesComptoir(List<Long> selectedLines) {
		List<PanierLine> retour;
		String query = "SELECT " + document.getContentKeyName() + ", id_article FROM " + document.getContentTableName()
				+ " WHERE " + document.getKeyName() + " = " + document.getKeyValue()
				+ " AND " + document.getContentParentKeyName() + " <= 0";
		List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(query);
		retour = new ArrayList<>();
		PanierDocLineAndQte docLineAndQte = null;
		Long lastArticle = null;
		for (HashMap<String, Object> line : rawSelect) {
			Long lineId = GetterUtil.getLong(line.get(document.getContentKeyName()));
			Long articleId = GetterUtil.getLong(line.get("id_article"));
			LMBDocLineStandard docLine = document.getDocLineByID(lineId);

			// The && short-circuits: lastArticle is null on the first pass, so equals fails before
			// docLineAndQte, still null, is read.
			if (articleId > 0 && articleId.equals(lastArticle) &&
					isOffert(docLineAndQte.mainLine, docLine) &&
					docLine.hasSameRemises(docLineAndQte.mainLine) &&
					docLineAndQte.mainLine.getPuTtc().compareTo(docLine.getPuTtc()) == 0
			) {
				docLineAndQte.addLine(docLine);
			} else {
				if (docLineAndQte != null) {
					addLineToList(retour, docLineAndQte);
				}
				// The row starts selected if its main line's key is in selectedLines.
				docLineAndQte = new PanierDocLineAndQte(context, docLine, selectedLines.contains(docLine.getKeyValue()), panierAdapter, false);
			}
			// Updated even when no merge happens, so only directly adjacent lines of the same
			// article can merge.
			lastArticle = articleId;
		}
		if (docLineAndQte != null) {
			addLineToList(retour, docLineAndQte);
		}

		return retour;
	}

	// true when both lines have the same "offert" state
	private boolean isOffert(LMBDocLineStandard mainLine, LMBDocLineStandard docLine) {
		return (!mainLine.isOffert() || docLine.isOffert()) && (mainLine.isOffert() || !docLine.isOffert());
	}

	/**
	 * Appends the row. For a menu, it also queries the children of all its grouped line ids, one
	 * group per article, and appends one merged child row per article right after the menu.
	 */
	private void addLineToList(List<PanierLine> list, PanierDocLineAndQte mainLine) {
		list.add(mainLine);
		if (mainLine.isMenu()) {
			String query = "SELECT  GROUP_CONCAT(" + document.getContentKeyName() + ") AS lineIds FROM " + document.getContentTableName()
					+ " WHERE " + document.getKeyName() + " = " + document.getKeyValue();
			// Turns the id list's printed form, such as "[3, 7]", into "(3, 7)" for the SQL IN
			// clause.
			query += " AND " + document.getContentParentKeyName() + " IN " + mainLine.getLineIds().toString().replace("[", "(").replace("]", ")");
			query += " GROUP BY id_article";
			List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect(query);
			for (HashMap<String, Object> line : rawSelect) {
				PanierDocLineAndQte childLineAndQte = null;
				String concatenedLineIds = GetterUtil.getString(line.get("lineIds"));
				String[] lineIds = concatenedLineIds.split(",");


				for (int i = 0; i < lineIds.length; i++) {
					Long lineId = GetterUtil.getLong(lineIds[i]);
					// The first id of each article group becomes the row's main line, and later
					// ids are added to it.
					if (childLineAndQte == null) {
						childLineAndQte = new PanierDocLineAndQte(context, document.getDocLineByID(lineId.longValue()), false, panierAdapter, false);
					} else {
						childLineAndQte.addLine(document.getDocLineByID(lineId));
					}
				}
				list.add(childLineAndQte);
			}
		}
	}

	@Override
	protected void onPostExecute(List<PanierLine> result) {
		onTaskDone.setPanierLines(result);
	}

	public interface OnTaskDone {
		void setPanierLines(List<PanierLine> orderedLines);
	}
}
