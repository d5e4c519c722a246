/*
 * Holds a label and a click listener, which ConfigurationWindowManager turns into a Button in its
 * button row each time it displays the window that owns it.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.view.View;

/**
 * An action button of a configuration window (e.g. "add a printer"), shown under the window.
 */
public class WindowManagerButton {

    private final String libelle;
    private final View.OnClickListener onClickListener;

    public WindowManagerButton(String libelle, View.OnClickListener onClickListener) {
        this.libelle = libelle;
        this.onClickListener = onClickListener;
    }

    public String getLibelle() {
        return libelle;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
