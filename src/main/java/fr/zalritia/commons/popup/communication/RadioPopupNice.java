/*
 * Shows a modal dialog that lists Selectable items as radio-button lines and reports the chosen
 * item through OnPopupValidatedListener when the validate button is pressed. Callers configure
 * items, preselection, orientation, option text and cancelability, then createAlertDialog builds
 * the views from that state. The dialog's index-based lookup ties each container child to the item
 * at the same position in selectables. The dialog ignores back presses and outside touches, so the
 * cross is the only close control, and it is shown only while cancelable is true.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.LMBRadioGroup;
import fr.zalritia.commons.utils.ContainerButtons;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.SelectableWithDrawable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RadioPopupNice extends IPopup {

	private OnPopupValidatedListener onPopupValidated;
	private View.OnClickListener onClickOption;
	private View cross;

	/**
	 * Index of the item to check when the dialog is built; -1 means none, and createAlertDialog
	 * sets it to 0 when there is exactly one item.
	 */
	private int indexSelected = -1;

	private String message;
	private List<Selectable> selectables = new ArrayList<>(0);
	private ContainerButtons buttons;
	private int buttonsOrientation = LinearLayout.VERTICAL;
	private String option = "";
	private boolean cancelable = true;

	public RadioPopupNice(String message) {
		this.message = message;
	}
	public RadioPopupNice(String message,String option) {
		this.message = message;
		this.option = option;
	}

	public void setOnValidateListener(OnPopupValidatedListener onPopupValidated) {
		this.onPopupValidated = onPopupValidated;
	}
	public void setOnClickOptionTextListener(View.OnClickListener onClickOption) {
		this.onClickOption = onClickOption;
	}

	public void setItemSelected(int indexSelected) {
		this.indexSelected = indexSelected;
	}

	/**
	 * Appends rather than replaces: each element is wrapped as a Selectable whose id is its
	 * position and whose label is its toString(), so calling this twice lists both lists, with ids
	 * restarting at 0.
	 */
	public void setList(List list) {
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			String labelItem = item.toString();
			final int index = i;
			addSelectableItem(new Selectable() {
				@Override
				public long getId() {
					return index;
				}

				@Override
				public String getLabel(Context context) {
					return labelItem;
				}
			});
		}
	}

	public void setSelectableItems(List<? extends Selectable> selectables) {
		// Copies the given list so later changes to the caller's list do not change this popup,
		// replacing anything added before.
		this.selectables = new ArrayList<>(selectables);
	}

	public void addSelectableItem(Selectable... selectables) {
		this.selectables.addAll(Arrays.asList(selectables));
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		// cross is null until createAlertDialog runs, so before that only the flag is stored and
		// applied when the view is built.
		if(cross != null) {
			cross.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Takes effect only if called before createAlertDialog, where the orientation is passed to
	 * ContainerButtons.
	 */
	public void setHorizontalButtons(){
		buttonsOrientation = LinearLayout.HORIZONTAL;
	}
	public void addOption(String optionText){
		option = optionText;
	}


	public void removeSelectableItem(Selectable selectable) {
		this.selectables.remove( selectable );
	}

	@Override
	public AlertDialog createAlertDialog(Context context) {
		LinearLayout popup_radio_layout = (LinearLayout) (((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.radio_popup_nice, null, false));
		LMBRadioGroup container = (LMBRadioGroup) popup_radio_layout.findViewById(R.id.selectable_container_nice);

		cross = popup_radio_layout.findViewById(R.id.cross);
		cross.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onCloseListener != null) {
					onCloseListener.run();
				}
				dismiss();
			}
		});

		TextView popup_title = (TextView) popup_radio_layout.findViewById(R.id.popup_title);
		// Title is 21sp in tablet mode and 17sp otherwise; a blank message keeps the layout's
		// default title text.
		popup_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (CommonsCore.isTabMode()? 21 : 17));

		if(StringUtils.isNotBlank(message))
			popup_title.setText(message);

		LinearLayout content = popup_radio_layout.findViewById(R.id.containerButtons);
		buttons = new ContainerButtons(content);
		buttons.setOrientation(buttonsOrientation);
		buttons.setValidate(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The index of the checked button's line among the container's children is used as the index
				// into selectables, so this relies on one line view per item added in list order;
				// a missing checked id gives -1 and the dialog stays open.
				View checkedView = container.findViewById(container.getCheckedRadioButtonId());
				// indexOfChild(null) returns -1, so validating with nothing checked does nothing.
				int indexSelected = container.indexOfChild(checkedView != null ? (View) checkedView.getParent() : null);
				if (indexSelected != -1) {
					if(onPopupValidated != null) {
						onPopupValidated.onChoiceDone(selectables.get(indexSelected));
					}
					alertDialog.dismiss();
				}
			}
		});
		buttons.setOption(option, onClickOption);

		for (Selectable item : selectables) {
			// One line per item, added in list order, which keeps child positions equal to indexes
			// in selectables.
			container.addView(addSelectableLine(context, item));
		}
		container.clearCheck();
		container.setOnCheckedChangeListener(new LMBRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(LMBRadioGroup group, int checkedId) {
				// The validate button is shown once the user checks any line, and again when a
				// line is preselected below.
				buttons.displayBtnValidate(View.VISIBLE);
			}
		});
		// With a single item it is always preselected, and this overwrites the field, so any
		// earlier setItemSelected value is lost.
		if(selectables.size() == 1)
			indexSelected = 0;
		if (indexSelected >= 0) {
			/**
			 * On doit retrouver le radioButton dans la ligne pour le marquer comme checked.
			 */
			RadioButton radioButton = getRadioButton(container.getChildAt(indexSelected));
			if(radioButton != null){
				radioButton.setChecked(true);
				buttons.displayBtnValidate(View.VISIBLE);
			}
		}

		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(popup_radio_layout, 0, 0, 0, 0);
		alertDialog.setOnDismissListener(dismissListener);
		// Back and outside touches cannot close the dialog; only the cross or a successful
		// validation do.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		
		return alertDialog;
	}

	/**
	 * Depth-first search that returns the first RadioButton found in the view or its descendants,
	 * or null if there is none.
	 */
	private RadioButton getRadioButton(View currentView){
		if(currentView instanceof RadioButton){
			return (RadioButton)currentView;
		}

		if(currentView instanceof ViewGroup){
			ViewGroup parent = (ViewGroup)currentView;
			for(int i = 0; i < parent.getChildCount(); i++){
				RadioButton rb = getRadioButton(parent.getChildAt(i));
				if(rb != null){
					return rb;
				}
			}
		}

		return null;
	}
	
	/**
	 * Builds a horizontal line holding a radio button labelled with the item's label, followed by
	 * the item's drawable when the item is a SelectableWithDrawable.
	 */
	public static View addSelectableLine(Context context, Selectable item) {
	    LinearLayout.LayoutParams vis = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    vis.setMargins(0, 5, 0, 5);

	    LinearLayout line = new LinearLayout(context);
	    line.setOrientation(LinearLayout.HORIZONTAL);
	    line.setLayoutParams(vis);
	    line.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

	    LinearLayout.LayoutParams btr = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	    RadioButton button = new RadioButton(context);
	    button.setLayoutParams(btr);
	    button.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
	    button.setText(item.getLabel(context));
	    button.setTextSize(16);
	    button.setTextColor(ContextCompat.getColor(context, R.color.gris_anthracite));
		button.setButtonDrawable(R.drawable.btn_radio_selector);
	    button.setChecked(false);
		// The content description is derived from a fixed prefix plus the label text, so each line
		// gets its own description.
		button.setContentDescription(DisplayUtils.formatStrToContentDescription("client_nouveau_popup_type_"+button.getText()));
	    button.setPadding(0, 10, 0, 10);
	    button.setLayoutParams(new RadioGroup.LayoutParams(context, null));

	    line.addView(button);

	    if(item instanceof SelectableWithDrawable){
	    	int drawableID = ((SelectableWithDrawable) item).getDrawableID();
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setImageResource(drawableID);
			imageView.setPadding(10, 10, 10, 10);
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
			line.addView(imageView);
		}

	    return line;
	}

	public interface OnPopupValidatedListener {
		void onChoiceDone(Selectable objectSelected);
	}
}
