/*
 * Lets a cashier split one order into several notes that are paid separately, by dividing the
 * order's lines among them. getSource always resolves the parent order from DocHolder, whether the
 * current document is that order or one of its notes. initSharingLines groups the parent's lines
 * into SharingLine entries, each tracking through IdLineAndQte how much of every source line is
 * already in notes. Quantities reach the notes by clicks on a group, the share popup, the equal
 * split in CalculateRatios, or addAllLinesTo, and each path refreshes both list adapters
 * afterwards. The fields notes, sharingLines and selectedIndex are shared by all of these paths,
 * and refreshResume closes the parent once everything is paid.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.views.UpdateCmdNbCouvertsView;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.SimpleItemTouchHelperCallback;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.DocLiaisons;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.process.NoteSharingAlgo;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.TouchSoundsUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen with two lists: the parent order's line groups on one side and the notes on the other.
 * Back navigation, the cancel button and the close of the parent order all depend on the parent's
 * status.
 */
public class NoteSharingActivityReview extends AKTabletActivity {

	private LayoutInflater inflater;
	private ListView docLineSource;
	private ListView listNotes;
	private View mainLayout;

	/**
	 * One entry per article and unit-price group of the parent's lines. It is rebuilt from the
	 * database by initSharingLines after most changes, so any quantities held in memory are
	 * replaced.
	 */
	private List<SharingLine> sharingLines;
	/**
	 * The notes being built. Each one is shown as "part n", where n is its index plus one, so
	 * removing a note renumbers the notes after it.
	 */
	private List<AKCommande> notes;
	/**
	 * Index into notes of the note that receives clicked quantities. removeSelectedNote sets it to
	 * -1 when no note is left, and the click handlers check for a value above -1 before using it.
	 */
	private int selectedIndex;

	private TextView nbParts;
	private TextView restToPay;
	private View more;
	private View less;
	private TextView resume;
	private View cancel;


	/**
	 * The current document is a note while that note is being paid (ClickPay makes it current), so
	 * this step walks up to the note's parent. Everything else in the activity then works against
	 * the parent order.
	 */
	private AKCommande getSource() {
		AKCommande cmd = (AKCommande) DocHolder.getInstance().getCurrentDoc();
		return cmd.isNote() ? (AKCommande) cmd.getCommandeSource() : cmd;
	}

	@Override
	public String getPageTitle() {
		return String.valueOf(R.string.titre_encaissement);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		this.inflater = inflater;
		mainLayout = inflater.inflate(R.layout.activity_note_sharing, container, false);
		resume = mainLayout.findViewById(R.id.partage_note_resume);
		docLineSource = mainLayout.findViewById(R.id.partage_note_doc_lines);
		nbParts = mainLayout.findViewById(R.id.note_sharing_nb_parts);
		listNotes = mainLayout.findViewById(R.id.partage_note_notes);
		restToPay = mainLayout.findViewById(R.id.note_sharing_rest_to_pay);
		less = mainLayout.findViewById(R.id.note_sharing_less);
		more = mainLayout.findViewById(R.id.note_sharing_add);
		cancel = mainLayout.findViewById(R.id.partage_note_cancel);

		initListeners();
		hideMenuButton();
		showBackButton();
		initDatas();
		checkNotes();
		return mainLayout;
	}

	private void initListeners() {
		mainLayout.findViewById(R.id.partage_note_restart).setOnClickListener(restart);

		mainLayout.findViewById(R.id.partage_note_add_all).setOnClickListener(view -> {
			// Lines are only ever added to a selected note that has not been paid yet.
			if (selectedIndex > -1 && !notes.get(selectedIndex).isValidated()) {
				addAllLinesTo(notes.get(selectedIndex));
			}
		});

		mainLayout.findViewById(R.id.partage_note_equals).setOnClickListener(dispatchEquals);

		cancel.setOnClickListener(onClickCancelSharing);
	}

