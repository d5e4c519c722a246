/*
 * Keeps at least one switch on in a bloc of ConfigToggleLine. After any line changes, if none is
 * on, the listener receives the changed line and the usual bloc notification is skipped.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import java.util.List;

/**
 * A bloc of switches of which at least one must stay on: switching off the last one calls the
 * listener (which switches it back on).
 */
public class ConstraintBooleanConfigBloc extends ConfigBloc<ConfigToggleLine> {

    public interface ConstraintAlertListener {
        void alertConstraint(ConfigToggleLine configToggleLine);
    }

    private final ConstraintAlertListener listener;

    public ConstraintBooleanConfigBloc(String title, List<ConfigToggleLine> lines, ConstraintAlertListener listener) {
        super(title, lines);
        this.listener = listener;
    }

    @Override
    public void onLineChanged(ConfigLine line) {
        boolean unActif = false;
        // Stops at the first switch that is on.
        for (ConfigToggleLine toggle : lines) {
            if (toggle.isToggled()) {
                unActif = true;
                break;
            }
        }
        if (!unActif) {
            // By now the line's variable already holds false, because setValue stores before
            // notifying; switching it back, as setToggle(true) would, is left to the listener.
            listener.alertConstraint((ConfigToggleLine) line);
            return;
        }
        super.onLineChanged(line);
    }
}
