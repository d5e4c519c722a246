/*
 * Displays a cancellable dialog listing each option line whose mustBeDisplayed() is true, with
 * every line supplying its own view. close() dismisses it from the back control, and the dialog
 * also closes on back or an outside touch.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;

import java.util.List;

public class PhoneListPopup {

	private AlertDialog dialog;

	/**
	 * Each call inflates a new layout and replaces the dialog field, so close() reaches only the
	 * latest dialog.
	 */
	public void show(Activity activity, List<OptionLine> optionLines) {
		LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
		ViewGroup alertLayout = (ViewGroup) inflater.inflate(R.layout.p_popup_option_container, null, false);

		View closeMenu = alertLayout.findViewById(R.id.close_menu);
		closeMenu.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PHONE_LISTE_CLICK_BACK) {
			@Override
			public void performClick(View v) {
				close();
			}
		});


		ViewGroup optionContainer = alertLayout.findViewById(R.id.option_container);
		optionContainer.removeAllViews();
		for (OptionLine line : optionLines) {
			if (line.mustBeDisplayed()) {
				// Lines are added in list order; an empty list, or one with no displayable line,
				// yields an empty container.
				optionContainer.addView(line.getView(activity, optionContainer));
			}
		}

		dialog = new AlertDialog.Builder(activity).create();
		dialog.setView(alertLayout, 0, 0, 0, 0);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}

	}
}
