/*
 * Shows a popup that follows an archive upload, reusing the parent popup's message text, validate
 * button and extra content area. While the upload runs the buttons are hidden. The text and
 * progress widgets change as the archive manager's listener reports the start, the archive being
 * ready, progress, and success or failure. The screen is kept on from show until onSuccess clears
 * the flag. Only onProgressUpload moves its view updates onto the UI thread; the other callbacks
 * change views directly on the thread that calls them.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

public class PopUpUploadArchive extends MessagePopupNice implements AppArchiveManager.ArchiveSendingListener {

	private TextView txtPercent;
	private ProgressBar progressBar;
	private Activity activity;

    /**
     * Only builds the popup; the caller still has to call show to display it.
     */
    public static PopUpUploadArchive open(Activity activity){
        return new PopUpUploadArchive( activity);
    }
	public PopUpUploadArchive(Activity activity) {
        super(CommonsCore.getResourceString(activity, R.string.sauvegarde_en_cours), CommonsCore.getResourceString(activity, R.string.deported_saves_save), CommonsCore.getResourceString(activity, R.string.ok));
        this.activity = activity;
	}

	/**
	 * The keep-screen-on flag is added right after the popup is shown and is cleared only in
	 * onSuccess.
	 */
	public void show(){
        show(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void addAdditionalContent(Context context) {
        // Without these buttons the popup cannot be confirmed or closed until onSuccess or onFail
        // shows validate again.
        validate.setVisibility(View.GONE);
        cross.setVisibility(View.GONE);
        // progressBar and txtPercent stay null until this runs, so the progress and end callbacks
        // need it to have run first.
        LinearLayout v_content = (LinearLayout) inflater.inflate(R.layout.popup_deported_save, null, false);
        progressBar = (ProgressBar) v_content.findViewById(R.id.deported_save_progres_bar);
        txtPercent = (TextView) v_content.findViewById(R.id.deported_save_txt_percent);
        additionalContent.addView(v_content);

    }

	public void onStart() {
        text.setText(CommonsCore.getResourceString(activity, R.string.recuperation_donnees_encours));
    }

	public void onArchiveOk() {
        text.setText(CommonsCore.getResourceString(activity, R.string.envoi_donnees));
	}

    public void onProgressUpload(final long progress, final long max) {
        BigDecimal percent = BigDecimal.ZERO;
        try {
            // Example: progress 1234, max 5000 gives 0.2468 (floored to four places), then
            // 24.6800, then 24.6 at one place. A max of 0 makes divide throw ArithmeticException,
            // which is swallowed, so percent stays zero.
            percent = new BigDecimal(progress).divide(new BigDecimal(max), 4, BigDecimal.ROUND_FLOOR).multiply(new BigDecimal(100)).setScale(1, BigDecimal.ROUND_FLOOR);
        } catch (ArithmeticException e) {
        }

        final BigDecimal finalPercent = percent;
        // Only the final local copy of the percent is captured, since the Runnable may run later
        // on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax( (int) max);
                progressBar.setProgress( (int)  progress);
                txtPercent.setText(GetterUtil.getString(finalPercent) + "%");
            }
        });
    }

    /**
     * Forces the bar to 100 out of 100 whatever the last reported progress was.
     */
    public void onSuccess() {
        txtPercent.setText("100%");
        progressBar.setMax(100);
        progressBar.setProgress(100);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        text.setText(CommonsCore.getResourceString(activity, R.string.deported_saves_end_saving));
        validate.setVisibility(View.VISIBLE);
   }

	/**
	 * Replaces the message with a blank line, the generic error text, then "display message (code
	 * : err_string)", and hides both progress widgets.
	 */
	public void onFail(ArchivesTables archiveObject, String err_string) {
        UploadArchiveError err = archiveObject.getError();
        progressBar.setVisibility(View.GONE);

        text.setText("");
        text.append("\n"+CommonsCore.getResourceString(activity, R.string.error_occur));
        text.append("\n"+err.getDisplayMessage(activity)+" ("+err.getCodeError()+" : "+err_string+")");
        txtPercent.setVisibility(View.GONE);
        validate.setVisibility(View.VISIBLE);
    }

    public void onFail(ArchivesTables archiveObject, int stringRes) {
        UploadArchiveError err = archiveObject.getError();
        progressBar.setVisibility(View.GONE);

        text.setText("");
        text.append("\n"+CommonsCore.getResourceString(activity, R.string.error_occur));
        // The resource text is joined straight after the error code, with no separator.
        text.append("\n"+err.getDisplayMessage(activity)+" ("+err.getCodeError()+activity.getResources().getString(stringRes)+")");
        txtPercent.setVisibility(View.GONE);
        validate.setVisibility(View.VISIBLE);
    }
}
