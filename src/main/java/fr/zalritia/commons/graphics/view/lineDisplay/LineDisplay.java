/*
 * Sets the contract of a details line: generateView builds its view for an activity, and refresh
 * later pushes new values into that built view.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;

/**
 * A line of a device's details (label and value, or a switch).
 */
public abstract class LineDisplay {

    protected final String lib;

    public LineDisplay(String lib) {
        this.lib = lib;
    }

    public abstract View generateView(Activity activity);

    /**
     * Shows new values in the line built.
     */
    public abstract void refresh(Object... value);
}
