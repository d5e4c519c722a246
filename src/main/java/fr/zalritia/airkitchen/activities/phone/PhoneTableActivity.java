/*
 * Runs the shared TableActivity (table plan) inside the phone activity shell. getContentLayout
 * reads the requested intention from the launching intent, hides the shell's header, footer and
 * back text, then builds the TableActivity with the listener below and wires the menu button found
 * in its view. Pause, destroy and the pad communication listener are handed on to that
 * TableActivity, which exists only once getContentLayout has run. Picking a table or opening an
 * order starts AKPhoneAccueilActivity with request code 254.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.airkitchen.AKPhoneActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.tables.TableActivity;
import fr.zalritia.airkitchencore.util.TablesUtil;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;

public class PhoneTableActivity extends AKPhoneActivity {

    private TableActivity tableActivity;

    public PhoneTableActivity() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on tableActivity, which getContentLayout assigns; the shell must have built the
        // content before pausing.
        this.tableActivity.onPause();
    }

    @Override
    protected PadCommunicationDaemon.PadDaemonListener getPadCommunicationListener() {
        // The pad daemon listener comes from the embedded TableActivity, so pad messages reach the
        // table plan rather than this shell.
        return tableActivity.getPadCommunicationListener();
    }

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(this, R.string.menu_btn_plan_salles);
    }

    @Override
    protected boolean manageArticleAndClients(){
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // A missing extra yields null, which falls back to selection on the next line; an extra of
        // another serializable type would fail this cast.
        TableActivity.Intention intention = (TableActivity.Intention) getIntent().getSerializableExtra("table_selection_intention");
        if(intention == null) intention = TableActivity.Intention.selection;
        hideTxtBack();
        hideHeader();
        hideFooter();
        // The listener field initializer has already run at construction, so a non-null listener
        // is passed here.
        tableActivity = new TableActivity(this, listener, intention);
        View tableView = tableActivity.getContentLayout(inflater, container);
        initBtnMenu(tableView);
        return tableView;
    }

    private void initBtnMenu(View view){
        // The menu button is looked up in the table layout, not the shell header, because the
        // header was just hidden.
        btnMenu = view.findViewById(R.id.p_table_btn_menu);
        btnMenu.setOnClickListener(onOpenDrawer);
        btnMenu.setVisibility(View.VISIBLE);
    }

    private TableActivity.TableActivityListener listener = new TableActivity.TableActivityListener() {
        @Override
        public void onTableSelected(AKTableObject table, TableActivity.Intention intention) {
            // With selection a new dine-in order is requested for the table using its cover count;
            // with placer the table is only stored as current; any other intention skips both and
            // just navigates.
            if (intention == TableActivity.Intention.selection) {
                AKDocHolder.getInstance().requestNewCommandeSurPlace(table, table.getNb_couverts());
            } else if (intention == TableActivity.Intention.placer) {
                TablesUtil.setCurrentTable(getActivity(), table);
            }

            Intent intent = new Intent(getActivity(), AKPhoneAccueilActivity.class);
            // Both callbacks use the same request code, 254, so a result cannot tell which path
            // opened the accueil screen.
            startActivityForResult(intent, 254);
        }

        @Override
        public void onCommandeOpen() {
            Intent intent = new Intent(getActivity(), AKPhoneAccueilActivity.class);
            startActivityForResult(intent, 254);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tableActivity.onDestroy();
    }

    @Override
    public boolean executeOnBackPressed() {
        return true;
    }
}
