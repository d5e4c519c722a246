/*
 * Shows a modal dialog with a title, optional message, a spinner over a list of elements and a
 * validate button, optionally with a close cross. The constructors only store values; show()
 * inflates the layout (tablet or phone variant), builds the adapter, applies the stored selection,
 * button text and cancellable flag, then opens the dialog. validate, spinner and alertDialog are
 * assigned only in show(), so the button toggles and selection getters need show() to have run
 * first. Subclasses can add views through the addAdditionalContent hook, which runs before the
 * dialog appears.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.CommonsCore;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SpinnerPopupNice<T>{

	protected View cross;

	/**
	 * Defaults to a no-op so the click handlers can call the listener without a null check.
	 */
	protected OnSpinnerPopupValidatedListener onValidateListener = new OnSpinnerPopupValidatedListener() {
		@Override
		public void onValidated() {
		}
	};
	private OnSpinnerPopupCloseListener onCloseListener = new OnSpinnerPopupCloseListener() {
		@Override
		public void onClose() {
		}
	};

	protected Spinner spinner;
	protected LMBAdvancedSpinnerAdapter spinnerAdapter;
	protected String title;
	protected LinearLayout additionalContent;
	protected List<T> elements;
	private Context context;
	private Button validate;
	private String prompt;
	private String btnText = "";
	private int index;
	private boolean cancellable = true;
	private String message;
	protected AlertDialog alertDialog;

	public interface OnSpinnerPopupValidatedListener{
		void onValidated();
	}

	/** Validation listener under its other name: onValidate() is called on validation. */
	public interface validateListener extends OnSpinnerPopupValidatedListener {
		void onValidate();

		@Override
		default void onValidated() {
			onValidate();
		}
	}

	public interface OnSpinnerPopupCloseListener{
		void onClose();
	}

	public void setOnCloseListener(OnSpinnerPopupCloseListener onCloseListener){
		this.onCloseListener = onCloseListener;
	}

	public void setOnValidateListener(OnSpinnerPopupValidatedListener onValidateListener){
		this.onValidateListener = onValidateListener;
	}

	public SpinnerPopupNice(Context context, String title, List<T> elements) {
		this(context, title, elements, null, "");
	}

	public SpinnerPopupNice(Context context, String title, List<T> objects, String prompt) {
		this(context, title, objects, prompt, "");
	}

	public SpinnerPopupNice(Context context, String title, List<T> elements, String prompt, String btnText) {
		this(context, title, elements, prompt, btnText, "");
	}

	public SpinnerPopupNice(Context context, String title, List<T> elements, String prompt, String btnText, String message) {
		this.context = context;
		this.prompt = prompt;
		this.elements = elements;
		this.btnText = btnText;
		this.title = title;
		this.message = message;
	}

	public void hideValidationButton() {
		// validate is assigned in show(), so calling this earlier fails on a null field.
		validate.setVisibility(View.INVISIBLE);
	}

	public void showValidationButton() {
		validate.setVisibility(View.VISIBLE);
	}

	public void show(){
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(CommonsCore.isTabMode() ? R.layout.spinner_popup_nice : R.layout.p_spinner_popup_nice, null, false);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(linearLayout, 0, 0, 0, 0);

		/** RECUPERATION DES VUES **/
		cross = linearLayout.findViewById(R.id.cross);
		TextView titleView = linearLayout.findViewById(R.id.popup_title);
		TextView messageView = linearLayout.findViewById(R.id.popup_msg);
		if(StringUtils.isNotBlank(title)){
			titleView.setText(title);
		}
		if(StringUtils.isNotBlank(message)){
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}

		validate = (Button) Appium.findView(linearLayout, R.id.button, Appium.AppiumId.CONFIG_CATALOGUE_BTN_VALIDER);
		/** BUILD SPINNER **/
		spinner = (Spinner)linearLayout.findViewById(R.id.spinner);

		if(StringUtils.isNotBlank(prompt)){
			// A non-blank prompt is passed to the adapter along with the elements; otherwise only
			// the elements are.
			spinnerAdapter = new LMBAdvancedSpinnerAdapter(prompt, elements);
		} else {
			spinnerAdapter = new LMBAdvancedSpinnerAdapter(elements);
		}
		spinner.setAdapter(spinnerAdapter);
		// A stored index of 0 is not applied, since the spinner starts at position 0 anyway.
		if(index > 0)
			spinner.setSelection(index);

		/**POPUP CUSTOMIZATION**/
		if(StringUtils.isNotBlank(btnText)){
			validate.setText(btnText);
		}
		// When not cancellable the cross is removed with GONE and gets no listener; the dialog
		// itself never closes on back or outside touch.
		if(cancellable) {
			cross.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCloseListener.onClose();
					close();
				}
			});
		} else {
			cross.setVisibility(View.GONE);
		}

		validate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog is dismissed, so it can still read the
				// spinner's current selection.
				onValidateListener.onValidated();
				close();
			}
		});

		additionalContent = linearLayout.findViewById(R.id.additional_content);
		// Runs after additionalContent is found and before show(), so subclasses can fill it.
		addAdditionalContent();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();
	}

	protected void close(){
		alertDialog.dismiss();
	}

	/**
	 * Store the start position; it only takes effect if called before show().
	 */
	public void setSelection(int start){
		index = start;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	public T getSelectedItem(){
		// Unchecked cast: the adapter's item is assumed to be of type T.
		return (T)spinner.getSelectedItem();
	}

	public int getSelectedItemPosition(){
		return spinner.getSelectedItemPosition();
	}

	protected void addAdditionalContent(){}
}