	@Override
	protected void onResume() {
		showVendeurPanier();
		refreshNbParts();
		refreshResume();
		LMBDisplayerManager.getInstance().post(getSource());
		((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
		((BaseAdapter) docLineSource.getAdapter()).notifyDataSetChanged();
		AKCommande cmd = (AKCommande) DocHolder.getInstance().getCurrentDoc();
		AKCommande source = (AKCommande) cmd.getCommandeSource();
		// While the parent's status is division, the back button is hidden, and
		// executeOnBackPressed also ignores the press.
		if(source != null && source.getStatut().equals(LMBCommande.CmdStatus.division)){
			hideBackButton();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean executeOnBackPressed() {
		AKCommande cmd = (AKCommande) DocHolder.getInstance().getCurrentDoc();
		AKCommande source = (AKCommande) cmd.getCommandeSource();
		if(source != null && source.getStatut().equals(LMBCommande.CmdStatus.division)){
			return true;
		}
		// The parent's status is set back to apreparer before leaving if getSource reports that it
		// is not a source.
		if(!getSource().isSource()){
			getSource().setData("commande_statut", LMBCommande.CmdStatus.apreparer);
		}
		finish();
		return true;
	}

	@Override
	public void finish() {
		AKCommande aCmd = (AKCommande) DocHolder.getInstance().getCurrentDoc();
		if (aCmd != null) {
			if (aCmd.isNote()) {
				DocHolder.getInstance().setCurrentDocument(aCmd.getCommandeSource());
			}
			if(aCmd.getStatut().compareTo(LMBCommande.CmdStatus.divisionencour) != 0) {
				startRCFragmentActivity(new Intent(this, EncaissementActivity.class));
			}
		}
		super.finish();
	}

	private void initDatas(){
		notes = getSource().getRelatedNotes();
		if (notes.isEmpty()) {
			// Without existing notes, the default number of parts is the cover count with a
			// minimum of two. For example, 4 covers give 4 notes each set to 4 covers, and 1 cover
			// gives 2 notes.
			int minCover = Math.max(2, getSource().getNbCouvert());
			for (int loop = 0; loop < minCover; loop++) {
				AKCommande newNote = new AKCommande(getSource().getCommandeType());
				newNote.setNbCouvert(minCover);
				notes.add(newNote);
			}
		}
		initSharingLines();
		docLineSource.setAdapter(new CommandeSharingLinesAdapter());
		// The notes adapter is kept when one already exists, so only its data is refreshed.
		if(listNotes.getAdapter() == null) {
			listNotes.setAdapter(new NotesGeneratedAdapter());
		}else{
			((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
		}
		selectedIndex = 0;
		nbParts.setText(String.valueOf(notes.size()));
		checkMissingLines();
	}

	private void checkNotes() {
		if (isSourceChanged()) {
			restart();
		}
	}

	/**
	 * Returns true as soon as a note line has no link row pointing to any current line of the
	 * parent, for example when a parent line was deleted after sharing began. Notes without lines
	 * never make it true.
	 */
	private boolean isSourceChanged() {
		List<Long> sourceIds = new ArrayList<>();
		for (LMBMetaContent sourceLine : (List<? extends LMBMetaContent>) getSource().getContentList()) {
			sourceIds.add(sourceLine.getKeyValue());
		}

		for (AKCommande cmd : notes) {
			for (LMBMetaContent targetLine : (List<? extends LMBMetaContent>) cmd.getContentList()) {
				String searchSourceId = "SELECT COUNT(*) " + "FROM liaison_cdc_cdc_contenu " + "WHERE id_cdc_contenu_cible = " + targetLine.getKeyValue() + " " + "AND id_cdc_contenu_source IN (" + StringUtils.join(sourceIds, ",") + ")";
				if (GetterUtil.getInt(QueryExecutor.rawSelectValue(searchSourceId)) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	private void initSharingLines() {
		// Groups the parent's lines, concatenating their ids and summing their quantities and TTC
		// amounts. supp marks lines that have a parent line, and isMenu marks articles that have a
		// composition.
		String select = "SELECT id_article, qte_nb_decimales, GROUP_CONCAT(id_commande_contenu) AS ids, SUM(qte) AS qte_goal, SUM(montant_ttc) AS total_amt, lib, pu_ttc" + ", CASE WHEN parent_id_commande_contenu > 0 THEN 1 ELSE 0 END AS supp";
		select += ", CASE WHEN (select id_article_composition FROM articles WHERE commandes_contenu.id_article = articles.id_article ) > 0 THEN 1 ELSE 0 END AS isMenu";


		String from = select + " FROM commandes_contenu";
		String where = from + " WHERE id_commande" + " = " + getSource().getKeyValue();
		where += " AND "+"CAST(pu_ttc AS REAL)"+" > 0";
		// Grouping by both article and price means the same article sold at two prices gives two
		// groups. For example, two separate coffee lines at 2.00 give one group with qteGoal 2 and
		// ids "12,15".
		String orderBy = where + " GROUP BY id_article, pu_ttc";

		List<HashMap<String, Object>> linesSource = QueryExecutor.rawSelect(orderBy);

		sharingLines = new ArrayList<>();
		for (HashMap<String, Object> source : linesSource) {
			Long idArticle = GetterUtil.getLong(source.get("id_article"));
			String lib = GetterUtil.getString(source.get("lib"));
			BigDecimal total = GetterUtil.getBigDecimal(source.get("total_amt"));
			BigDecimal qteGoal = GetterUtil.getBigDecimal(source.get("qte_goal"));
			boolean isSupp = GetterUtil.getInt(source.get("supp")) == 1;
			GetterUtil.getInt(source.get("isMenu"));
			GetterUtil.getInt(source.get("qte_nb_decimales"));
			String ids = GetterUtil.getString(source.get("ids"));
			List<IdLineAndQte> docLinesIdsAndQte = new ArrayList<>();
			// Each line's own quantity is read back. The IdLineAndQte constructor then looks up
			// how much of that line is already in notes.
			for (String id : ids.split(",")) {
				BigDecimal qte = BigDecimal.ONE;
				qte = QueryExecutor.rawSelectBigDecimal("SELECT qte FROM commandes_contenu WHERE id_commande_contenu = "+id);

				docLinesIdsAndQte.add(new IdLineAndQte(GetterUtil.getLong(id), qte));
			}
			// Groups whose quantities sum to zero are not offered for sharing.
			if ( qteGoal.compareTo(BigDecimal.ZERO) != 0) {
				sharingLines.add(new SharingLine(idArticle, total, lib, qteGoal, isSupp, docLinesIdsAndQte, 5));
			}
		}
		// Runs after the rebuild because the "more" button depends on the new sharingLines.
		refreshQteButtons();

	}

	/**
	 * "Less" is active only with more than two notes and an empty last note, so at least two parts
	 * remain and no filled note is dropped. "More" is inactive once every group is fully shared.
	 */
	private void refreshQteButtons(){
		int lastIndex = notes.size()-1;
		if(notes.size() > 2 && notes.get(lastIndex).isEmpty()){
			less.setAlpha(1f);
			less.setOnClickListener(onClickRemoveNote);
		}else{
			less.setAlpha(0.45f);
			less.setOnClickListener(null);
		}
		if(isFullDelivered()){
			more.setAlpha(0.45f);
			more.setOnClickListener(null);
		}else{
			more.setAlpha(1f);
			more.setOnClickListener(onClickAddNote);
		}
	}

	/**
	 * Selects the first unpaid note, or index 0 when every note is paid.
	 */
	private void selectNewFocus(){
		selectedIndex = 0;
		for(int idx = 0; idx < notes.size(); idx++){
			if(!notes.get(idx).isValidated()){
				selectedIndex = idx;
				break;
			}
		}
	}

	private View.OnClickListener onClickAddNote = view -> {
		addNote();
	};

	/**
	 * The new note exists only in memory. CalculateRatios inserts unsaved notes into the database
	 * before dispatching to them.
	 */
	private void addNote(){
		notes.add(new AKCommande(getSource().getCommandeType()));
		nbParts.setText(String.valueOf(notes.size()));
		((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
		refreshQteButtons();
	}

	private View.OnClickListener onClickRemoveNote = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only reachable when the last note is empty, because refreshQteButtons attaches this
			// listener only in that case.
			int lastIdx = notes.size() - 1;
			notes.remove(lastIdx);
			selectNewFocus();
			nbParts.setText(String.valueOf(notes.size()));
			((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
			refreshQteButtons();
		}
	};

	private void refreshNbParts(){
		nbParts.setText(String.valueOf(notes.size()));
	}

	/**
	 * Called after the parent order has been closed. Once printing is queued, it clears the
	 * current document, posts message 1024 to the service and resets the customer display. An
	 * on-site order then shows "paid" for a total of zero or more and "refunded" for a negative
	 * total, while any other order shows "validated".
	 */
	private DocValidationProcess.OnDocValidation docValidation = new DocValidationProcess.OnDocValidation() {
		@Override
		public void onDocValidated(LMDocument validatedDocument) {
			EasyPrintingProcess.printQueue(() -> {
				DocHolder.getInstance().clearCurrentDoc();
				Message m = Message.obtain(new Handler(Looper.getMainLooper()), 1024);
				RoverCashMessageService.getInstance().post(m);
				LMBDisplayerManager.getInstance().postEndingVenteMessage(getActivity());
				LMBDisplayerManager.getInstance().postDefaultMessage(getActivity());
				AKCommande cdc = (AKCommande) validatedDocument;
				String publicMsg;
				if (cdc.isSurPlace()) {
					if (validatedDocument.getMontantTTC().compareTo(BigDecimal.ZERO) >= 0) {
						publicMsg = CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.client_has_paid);
					} else {
						publicMsg = CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.client_has_been_refund);
					}
				} else {
					publicMsg = CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.cdc_validated);
				}
				finalizeDocValidation(cdc, publicMsg);
			});
		}

		@Override
		public void onDocNotPayed() {
		}

		@Override
		public void onDocTropPercu() {
		}
	};

	private void refreshResume(){
		AKCommande cmd = getSource();
		// Sharing is still in progress while the parent is unvalidated, some note is unpaid and an
		// amount remains to pay. If any one of these fails, the else branch closes the parent.
		if (!cmd.isValidated() && !cmd.allNotesAreValidated() && cmd.getReglements().getToPayValue().compareTo(BigDecimal.ZERO) != 0) {
			// Sharing can no longer be cancelled once a note is paid
			for(AKCommande cmdIt : notes){
				if(cmdIt.isValidated()) {
					cancel.setAlpha(0.45f);
					cancel.setEnabled(false);
					break;
				}
			}
		} else {
			// Everything is paid: drop empty notes and close the source order
			Iterator<AKCommande> it = notes.iterator();
			while(it.hasNext()){
				AKCommande note = it.next();
				if(note.isEmpty()){
					it.remove();
					cancelNote(note);
				}
			}

			mainLayout.findViewById(R.id.note_sharing_resume_container).setVisibility(View.GONE);

			AKActions_Bridge.validateDoc(getActivity(), getSource(), docValidation, DocValidationProcess.DocIntention.CLOTURATION, false, true);
		}

		// The remaining amount is the parent's TTC total minus each note's montant_reglements. For
		// example, a 60.00 total with 20.00 and 15.00 paid shows 25.00.
		BigDecimal montantTTC = cmd.getMontantTTC();
		BigDecimal totalAmt = montantTTC;
		for (AKCommande note : notes) {
			totalAmt = totalAmt.subtract(note.getDataAsBigDecimal("montant_reglements"));
		}
		restToPay.setText(Html.fromHtml(CommonsCore.getResourceString(this, R.string.encaissement_partage_rest, new Object[]{"<b>" + LMBPriceDisplay.getDisplayablePriceWithDevise(totalAmt) + "</b>"})));
		resume.setText(Html.fromHtml(CommonsCore.getResourceString(this, R.string.encaissement_partage_total, new Object[]{LMBPriceDisplay.getDisplayablePriceWithDevise(montantTTC)})));
	}

	/**
	 * True when every group's placed quantity equals its goal, which includes the case of no
	 * groups at all.
	 */
	private boolean isFullDelivered(){
		for(SharingLine sl : sharingLines){
			if(sl.qteGoal.compareTo(sl.qte) != 0 ){
				return false;
			}
		}
		return true;
	}

	/**
	 * Receives the amounts the share popup assigned to each note and turns them into line
	 * quantities.
	 */
	private NoteSharingPopup.onSharingValidated listener = new NoteSharingPopup.onSharingValidated() {
		@Override
		public void onValidated(SharingLine line, List<NoteSharingPopup.CommandeAndPart> parts) {
			// Unit price of the group, for example 12.00 / 3 = 4.00.
			BigDecimal totalQtePU = Arrondis.divide(line.total, line.qteGoal);
			LMBCommande cmd = getSource();
			for (NoteSharingPopup.CommandeAndPart cap : parts) {
				// Parts with a zero amount and parts that cannot be edited are skipped.
				if (cap.amt.compareTo(BigDecimal.ZERO) == 0 || !cap.editable)
					continue;
				for (IdLineAndQte iaq : line.docLinesIdsAndQte) {
					LMBDocLineCdc lineSrc = cmd.getDocLineByID(iaq.idLine);
					BigDecimal sumInNotes = getSource().getSumQteInNotes(lineSrc, true);
					// Source lines already fully present in notes receive nothing more.
					if (sumInNotes.compareTo(lineSrc.getQuantity()) != 0) {
						// The amount is spread over each source line of the group. With a unit
						// price of 4.00, two source lines and a part of 8.00, each line adds 8 /
						// (4 × 2) = 1, so the note gets 2 units worth 8.00.
						BigDecimal qteToBuy = Arrondis.divide(cap.amt, totalQtePU.multiply(new BigDecimal(line.docLinesIdsAndQte.size())));
						notes.get(cap.index).addDocLineFromCommandeWithoutCompos(getSource(), lineSrc, qteToBuy, 5);
						notes.get(cap.index).enableSave(true);
					}
				}
			}

			// qte becomes the summed quantity of the group's source lines. When that matches
			// qteGoal, the adapter and isFullDelivered treat the group as delivered.
			line.qte = BigDecimal.ZERO;
			for(IdLineAndQte idl :line.docLinesIdsAndQte) {
				line.qte = line.qte.add(cmd.getDocLineByID(idl.idLine).getQuantity());
			}

			refreshQteButtons();
			((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
			((BaseAdapter) docLineSource.getAdapter()).notifyDataSetChanged();
		}
	};

	/**
	 * Builds a fresh row for every position without reusing convertView. getItem and getItemId are
	 * never relied on.
	 */
	private class CommandeSharingLinesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sharingLines.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View v = inflater.inflate(R.layout.commande_sharing_lines_line, null, false);
			SharingLine line = sharingLines.get(i);
			TextViewColored qteReglee = v.findViewById(R.id.sharing_line_qte_reglee);
			TextViewColored qteTotale = v.findViewById(R.id.sharing_line_qte_total);

			String lib = line.isSupp ? getString(R.string.supplement_, line.lib) : line.lib;
			((TextView) v.findViewById(R.id.sharing_line_lib)).setText(lib);
			((TextView) v.findViewById(R.id.sharing_line_price)).setText(LMBPriceDisplay.getDisplayableSimplePrice(line.puTtc));

			BigDecimal qteToShare = line.getQteToShare();
			// A group counts as delivered when nothing is left to share. The badges turn green,
			// and the add and share actions are dimmed and get no listener.
			boolean delivred = qteToShare.compareTo(BigDecimal.ZERO) <= 0;
			qteReglee.setText(LMBNumberDisplay.displayQte(line.qte, 2));
			qteTotale.setText(LMBNumberDisplay.displayQte(line.qteGoal, 2));
			int color = delivred ? R.color.ak_green : R.color.ak_lighter_grey;
			qteReglee.setSolidColor(color);
			qteTotale.setSolidColor(color);

			// Placed-quantity text is grey while nothing is placed yet, white on the green badge
			// once delivered, and black otherwise.
			int qteReglee_Text_Color = line.qte.compareTo(BigDecimal.ZERO) == 0 ? R.color.ak_light_grey : delivred ? R.color.blanc : R.color.noir;
			qteReglee.setTextColor(ContextCompat.getColor(getActivity(), qteReglee_Text_Color));
			int qteTotale_Text_Color = delivred ? R.color.blanc : R.color.noir;
			qteTotale.setTextColor(ContextCompat.getColor(getActivity(), qteTotale_Text_Color));
			if (!delivred) {
				v.setOnClickListener(view13 -> {
					if (selectedIndex > -1 && !notes.get(selectedIndex).isValidated()) {
						BigDecimal toAdd = BigDecimal.ONE;
						// A click adds one unit, unless the remainder is a fraction no greater
						// than 1, in which case only that remainder is added. For example, with
						// 0.5 left, 0.5 is added, so the goal is never overshot.
						if( qteToShare.compareTo(BigDecimal.ONE) <= 0 && qteToShare.floatValue()%1 != 0){
							toAdd = line.getQteToShare();
						}
						line.addQteInNote(notes.get(selectedIndex), toAdd);
						notifyDataSetChanged();
						((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
					}
				});
				// The share popup opens only if at least one note is unpaid.
				v.findViewById(R.id.sharing_line_share).setOnClickListener(view12 -> {
					for (AKCommande cmd : notes) {
						if (!cmd.isValidated()) {
							new NoteSharingPopup(NoteSharingActivityReview.this, line, getSource(), notes, listener).show();
							break;
						}
					}
				});
			} else {
				v.findViewById(R.id.sharing_line_add).setAlpha(0.3f);
				v.findViewById(R.id.sharing_line_share).setAlpha(0.3f);
			}
			return v;
		}

		/**
		 * Clears the container and adds one end-aligned text view per string.
		 */
		private void addSuppInto(LinearLayout container, List<String> supp) {
			container.removeAllViews();

			for (String s : supp) {
				TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.simple_text_view_with_end, container, false);
				tv.setText(s);
				container.addView(tv);
			}
		}
	}

	/*
	 * *************************************************************************************************************************
	 *
	 *                                           ADAPTER
	 *
	 * *************************************************************************************************************************
	 * */

	private class NotesGeneratedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notes.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View v;
			if (i != selectedIndex && notes.get(i).isEmpty()) {
				v = getEmptyNoteView(i);
			} else {
				v = generateNoteView(i);
			}

			if (i != selectedIndex) {
				v.setOnClickListener(new SelectNote(i));
			}
			return v;
		}

		private View getEmptyNoteView(int position) {
			View v = inflater.inflate(R.layout.note_sharing_activity_empty_note, null, false);
			((TextView) v).setText(CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.encaissement_share_num_part, new Object[]{position + 1 + ""}));
			return v;
		}

		private View generateNoteView(int position) {
			View v = inflater.inflate(R.layout.note_sharing_activity_note_view, null, false);
			AKCommande cmd = notes.get(position);
			((TextView) v.findViewById(R.id.note_sharing_view_lib)).setText(CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.encaissement_share_num_part, new Object[]{position + 1 + ""}));
			if (position == selectedIndex) {
				v.setBackground(getResources().getDrawable(R.drawable.background_rounded_with_border));
			}

			if (cmd.isEmpty()) {
				v.findViewById(R.id.note_sharing_not_empty).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.note_sharing_empty).setVisibility(View.GONE);
				((PriceTextView) v.findViewById(R.id.commande_note_amt)).setText(cmd);

				// Only the selected, unpaid note gets the editable RecyclerView. The other notes
				// are drawn as static rows.
				if (position == selectedIndex && !cmd.isValidated()) {
					initLinesInRecyler(position, cmd, v);
				} else {
					initLinesInLinearLayout(position, cmd, v);
				}
			}
			ImageViewColored headerButton = v.findViewById(R.id.note_sharing_header_button);
			UpdateCmdNbCouvertsView uc = v.findViewById(R.id.layout_nb_couverts);
			uc.init(Log_User.Element.AK_NOTE_SHARING_NB_COUVERT, cmd);
			// A paid note has its cover count locked and its pay button hidden, and its header
			// button reprints the ticket of the related sale.
			if (cmd.isValidated()) {
				uc.setEnabled(false);
				v.findViewById(R.id.note_sharing_note_view_payed).setVisibility(View.VISIBLE);
				v.findViewById(R.id.note_sharing_pay).setVisibility(View.GONE);
				headerButton.setImageDrawable(getResources().getDrawable(R.drawable.print_128));
				headerButton.setOnClickListener(view -> DocActionUtils.reprintTicket(NoteSharingActivityReview.this, cmd.getRelatedVente(), false));
			} else {
				uc.setEnabled(true);
				// Only the selected unpaid note shows the cross that removes it.
				if (position == selectedIndex) {
					headerButton.setImageDrawable(getResources().getDrawable(R.drawable.cross_large_64));
					headerButton.setOnClickListener(view -> removeSelectedNote());
				}
				// The amount still due on a note is shown only once that note has at least one
				// payment.
				if (!cmd.getReglements().getList().isEmpty()) {
					((TextView) v.findViewById(R.id.note_sharing_note_rest)).setText(CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.encaissement_partage_note_rest, new Object[]{LMBPriceDisplay.getDisplayablePrice(cmd.getReglements().getToPayValue(), true)}));
				}
				v.findViewById(R.id.note_sharing_pay).setOnClickListener(new ClickPay(notes.get(position)));
				// The position makes each pay button's content description distinct.
				v.findViewById(R.id.note_sharing_pay).setContentDescription( "note_sharing_action_pay_"+position );
			}
			return v;
		}

		private void initLinesInRecyler(int position, AKCommande cmd, View v) {
			RecyclerView lvNotes = v.findViewById(R.id.commande_note_lines);
			lvNotes.setVisibility(View.VISIBLE);
			// Any change made in the editable list rebuilds the groups and installs new adapters
			// in both lists, so all quantities are read again from the database.
			NoteLinesAdapter adapter = new NoteLinesAdapter(lvNotes, cmd, qte -> {
				initSharingLines();
				docLineSource.setAdapter(new CommandeSharingLinesAdapter());
				listNotes.setAdapter(new NotesGeneratedAdapter());
			});

			lvNotes.setLayoutManager(new LinearLayoutManager(getActivity()));
			RecyclerView.ItemAnimator ani = lvNotes.getItemAnimator();
			// Change animations are disabled and the change duration is set to 0, so only add and
			// remove animations play.
			if (ani instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) ani).setSupportsChangeAnimations(false);
			}
			ani.setAddDuration(200);
			ani.setRemoveDuration(200);
			ani.setChangeDuration(0);

			// The touch helper works through the adapter to handle gestures on the note's lines.
			ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
			ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
			touchHelper.attachToRecyclerView(lvNotes);

			lvNotes.setAdapter(adapter);
		}

		private void initLinesInLinearLayout(int position, AKCommande cmd, View v) {
			LinearLayout lvNotes = v.findViewById(R.id.commande_note_lines_container);
			lvNotes.setVisibility(View.VISIBLE);
			lvNotes.removeAllViews();
			List<NoteLinesAdapter.NoteLinesAndQte> lines = NoteLinesAdapter.initNotesLinesAndQte(cmd);
			for (NoteLinesAdapter.NoteLinesAndQte line : lines) {
				lvNotes.addView(addLineView(line, lvNotes));
			}
			// Tapping anywhere in the static lines selects the note.
			lvNotes.setOnClickListener(new SelectNote(position));
		}

		private View addLineView(NoteLinesAdapter.NoteLinesAndQte line, ViewGroup parent) {
			View lineView = getActivity().getLayoutInflater().inflate(R.layout.commande_note_cmd_line, parent, false);
			String qte = LMBNumberDisplay.displayQte(line.qte, 2);
			LMBDocLineCdc ref = line.mainLine;

			TextView libArticle = lineView.findViewById(R.id.note_line_lib);
			TextView qteBarre = lineView.findViewById(R.id.note_line_value_qte_barre);
			TextView qteValue = lineView.findViewById(R.id.note_line_value_qte);
			TextView promo = lineView.findViewById(R.id.note_line_promo);
			TextView amt = lineView.findViewById(R.id.note_line_amt);

			// Discounted lines show the unit price struck through. Other lines hide the promo
			// field and show "quantity x unit price" in parentheses.
			if (ref.haveRemise()) {
				libArticle.setText(CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.qte_x_libelle, new Object[]{qte, ref.getLibelle()}));
				qteBarre.setVisibility(View.VISIBLE);
				qteBarre.setPaintFlags(qteBarre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				qteBarre.setText(LMBPriceDisplay.getDisplayablePrice(line.getPuTtc(), false));
			} else {
				promo.setVisibility(View.GONE);
				libArticle.setText(CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.qte_x_libelle, new Object[]{qte, ref.getLibelle()}));
				qteBarre.setVisibility(View.GONE);
				qteValue.setText(CommonsCore.getResourceString(NoteSharingActivityReview.this, R.string.qte_x_libelle_parenthesis, new Object[]{qte, LMBPriceDisplay.getDisplayableSimplePrice(line.getPuTtc())}));
			}
			amt.setText(LMBPriceDisplay.getDisplayablePrice(line.getMontantTtc(), false));

			return lineView;
		}

		/**
		 * The position is captured when the row is bound. A later notifyDataSetChanged binds the
		 * rows again with their current positions.
		 */
		private class SelectNote implements View.OnClickListener {
			private int position;

			private SelectNote(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View view) {
				selectedIndex = position;
				notifyDataSetChanged();
			}
		}
	}

	private class ClickPay implements View.OnClickListener {

		AKCommande commande;

		ClickPay(AKCommande commande) {
			this.commande = commande;
		}

		@Override
		public void onClick(View v) {
			AKCommande pere = getSource();
			if(!commande.isNote()){
				DocLiaisons.CommandeNotes.createCdcCdcLiaison(pere, commande);
			}
			DocHolder.getInstance().setCurrentDocument(commande);
			pere.setData("commande_statut", LMBCommande.CmdStatus.divisionencour);
			pere.doSaveOrUpdate(false);
			RCFragmentActivity.startActivityWithFadeOut(getActivity(), new Intent(NoteSharingActivityReview.this, EncaissementActivity.EncaissementNoteSharing.class));
		}
	}

	private View.OnClickListener onClickCancelSharing = v -> {
		// Asks for confirmation before any note is cancelled.
		YesNoPopupNice alert = new YesNoPopupNice(CommonsCore.getResourceString(this, R.string.sharing_note_cancel_share));
		alert.setOnValidateListener(yes -> {
			if(yes){
				cancelSharing();
			}
		});
		alert.show(getActivity());
	};

	private View.OnClickListener restart = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			restart();
		}
	};

	/**
	 * Splits every remaining quantity equally over the unpaid notes in the background while a
	 * progress HUD is shown. The user interface is rebuilt in onPostExecute.
	 */
	private class CalculateRatios extends AsyncTask<Void, Void, Void> {
		LMBSVProgressHUD progressHUD;
		List<AKCommande> unvalidatedCmd;

		CalculateRatios(List<AKCommande> unvalidatedCmd) {
			this.unvalidatedCmd = unvalidatedCmd;

		}

		@Override
		protected void onPreExecute() {
			progressHUD = new LMBSVProgressHUD(NoteSharingActivityReview.this, getString(R.string.calcul_parts), true);
			progressHUD.showInView();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			for (AKCommande note : unvalidatedCmd) {
				// Saving is switched off for every note while lines are added, and switched on
				// again after the dispatch.
				note.enableSave(false);
				// A note not yet in the database is inserted, and the returned row id becomes its
				// key before lines are added to it.
				if (note.getKeyValue() <= 0) {
					note.setKeyValue(DatabaseMaster.getInstance().insert(note.getSQLTable(), null, note.getContentValues()));
				}
			}

			List<NoteSharingAlgo.LineAndQte> lineAndQte = new ArrayList<>();
			for (SharingLine sl : sharingLines) {
				// Fully shared groups are skipped, so column j of the dispatch result matches
				// entry j of lineAndQte, not entry j of sharingLines.
				if (sl.qteGoal.compareTo(sl.qte) == 0) {
					continue;
				}

				lineAndQte.add(new NoteSharingAlgo.LineAndQte(sl.qteGoal.subtract(sl.qte), sl.puTtc, sl.getLineIds()));
			}


			NoteSharingAlgo algo = new NoteSharingAlgo(lineAndQte, unvalidatedCmd.size());
			NoteSharingAlgo.LineAndQte[][] dispatch = algo.doIt();
			for (int i = 0; i < unvalidatedCmd.size(); i++) {
				for (int j = 0; j < lineAndQte.size(); j++) {
					NoteSharingAlgo.LineAndQte lq = dispatch[i][j];
					for (SharingLine sharingLine : sharingLines) {
						// Each dispatched cell is matched back to the first group whose line ids
						// contain all of its ids.
						if (sharingLine.getLineIds().containsAll(lq.ids)) {
							sharingLine.addQteInNote(unvalidatedCmd.get(i), lq.qte, 5);
							break;
						}
					}
				}
			}

			for (AKCommande note : unvalidatedCmd) {
				note.enableSave(true);
			}

			// The parent is marked divisionencour and saved, the same status ClickPay sets.
			AKCommande cmdSource = getSource();
			if (cmdSource != null) {
				cmdSource.setData("commande_statut", LMBCommande.CmdStatus.divisionencour);
				cmdSource.doSaveOrUpdate(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			progressHUD.dismiss();
			initSharingLines();
			((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
			((BaseAdapter) docLineSource.getAdapter()).notifyDataSetChanged();
		}
	}

	private View.OnClickListener dispatchEquals = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With two or more unpaid notes, the algorithm splits the remainder. With exactly one,
			// that note receives everything, and with none, nothing happens.
			List<AKCommande> unvalidatedCmd = new ArrayList<>();
			for (AKCommande cmd : notes) {
				if (!cmd.isValidated()) {
					unvalidatedCmd.add(cmd);
					continue;
				}
			}

			if (unvalidatedCmd.size() > 1) {
				new CalculateRatios(unvalidatedCmd).execute();
			} else if (unvalidatedCmd.size() == 1) {
				addAllLinesTo(unvalidatedCmd.get(0));
			}
		}
	};

	private void cancelSharing(){

		AKCommande cmdSource = getSource();

		for(LMBCommande cmd : notes){
			cancelNote(cmd);
		}
		cmdSource.setData("commande_statut", LMBCommande.CmdStatus.apreparer);
		DocHolder.getInstance().setCurrentDocument(cmdSource);
		finish();
	}

	private void cancelNote(LMBCommande note) {
		// Only notes with a database key are cancelled and saved. Notes that exist only in memory
		// are simply dropped with the list.
		if(note.getKeyValue() > 0) {
			note.setCancelled();
			DocLiaisons.CommandeNotes.cancelNote(note);
			note.doSaveOrUpdate();
		}
	}

	/**
	 * Empties every unpaid note in the background while paid notes keep their lines, then rebuilds
	 * the groups from the database.
	 */
	private void restart() {
		LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(this);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressHUD.showInView();
			}

			@Override
			protected Void doInBackground(Void... params) {
				for (AKCommande note : notes) {
					if (note.isValidated()) {
						continue;
					}
					// Always removes the first line and checks the list again, so the list is
					// never changed while it is being iterated.
					while(!note.getContentList().isEmpty()) {
						note.remove((LMBDocLine) note.getContentList().get(0));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				progressHUD.dismiss();
				initSharingLines();
				((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) docLineSource.getAdapter()).notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * Plays a sound and shows the validation popup with the given message, then finishes before
	 * starting the ending screen for the document.
	 */
	private void finalizeDocValidation(AKCommande doc, String amtDue) {
		TouchSoundsUtils.doSound(getActivity());
		new ValidationPopup(this, amtDue).show();
		finish();
		startActivity(new Intent(this, getEndingClassToLaunch(doc, true)));
	}

	/**
	 * One source line of a group. qteGoal is that line's quantity, and qte starts as the quantity
	 * already in notes according to the database, then grows as lines are added.
	 */
	class IdLineAndQte {
		Long idLine;
		BigDecimal qteGoal;
		BigDecimal qte;


		IdLineAndQte(Long idLine, BigDecimal qte) {
			this.idLine = idLine;
			this.qteGoal = qte;
			BigDecimal sumInNotes = LMBCommande.getSumQteInNotes(getSource().getKeyValue(), false, this.idLine);
			this.qte = sumInNotes;
		}

		/**
		 * The remainder is rounded half-up to 5 decimals, so tiny binary leftovers compare as
		 * zero.
		 */
		BigDecimal getToDispatch() {
			return qteGoal.subtract(qte).setScale(5, RoundingMode.HALF_UP);
		}

		/**
		 * When the source line cannot be found, only a warning is logged and qte stays unchanged.
		 */
		void addLineToNote(LMBCommande note, BigDecimal qteToAdd, int qteNbDecimales) {
			LMBCommande pere = getSource();
			LMBDocLineCdc ldcSource = pere.getDocLineByID(idLine);
			if (ldcSource != null) {
				note.addDocLineFromCommandeWithoutCompos(pere, ldcSource, qteToAdd, qteNbDecimales);
				qte = qte.add(qteToAdd);
			} else {
				Log_Dev.general.w(getClass(), "addLineToNote", "Null avec la ligne id " + idLine);
			}
		}
	}

	/**
	 * A group of source lines with the same article and unit price. qte is the quantity placed in
	 * notes so far, and qteGoal is the group's total quantity.
	 */
	class SharingLine {
		long idArticle;
		BigDecimal total;
		String lib;
		BigDecimal qte = BigDecimal.ZERO;
		BigDecimal qteGoal;
		boolean isSupp;
		List<IdLineAndQte> docLinesIdsAndQte;
		int qteNbDecimales;
		BigDecimal puTtc;

		SharingLine(Long idArticle, BigDecimal total, String lib, BigDecimal qteGoal, boolean isSupp, List<IdLineAndQte> docLinesIdsAndQte, int qteNbDecimales) {
			this.idArticle = idArticle;
			this.total = total;
			this.lib = lib;
			this.qteGoal = qteGoal;
			this.isSupp = isSupp;
			this.docLinesIdsAndQte = docLinesIdsAndQte;
			this.qteNbDecimales = qteNbDecimales;
			// The unit price is total divided by qteGoal to 5 significant digits, for example 10 /
			// 3 = 3.3333. A zero goal gives a price of 0 instead of a division error.
			this.puTtc = qteGoal.compareTo(BigDecimal.ZERO)==0 ? BigDecimal.ZERO : this.total.divide(qteGoal, new MathContext(5));
			// The starting placed quantity is the sum of what each source line already has in
			// notes.
			for (IdLineAndQte iaq : docLinesIdsAndQte) {
				qte = qte.add(iaq.qte);
			}
		}

		BigDecimal getQteToShare() {
			return qteGoal.subtract(qte).setScale(5, RoundingMode.HALF_UP);
		}

		List<Long> getLineIds() {
			List<Long> idsLine = new ArrayList<>();
			for (IdLineAndQte idl : docLinesIdsAndQte) {
				idsLine.add(idl.idLine);
			}
			return idsLine;
		}

		void addQteInNote(LMBCommande note, BigDecimal qte) {
			addQteInNote(note, qte, qteNbDecimales);
		}

		/**
		 * Fills the source lines in order, each up to its own remainder. For example, with
		 * remainders 1 and 2, a request of 2.5 puts 1 on the first line and 1.5 on the second. The
		 * group's qte grows by the full amount asked, whatever the lines absorbed.
		 */
		void addQteInNote(LMBCommande note, BigDecimal qte, int qteNbDecimales) {
			BigDecimal asked = qte;
			for (IdLineAndQte idl : docLinesIdsAndQte) {
				BigDecimal toDispatch = idl.getToDispatch();
				if(toDispatch.compareTo(BigDecimal.ZERO) == 0)
					continue;
				if (toDispatch.compareTo(qte) >= 0) {
					idl.addLineToNote(note, qte, qteNbDecimales);
					break;
				} else {
					idl.addLineToNote(note, toDispatch, qteNbDecimales);
					qte = qte.subtract(toDispatch);
				}
			}
			this.qte = this.qte.add(asked);
		}

		BigDecimal getSumQteInNotes() {
			Long sourceId = getSource().getKeyValue();
			// Sums the quantities of note lines linked to this group's source lines, counting only
			// notes linked to the parent with link type 5 and excluding the parent itself. The id
			// list "[1, 2]" is turned into "(1, 2)" for the IN clause.
			String sql = "SELECT SUM(notes_contenu.qte)" + " FROM commandes_contenu notes_contenu" + " JOIN liaison_cdc_cdc_contenu liaison ON notes_contenu.id_commande_contenu = liaison.id_cdc_contenu_cible AND liaison.id_cdc_contenu_source IN "+getLineIds().toString().replace("[", "(").replace("]", ")")+" WHERE liaison.id_cdc_contenu_cible IN" + " ( " + "SELECT "+"cdc_cible_contenu.id_commande_contenu" + " FROM commandes_contenu cdc_cible_contenu" + " JOIN liaisons_cdc_cdc liaison_cdc ON cdc_cible_contenu.id_commande = liaison_cdc.id_cdc_cible AND liaison_cdc.id_cdc_source = " + sourceId + " AND liaison_cdc.id_liaison_type = 5" + " JOIN commandes cmd ON liaison_cdc.id_cdc_cible = cmd.id_commande AND cmd.id_commande != " + sourceId + " )";
			return GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue(sql));
		}
	}

	/**
	 * Quantity of one article used by checkMissingLines. Entries built from a line support
	 * isSameAs, while entries built from an article have no line and only appear in the missing
	 * list.
	 */
	private class ArticleAndQte {
		LMBArticle article;
		LMBDocLineCdc line;
		BigDecimal qte;

		ArticleAndQte(LMBDocLineCdc line) {
			this.line = line;
			this.article = line.getArticle();
			this.qte = line.getQuantity();
		}

		ArticleAndQte(LMBArticle article, BigDecimal qte) {
			this.article = article;
			this.qte = qte;
		}

		@Override
		public String toString() {
			return LMBNumberDisplay.displayQte(qte, 2) + " x " + article.getLibelle();
		}

		private boolean isSameAs(LMBDocLineCdc ldc) {
			return line.isSameAsLazy(ldc);
		}
	}

	/**
	 * Adds up the lines of paid notes, merging lines that isSameAsLazy reports as equal, and
	 * compares each article's total with the first parent line of the same article. An article
	 * paid in larger quantity than the parent now holds, or absent from the parent, is listed in
	 * an alert. For example, 3 paid against 2 in the parent lists "1 x" followed by the article
	 * name.
	 */
	private void checkMissingLines() {
		List<ArticleAndQte> lineNotes = new ArrayList<>();
		for (LMBCommande note : notes) {
			if (note.isValidated()) {
				for (LMBDocLineCdc ldc : (List<LMBDocLineCdc>) note.getContentList()) {
					boolean done = false;
					for (ArticleAndQte aq : lineNotes) {
						if (aq.isSameAs(ldc)) {
							aq.qte = aq.qte.add(ldc.getQuantity());
							done = true;
							break;
						}
					}
					if (!done) {
						lineNotes.add(new ArticleAndQte(ldc));
					}
				}
			}
		}
		List<LMBDocLineCdc> sources = getSource().getContentList();
		List<ArticleAndQte> missing = new ArrayList<>();
		for (ArticleAndQte note : lineNotes) {
			boolean done = false;
			for (LMBDocLineCdc source : sources) {
				if (source.getArticle().getKeyValue() == note.article.getKeyValue()) {
					if (source.getQuantity().compareTo(note.qte) < 0) {
						missing.add(new ArticleAndQte(note.article, note.qte.subtract(source.getQuantity())));
					}
					done = true;
					break;
				}
			}
			if (!done) {
				missing.add(note);
			}
		}
		if (!missing.isEmpty()) {
			MessagePopupNice alert = new MessagePopupNice(
					CommonsCore.getResourceString(this, R.string.sharing_note_alert, StringUtils.join(missing, "\n- ")),
					CommonsCore.getResourceString(this, R.string.sharing_note_alert_title)
			);
			alert.show(this);
		}
	}

	private void removeSelectedNote(){
		YesNoPopupNice yn = new YesNoPopupNice(CommonsCore.getResourceString(this, R.string.delete_note));
		yn.setOnValidateListener(yes -> {
			if(!yes)
				return;
			// Removes the selected note, cancels it in the database if it was saved, and rebuilds
			// the groups. Selection then goes back to the first note, or to -1 when none is left.
			AKCommande cmd = notes.remove(selectedIndex);
			cancelNote(cmd);
			nbParts.setText(String.valueOf(notes.size()));
			initSharingLines();
			((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
			((BaseAdapter) docLineSource.getAdapter()).notifyDataSetChanged();
			selectedIndex = notes.size() > 0 ? 0 : -1;
		});
		yn.show(getActivity());
	}

	/**
	 * Gives every group's remaining quantity to cmd and sets each group's qte to its goal. The
	 * rebuild that follows reloads the groups from the database anyway.
	 */
	private void addAllLinesTo(AKCommande cmd) {

		for (SharingLine sl : sharingLines) {
			BigDecimal qte = sl.getQteToShare();

			if (qte.compareTo(BigDecimal.ZERO) > 0) {
				sl.addQteInNote(cmd, qte);
				sl.qte = sl.qteGoal;
			}
		}
		initSharingLines();
		((BaseAdapter) listNotes.getAdapter()).notifyDataSetChanged();
		((BaseAdapter) docLineSource.getAdapter()).notifyDataSetChanged();
	}
}
