/*
 * Pairs the view that a subclass builds in getView for the given parent with the link that
 * AbovePopup runs after a tap. The link may be null, in which case a tap only closes the popup.
 */
package fr.zalritia.commons.popup.abovePopup;

import android.view.View;
import android.view.ViewGroup;

/**
 * One line of an AbovePopup: its view and what a tap does.
 */
public abstract class AbovePopupLine {

    private final AbovePopupLink link;

    public AbovePopupLine(AbovePopupLink link) {
        this.link = link;
    }

    public abstract View getView(ViewGroup parent);

    public AbovePopupLink getLink() {
        return link;
    }
}
