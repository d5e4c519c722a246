/*
 * Logs a text field's content through Log_User each time the field loses focus; it becomes the
 * field's focus listener, replacing any set before.
 */
package fr.zalritia.commons.ui;

import android.widget.TextView;

import fr.zalritia.core.logger.Log_User;

/**
 * Logs what the user typed in a field, once the field loses the focus.
 */
public class LMLogSaisie {

    public LMLogSaisie(final TextView field, final Log_User.Element element) {
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Log_User.logSaisie(element, field.getText().toString());
            }
        });
    }
}
