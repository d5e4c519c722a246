/*
 * Runs a popup activity for setting the details of a takeaway or delivery order: the mode, the
 * client name and contact, the delivery address, the cover count, and the delivery date and time.
 * onCreate reads the current mode and document from the shared AKDocHolder and DocHolder
 * singletons, then initContent fills the form and initListeners wires the buttons. Client lookup
 * and creation run in two fragments sharing one container inside an end-side drawer, and they
 * report back through onDataRefresh. Validation writes every field back onto the holder's
 * AKCommande, saves it and finishes with a custom result code.
 */
package fr.zalritia.airkitchen.tablet.commandes;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.vente.CreationClientRefreshFragment;
import fr.zalritia.airkitchen.tablet.vente.SelectionClientRefreshFragment;
import fr.zalritia.airkitchencore.AKActionAccess;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.tables.SelectNbCouvertsPopup;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVille;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBCommande;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Popup utilisée pour editer les détails liés à une commande.
 */
public class PopupCommandeEdition extends RCPopupActivity
{

	/**
	 * Result code for a saved edit. Cancel reports the platform RESULT_OK instead, so the caller
	 * can only tell a validated edit from a cancel by this value.
	 */
	private static final int RES_OK = 2545;
	private SelectionClientRefreshFragment selectionClientFragment;
	private CreationClientRefreshFragment creationClientFragment;
	private DrawerLayout drawerLayout;
	/**
	 * Receives events from both client fragments and switches which one is shown in the shared
	 * container. Branches that end a selection or creation close the drawer and reload the form
	 * fields from the holder. The codes 874 and 102 reuse the branches of the named codes they sit
	 * beside.
	 */
	private final OnDataRefresh onDataRefresh = new OnDataRefresh() {
		@Override
		public void onDataRefresh(LMBRefreshData data)
		{
			switch (data.code){
				case SelectionClientRefreshFragment.ON_CLICK_REMOVE_CLIENT:
					// Closes the end-side drawer opened by the client search button.
					drawerLayout.closeDrawer(Gravity.END);
					// The selection list is refreshed before the fields are reloaded, so both show
					// the holder's state after the client was removed.
					selectionClientFragment.refresh();
					refreshClientDatas();
					creationClientFragment.show();
					break;
				case SelectionClientRefreshFragment.CLICK_RETOUR:
					drawerLayout.closeDrawer(Gravity.END);
					selectionClientFragment.show();
					selectionClientFragment.refresh();
					break;
				case 874:
					creationClientFragment.show();
					break;

				case CreationClientRefreshFragment.CLIENT_CREATION:
					creationClientFragment.show();
					break;
				case 102:
				case CreationClientRefreshFragment.ON_CLICK_CREER_CLIENT:
					// The keyboard is hidden before the drawer closes, so it is not left over the
					// form.
					KeyboardUtils.hideKeyboard(getActivity());
					drawerLayout.closeDrawer(Gravity.END);
					selectionClientFragment.show();
					selectionClientFragment.refresh();
					refreshClientDatas();
					break;
				case CreationClientRefreshFragment.CLICK_RETOUR:
					// Going back from creation shows the selection fragment with a fresh -1 event,
					// as on first display in initContent.
					selectionClientFragment.show(new LMBRefreshData(-1));
					break;
			}
		}
	};



	private TextView
		selectedCouverts,
		selectedHour,
		selectedDate;
	private EditText
			clientName,
			clientNum,
			clientAdresse,
			clientCp;

	private int currentNbCouvert = 1;
	/**
	 * Carries both the chosen day and the chosen time. The date picker changes only the day part
	 * and the time picker only the hour and minute, so each keeps what the other set.
	 */
	private Date currentDate;
	/**
	 * Captured once when the popup opens; validation rejects any currentDate before this moment,
	 * not before the time of the click.
	 */
	private Date now;
	/**
	 * True for takeaway, false for delivery. It drives the selector, the address visibility and
	 * the type written on validation.
	 */
	private boolean selectedModeEmporter;
	private AutoCompleteTextView clientVille;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View content = getLayoutInflater().inflate(R.layout.popup_create_commande, null, false);
		drawerLayout = (DrawerLayout) content;
		setContentView(content);
		// A drawer needs exact bounds: the popup window fills the screen (a wrapping window makes it throw).
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Must be set before initContent, because initSelectorCommande and refreshLibModeSelector
		// read it.
		selectedModeEmporter = AKDocHolder.getInstance().getCurrentType() == AKDocHolder.AKDocType.commande_emporter;

