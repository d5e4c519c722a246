/*
 * Builds a search field, a clear cross and a scan icon side by side, then hands them to a
 * SearchBarComponant that wires their behaviour. The field takes all free width. Searches reach
 * the caller only after setOnSearchListener(), which also needs the activity for the camera and
 * the keyboard.
 */
package fr.zalritia.commons.graphics.searchComponants;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.scanner.CameraScanner;

/**
 * A search bar built in code: a search field, a cross to empty it and a camera button to scan a
 * barcode.
 */
public class SearchBarLayout extends LinearLayout {

    private final SearchEditText searchEditText;
    private final SearchBarComponant componant;

    public SearchBarLayout(Context context) {
        this(context, null);
    }

    public SearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        searchEditText = new SearchEditText(context);
        addView(searchEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView clear = new ImageView(context);
        clear.setImageResource(R.drawable.ic_clear_search);
        // Starts hidden; the component shows it once a search has a non-empty query.
        clear.setVisibility(INVISIBLE);
        addView(clear, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView scan = new ImageView(context);
        scan.setImageResource(R.drawable.ic_scan_barcode);
        addView(scan, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        componant = new SearchBarComponant(clear, searchEditText, scan);
        // Wires the cross and typing at construction; a listener is still needed before any search
        // is delivered.
        componant.init();
    }

    public void setOnSearchListener(Activity activity, SearchBarComponant.SearchListener listener) {
        // The camera always opens in Popup mode here.
        componant.initBarCodeListener(activity, listener, CameraScanner.SCAN_MODE.Popup);
    }

    public void setHint(String hint) {
        searchEditText.setHint(hint);
    }

    public void ClearSearchBar() {
        componant.clear();
    }

}
