/*
 * Shows a sequence of slides in a full-screen dialog that cannot be cancelled. Each slide sets an
 * image, an optional background and a text. isFirstLaunch reads a shared-preference flag that
 * start sets only when the button of the last slide is pressed. Closing the app midway therefore
 * shows the slides again next time. The current slide is held in index on the instance, and one
 * show runnable redraws from it.
 */
package fr.zalritia.commons.activities.launch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import java.util.List;

/**
 * Slides shown once, at the very first launch: an illustration and a text each, the last one
 * closes them.
 */
public class VideoLancement {

    private static final String PREF_ALREADY_LAUNCHED = "video_lancement_done";

    public static class Slide {
        final int drawable;
        final int background;
        final int text;

        public Slide(int drawable, int background, int text) {
            this.drawable = drawable;
            this.background = background;
            this.text = text;
        }
    }

    /**
     * Stays true until the last slide has been passed; if the app stops midway, the slides show
     * again.
     */
    public static boolean isFirstLaunch() {
        return !CommonsCore.getSharedPreferences().getBoolean(PREF_ALREADY_LAUNCHED, false);
    }

    /**
     * index is never reset, so calling start again on the same instance resumes from where it
     * stopped.
     */
    private int index = 0;

    public void start(Activity activity, final List<Slide> slides, final Runnable onEnd) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.video_lancement);
        // Back cannot close the dialog; only the button on the last slide ends it.
        dialog.setCancelable(false);
        final ImageView image = dialog.findViewById(R.id.video_lancement_img);
        final TextView text = dialog.findViewById(R.id.video_lancement_txt);
        final Button next = dialog.findViewById(R.id.video_lancement_next);
        final View root = dialog.findViewById(R.id.video_lancement_root);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Slide slide = slides.get(index);
                image.setImageResource(slide.drawable);
                // A slide with background 0 keeps the background already shown.
                if (slide.background != 0) {
                    root.setBackgroundResource(slide.background);
                }
                text.setText(slide.text);
                // The button label says "commencer" on the last slide and "suivant" on the others.
                next.setText(index == slides.size() - 1 ? R.string.commencer : R.string.suivant);
            }
        };
        show.run();
        next.setOnClickListener(v -> {
            if (index < slides.size() - 1) {
                index++;
                show.run();
            } else {
                // The flag is saved before the dialog is dismissed and before onEnd runs.
                CommonsCore.getSharedPreferences().edit().putBoolean(PREF_ALREADY_LAUNCHED, true).apply();
                dialog.dismiss();
                onEnd.run();
            }
        });
        dialog.show();
    }
}
