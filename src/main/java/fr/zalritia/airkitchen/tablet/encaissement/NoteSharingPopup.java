/*
 * Builds a dialog that splits the still-unplaced amount of one shared line between several child
 * notes. Notes already validated are locked at the sum of their own lines. The other notes start
 * with an equal share, and the last of them, at calculatorIndex, takes whatever the earlier
 * editable shares leave. The user picks any other editable note and types a value on a twelve-key
 * keypad; the value is committed on switching note, on the keypad's done button or on validation.
 * calcParts then recomputes the remainder and blocks validation while it is negative.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NoteSharingPopup {

	/**
	 * Read once when the class loads, from the first character of the configured local decimal
	 * separator. It is both the keypad's separator key and the character allowed only once in an
	 * amount.
	 */
	private static Character decimalSeparator = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR).charAt(0);

	/**
	 * Twelve keys laid out three per row, so CalculatriceAdapter shows four rows; 'C' clears the
	 * field instead of being typed.
	 */
	private static Character[] numbers = new Character[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', decimalSeparator, 'C'};

	private Activity context;
	private AlertDialog alertDialog;
	private NoteSharingActivityReview.SharingLine lines;

	private ListView notesList;
	private ListView amtList;
	private LinearLayout calculetteContainer;
	private List<CommandeAndPart> commandeAndParts;
	private AKCommande source;
	private BigDecimal amtToPay;
	private int selectedIndex;
	private int calculatorIndex;
	private View amtContainer;
	private int incompleteCmds = 0;
	private View validate;
	private onSharingValidated listener;

	NoteSharingPopup(Activity context, NoteSharingActivityReview.SharingLine linesToShare, AKCommande base, List<AKCommande> childList, onSharingValidated listener) {
		this.context = context;
		this.lines = linesToShare;
		this.listener = listener;
		this.source = base;
		initCommandeAndPart(childList);
	}

	/**
	 * Each CommandeAndPart constructor counts editable notes in incompleteCmds and moves
	 * calculatorIndex to its own index. After the loop calculatorIndex is therefore the highest
	 * editable index, or stays 0 when every note is validated.
	 */
	private void initCommandeAndPart(List<AKCommande> childList) {
		initAmtSharable();
		commandeAndParts = new ArrayList<>();
		for (int i = 0; i < childList.size(); i++) {
			AKCommande ackCmd = childList.get(i);
			CommandeAndPart ckAckCmd = new CommandeAndPart(i, ackCmd);
			commandeAndParts.add(ckAckCmd);
		}
	}

	private void initParts() {
		BigDecimal init;
		if (incompleteCmds == 0) {
			init = BigDecimal.ZERO;
		} else {
			// Equal share rounded half-up to cents, and calcParts then gives the rounding leftover
			// to the calculator note. Example: 10.00 over 3 editable notes gives 3.33, 3.33 and
			// 10.00 - 6.66 = 3.34. With no editable note the division is skipped.
			init = amtToPay.divide(new BigDecimal(incompleteCmds), 2, BigDecimal.ROUND_HALF_UP);
		}
		for (CommandeAndPart part : commandeAndParts) {
			if (part.editable) {
				part.amt = init;
			}
		}
		calcParts();
	}

	class CommandeAndPart {
		int index;
		AKCommande note;
		boolean editable;
		BigDecimal amt;

		CommandeAndPart(int index, AKCommande note) {
			this.index = index;
			this.note = note;
			editable = !this.note.isValidated();
			amt = BigDecimal.ZERO;

			if (!editable) {
				for (LMBDocLineCdc line : note.getContentList()) {
					// Adds each line's amount, so the note's amount is the sum of its lines.
					amt = amt.add(line.getMontantTtc());
				}
			} else {
				incompleteCmds++;
				calculatorIndex = index;
			}
		}
	}

	private void initAmtSharable() {
		amtToPay = BigDecimal.ZERO;
		// Price per unit times units not yet placed in notes. Example: total 30 for 3 units with 1
		// placed gives 20. The result is rounded to cents.
		amtToPay = amtToPay.add(lines.total.multiply(lines.qteGoal.subtract(lines.getSumQteInNotes())).divide(lines.qteGoal, 2, BigDecimal.ROUND_HALF_UP));
	}

	public void show() {
		// With no child notes there is nothing to split, and calcParts would fail on
		// get(calculatorIndex) of an empty list.
		if (commandeAndParts.isEmpty()) {
			return;
		}

		ViewGroup dialogView = (ViewGroup) context.getLayoutInflater().inflate(R.layout.note_sharing_popup, null, false);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.setCanceledOnTouchOutside(true);

		//Title
		TextView title = dialogView.findViewById(R.id.note_sharing_popup_title);
		String amountStr = LMBPriceDisplay.getDisplayablePriceWithDevise(amtToPay);
		title.setText(Html.fromHtml(lines.lib + " : <b>" + amountStr + "</b>"));

		//Notes List
		notesList = dialogView.findViewById(R.id.notes_list);

		//Amounts List
		amtList = dialogView.findViewById(R.id.amt_list);

		//Calculatrice List
		ListView calculatriceList = dialogView.findViewById(R.id.calculatrice_container);
		calculetteContainer = dialogView.findViewById(R.id.calculatrice_view_container);

		amtContainer = dialogView.findViewById(R.id.note_sharing_amt_container);

		// validate has to be assigned before initParts runs below, because calcParts sets its
		// listener and alpha.
		validate = dialogView.findViewById(R.id.note_sharing_validate);
		validate.setOnClickListener(validateSharing);

		View cross = dialogView.findViewById(R.id.note_sharing_cross);
		cross.setOnClickListener(view -> {
			alertDialog.dismiss();
		});

		View done = dialogView.findViewById(R.id.validate_calculette);
		done.setOnClickListener(validateCalcul);

		initParts();

		this.selectedIndex = -1;
		this.notesList.setAdapter(new NoteListAdapter());
		this.amtList.setAdapter(new AmtListAdapter());
		calculatriceList.setAdapter(new CalculatriceAdapter());

		UiUtils.setListViewHeightBasedOnChildren(notesList);
		UiUtils.setListViewHeightBasedOnChildren(amtList);
		UiUtils.setListViewHeightBasedOnChildren(calculatriceList);

		refreshLists();

		alertDialog.show();
	}

	private View.OnClickListener validateSharing = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The typed value is committed first so calcParts sees it. The listener receives every
			// part, locked ones included, and the dialog closes only when the remainder is not
			// negative.
			saveCurrentModifs();
			boolean possible = calcParts();
			if (possible) {
				listener.onValidated(lines, commandeAndParts);
				alertDialog.dismiss();
			}
		}
	};

	private View.OnClickListener validateCalcul = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			saveCurrentModifs();
			selectedIndex = -1;
			refreshLists();
		}
	};

	/**
	 * Treats selectedIndex as a child position in amtList and parses that row's text back into the
	 * selected part's amount, then recomputes the remainder. Does nothing when no note is
	 * selected.
	 */
	private void saveCurrentModifs() {
		if (selectedIndex >= 0) {
			TextView sel = (TextView) amtList.getChildAt(selectedIndex).findViewById(R.id.text_view);
			String amt = LMBNumberDisplay.unformat(sel.getText().toString());
			BigDecimal submit = GetterUtil.getBigDecimal(amt);
			commandeAndParts.get(selectedIndex).amt = submit;
			calcParts();
		}
	}

	/**
	 * Set back to true on each note switch, so the first key press replaces the shown amount
	 * instead of appending to it.
	 */
	private boolean clearOnFocus = true;

	private void addCharacter(Character character) {
		if (selectedIndex < 0) {
			return;
		}
		TextView sel = ((TextView) amtList.getChildAt(selectedIndex).findViewById(R.id.text_view));
		if (clearOnFocus) {
			sel.setText("");
		}
		clearOnFocus = false;
		// Example with separator ',': after a switch, keys 5 , , 2 give "5", then "5,", then the
		// second separator is ignored, then "5,2".
		if (character == 'C') {
			sel.setText("");
		} else if (character == decimalSeparator && sel.getText().toString().contains("" + decimalSeparator)) {
			return;
		} else {
			sel.append("" + character);
		}
	}

	private void refreshLists() {
		((BaseAdapter) notesList.getAdapter()).notifyDataSetChanged();
		((BaseAdapter) amtList.getAdapter()).notifyDataSetChanged();
		// Rows are grouped by four. The amount column gets its top-rounded background only when
		// the first row is selected, and the keypad panel changes corner style when the selection
		// starts a group. With no selection, -1 % 4 is -1, so the plain style is used.
		amtContainer.setBackground(ContextCompat.getDrawable(context, selectedIndex == 0 ? R.drawable.note_sharing_background_top : R.drawable.note_sharing_background));
		calculetteContainer.setBackground(ContextCompat.getDrawable(context,
				selectedIndex % 4 == 0 ? R.drawable.dr_arrondi_bleu_top_left_corner : R.drawable.dr_arrondi_blue));
	}

	/**
	 * Only editable parts before calculatorIndex are summed, so locked notes are not subtracted
	 * from amtToPay. Example: amtToPay 10.00 with typed shares 6.00 and 5.00 leaves -1.00.
	 * validate then loses its listener and dims to 45% opacity until a share is lowered.
	 */
	private boolean calcParts() {
		//Sum all already set.
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < calculatorIndex; i++) {
			if (commandeAndParts.get(i).editable) {
				sum = sum.add(commandeAndParts.get(i).amt);
			}
		}

		BigDecimal calcSum = amtToPay.subtract(sum);
		commandeAndParts.get(calculatorIndex).amt = calcSum;

		boolean possible = calcSum.compareTo(BigDecimal.ZERO) >= 0;
		if (!possible) {
			validate.setOnClickListener(null);
			validate.setAlpha(.45f);
		} else {
			validate.setOnClickListener(validateSharing);
			validate.setAlpha(1f);
		}
		return possible;
	}

	private class OnSwitchNote implements View.OnClickListener {

		private int index;

		OnSwitchNote(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			clearOnFocus = true;
			saveCurrentModifs();

			// Locked notes and the calculator note cannot be selected. Clicking one of them still
			// commits the typed value and clears the selection.
			selectedIndex = commandeAndParts.get(index).editable & index != calculatorIndex ? index : -1;
			refreshLists();

			// Lines the keypad up with the group of four rows holding the selection, capped so the
			// last four rows stay reachable. Example: with 6 notes and note 5 selected, min(4, 2)
			// = 2, giving a margin of two rows minus a pixel each. With no selection, -1 / 4
			// truncates to 0.
			int scroll = Math.max(Math.min(selectedIndex / 4 * 4, commandeAndParts.size() - 4), 0);
			LinearLayout.LayoutParams top = (LinearLayout.LayoutParams) calculetteContainer.getLayoutParams();
			top.topMargin = scroll * (notesList.getChildAt(0).getHeight() - 1);
		}
	}

	private class NoteListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commandeAndParts.size();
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
			// Inflates a new row on every call and ignores the recycled view. Note numbers are
			// shown from 1.
			View ret = context.getLayoutInflater().inflate(R.layout.note_sharing_popup_note_view, null, false);
			TextView text = ret.findViewById(R.id.text_view);
			text.setTextColor(ContextCompat.getColor(context, i == selectedIndex ? R.color.blanc : R.color.gris));
			text.setBackground(ContextCompat.getDrawable(context, i == selectedIndex ? R.drawable.note_sharing_black_left_rounded : R.color.transparent));
			text.setText(CommonsCore.getResourceString(context, R.string.encaissement_share_num_part, "" + (commandeAndParts.get(i).index + 1)));
			ret.setOnClickListener(new OnSwitchNote(i));

			return ret;
		}
	}

	private class AmtListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commandeAndParts.size();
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
			View ret = context.getLayoutInflater().inflate(R.layout.note_sharing_amt_line, null, false);
			TextView text = ret.findViewById(R.id.text_view);
			text.setTextColor(ContextCompat.getColor(context, R.color.blanc));
			text.setBackground(ContextCompat.getDrawable(context, i == selectedIndex ? R.drawable.note_sharing_blue_left_rounded : R.color.transparent));
			text.setText(LMBPriceDisplay.getDisplayableSimplePrice(commandeAndParts.get(i).amt));
			// The lock marks the rows the user cannot select: validated notes and the calculator
			// note.
			if (!commandeAndParts.get(i).editable || i == calculatorIndex) {
				ret.findViewById(R.id.lock).setVisibility(View.VISIBLE);
			}
			ret.setOnClickListener(new OnSwitchNote(i));
			return ret;
		}
	}

	private class CalculatriceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return numbers.length / 3;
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
			// Row i shows keys i*3 to i*3+2, so row 3 holds '0', the separator and 'C'.
			int first = i * 3;
			View ret = context.getLayoutInflater().inflate(R.layout.calculatrice_line, null, false);
			TextView case1 = ret.findViewById(R.id.case_1);
			case1.setText(String.valueOf(numbers[first]));
			case1.setOnClickListener(view1 -> addCharacter(numbers[first]));
			TextView case2 = ret.findViewById(R.id.case_2);
			case2.setText(String.valueOf(numbers[first + 1]));
			case2.setOnClickListener(view1 -> addCharacter(numbers[first + 1]));
			TextView case3 = ret.findViewById(R.id.case_3);
			case3.setText(String.valueOf(numbers[first + 2]));
			case3.setOnClickListener(view1 -> addCharacter(numbers[first + 2]));
			return ret;
		}
	}

	/**
	 * Called only once validation passes, with the shared line and every CommandeAndPart.
	 */
	public interface onSharingValidated {
		void onValidated(NoteSharingActivityReview.SharingLine linesToShare, List<CommandeAndPart> models);
	}
}
