/*
 * Maintenance screen that chooses which database tables and configuration values go into demo
 * generation for a list of apps, then runs it. getView builds two lists of selectable items once,
 * from sqlite_master and MappingManager, and binds them to two grids whose adapters edit those
 * same lists in place. startGenerateDemos reads the selected flags, starts DemoGenerationProcess
 * and reports progress in a HUD. On success the active profile's database is cleared and the app
 * restarted three seconds later; on failure the HUD closes and a popup names the failing app.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.DemoGenerationProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoBddGenerationWindow extends TestWindow {

    /**
     * Refreshed from DemoGenerationProcess.getRCDemos on every getView and passed whole to the
     * process.
     */
    private List<DemoGenerationProcess.LMBApp> apps;
    private View layout;
    private ProgressBar progressBar;

    /**
     * Null until the first getView; the adapters hold these same list objects, so their toggles
     * are what startGenerateDemos reads.
     */
    private List<Item> selectedTables;
    private List<Item> selectedConfigs;
    /**
     * Table names that start unselected; the user can still tick them in the grid.
     */
    private List<String> disabledTables = new ArrayList<>(Arrays.asList(
            "android_metadata", "esb_reception_queue", "esb_emission_queue", "pays", "pays_etats", "villes",
            "livraison_modes", "liaison_types", "devises", "civilites", "catalogue_liaisons_types",
            "articles_valorisation", "annuaire_formes_juridiques", "taxes_articles", "sqlite_sequence",
            "params_ventes_taxes", "permissions", "users_permissions", "code_barre_index"));;
    /**
     * Configuration keys that start unselected, matched exactly against MappingManager keys.
     */
    private List<String> disabledConfigs = new ArrayList<>(Arrays.asList(
            "rovercash_profiles", "active_licence_serveur",
            "rovercash_license", "rovercash_lite_id_license", "printer_paired_devices",
            "id_terminal", "canal_has_been_reseted",
            "app_need_config_reboot", "rovercash_max_results_to_display",
            "caisse_state", "date_formatter",
            "current_language_iso", "rovercash_screen_mode", "app_sync_mode",
            "rovercash_version", "modes_ouverture_autorises", "impression_ticket_params", "licence",
            "has_nf_for_app", "email_client", "mdp_client"));

    DemoBddGenerationWindow(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        layout = activity.getLayoutInflater().inflate(R.layout.demo_bdd_generation, null, false);
        layout.findViewById(R.id.demo_button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGenerateDemos();
            }
        });
        apps = DemoGenerationProcess.getRCDemos();

        progressBar = layout.findViewById(R.id.demo_bdd_progress_2);
        progressBar.setVisibility(View.GONE);

        layout.findViewById(R.id.generate_demo_list_tables).setVisibility(View.VISIBLE);
        // Lists are built only on the first getView, so user choices survive a rebuild of the
        // layout; each new layout's grids get adapters on them.
        if(selectedTables == null) {
            selectedTables = new ArrayList<>();
            // Every table in the SQLite schema, sorted by name, becomes an item with no value; one
            // named in disabledTables starts unselected.
            String SQLT_1 = "SELECT * FROM sqlite_master where type='table' ORDER BY tbl_name ASC";
            List<HashMap<String, Object>> tables = QueryExecutor.rawSelect(SQLT_1);
            for (HashMap<String, Object> table : tables) {
                String tbl_name = table.get("tbl_name").toString();
                selectedTables.add(new Item(tbl_name, null, !disabledTables.contains(tbl_name)));
            }

            selectedConfigs = new ArrayList<>();
            // Config items keep their current value so the grid can show it beside the key.
            for (Map.Entry<String, Object> config : MappingManager.getValues().entrySet()) {
                selectedConfigs.add(new Item(config.getKey(), config.getValue(), !disabledConfigs.contains(config.getKey())));
            }
        }
        GridView grid1 = (GridView) layout.findViewById(R.id.generate_demo_list_tables);
        grid1.setAdapter(new TableGridViewAdapter(selectedTables));
        GridView grid2 = (GridView) layout.findViewById(R.id.generate_demo_list_configs);
        grid2.setAdapter(new TableGridViewAdapter(selectedConfigs));

        // One app url per line, so the screen lists the demos that will be generated.
        String demos = "";
        for(DemoGenerationProcess.LMBApp app : apps){
            demos += app.url + "\n";
        }
        ((TextView)layout.findViewById(R.id.generate_demo_names)).setText(demos);
        return layout;
    }

    /**
     * Collects keys whose selected flag is true, in grid order: items a (on), b (off), c (on) give
     * [a, c].
     */
    private void startGenerateDemos() {
        List<String> tablesToInclude = new ArrayList<String>();
        for(Item item : selectedTables){
            if(item.selected) {
                tablesToInclude.add(item.key);
            }
        }
        List<String> configToInclude = new ArrayList<String>();
        for(Item item : selectedConfigs){
            if(item.selected) {
                configToInclude.add(item.key);
            }
        }

        LMBSVProgressHUD hud = new LMBSVProgressHUD(activity);
        hud.showInView();
        // The listener drives the HUD created above; display posts its update to the UI thread,
        // while updalodingDemo sets the message on whatever thread calls it.
        DemoGenerationProcess process = new DemoGenerationProcess(activity, apps, tablesToInclude, configToInclude, new DemoGenerationProcess.GenerationListener() {

            @Override
            public void updalodingDemo(String test) {
                hud.setMessage(test);
            }

            @Override
            public void done() {
                // The success message stays 3000 ms; then the HUD closes, the active profile's
                // database is cleared and the app restarts.
                hud.setMessage("Succés !! Preparation de la purge ^^");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        LMBDatabase.getInstance().clear(activity, ProfileHolder.getActive());
                        CommonsCore.restartApp(activity);
                    }
                },3000);
            }

            @Override
            public void display(final String test) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hud.setMessage(test);
                    }
                });
            }

            @Override
            public void onFail(DemoGenerationProcess.LMBApp app) {
                // Closes the HUD and shows a popup with the failing app's url and the localized
                // error string.
                hud.dismiss();
                MessagePopupNice.show(activity,
                        app.url,
                        CommonsCore.getResourceString(activity, R.string.error));
            }
        });
        process.start(activity);
    }

    /**
     * One grid entry: a table name or config key, its value (null for tables) and whether it goes
     * into generation. Toggling replaces the entry rather than changing it.
     */
    private class Item {
        public Item(String key, Object value, Boolean selected){
            this.key = key;
            this.value = value;
            this.selected = selected;
        }
        public String key;
        public Object value;
        public Boolean selected;
    }

    /**
     * Keeps the caller's list by reference, so its edits show up in selectedTables or
     * selectedConfigs.
     */
    private class TableGridViewAdapter extends BaseAdapter {

        private List<Item> items = new ArrayList<>();

        public TableGridViewAdapter(List<Item> _items){
            this.items = _items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Item getItem(int i) {
            return this.items.get(i);
        }

        /**
         * Every item reports id 0; rows are addressed only by position.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Swaps the entry at position for a copy with the new flag in the shared list, then
         * redraws the grid. An out-of-range position throws from remove.
         */
        private void changeItem(int position, Item item, boolean status){
            items.remove(position);
            items.add(position, new Item(item.key, item.value, status));
            notifyDataSetChanged();
        }

        /**
         * A new row is inflated on each call; the label and the checkbox both flip the same item.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final Item item = getItem(position);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view1 = inflater.inflate(R.layout.generation_demo_table_item, viewGroup, false);

            TextView txtTable = view1.findViewById(R.id.txtTable);
            // Selected keys are bold and a non-null value is appended in italics: key a, value 5,
            // selected gives <b>a</b> : <i>5</i>; key b with no value, unselected, gives plain b
            // drawn in red.
            String text = (item.selected ? "<b>" + item.key + "</b>" : item.key) + (item.value != null ? (" : <i>" + item.value + "</i>") : "");
            txtTable.setText(Html.fromHtml(text));
            txtTable.setTextColor(item.selected ? Color.BLACK : Color.RED);
            txtTable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeItem(position, item, !item.selected);
                }
            });

            CustomCheckbox cb = view1.findViewById(R.id.checkboxTable);
            cb.setChecked(item.selected);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeItem(position, item, !item.selected);
                }
            });

            return view1;
        }
    }
}
