/*
 * A FrameLayout that starts with an indeterminate ProgressBar. When displayView receives the
 * content, it hides the bar and adds the content. The identifiant is only stored and read back, so
 * callers can tell which value a layout is waiting for.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A place that shows a progress wheel until its content arrives (a value read from the server).
 */
public class LoadingLayout extends FrameLayout {

    private final ProgressBar progressBar;
    private long identifiant;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * What this place is waiting for (a stock id...).
     */
    public void setIdentifiant(long identifiant) {
        this.identifiant = identifiant;
    }

    public long getIdentifiant() {
        return identifiant;
    }

    /**
     * The content replaces the progress wheel.
     */
    public void displayView(View view) {
        hideProgressBar();
        // The view is detached from any previous parent, since a view can have only one. The bar
        // stays as a hidden child, and a second call adds another view beside the first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }

    public void hideProgressBar() {
        // GONE rather than INVISIBLE, so the bar takes no room beside the content.
        progressBar.setVisibility(View.GONE);
    }
}
