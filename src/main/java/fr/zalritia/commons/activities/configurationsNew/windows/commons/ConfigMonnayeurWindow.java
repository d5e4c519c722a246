/*
 * Lists the active monnayeurs in a linear layout, one inflated row each, and offers a button that
 * starts AddNewMonnayeurProcess with initContent as its callback to redraw afterwards. getView
 * must run before initContent, since initContent looks up views in the layout getView inflates.
 * Each row's generator receives a callback to refreshMonnayeurs, so a change in any row rebuilds
 * the whole list. An empty device list clears the rows and shows the no_default_monnayeur view
 * instead.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.process.AddNewMonnayeurProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.monnayeur.MonnayeurModel;

import java.util.List;

public class ConfigMonnayeurWindow extends ConfigurationWindow {

    private MonnayeurAdapter monnayeurAdapter;
    private LinearLayout layoutAvailable;
    private View layout;

    public ConfigMonnayeurWindow(Activity a, ConfigurationWindowManager windowManager, int layout_id) {
        super(a, R.string.monnayeurs, windowManager, layout_id);
        addButton(new WindowManagerButton(CommonsCore.getResourceString(a, R.string.config_add_new_monnayeur), v -> AddNewMonnayeurProcess.start(a, this::initContent)));
    }

    @Override
    public View getView() {
        // Inflated anew on every getView call, which replaces layout and, through initContent,
        // layoutAvailable.
        layout = inflater.inflate(R.layout.layout_config_monnayeur, null);
        getWindowManager().showButtons();
        initContent();
        return layout;
    }

    private void initContent() {
        layoutAvailable = layout.findViewById(R.id.layout_available);
        refreshMonnayeurs();
    }

    private void refreshMonnayeurs() {
        // Each refresh queries the active devices again, clears the old rows and builds a new
        // adapter, so rows are never appended twice.
        List<MonnayeurModel> devices = MonnayeurModel.getActiveMonnayeurs();
        if (devices.size() > 0) {
            layout.findViewById(R.id.no_default_monnayeur).setVisibility(View.GONE);
            layoutAvailable.removeAllViews();
            monnayeurAdapter = new MonnayeurAdapter(layoutAvailable, devices);
            Activity activity = getActivity();
            // Rows are only populated while the activity is neither finishing nor destroyed;
            // otherwise the container stays empty after removeAllViews.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (monnayeurAdapter != null) {
                    monnayeurAdapter.refreshList();
                }
            }
        } else {
            layoutAvailable.removeAllViews();
            layout.findViewById(R.id.no_default_monnayeur).setVisibility(View.VISIBLE);
        }
    }

    private class MonnayeurAdapter extends LinearLayoutAdapter {
        private final List<MonnayeurModel> devices;

        public MonnayeurAdapter(LinearLayout linearLayout, List<MonnayeurModel> devices) {
            super(linearLayout);
            this.devices = devices;
        }

        public void refreshList() {
            setItems(devices);
            notifyDataSetChanged();
        }

        @Override
        public View createView(Object object, int position) {
            // Inflated against the container so layout params apply, without attaching it here.
            return activity.getLayoutInflater().inflate(R.layout.layout_monnayeur_config_lines, linearLayout, false);
        }

        @Override
        public void populateView(Object object, View layout, int position) {
            MonnayeurModel monnayeur = (MonnayeurModel) object;
            // The callback reruns refreshMonnayeurs, so any change made from a row rebuilds every
            // row.
            ConfigMonnayeurViewGenerator generator = new ConfigMonnayeurViewGenerator(activity, monnayeur, new Runnable() {
                @Override
                public void run() {
                    refreshMonnayeurs();
                }
            });
            generator.generateMonnayeurView(layout);
        }

    }
}
