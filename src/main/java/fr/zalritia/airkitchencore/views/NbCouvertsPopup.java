/*
 * Shows a popup that offers the counts 1 to 8 as tappable lines, plus a text field for typing any
 * other count, and hands the chosen integer to the OnNbCouvertsSelected callback given to the
 * constructor. The lines are built once, in the constructor, and each one draws itself as a large
 * centred text view when the list asks for it. A tapped line reports its fixed count through an
 * OnNbCouvertSelected link. The typed path parses the field on Enter, reports the value, hides the
 * keyboard and cancels CURRENT_POPUP.
 */
package fr.zalritia.airkitchencore.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.abovePopup.AbovePopup;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLine;
import fr.zalritia.commons.popup.abovePopup.AbovePopupLink;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public class NbCouvertsPopup extends AbovePopup {

	public interface OnNbCouvertsSelected {
		void onNbCouvertsSelected(int nbCouverts);
	}

	private OnNbCouvertsSelected onNbCouvertsSelected;

	public NbCouvertsPopup(Context context, OnNbCouvertsSelected onNbCouvertsSelected) {
		// The base constructor gets null, and the lines list is assigned on the next lines after
		// the callback has been stored.
		super(null);
		this.onNbCouvertsSelected = onNbCouvertsSelected;
		this.lines = initLines();
		// The list width is fixed at 65 dp, converted to pixels with this context's density.
		setWidthList(DisplayUtils.convertDpToPixelInt(65, context));
	}

	private List<AbovePopupLine> initLines() {
		List<AbovePopupLine> list = new ArrayList<>();
		// Runs i from 1 to 8 inclusive, so there are eight lines; 0 or anything above 8 can only
		// come from the text field.
		for (int i = 1; i < 9; i++) {
			// An effectively final copy for the anonymous getView to capture, since the loop
			// variable i changes and cannot be captured.
			int nbCouverts = i;
			list.add(new AbovePopupLine(new OnNbCouvertSelected(i)) {
				@Override
				public View getView(ViewGroup parent) {
					Context context = parent.getContext();
					return generateNbCouvertView(context, nbCouverts);
				}
			});
		}

		return list;

	}

	@Override
	protected int getLayoutPopup() {
		return R.layout.nb_couverts_popup;
	}

	@Override
	protected void initInfosSupp(Context context ) {
		// Needs the layout from getLayoutPopup to hold an edt_value field; if it does not, the
		// lookup yields null and requestFocus fails.
		EditText edtInput = (EditText) mainView.findViewById(R.id.edt_value);
		edtInput.requestFocus();
		edtInput.setOnEditorActionListener((v, actionId, event) -> {

			if (KeyboardUtils.pressedEnter(actionId, event)) {
				int nbCouverts = GetterUtil.getInt(edtInput.getText().toString());
				onNbCouvertsSelected.onNbCouvertsSelected(nbCouverts);
				KeyboardUtils.hideKeyboard(context, edtInput);
				CURRENT_POPUP.cancel();
			}
			// Returning false leaves the editor action unconsumed, so the default handling still
			// runs after the popup is cancelled.
			return false;
		});
	}

	private View generateNbCouvertView(Context context, int nbCouverts) {

		TypefaceTextView txtNbCouvert = new TypefaceTextView(context,null);
		txtNbCouvert.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		txtNbCouvert.setTextSize(26f);
		txtNbCouvert.setText(String.valueOf(nbCouverts));
		txtNbCouvert.setGravity(Gravity.CENTER);

		return txtNbCouvert;
	}


	private class OnNbCouvertSelected implements AbovePopupLink {

		private int nbCouvert;

		OnNbCouvertSelected(int nbCouvert) {
			this.nbCouvert = nbCouvert;
		}

		@Override
		public void onClick() {
			// Reports this line's fixed count to the callback held by the enclosing popup.
			onNbCouvertsSelected.onNbCouvertsSelected(nbCouvert);
		}
	}
}
