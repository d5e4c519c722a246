/*
 * Shows a non-cancellable dialog for 1500 ms, then closes it and runs the callback set through
 * setOnEnd. show() builds the dialog and showForALittleWhile() posts the delayed close. setOnEnd
 * may be called any time before that close fires, because the callback field is read only then.
 */
package fr.zalritia.commons.activities.phone.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;

public class PhoneFinishVentePopup implements Encaissement.PopupDocValidated {

	private Activity activity;
	private Dialog alertDialog;
	private Runnable callback;

	public PhoneFinishVentePopup(Activity context) {
		activity = context;
	}

	@Override
	public void show() {
		alertDialog = new Dialog(activity);
		alertDialog.requestWindowFeature(1);
		alertDialog.setContentView(R.layout.p_finish_vente_popup);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		showForALittleWhile();
	}

	@Override
	public void setOnEnd(Runnable callback) {
		this.callback = callback;
	}

	private void showForALittleWhile(){
		// When the activity is null or finishing, no dialog appears and the callback never runs.
		if (activity != null && !activity.isFinishing()) {
			alertDialog.show();
			final Handler handler = new Handler();
			final Runnable toClose = () -> {
				try {
					if(activity != null && !activity.isFinishing()){
						if(alertDialog.isShowing()){
							alertDialog.dismiss();
						}
					}
				} catch (Exception e) {}
				if(callback != null){callback.run();}
			};

			// Any dismissal unposts toClose, so a dismissal from elsewhere before 1500 ms also
			// skips the callback.
			alertDialog.setOnDismissListener(dialog -> handler.removeCallbacks(toClose));
			handler.postDelayed(toClose, 1500);
		}
	}
}
