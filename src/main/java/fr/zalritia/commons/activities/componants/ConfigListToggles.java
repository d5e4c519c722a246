/*
 * Builds a titled block holding a ListView with one row per ConfigUserToggle. The list height is
 * set to 41 dp for each toggle. When a non-empty txtMustBeSelected is given, each toggle gets a
 * listener that checks all toggles after every change. If none is left on, it turns the changed
 * toggle back on and shows the message in a toast, so at least one toggle always stays selected.
 */
package fr.zalritia.commons.activities.componants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class ConfigListToggles {

    /**
     * The three-argument constructor passes an empty string here, which turns the at-least-one
     * rule off.
     */
    private String txtMustBeSelected;

    private Activity activity;
    private List<ConfigUserToggle> toggles;
    private String title;

    public ConfigListToggles(Activity activity, String title, List<ConfigUserToggle> toggles) {
        this(activity, title, toggles, "");
    }

    public ConfigListToggles(Activity activity, String title, List<ConfigUserToggle> toggles, String txtMustBeSelected) {
        this.activity = activity;
        this.title = title;
        this.toggles = toggles;
        this.txtMustBeSelected = txtMustBeSelected;
    }

    public View createView() {
        // Inflated with no parent, so the list height is set afterwards by changing the
        // LayoutParams object it already has.
        LinearLayout contenu = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.config_list_toggle_view, null, false);
        TextView titleView = (TextView) contenu.findViewById(R.id.config_toggle_title);
        titleView.setText(title);
        ListView listView = contenu.findViewById(R.id.config_toggles_list);
        listView.setAdapter(new ListToggleAdapter(toggles));

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // For example, three toggles give 41 × 3 = 123 dp, which DisplayUtils then converts to
        // pixels for this screen.
        int height = 41 * toggles.size();
        layoutParams.height = (int) DisplayUtils.convertDpToPixel(height, activity);

        return contenu;
    }

    private class ListToggleAdapter extends BaseAdapter {
        private List<ConfigUserToggle> toggles;

        private ListToggleAdapter(List<ConfigUserToggle> toggles) {
            this.toggles = toggles;
        }

        @Override
        public int getCount() {
            return toggles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final ConfigUserToggle toggle = toggles.get(position);
            // A new view is built from the toggle on every call and the recycled view v is
            // ignored.
            View view = toggle.createView(activity);


            // A null or empty message skips the listener entirely, so every toggle can be turned
            // off.
            if (txtMustBeSelected != null && !txtMustBeSelected.isEmpty()) {
                toggle.setOnButtonToggleListener(new ConfigUserToggle.OnButtonToggleListener() {
                    @Override
                    public void onButtonToggle() {
                        // The scan runs after the change, so it sees the new state; if any toggle
                        // is still on, nothing happens.
                        boolean isNonToggled = true;
                        for (ConfigUserToggle otherToggle : toggles) {
                            if (otherToggle.isToggled()) {
                                isNonToggled = false;
                                break;
                            }
                        }
                        // Example: A is on and B is off, and the user turns A off. No toggle is
                        // on, so A is set back on and the message is shown.
                        if (isNonToggled) {
                            toggle.setToggle(true);
                            RCToast.makeText(activity, txtMustBeSelected, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
            return view;
        }
    }
}