		if (DocHolder.getInstance().isNotNull() && DocHolder.getInstance().isCommande()){
			AKCommande commande = (AKCommande) DocHolder.getInstance().getCurrentDoc();
			//On ouvre sur la date de livraison de la commande en cours
			currentDate = commande.getDateLivraison() != null ? commande.getDateLivraison() : Calendar.getInstance().getTime();
		} else {
			currentDate = Calendar.getInstance().getTime();
		}

		// Taken after currentDate, so an unchanged default date for a new order is never later
		// than now.
		now = Calendar.getInstance().getTime();

		// The order matters: currentDate must exist before initContent formats it, and the views
		// must exist before initListeners attaches to them.
		initContent();
		initListeners();
	}

	private void initContent(){

		LinearLayout clientContainer = findViewById(R.id.client_container);

		initSelectorCommande();

		clientName = findViewById(R.id.commande_popup_client_name);
		clientNum = findViewById(R.id.commande_popup_client_num);
		clientAdresse = findViewById(R.id.commande_popup_client_adresse);
		clientCp = findViewById(R.id.commande_popup_client_cp);
		clientVille = findViewById(R.id.commande_popup_client_ville);
		// When Next is pressed on a non-empty postal code, the towns with that code are loaded and
		// offered as a dropdown under the town field. Returning false lets the normal Next action
		// still move the focus.
		clientCp.setOnEditorActionListener((textView, i, keyEvent) -> {
			if(i == EditorInfo.IME_ACTION_NEXT && clientCp.getText().toString().length() > 0){
				// sqlEscapeString wraps the code in single quotes and escapes any quote inside it,
				// so typed text stays one literal in the where clause.
				String cp = DatabaseUtils.sqlEscapeString(clientCp.getText().toString());
				Collection list = UIFront.getListOf(new LMBSimpleSelect(LMBVille.class,"code_postal = "+cp));
				Object[] villes = list.toArray();
				if(villes != null){
					ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(),R.layout.list_dropdown,villes);
					clientVille.setAdapter(adapter);
					clientVille.showDropDown();
				}
			}
			return false;
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			clientVille.setOnCapturedPointerListener(new View.OnCapturedPointerListener()
			{
				@Override
				public boolean onCapturedPointer(View view, MotionEvent motionEvent)
				{
					clientVille.showDropDown();
					return false;
				}
			});
		}

		selectedCouverts = findViewById(R.id.commande_nb_selected);
		selectedDate = findViewById(R.id.commande_date_selected);
		selectedHour = findViewById(R.id.commande_hour_selected);

		// Each field gets an LMLogSaisie bound to its own log element, so user input is logged per
		// field.
		new LMLogSaisie(clientName,Log_User.Element.POPUP_PRISE_COMMANDE_CLIENT);
		new LMLogSaisie(clientNum,Log_User.Element.POPUP_PRISE_COMMANDE_TELEPHONE);
		new LMLogSaisie(clientAdresse,Log_User.Element.POPUP_PRISE_COMMANDE_ADDRESSE);
		new LMLogSaisie(clientCp,Log_User.Element.POPUP_PRISE_COMMANDE_CP);
		new LMLogSaisie(clientVille,Log_User.Element.POPUP_PRISE_COMMANDE_VILLE);

		// Both fragments draw into the same clientContainer. Only the selection fragment is shown
		// at first, and onDataRefresh swaps between them later.
		selectionClientFragment = new SelectionClientRefreshFragment(this, clientContainer, onDataRefresh);
		selectionClientFragment.show(new LMBRefreshData(-1));
		creationClientFragment = new CreationClientRefreshFragment(this,clientContainer,onDataRefresh);

		// Runs after clientAdresse is found, because refreshLibModeSelector changes its
		// visibility.
		initCommandeModeSelector();

		if (DocHolder.getInstance().isCommande() && DocHolder.getInstance().isNotNull()){
			AKCommande commande = (AKCommande) DocHolder.getInstance().getCurrentDoc();
			// Loading the order overwrites currentNbCouvert, so the refresh calls below show the
			// order's values rather than the defaults.
			loadDatas(commande);
		}

		refreshNbCouvert();
		refreshDate();
		refreshHour();
	}

	private void initSelectorCommande(){
		final HorizontalSelectorCompoundView selector = findViewById(R.id.layout_selecteur_commande);
		// The selector is hidden when the mode that is not current is not allowed. For example, in
		// takeaway mode with delivery orders not permitted, there is nothing to switch to.
		if((selectedModeEmporter && !AKActionAccess.getInstance().commandeALivrer()) || (!selectedModeEmporter && !AKActionAccess.getInstance().commandeAEmporter())){
			selector.setVisibility(View.GONE);
		} else {

			// The left side is takeaway and the right side is delivery, matching isLeftSelected in
			// the listener below.
			if (selectedModeEmporter){
				selector.selectLeftSelector();
			} else {
				selector.selectRightSelector();
			}

			selector.setOnSelectorChangedListener((isLeftSelected, userAction) -> {
				KeyboardUtils.hideKeyboard(PopupCommandeEdition.this);
				// Only the field and the visibility change here. The document type is written on
				// validation.
				PopupCommandeEdition.this.selectedModeEmporter = isLeftSelected;
				Log_User.logClick(Log_User.Element.POPUP_PRISE_COMMANDE_MENU, isLeftSelected ? "A emporter" : "A livrer");
				refreshLibModeSelector();
			});
		}
	}

	private void loadDatas(AKCommande commande){
		clientName.setText(commande.getClientName(getActivity()));
		clientAdresse.setText(commande.getLivraisonAdresse());
		clientCp.setText(commande.getLivraisonCp());
		clientNum.setText(commande.getClientNum());
		clientVille.setText(commande.getLivraisonVille());

		// Only the cover count is read here; the date was already read in onCreate.
		currentNbCouvert = commande.getNbCouvert();
	}

	/**
	 * Copies the holder's current client into the form. With no client object but a non-empty
	 * name, the contact fields keep whatever was typed. With no client and an empty name, they are
	 * emptied.
	 */
	private void refreshClientDatas() {

		Client currentClient = DocHolder.getInstance().getCurrentClient();
		String nomClient = DocHolder.getInstance().getNomClient(getActivity());

		clientName.setText(nomClient);
		if (currentClient != null){
			clientAdresse.setText(currentClient.getAdresse());
			clientCp.setText(currentClient.getCp());
			clientNum.setText(currentClient.getTel1());
			clientVille.setText(currentClient.getVille());
		} else if (nomClient.isEmpty()){
			clientAdresse.getText().clear();
			clientCp.getText().clear();
			clientNum.getText().clear();
			clientVille.getText().clear();
		}
	}

	private void refreshNbCouvert(){
		// The count is passed as a string argument to the write_nb_couvert format resource.
		selectedCouverts.setText(CommonsCore.getResourceString(this, R.string.write_nb_couvert, new Object[]{currentNbCouvert+""}));
	}

	private void refreshDate(){
		SimpleDateFormat dateFormatter = LMBDateFormatters.getDateFormatter();
		selectedDate.setText(dateFormatter.format(currentDate));
	}

	private void refreshHour(){
		SimpleDateFormat timeFormatter = LMBDateFormatters.getTimeFormatter();
		selectedHour.setText(timeFormatter.format(currentDate));
	}

	private void initListeners(){
		findViewById(R.id.commande_popup_client_search).setOnClickListener(onClickClientSearch);
		findViewById(R.id.commande_popup_validate).setOnClickListener(onClickValidate);
		findViewById(R.id.commande_popup_cancel).setOnClickListener(onClickCancel);
		findViewById(R.id.commande_select_nb).setOnClickListener(onClickNb);
		findViewById(R.id.commande_select_date).setOnClickListener(onClickDate);
		findViewById(R.id.commande_select_hour).setOnClickListener(onClickHour);
	}

	private void initCommandeModeSelector(){
		refreshLibModeSelector();
	}


	private void refreshLibModeSelector(){
		// Takeaway hides the address field and the info container; delivery shows them again.
		clientAdresse.setVisibility(selectedModeEmporter ? View.GONE : View.VISIBLE);
		findViewById(R.id.commande_popup_info_container).setVisibility(selectedModeEmporter ? View.GONE : View.VISIBLE);
	}

	//Selection client

	private final View.OnClickListener onClickClientSearch = new LMOnClickListener(Log_User.Element.POPUP_PRISE_COMMANDE_CLIENT_LOGO) {
		@Override
		public void onClickDone(View v)
		{
			// The keyboard is hidden before the drawer opens, so it does not cover the client
			// search.
			KeyboardUtils.hideKeyboard(PopupCommandeEdition.this, clientNum);
			drawerLayout.openDrawer(Gravity.END);
		}
	};


	//Sélection couverts
	private final View.OnClickListener onClickNb = new LMOnClickListener(Log_User.Element.POPUP_PRISE_COMMANDE_NB_COUVERT) {
		@Override
		public void onClickDone(View v)
		{
			// The popup opens on the current count, and its callback replaces the count and
			// redraws the label.
			SelectNbCouvertsPopup popup = new SelectNbCouvertsPopup(PopupCommandeEdition.this, currentNbCouvert, true);
			popup.setOnOpenTableListener(nb -> {
				currentNbCouvert = nb;
				refreshNbCouvert();
				Log_User.logSaisie(Log_User.Element.POPUP_PRISE_COMMANDE_NB_COUVERT, nb + " couverts");
			});
			popup.show();
		}
	};

	private final View.OnClickListener onClickDate = new LMOnClickListener(Log_User.Element.POPUP_PRISE_COMMANDE_DATE) {
		@Override
		public void onClickDone(View v)
		{
			// The picker is seeded from currentDate, so it opens on the day already chosen.
			Calendar currentCalDate = Calendar.getInstance();
			currentCalDate.setTime(currentDate);

			int day = currentCalDate.get(Calendar.DAY_OF_MONTH);
			int month = currentCalDate.get(Calendar.MONTH);
			int year = currentCalDate.get(Calendar.YEAR);
			DatePickerDialog dialog = new DatePickerDialog(PopupCommandeEdition.this,
					R.style.Theme_DatePicker_AirKitchen, datePickerFromListener, year, month, day);
			// The buttons are coloured after show(), since a dialog creates them only when shown
			// and getButton would return null before.
			dialog.show();
			dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ak_red));
			dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ak_red));
		}
	};
	private final View.OnClickListener onClickHour = new LMOnClickListener(Log_User.Element.POPUP_PRISE_COMMANDE_HEURE) {
		@Override
		public void onClickDone(View v)
		{
			Calendar currentCalDate = Calendar.getInstance();
			currentCalDate.setTime(currentDate);
			// The last argument selects a 24-hour clock. The DatePickerDialog button constants
			// used below come from DialogInterface, so they apply to this dialog too.
			TimePickerDialog dialog = new TimePickerDialog(PopupCommandeEdition.this,
					R.style.Theme_DatePicker_AirKitchen, timeSetListener,
					currentCalDate.get(Calendar.HOUR_OF_DAY),
					currentCalDate.get(Calendar.MINUTE),
					true);
			dialog.show();
			dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ak_red));
			dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ak_red));
		}
	};


	/** SELECTION HEURE **/
	private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timePicker, int hour, int minute) {
			// Only the hour and minute change; day and seconds are kept. For example, 14:30 on day
			// 10 set to 09:15 gives 09:15 on day 10. The log line does not pad, so 9:05 logs as
			// "9:5".
			Calendar currentCalDate = Calendar.getInstance();
			currentCalDate.setTime(currentDate);
			currentCalDate.set(Calendar.HOUR_OF_DAY, hour);
			currentCalDate.set(Calendar.MINUTE, minute);
			currentDate = currentCalDate.getTime();
			refreshHour();
			Log_User.logSaisie(Log_User.Element.POPUP_PRISE_COMMANDE_HEURE, hour + ":" + minute);
		}
	};


	/** SELECTION DATE **/
	private final DatePickerDialog.OnDateSetListener datePickerFromListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The year, month and day are replaced while the hour and minute are kept. For
			// example, day 10 at 14:30 set to day 12 gives day 12 at 14:30.
			Calendar currentCalDate = Calendar.getInstance();
			currentCalDate.setTime(currentDate);
			currentCalDate.set(Calendar.YEAR, selectedYear);
			currentCalDate.set(Calendar.MONTH, selectedMonth);
			currentCalDate.set(Calendar.DAY_OF_MONTH, selectedDay);
			currentDate = currentCalDate.getTime();
			refreshDate();
			// The DatePicker month is zero-based, so the 5th of January logs as 5/0/ followed by
			// the year.
			Log_User.logSaisie(Log_User.Element.POPUP_PRISE_COMMANDE_DATE, selectedDay + "/" + selectedMonth + "/" + selectedYear);
		}

	};



	private final View.OnClickListener onClickValidate = new LMOnClickListener(Log_User.Element.POPUP_PRISE_COMMANDE_VALIDER) {
		@Override
		public void onClickDone(View v)
		{
			// A date in the past only shows a toast, and the popup stays open for correction.
			if (currentDate.before(now)){
				Toast.makeText(PopupCommandeEdition.this, CommonsCore.getResourceString(getActivity(), R.string.date_in_the_past, new Object[0]), Toast.LENGTH_SHORT).show();
			} else {
				// Without a current order, the holder is reset and given the order type matching
				// the selector before a document is fetched.
				if(DocHolder.getInstance().isNull() || !DocHolder.getInstance().isCommande()){
					DocHolder.getInstance().setWaiting();
					DocHolder.getInstance().clearCurrentDoc();
					AKDocHolder.getInstance().setCurrentDocType(selectedModeEmporter ? AKDocHolder.AKDocType.commande_emporter : AKDocHolder.AKDocType.commande_livrer);
				}

				// After the reset above, getNonNullCurrentDoc supplies the document that receives
				// every field below.
				AKCommande commande = (AKCommande) DocHolder.getInstance().getNonNullCurrentDoc();
				commande.setNbCouvert(currentNbCouvert);
				//On passe la commande en prête
				if (commande.isALivrer() && selectedModeEmporter && commande.getStatut() == LMBCommande.CmdStatus.encours) {
					commande.setData("commande_statut", LMBCommande.CmdStatus.prete);
				}
				commande.setTypeCommande(selectedModeEmporter ? AKCommande.TypeCommande.aEmporter : AKCommande.TypeCommande.aLivrer);
				//Avant de mettre à jour l'adresse du client, on retire le client si le nom saisi ne correspond plus au client de la commande
				if (commande.getClient() != null && !clientName.getText().toString().equals(commande.getClient().getNom_complet())) {
					commande.setData("id_client", -1);
					commande.removeCurrentClient();
				}

				commande.setClientName(clientName.getText().toString());
				commande.setLivraisonAdresse(clientAdresse.getText().toString());
				commande.setLivraisonCp(clientCp.getText().toString());
				commande.setLivraisonVille(clientVille.getText().toString());

				commande.setDateLivraison(currentDate);
				commande.setClientNum(clientNum.getText().toString());

				// The fields are persisted under the order's own key before the order is set back
				// as the holder's current document.
				commande.saveCaracs(commande.getKeyValue());

				DocHolder.getInstance().setCurrentDocument(commande);
				setResult(RES_OK);
				finish();
			}
		}
	};

	private final View.OnClickListener onClickCancel = new LMOnClickListener(Log_User.Element.POPUP_PRISE_COMMANDE_ANNULER) {
		@Override
		public void onClickDone(View v)
		{
			// Cancel leaves the holder and the order untouched; only the keyboard is hidden before
			// closing.
			KeyboardUtils.hideKeyboard(PopupCommandeEdition.this.getActivity(), clientNum);
			setResult(RESULT_OK);
			finish();
		}
	};

}
