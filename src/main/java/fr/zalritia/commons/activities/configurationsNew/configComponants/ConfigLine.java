/*
 * Base of every configuration line: a line builds its own view and, once attached to a bloc with
 * setBloc, reports its changes to that bloc through notifyBlocChanged.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One line of a configuration bloc.
 */
public abstract class ConfigLine {

    protected ConfigBloc bloc;

    public void setBloc(ConfigBloc bloc) {
        this.bloc = bloc;
    }

    public abstract View createView(Context context, ViewGroup parent);

    public View createView(Context context) {
        return createView(context, null);
    }

    protected void notifyBlocChanged() {
        // A line that has no bloc yet changes only its own state, and nothing is reported.
        if (bloc != null) {
            bloc.onLineChanged(this);
        }
    }
}
