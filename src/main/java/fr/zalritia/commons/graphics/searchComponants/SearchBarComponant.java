/*
 * Wires a SearchEditText to an optional clear view and scan view. init() hooks up the debounced
 * typing search and the cross. initBarCodeListener() sets the listener and adds two barcode paths:
 * enter in the field, and the camera. Both paths offer the code to onBarCodeScanned() first and
 * fall back to executeSearch() when it returns false. No search reaches anyone until
 * initBarCodeListener() has set the listener.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Ties a search field to its clear and scan buttons: typing searches, enter (a barcode reader
 * ends its code with it) or the camera gives a barcode, the cross empties the search.
 */
public class SearchBarComponant {

    public interface SearchListener {
        void executeSearch(String query);

        /**
         * True when the code was handled as a barcode; otherwise it is searched as text.
         */
        boolean onBarCodeScanned(String code);

        void onClearSearch();
    }

    private final View clearButton;
    private final SearchEditText searchBar;
    private final View scanButton;
    /**
     * Set only by initBarCodeListener(); until then typed searches are dropped and the cross is
     * never updated.
     */
    private SearchListener listener;

    public SearchBarComponant(View clearButton, SearchEditText searchBar, View scanButton) {
        this.clearButton = clearButton;
        this.searchBar = searchBar;
        this.scanButton = scanButton;
    }

    /**
     * The cross empties the field (and tells the listener).
     */
    public void init() {
        if (clearButton != null) {
            clearButton.setOnClickListener(v -> clear());
        }
        // Runs after the field's typing delay. The cross shows only while the query is non-empty.
        searchBar.setOnSearchListener(query -> {
            if (listener != null) {
                if (clearButton != null) {
                    clearButton.setVisibility(StringUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);
                }
                listener.executeSearch(query);
            }
        });
    }

    public void initBarCodeListener(final Activity activity, SearchListener searchListener, final CameraScanner.SCAN_MODE scanMode) {
        this.listener = searchListener;
        searchBar.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyboardUtils.pressedEnter(actionId, event)) {
                // The code is trimmed, and the keyboard is hidden before the code is handed on.
                String code = searchBar.getText().toString().trim();
                KeyboardUtils.hideKeyboard(activity, searchBar);
                // A code not handled as a barcode is searched as text.
                if (!listener.onBarCodeScanned(code)) {
                    listener.executeSearch(code);
                }
                return true;
            }
            return false;
        });
        if (scanButton != null) {
            // The scan view is removed from the layout on devices without a camera.
            scanButton.setVisibility(CameraScanner.hasCamera(activity) ? View.VISIBLE : View.GONE);
            scanButton.setOnClickListener(v -> ScannerUtils.startCamera(activity, scanMode, code -> {
                if (StringUtils.isNotEmpty(code)) {
                    // Changing the text also starts the field's delayed typing search, so
                    // executeSearch() may run again with this code once the delay ends.
                    searchBar.setText(code);
                    if (!listener.onBarCodeScanned(code)) {
                        listener.executeSearch(code);
                    }
                }
            }));
        }
    }

    public void clear() {
        // Emptying the text also starts the delayed search; that search hides the cross and runs
        // executeSearch("") once a listener is set.
        searchBar.setText("");
        if (listener != null) {
            listener.onClearSearch();
        }
    }
}
