/*
 * Shows the cart of the document held by DocHolder as a drag-sortable list, with the amount to
 * pay, a footer (checkout label and print-addition button) and a send or terminate button chosen
 * from the document's type and state. Callers drive it through refresh(LMBRefreshData), which
 * always rebuilds the footer and then dispatches on data.code. Sending goes through
 * AKActions_Bridge.sendNextOrder, and every outcome ends in closeOnDelay, which may replace the
 * activity. Printing the addition first checks the shown total, may run menu identification, and
 * then prints. progressHUD and commandeToPrint are shared with the print callbacks, and initView
 * must run before refresh because it binds every view and sets the adapter.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.commandes.CommandeActivity;
import fr.zalritia.airkitchen.tablet.vente.adapter.panier.PanierDragSortAdapter;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKVariablesConstantes;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.popup.MenuIdentificationPopup;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.SimpleItemTouchHelperCallback;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.popup.print.EchecImpressionPopup;
import fr.zalritia.commons.popup.print.MultiPrintingPopup;
import fr.zalritia.commons.utils.DevisUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.compositions.IdentificatedMenu;
import fr.zalritia.core.model.articles.compositions.MenuIdentificationProcess;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.List;

public class VentePanierFragment extends LMBRefreshFragments {

	/**
	 * Codes read from LMBRefreshData.code in refresh(); REFRESH_PANIER and CHANGE_PRICE_DISPLAY
	 * take the same branch.
	 */
	public static final int REFRESH_PANIER = 412;
	public static final int REFRESH_FULL_PANIER = 413;
	public static final int OPEN_REMISES = 414;
	public static final int CHANGE_PRICE_DISPLAY = 415;
	public static final int ON_CLICK_NOM_CLIENT = 102;

	private View layoutFooter;
	private View printAddition;
	private TextView txtEncaisser;

	/*----------------------*/
	/*		UI Elements		*/
	/*----------------------*/
	private RecyclerView panierList;
	private PriceTextView txtRegler;
	private PanierDragSortAdapter panierAdapter;
	private TextView btnSend;

	/**
	 * Created anew by each doPrintAddition call; the print callbacks show and dismiss this
	 * instance, so they rely on doPrintAddition having run first.
	 */
	private LMBSVProgressHUD progressHUD;
	/**
	 * Kept so the retry action of the print-failure popup can reprint the same command with the
	 * same callback.
	 */
	private AKCommande commandeToPrint;

	/*----------------------*/
	/*		Listener		*/
	/*----------------------*/

	private final PerformedClickListener onClickEndCommande = new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CLICK_TERMINER_COMMANDE) {
		@Override
		public void performClick(View v) {
			// Read before the document is saved and cleared, because clearing drops the current
			// document; its negation is passed on to CommandeActivity.open.
			boolean isTakeAway = AKDocHolder.getInstance().isCommandeALivrer();
			DocHolder.getInstance().doSaveOrUpdate();
			// Cleared only after saving, so the next screen opens with no current document.
			DocHolder.getInstance().clearCurrentDoc();

			CommandeActivity.open(getActivity(), !isTakeAway);
			getActivity().finish();
		}
	};

	private final View.OnClickListener onClickSendFirstOrder = new PerformedClickListener(Log_User.Element.ACCUEIL_PANIER_ENVOYER) {
		@Override
		public void performClick(View v) {
			// The cast is unchecked; a null document passes through and sendNextOrder returns at
			// once.
			LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
			sendNextOrder((LMDocumentWithCarac) currentDoc);
		}
	};

	private final View.OnClickListener onPrintAddition = new PerformedClickListener(Log_User.Element.ACCUEIL_PANIER_ENVOYER) {
		@Override
		public void performClick(View v) {
			LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
			// With no current document nothing is checked or printed.
			if (currentDoc == null) {
				return;
			}

			// The displayed total is checked against the document first; printing happens only
			// inside the callback, which runs whichever way the check ends.
			refreshMontantTotal(new Runnable() {
				@Override
				public void run() {
					// Any setting other than the name of the none value starts menu
					// identification. An empty identification result prints directly; otherwise
					// printing waits for the popup's onDone.
					if (!AKVariablesInstances.IDENTIFICATION_MENUS.get().matches(AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.none.name())) {
						MenuIdentificationProcess p = new MenuIdentificationProcess(currentDoc, new MenuIdentificationProcess.MenuIdentificationListener() {
							@Override
							public void identifiedMenus(List<IdentificatedMenu> menus) {
								if (menus.isEmpty()) {
									doPrintAddition(currentDoc);
								} else {
									MenuIdentificationPopup popup = new MenuIdentificationPopup(currentDoc, menus, new MenuIdentificationPopup.IdentificationListener() {
										@Override
										public void showLoading() {
											((AKTabletActivity) activity).showWaiting();
										}

										@Override
										public void onDone() {
											((AKTabletActivity) activity).dismissWaiting();
											doPrintAddition(currentDoc);
										}
									});
									PopupView.popInPopup(activity, popup);
								}
							}
						});
						p.execute();
					} else {
						doPrintAddition(currentDoc);
					}
				}
			});
		}
	};

	private AKAction_Core.PrintAdditionResult printAdditionResult = new AKAction_Core.PrintAdditionResult() {
		@Override
		public void onStart() {
			progressHUD.showInView();
		}

		@Override
		public void onFailed() {
			progressHUD.dismiss();
			// The first lambda is the retry: it shows the progress indicator again and reuses
			// printAdditionResult, so every further failure reopens this popup. The second lambda
			// does nothing.
			EchecImpressionPopup echecImpressionPopup = new EchecImpressionPopup(printer -> {
				progressHUD.showInView();
				AKActions_Bridge.printAddition(commandeToPrint, printAdditionResult);
			}, di -> {
			});
			echecImpressionPopup.show(VentePanierFragment.this.activity);
		}

		@Override
		public void onSuccess() {
			progressHUD.dismiss();
		}

		@Override
		public void onPrintersEmpty() {
			String error = activity.getResources().getString(R.string.erreur_aucune_imprimante_connectee);
			MessagePopupNice popup = new MessagePopupNice(error, activity.getResources().getString(R.string.warning));
			popup.show(activity);
		}

		@Override
		public void onNoVendeur() {

		}
	};

	@Override
	public void refresh(LMBRefreshData data) {
		// Runs before the switch, so a code with no case still updates the footer.
		refreshFooter();
		switch (data.code) {
			case REFRESH_PANIER:
			case CHANGE_PRICE_DISPLAY:
				refreshPanierDatas();
				break;
			// Passes true to the adapter, unlike the false used for the other codes, then
			// refreshes the totals without forcing.
			case REFRESH_FULL_PANIER:
				((PanierDragSortAdapter) panierList.getAdapter()).refresh(true);
				refreshTotal();
				break;
			// This code carries an ArticleAndLine in data.obj. The cart is refreshed with force
			// before scrolling, so the position lookups see the current lines.
			case 364:
				//Défilement vers la ligne de l'article
				refreshPanierDatas(true);
				ArticleAndLine articleAndLine = (ArticleAndLine) data.obj;
				Long idLine = articleAndLine.getIdDocLine();
				if(AKDocHolder.getInstance().isOnTable()){
					// Position 0 counts as not found as well, since only results above 0 lead to a
					// scroll.
					int linePosition = panierAdapter.getPositionForLine(idLine);
					if (linePosition > 0) {
						panierList.smoothScrollToPosition(linePosition);
					} else {
						// Without the line, it looks up the position the adapter gives for the
						// next preparation order and scrolls one row before it; for example 7
						// becomes 6, and a result of 0 or less means no scroll.
						int ordrePosition = panierAdapter.getPositionForOrdre((articleAndLine.getArticle().getOrdrePreparation() + 1));
						ordrePosition--;
						if (ordrePosition > 0) {
							panierList.smoothScrollToPosition(ordrePosition);
						}
					}
				} else {
					// Off table, the article's index in the document is used as the list position;
					// -1 means it is absent, so nothing scrolls.
					int articlePosition = DocHolder.getInstance().getCurrentDoc().indexOf(articleAndLine.getArticle());
					if(articlePosition >= 0){
						panierList.smoothScrollToPosition(articlePosition);
					}
				}
				break;
			case OPEN_REMISES:
				// data.obj must be an LMBDocLineStandard here, or the cast fails.
				VenteAddRemiseFragment air = new VenteAddRemiseFragment(activity, VendeurHolder.getCurrentVendeur(), container, ((LMBDocLineStandard) data.obj), onDataRefresh);
				air.show();
				break;
		}
	}

	private void refreshPanierDatas() {
		refreshPanierDatas(false);
	}

	/**
	 * force is forwarded through refreshTotal to refreshBtnEndCommande as its updateIfNeeded
	 * argument.
	 */
	private void refreshPanierDatas(boolean force) {
		show();

		// With no document the list is made INVISIBLE, which keeps its layout space, and the
		// adapter is not refreshed; the totals are still refreshed.
		if (DocHolder.getInstance().isNull()) {
			panierList.setVisibility(View.INVISIBLE);
		} else {
			panierList.setVisibility(View.VISIBLE);
			((PanierDragSortAdapter) panierList.getAdapter()).refresh(false);
		}
		refreshTotal(force);
	}

	private void refreshFooter() {
		if (DocHolder.getInstance().isDevis()) {
			// A quote takes its button label from its status; any other document gets the checkout
			// label.
			txtEncaisser.setText(DevisUtils.getLabelButtonDevis(activity, ((LMBDevis) DocHolder.getInstance().getCurrentDoc()).getStatut()));
		} else {
			txtEncaisser.setText(CommonsCore.getResourceString(R.string.encaissement));
		}
		// The print-addition button shows only for a document on a table; its listener is set
		// again on every call.
		printAddition.setVisibility(AKDocHolder.getInstance().isOnTable() ? View.VISIBLE : View.GONE);
		printAddition.setOnClickListener(onPrintAddition);

		// The footer stays visible if either the label has text or the print button shows, and it
		// is hidden only when both are absent.
		boolean show = !txtEncaisser.getText().toString().isEmpty();
		show |= (printAddition.getVisibility() == View.VISIBLE);
		ViewUtils.setViewsVisibleOnCondition(show, layoutFooter);
	}

	private void refreshTotal(){
		refreshTotal(false);
	}
	private void refreshTotal(boolean updateTotal){
		refreshBtnEndCommande(updateTotal);
		refreshTotalAmt();
	}

	VentePanierFragment(Activity a, ViewGroup container, OnDataRefresh onDataRefresh) {
		super(a, container, onDataRefresh);
	}

	@Override
	public View initView() {
		// Every view used by the other methods is bound here, so none of them may run before this
		// method has.
		View panierFrag = getLayoutInflater().inflate(R.layout.vente_liste_fragment, container, false);
		panierList = (RecyclerView) panierFrag.findViewById(R.id.vente_panier_list);
		panierList.setHasFixedSize(true);
		panierList.setLayoutManager(new LinearLayoutManager(getActivity()));
		btnSend = (TextView) panierFrag.findViewById(R.id.panier_button_send);
		printAddition = panierFrag.findViewById(R.id.activity_vente_print_addition);
		layoutFooter = panierFrag.findViewById(R.id.layout_panier_footer);
		txtEncaisser = (TextView) panierFrag.findViewById(R.id.activity_vente_encaisser);
		txtRegler = (PriceTextView) panierFrag.findViewById(R.id.vente_txt_montant_a_regler);

		// Runs before an adapter exists; these calls touch only btnSend and txtRegler.
		refreshBtnEndCommande();
		refreshTotalAmt();

		RecyclerView.ItemAnimator itemAnimator = panierList.getItemAnimator();
		// Change animations are turned off and the change duration is set to 0, so updating a line
		// redraws it in place, while adds and removes animate over 200 ms.
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}
		itemAnimator.setAddDuration(200);
		itemAnimator.setRemoveDuration(200);
		itemAnimator.setChangeDuration(0);

		panierAdapter = new PanierDragSortAdapter(activity, panierList, new PanierDragSortAdapter.PanierListener() {
			@Override
			public void refresh() {
				((PanierDragSortAdapter) panierList.getAdapter()).refresh(false);
				refreshTotal();
			}

			@Override
			public void onCallNextOrdre() {
				// The cast assumes the current document is an AKCommande when the adapter asks for
				// the next preparation order.
				AKCommande currentCmd = (AKCommande) DocHolder.getInstance().getCurrentDoc();
				sendNextOrder(currentCmd);
			}

			@Override
			public void openRemise(LMBDocLineStandard article) {
				VenteAddRemiseFragment air = new VenteAddRemiseFragment(activity, VendeurHolder.getCurrentVendeur(), container, article, onDataRefresh);
				air.show();
			}
		});
		// ItemTouchHelper with this callback turns touch gestures into adapter calls, which is how
		// the lines are drag-sorted.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(panierAdapter);
		ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(panierList);

		refreshFooter();
		// The refresh branches cast panierList.getAdapter() to PanierDragSortAdapter, so they
		// depend on this assignment.
		panierList.setAdapter(panierAdapter);
		setAppiumIds();
		return panierFrag;
	}

	private void setAppiumIds() {
		Appium.setId(panierList, Appium.AppiumId.VENTE_LISTE_ELEMENTS);
		Appium.setId(printAddition, Appium.AppiumId.VENTE_IMG_PRINTER);
		Appium.setId(txtRegler, Appium.AppiumId.VENTE_TXT_REGLER);
	}

	private void refreshBtnEndCommande() {
		refreshBtnEndCommande(false);
	}

	/**
	 * hasLines is true only when a current document exists and holds at least one
	 * line; every send or terminate button below requires it, so an empty or missing document
	 * never shows one.
	 */
	private void refreshBtnEndCommande(boolean updateIfNeeded) {
		LMDocument currentDoc = AKDocHolder.getInstance().getCurrentDoc();

		boolean hasLines = true;
		if (currentDoc == null || currentDoc.isEmpty() ) {
			hasLines = false;
		}
		boolean canSend = false;
		if (currentDoc instanceof AKCommande) {
			AKCommande commande = (AKCommande) currentDoc;
			boolean isSurPlace = commande.isSurPlace();

			//1er envoi de la commande
			boolean isFirstOrder = commande.getOrdrePreparation() < 0;
			canSend = isFirstOrder && hasLines;

			boolean isPaid = commande.isPaid();
			// A command that is not on site, has lines and is unpaid gets terminate, which takes
			// precedence over send; paid or on-site commands fall through to the first-send check.
			if (!isSurPlace && hasLines && !isPaid) {
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setText(activity.getResources().getString(R.string.terminate));
				btnSend.setOnClickListener(onClickEndCommande);
			} else if (canSend) {
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setText(activity.getResources().getString(R.string.send_button));
				btnSend.setOnClickListener(onClickSendFirstOrder);
			} else {
				btnSend.setVisibility(View.GONE);
				btnSend.setOnClickListener(null);
			}

		} else if (currentDoc instanceof AKVente) {
			// A sale can be sent only when it has lines and ticket production is allowed; the
			// label becomes resend when it already has a preparation note that is not a
			// correction.
			canSend = hasLines && AKVariablesInstances.ALLOW_TICKET_PRODUCTION.get();
			if (canSend) {
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.VISIBLE);
				LMBBonPreparation bdp = ((AKVente) currentDoc).getBdp();
				if (bdp != null && !bdp.isCorrection()) {
					btnSend.setText(activity.getResources().getString(R.string.resend_button));
				} else {
					btnSend.setText(activity.getResources().getString(R.string.send_button));
				}
				btnSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
						VentePanierFragment.this.sendNextOrder((LMDocumentWithCarac) currentDoc);
					}
				});
			} else {
				btnSend.setVisibility(View.GONE);
				btnSend.setOnClickListener(null);
			}
		} else {
			// Any other document type, or none, hides the button and removes its listener.
			btnSend.setVisibility(View.GONE);
			btnSend.setOnClickListener(null);
		}
	}

	public void sendNextOrder(LMDocumentWithCarac document) {
		if (document == null) {
			return;
		}
		// Every result, including the two error cases, ends in close(). The error toasts are shown
		// after close has been called, which may already have scheduled a change of activity.
		AKActions_Bridge.sendNextOrder(document, new AKAction_Core.PrintBdpResult() {
			@Override
			public void onPrintersEmpty() {
				close();
				String error = activity.getResources().getString(R.string.erreur_aucune_imprimante_connectee);
				RCToast.makeText(activity, error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onZonesEmpty() {
				close();
				String error = activity.getResources().getString(R.string.erreur_aucune_zone_associe);
				RCToast.makeText(activity, error, Toast.LENGTH_SHORT);
			}

			private void close() {
				// When closeOnDelay schedules a move to another activity the cart is left as is;
				// otherwise it is refreshed on the UI thread, since the callback may arrive on
				// another thread.
				if (!closeOnDelay(activity, document)) {
					activity.runOnUiThread(() -> VentePanierFragment.this.refresh(new LMBRefreshData(REFRESH_PANIER)));
				}
			}

			@Override
			public void linesToPrint(LMBBonPreparation bdpHolder, List<MultiPrintingLine> msgToDisplay) {
				// close runs only when the multi-printing popup reports completion, not when
				// linesToPrint is called.
				new MultiPrintingPopup(activity, msgToDisplay, () -> {
					close();
				}).show();
			}

			@Override
			public void onDone() {
				close();
			}
		});
	}

	public static boolean closeOnDelay(Activity activity, LMDocument document) {
		Log_Dev.vente.i(VentePanierFragment.class, "closeOnDelay", document + " - " + Utils.logStackTrace());
		// Static, so it can be used without a fragment. AKTabletActivity decides which class
		// should follow this document; if that is the current activity it returns false and does
		// nothing.
		Class classes = AKTabletActivity.getEndingClassToLaunch(document, false);
		if (classes != activity.getClass()) {
			// After 500 ms on the main thread it clears the document, starts the next activity and
			// finishes this one unless it is the home activity. It returns true at once, before
			// any of this runs.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				DocHolder.getInstance().clearCurrentDoc();
				activity.startActivity(new Intent(activity, classes));
				if (activity.getClass() != ActivityBridge.getInstance().getAccueilActivityClass()) {
					activity.finish();
				}
			}, 500);
			return true;
		}
		return false;
	}

	public void refreshMontantTotal(final Runnable onEnd) {
		// The total is parsed from the displayed text with the " €" suffix removed, e.g. "12.50 €"
		// gives 12.50, so this depends on how txtRegler formats its text.
		BigDecimal toRegler = GetterUtil.getBigDecimal(txtRegler.getText().toString().replace(" €", ""));
		DocHolder.getInstance().checkMontant(toRegler, new DocHolder.CheckMontantListener() {
			@Override
			public void onDocNull() {
				onEnd.run();
			}

			@Override
			public void onMontantOk() {
				onEnd.run();
			}

			@Override
			public void onMontantKo(BigDecimal newMontant) {
				// onEnd runs before the toast and the cart refresh, so an addition printed after a
				// correction starts while the new amount is being shown.
				onEnd.run();
				RCToast.makeText(getActivity(), "Montant mis à jour, nouveau montant : " + newMontant);
				VentePanierFragment.this.refresh(new LMBRefreshData(REFRESH_PANIER));
			}
		});
	}

	private void doPrintAddition(LMDocument currentDoc) {
		progressHUD = new LMBSVProgressHUD(activity, activity.getString(R.string.printer_addition), true);
		// The document is stored as an AKCommande before printing, and the retry in
		// printAdditionResult reuses it; the button that leads here shows only on a table.
		commandeToPrint = (AKCommande) currentDoc;
		AKActions_Bridge.printAddition((AKCommande) commandeToPrint, printAdditionResult);
	}

	private void refreshTotalAmt() {
		// toPlainString writes the amount without exponent notation before the inherited refresh()
		// is called.
		txtRegler.setText(DocHolder.getInstance().getMontant().toPlainString());
		refresh();
	}

	@Override
	public Integer getIdFragment() {
		return null;
	}
}
