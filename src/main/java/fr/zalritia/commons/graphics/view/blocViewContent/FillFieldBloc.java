/*
 * Holds an ordered list of FillFieldLine objects. initBloc inflates the subclass's layout, sets
 * the title and appends each line's view to the container, then runs the initOtherBlocContents
 * hook. FillFieldLine.getView builds its view only once, so building the block again reuses the
 * same line views; each one is first detached from its previous parent.
 */
package fr.zalritia.commons.graphics.view.blocViewContent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of form lines under a title; the subclass gives the block's layout and ids.
 */
public abstract class FillFieldBloc {

    protected final String title;
    protected final List<FillFieldLine> lines = new ArrayList<>();
    /**
     * The layout from the latest initBloc call; each call replaces it.
     */
    protected View mLayout;

    public FillFieldBloc(String title) {
        this.title = title;
    }

    protected abstract int getBlocViewResId();

    /**
     * 0 when the layout has no title.
     */
    public abstract int getTitleResId();

    public abstract int getContainerResId();

    /**
     * Hook once the block is built.
     */
    public void initOtherBlocContents() {
    }

    public void addFieldFillLine(FillFieldLine line) {
        lines.add(line);
    }

    public List<FillFieldLine> getLines() {
        return lines;
    }

    /**
     * Builds the block and its lines (a new view on each call).
     */
    public View initBloc(Activity activity) {
        mLayout = activity.getLayoutInflater().inflate(getBlocViewResId(), null, false);
        // A non-zero id must name a TextView in the block layout.
        if (getTitleResId() != 0) {
            ((TextView) mLayout.findViewById(getTitleResId())).setText(title);
        }
        ViewGroup container = mLayout.findViewById(getContainerResId());
        for (FillFieldLine line : lines) {
            // The container is passed only for layout parameters; the line's view is attached to
            // it just below.
            View view = line.getView(activity, container);
            // Needed because ViewGroup.addView throws IllegalStateException for a view that
            // already has a parent, which happens when the block is built a second time.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        initOtherBlocContents();
        return mLayout;
    }
}
