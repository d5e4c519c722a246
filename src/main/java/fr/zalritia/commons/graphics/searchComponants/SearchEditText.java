/*
 * Debounces typing. Each text change cancels the pending search and schedules a new one, so the
 * listener gets the text once the user has paused for DELAY_MS.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field: the search runs once the user stopped typing for a moment, not at each letter.
 */
public class SearchEditText extends EditText {

    public interface SearchListener {
        void searchToExecute(String searchStr);
    }

    /**
     * Pause in milliseconds before a typed search runs.
     */
    private static final long DELAY_MS = 300;

    /**
     * Main looper, so the search runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchListener searchListener;
    private final Runnable runSearch = () -> {
        if (searchListener != null) {
            searchListener.searchToExecute(getText().toString());
        }
    };

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restarts the timer. For example, typing "abc" with less than 300 ms between keys
                // gives one search, for "abc", 300 ms after the last key.
                handler.removeCallbacks(runSearch);
                handler.postDelayed(runSearch, DELAY_MS);
            }
        });
    }

    public void setOnSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Runs the pending search now.
     */
    public void searchNow() {
        // Cancels the scheduled run first, so the same text is not searched twice; this also
        // searches when nothing changed.
        handler.removeCallbacks(runSearch);
        runSearch.run();
    }
}
