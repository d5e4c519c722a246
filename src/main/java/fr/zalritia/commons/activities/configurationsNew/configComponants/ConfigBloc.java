/*
 * Groups setting lines under a title. The constructor registers itself as each line's bloc,
 * createView builds the title and one view per line, and a line reports a user change through
 * onLineChanged. That call runs the listener first. Then, if refreshOnChanged is set, it rebuilds
 * the whole owning window, or only this bloc's lines when no window is set.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;

import java.util.List;

/**
 * A titled group of setting lines of a preference page. After a change the listener runs and,
 * when asked, the page is rebuilt.
 */
public class ConfigBloc<T extends ConfigLine> {

    public interface OnConfigUpdatedListener {
        void onConfigUpdated();
    }

    protected final String title;
    protected final List<T> lines;
    private boolean refreshOnChanged;
    private OnConfigUpdatedListener listener;
    private ConfigurationVariableBlocWindow window;
    private LinearLayout linesContainer;
    private Context context;

    public ConfigBloc(String title, List<T> lines) {
        this.title = title;
        this.lines = lines;
        for (T line : lines) {
            line.setBloc(this);
        }
    }

    /**
     * Returns this so it can be chained with setOnListener when the bloc is created.
     */
    public ConfigBloc<T> setRefreshOnChanged() {
        this.refreshOnChanged = true;
        return this;
    }

    public ConfigBloc<T> setOnListener(OnConfigUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public void setWindow(ConfigurationVariableBlocWindow window) {
        this.window = window;
    }

    public List<T> getLines() {
        return lines;
    }

    public View createView(Context context) {
        // Kept so that notifyChanged can rebuild the lines later with the same context.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_bloc, null);
        TextView txtTitle = view.findViewById(R.id.config_bloc_title);
        txtTitle.setText(title);
        txtTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        linesContainer = view.findViewById(R.id.config_bloc_lines);
        fillLines();
        return view;
    }

    private void fillLines() {
        linesContainer.removeAllViews();
        for (T line : lines) {
            // Each line builds a new view against the container on every fill, so a rebuild asks
            // every line for a fresh view.
            linesContainer.addView(line.createView(context, linesContainer));
        }
    }

    /**
     * Redraws the lines from their current values.
     */
    public void notifyChanged() {
        // Before createView there is no container, so nothing is drawn.
        if (linesContainer != null) {
            fillLines();
        }
    }

    /**
     * Called by a line after the user changed its value.
     */
    public void onLineChanged(ConfigLine line) {
        if (listener != null) {
            listener.onConfigUpdated();
        }
        if (refreshOnChanged) {
            // Without a window, for example a bloc used outside a preference page, only this bloc
            // is redrawn.
            if (window != null) {
                window.onBlocChanged();
            } else {
                notifyChanged();
            }
        }
    }
}
