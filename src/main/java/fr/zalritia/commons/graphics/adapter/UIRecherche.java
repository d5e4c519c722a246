/*
 * Adds a watcher to the search field that shows the loading view on every text change. It hides
 * the view 300 ms after the last change, using one main-thread Handler and one shared hide
 * runnable.
 */
package fr.zalritia.commons.graphics.adapter;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;

/**
 * Shows a search field's loading view while the user types (the search runs once typing pauses).
 */
public class UIRecherche {

    /**
     * Pause after the last change before the loading view is hidden.
     */
    private static final long DELAY_MS = 300;

    private final View viewLoading;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide;

    public UIRecherche(EditText edtRecherche, View viewLoading, View txtLoading, boolean showText) {
        this.viewLoading = viewLoading;
        this.hide = () -> viewLoading.setVisibility(View.GONE);
        if (txtLoading instanceof TextView) {
            // The visibility and the label are set only when the view is a TextView; otherwise
            // txtLoading is left untouched.
            txtLoading.setVisibility(showText ? View.VISIBLE : View.GONE);
            ((TextView) txtLoading).setText(R.string.recherche_en_cours);
        }
        edtRecherche.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                UIRecherche.this.viewLoading.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the delay. Changes at 0, 200 and 350 ms
                // give a single hide at 650 ms.
                handler.removeCallbacks(hide);
                handler.postDelayed(hide, DELAY_MS);
            }
        });
    }
}
