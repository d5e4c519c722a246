/*
 * Runs the tablet checkout screen for the document held by DocHolder. It builds a client panel and
 * a payment panel, shows the finish button only when the document may be validated, and validates
 * or saves the document when that button is pressed. The panels and the payment listener report
 * back through onDataRefresh codes. Validation callbacks chain an optional signature,
 * preparation-ticket printing and an end popup, then open the ending screen. progressHUD is
 * created by validateDocument and dismissed by the callbacks, and the subclasses only change
 * whether the document is cleared at the end and whether sharing is offered.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.annuaire.ClientsActivity;
import fr.zalritia.airkitchencore.AKActionAccess_Bridge;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.commande.AKCommandeController;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementReglementFragment;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.activities.phone.popup.PhoneFinishVentePopup;
import fr.zalritia.commons.afficheur.Afficheur;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.popup.print.MultiPrintingPopup;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBBonPreparation;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.utils.MultiPrintingLine;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.utils.TouchSoundsUtils;

import java.math.BigDecimal;
import java.util.List;

public class EncaissementActivity extends AKTabletActivity {
	/**
	 * A note opens EncaissementNoteSharing, which never offers sharing and keeps the document at
	 * the end; every other document opens this base screen.
	 */
	public static Intent getEncaissementToStart(Activity fromActivity){
		if(DocHolder.getInstance().getCurrentDoc().isNote()){
			return new Intent(fromActivity, EncaissementNoteSharing.class);
		}
		return new Intent(fromActivity, EncaissementActivity.class);
	}
    /**
     * Set to this in initContent. The anonymous listeners use it for strings and popups, so they
     * rely on initContent having run.
     */
    private Activity activity;
	/**
	 * A new HUD is created on each validateDocument call, and the validation callbacks dismiss it,
	 * so they assume validateDocument ran first.
	 */
	private LMBSVProgressHUD progressHUD;
	private LinearLayout clientContainer, reglementContainer;
    private TextView txtMenuReglement;
    private Button btnTerminateVente;
    private EncaissementReglementFragment encaissementReglementFragment;
    private AKEncaissementClientFragment encaissementClientFragment;

	/**
	 * Opens the note sharing review screen and closes checkout, so the payment is made from there
	 * instead.
	 */
	private View.OnClickListener onClickShare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startRCFragmentActivity(new Intent(EncaissementActivity.this, NoteSharingActivityReview.class));
			finish();
		}
	};

	/**
	 * This is the single channel through which both panels and onPaymentAddedListener report
	 * changes. Code -1, sent by onRefreshDatas, falls into the default branch.
	 */
	private OnDataRefresh onDataRefresh = new OnDataRefresh() {
		@Override
		public void onDataRefresh(LMBRefreshData data) {
			// CODE_CHOISIR_CLIENT opens the client screen with request code 37, which onActivityResult
			// handles; 121 carries a refund; any other code refreshes both fragments, the pay
			// button and the share button.
			switch (data.code){
				case AKEncaissementClientFragment.CODE_CHOISIR_CLIENT:
					ClientsActivity.open(EncaissementActivity.this, (LMBClient) data.obj, 37);
					break;
				// actRefund sends this code with the Reglement as obj, and it is cast back here
				// before the payment panel acts on it.
				case 121:
					Reglement refund = (Reglement) data.obj;
					encaissementReglementFragment.actFor(refund);
					encaissementReglementFragment.refresh();
					break;
				default:
					encaissementReglementFragment.refresh();
					encaissementClientFragment.refresh(new LMBRefreshData(124, DocHolder.getInstance().getCurrentClient()));
					refreshPayButton();
					initBtnPartager();
					break;
			}

		}
	};
	/**
	 * Only the payment tab id is handled; clicks from any other view are ignored.
	 */
	private final View.OnClickListener onClickMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.encaissement_menu_txt_reglement:
					afficherFragmentReglement();
					break;
			}
		}
	};
	@Override
	public String getPageTitle() {
		return String.valueOf(R.string.titre_encaissement);
	}

	@Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup content) {
		LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
		// An order being split is redirected to the review screen. finish() only schedules
		// closing, so the layout below is still inflated and returned.
		if(currentDoc instanceof AKCommande && ((AKCommande) currentDoc).getStatut() == LMBCommande.CmdStatus.divisionencour){
			startRCFragmentActivity(new Intent(this, NoteSharingActivityReview.class));
			finish();
		}
        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.activity_encaissement, content, false);
        initContent(layout);
        showBackButton();
        initListener();
        setAppiumIds();
        return layout;
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }

	/**
	 * The view lookups must come first, because the fragments are built on these containers and
	 * refreshPayButton uses btnTerminateVente.
	 */
	private void initContent(ConstraintLayout content) {
		clientContainer = content.findViewById(R.id.encaissement_menu_client_partager_fragment);
		reglementContainer = content.findViewById(R.id.encaissement_menu_reglement_ticket_fragment);
		txtMenuReglement = content.findViewById(R.id.encaissement_menu_txt_reglement);
		btnTerminateVente = content.findViewById(R.id.encaissement_terminate_vente);

		activity = this;

		initFragments();
		refreshPayButton();
		hideMenuButton();
		initBtnPartager();
	}

	/**
	 * This runs at start-up, on resume and on each default refresh, so the share button follows
	 * payments and discounts as they change.
	 */
	private void initBtnPartager(){
        if(askToShare()){
            initButtonAction(CommonsCore.getResourceString(activity, R.string.share), onClickShare);
        }else {
            setButtonActionVisibility(View.GONE);
        }
    }

	/**
	 * The client panel receives the client held at creation time, and the payment panel starts
	 * with refresh code -1.
	 */
	private void initFragments() {
		Client clientCourant = DocHolder.getInstance().getCurrentClient();
        encaissementClientFragment = new AKEncaissementClientFragment(this, clientContainer, onDataRefresh, clientCourant);
        encaissementReglementFragment = new EncaissementReglementFragment(this, reglementContainer, onDataRefresh, docValidationListener, onPaymentAddedListener);

		encaissementClientFragment.show();
		encaissementReglementFragment.show(new LMBRefreshData(-1));
	}

	private void initListener() {
		txtMenuReglement.setOnClickListener(onClickMenu);
		// The finish button and the payment panel's ValidateDocumentListener both end up in
		// validateDocument.
		btnTerminateVente.setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CLICK_TERMINER_VENTE) {
			@Override
			public void performClick(View view) {
				validateDocument();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initBtnPartager();
		// This guard covers a resume before getContentLayout has built the fragments.
		if(encaissementClientFragment != null)
			encaissementClientFragment.refresh(new LMBRefreshData(124, DocHolder.getInstance().getCurrentClient()));
	}

	@Override
	protected void amRefresh() {
		super.amRefresh();
		encaissementClientFragment.refresh(new LMBRefreshData(-1));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 37 is the request code passed to ClientsActivity.open, and on return both panels reload
		// using the client now in DocHolder. Every result, 37 included, is then offered to
		// PopupAbstractPayActivity, and super only receives the results it does not consume.
		if (requestCode == 37) {
			if(encaissementClientFragment != null)
				encaissementClientFragment.refresh(new LMBRefreshData(124, DocHolder.getInstance().getCurrentClient()));
			if(encaissementReglementFragment != null)
				encaissementReglementFragment.refresh(new LMBRefreshData(-1));
		}
		if(!PopupAbstractPayActivity.manageActivityResult(requestCode, resultCode, data, onPaymentAddedListener)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void refreshPayButton() {
		LMDocument doc = DocHolder.getInstance().getCurrentDoc();

		// Validation is allowed if partial payment is permitted, if the amount left to pay
		// compares equal to zero, or if the total equals 0.00. equals is scale-sensitive, so a
		// total of 0 at scale 0 fails the third test, while compareTo ignores scale. Example: a
		// total of 12.50 with 10.00 paid leaves 2.50 to pay, so the button is hidden unless
		// partial payment is allowed.
		boolean allowedValidation = doc!= null && (doc.canBePartiallyPaid()
				|| doc.getReglements().getToPayValue().compareTo(BigDecimal.ZERO) == 0
				|| doc.getMontantTTC().equals(BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP))
		);

		if (allowedValidation) {
			btnTerminateVente.setVisibility(View.VISIBLE);
		} else {
			btnTerminateVente.setVisibility(View.GONE);
		}
	}

	private EncaissementReglementFragment.ValidateDocumentListener docValidationListener = new EncaissementReglementFragment.ValidateDocumentListener() {
		@Override
		public void onValidate() {
			validateDocument();
		}
	};
	
	/**
	 * Nothing happens without a document. Sales and notes are validated, or cancelled if they are
	 * already cancelled or cancelling. Other documents go to validateDoc only when they are an
	 * AKCommande whose payments compare equal to the total, for example 20.0 against 20.00.
	 * Anything else is saved and ended directly.
	 */
	private void validateDocument() {
		LMDocument doc = DocHolder.getInstance().getCurrentDoc();
		if (doc == null) {
			return;
		}
		progressHUD = new LMBSVProgressHUD(this);
		progressHUD.showInView();

		// Vente ou note de vente : validation ou annulation selon l'état du document
		if(doc.isVente() || doc.isNote()){
			AKActions_Bridge.validateDoc(getActivity(), doc, docValidation, !(doc.isCancelled() || doc.isCancelling()) ? DocValidationProcess.DocIntention.VALIDATION : DocValidationProcess.DocIntention.ANNULATION );
		}
		else {
			BigDecimal docTTC = doc.getMontantTTC();
			BigDecimal docReglements = doc.getMontantReglementsFromPayments();

			final boolean acompte = doc instanceof AKCommande && docTTC.compareTo(docReglements) == 0;
			if (acompte) {
				AKActions_Bridge.validateDoc(getActivity(), doc, docValidation);
			} else {
				// The save and endOnValidation run inside the Runnable handed to
				// EasyPrintingProcess.printQueue, not inline.
				EasyPrintingProcess.printQueue(new Runnable() {
					@Override
					public void run() {
						doc.doSaveOrUpdate();
						endOnValidation(doc);
					}
				});
			}
		}
	}

	private DocValidationProcess.OnDocValidation docValidation = new DocValidationProcess.OnDocValidation() {
		@Override
		public void onDocNotPayed() {
			progressHUD.dismiss();
			new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.paid_less_than_to_pay),
					CommonsCore.getResourceString(activity, R.string.header_popup_erreur)).show(activity);
		}

		@Override
		public void onDocTropPercu() {
			progressHUD.dismiss();
		}

		@Override
		public void onDocValidated(final LMDocument doc) {
            // Mailing data is formatted before the printer is initialised. The rest of the ending
            // runs in the Runnable passed to initDocPrinter.
            encaissementClientFragment.formatMailingDatas(doc);
			encaissementClientFragment.initDocPrinter(doc, new Runnable() {
				@Override
				public void run() {
					Afficheur.AfficherFinVente(EncaissementActivity.this);
					// For a sale, a full preparation ticket is generated. print(doc) runs when
					// there are no printers, when there are no zones, or once the multi-print
					// popup closes; onDone does nothing, so that path never calls print(doc).
					// Other documents print directly, and RCSinglePrinterManager.Print() follows
					// in both branches.
					if(doc instanceof LMBVente){
						AKCommandeController.launchBonPreparationPrint(((LMBVente) doc).generateFullBDP(), false, new AKAction_Core.PrintBdpResult() {
							@Override
							public void onPrintersEmpty() {
								print(doc);
							}

							@Override
							public void onZonesEmpty() {
								print(doc);
							}

							@Override
							public void onDone() {

							}

							@Override
							public void linesToPrint(LMBBonPreparation bdp, List<MultiPrintingLine> bonPrintingLines) {
								new MultiPrintingPopup(activity, bonPrintingLines, new MultiPrintingPopup.CloseListener() {
									@Override
									public void onClose() {
										print(doc);
									}
								}).show();
							}
						});
					}
					else {
						print(doc);
					}
					RCSinglePrinterManager.Print();
				}
			});

		}

		// The finish popup is handed to Encaissement.onDocValidated. Its Runnable clears the
		// waiting state, opens the ending screen with CLEAR_TOP, returns RESULT_OK and closes
		// checkout.
		void print(final LMDocument doc){
			Encaissement.onDocValidated(((RCFragmentActivity)activity), new PhoneFinishVentePopup(getActivity()), new Runnable() {
				@Override
				public void run() {
					dismissWaiting();

					Intent intent = new Intent(EncaissementActivity.this, AKTabletActivity.getEndingClassToLaunch(doc, true));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startRCFragmentActivity(intent);
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		@Override
		public void onRequestSignature(final LMDocument doc) {
			progressHUD.dismiss();
			new SignaturePopup(activity, new SignaturePopup.OnSignatureValidated() {
				@Override
				public void onSignatureValidated(Bitmap signature) {
					doc.attachSignature(signature);
					new DocValidationProcess(getActivity(), doc, docValidation);
				}
			}).show();
		}
	};

	/**
	 * Built during field initialisation, so it receives whatever document DocHolder held when the
	 * activity instance was created.
	 */
	private PaymentAddedListener onPaymentAddedListener = new PaymentAddedListener(this, DocHolder.getInstance().getCurrentDoc()) {
		@Override
		public void onError(String title, String message) {
			MessagePopupNice popup = new MessagePopupNice(title, message, CommonsCore.getResourceString(activity, R.string.ok));
			popup.setButonColor(R.color.red_grey);
			popup.show(EncaissementActivity.this);
		}

		@Override
		protected void actRefund(final Reglement refund) {
			// Posted through runOnUiThread so that the refund branch of onDataRefresh touches the
			// views on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDataRefresh.onDataRefresh(new LMBRefreshData(121, refund));
				}
			});
		}

		@Override
		public void onRefreshDatas() {
			// Code -1 takes the default branch, which refreshes both panels, the finish button and
			// sharing, before the secondary screen is refreshed.
			if(onDataRefresh != null){
				onDataRefresh.onDataRefresh(new LMBRefreshData(-1));
			}
			refreshSecondaryScreen();
		}
	};

	/**
	 * The document is cleared only when dropDocOnEnding allows it. A message with what 1024 is
	 * then posted through RoverCashMessageService, and the customer display gets the end-of-sale
	 * message followed by the default one. The keyboard is hidden only if a view has focus. For a
	 * sale or note, a total of zero or more picks the paid text and a negative total picks the
	 * refund text.
	 */
	private void endOnValidation(LMDocument doc) {
		if(dropDocOnEnding()){
			DocHolder.getInstance().clearCurrentDoc();
		}
		Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1024);
		RoverCashMessageService.getInstance().post(message);

		LMBDisplayerManager.getInstance().postEndingVenteMessage(this);

		LMBDisplayerManager.getInstance().postDefaultMessage(this);

		if (activity.getCurrentFocus() != null) {
			KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
		}
		String popupFinTxt;
		if(doc.isVente() || doc.isNote()){
			popupFinTxt = doc.getMontantTTC().compareTo(BigDecimal.ZERO) >= 0 ?
					CommonsCore.getResourceString(activity, R.string.client_has_paid) :
					CommonsCore.getResourceString(activity, R.string.client_has_been_refund);
		}else {
			popupFinTxt = CommonsCore.getResourceString(activity, R.string.cdc_validated);
		}

		finalizeDocValidation(doc, popupFinTxt);
	}

	/**
	 * This dismisses the HUD, plays the touch sound, opens the ending screen with CLEAR_TOP so the
	 * screens above it are removed, triggers printing and closes checkout.
	 */
	private void finalizeDocValidation(final LMDocument doc, String popupFinTxt) {
		progressHUD.dismiss();
		TouchSoundsUtils.doSound(this);

		Intent intent = new Intent(this, AKTabletActivity.getEndingClassToLaunch(doc, true));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startRCFragmentActivity(intent);
		RCSinglePrinterManager.Print();
		finish();
	}

    /**
     * The payment tab is tinted with the application colour before the payment panel is shown.
     */
    public void afficherFragmentReglement() {
        txtMenuReglement.setTextColor(ContextCompat.getColor(getApplicationContext(), RCCommons.getColor()));

        encaissementReglementFragment.show();
    }

    private void setAppiumIds() {
        Appium.setId(txtMenuReglement, Appium.AppiumId.ENCAISSEMENT_MENU_TXT_REGLEMENT);
    }


	/**
	 * Sharing is offered only when note sharing is managed and the document is an AKCommande that
	 * is neither takeaway nor delivery, has a non-zero total, has no payments yet and has no
	 * discounts. This reads AKDocHolder, unlike the rest of the class, which uses DocHolder.
	 */
	boolean askToShare(){
		LMDocument doc = AKDocHolder.getInstance().getCurrentDoc();
		if(((AKActionAccess_Bridge)ActionAccess.getInstance()).manageNoteSharing()){
			if(doc instanceof AKCommande) {
				AKCommande cmd = (AKCommande) doc;
				return (!(cmd.isAEmporter() || cmd.isALivrer()) && doc.getMontantTTC().compareTo(BigDecimal.ZERO)!= 0 && doc.getReglements().getList().size() == 0 && doc.getRemises().isEmpty());
			}
		}
		return false;
	}

	/**
	 * The base screen clears the current document at the end; both subclasses keep it.
	 */
	boolean dropDocOnEnding(){
		return true;
	}

	/**
	 * Used for orders, so the document stays in DocHolder after ending.
	 */
	public static class EncaissementCommande extends  EncaissementActivity{
		@Override
		boolean dropDocOnEnding() {
			return false;
		}
	}

	/**
	 * Opened for notes by getEncaissementToStart. It hides the share button and keeps the document
	 * after ending.
	 */
	public static class EncaissementNoteSharing extends  EncaissementActivity{
		@Override
		boolean askToShare() {
			return false;
		}

		@Override
		boolean dropDocOnEnding() {
			return false;
		}
	}
}
