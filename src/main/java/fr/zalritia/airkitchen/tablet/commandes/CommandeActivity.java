/*
 * Lists the delivery or takeaway orders for one day and one status, next to a calendar or map
 * panel, and starts the creation of new orders. The mode comes from the launching intent and picks
 * the title, the list filter, the allowed statuses and which panel is shown; the date starts at
 * today and the status at 'enattente', unless the current document is an order that is not
 * on-site. The panels and the list adapter report back through one OnDataRefresh callback, which
 * switches on the code to change the date, status, panel or scroll position and reload the list.
 * New orders are edited in a popup started for a result, and the matching result closes this
 * screen and opens the sales screen.
 */
package fr.zalritia.airkitchen.tablet.commandes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.notifications.NotificationIntent;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.query.SearchEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommandeActivity extends AKTabletActivity {

    /**
     * Codes sent to the panels: COMMANDE_LIST carries the loaded orders, MOVE_MAP_TO_MARKER a list
     * position.
     */
    public static final int COMMANDE_LIST = 236;
    public static final int MOVE_MAP_TO_MARKER = 758;


    /**
     * Static, so the mode carries over into later instances; it only changes when an intent holds
     * the COMMANDE_EMPORTER extra, otherwise the previous mode is kept.
     */
    private static boolean modeEmporter = false;
    private static final String COMMANDE_EMPORTER = "commande_emporter";
    /**
     * Used both as the request code of the new-order popup and as the result code that
     * onActivityResult checks.
     */
    public static final int RESULT_END_NEW_CMD = 2545;

    /**
     * Starts this screen with true for takeaway or false for delivery in the extras.
     */
    public static void open(Activity activity, boolean commandeEmporter) {
        Intent intent = new Intent(activity, CommandeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(COMMANDE_EMPORTER, commandeEmporter);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private Date currentDate;

    private TextView commandeTitle;
    private ListView commandeList;

    private CommandeCalendarFragment calendarFragment;
    private CommandeMapFragment mapFragment;

    private LinearLayout leftContainer;
    private LinearLayout commandeStatutContainer;
    private View noResult;
    private LMBRefreshFragments currentFragment;

    private LinearLayout mainLayout;
    private BarMenuSelector menuSelector;

    private LMBCommande.CmdStatus currentStatut = LMBCommande.CmdStatus.enattente;

    /**
     * The mode and the initial status must be set before initContent, which reads them for the
     * status bar, title, panels and list filter.
     */
    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        mainLayout = (LinearLayout) inflater.inflate(R.layout.commande_activity, container, false);

        // Its callback makes a received order the current document.
        NotificationIntent.CommandeNotificationIntent commandeIntent = new NotificationIntent.CommandeNotificationIntent<AKCommande>() {

            @Override
            protected boolean onCommandeReceived(AKCommande commande) {
                initForReceiveCommande(commande);
                return true;
            }
        };
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                if (b.containsKey(COMMANDE_EMPORTER)) {
                    modeEmporter = b.getBoolean(COMMANDE_EMPORTER);
                }
            }
        }
        // The current document's status is only adopted when the intent was not handled as an
        // order notification and the document is an order that is not on-site; otherwise the
        // status stays 'enattente'.
        if (intent == null || !commandeIntent.manage(intent)) {
            LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
            if (currentDoc instanceof AKCommande) {
                if (!((AKCommande) currentDoc).isSurPlace()) {
                    currentStatut = (LMBCommande.CmdStatus) currentDoc.getStatut();
                }
            }
        }
        // Today's date and time, replaced later by the date picked in the calendar.
        currentDate = Calendar.getInstance().getTime();

        initContent();
        return mainLayout;
    }

    private void initForReceiveCommande(AKCommande cmd) {
        DocHolder.getInstance().setCurrentDocument(cmd);
    }

    /**
     * Order matters: the status bar and title use the views looked up here, and
     * refreshCommandeList relies on currentFragment, which initFragments sets, once the list
     * loads.
     */
    private void initContent() {
        mainLayout.findViewById(R.id.commande_create_new).setOnClickListener(onClickNewCommande);
        commandeTitle = mainLayout.findViewById(R.id.commande_search_title);
        commandeList = mainLayout.findViewById(R.id.commande_list);
        leftContainer = mainLayout.findViewById(R.id.commande_frag_container);
        commandeStatutContainer = mainLayout.findViewById(R.id.commande_status_container);
        noResult = mainLayout.findViewById(R.id.commande_no_result);
        initStatues();
        refreshTitle();
        initFragments();
        refreshCommandeList();
    }

    /**
     * Clears the held document each time the screen resumes, including on return from the order
     * popup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AKDocHolder.getInstance().clearCurrentDoc();
    }

    /**
     * The calendar panel is always built and the map only in delivery mode, so mapFragment stays
     * null for takeaway; the calendar's map button and the list tap that reach the map are
     * likewise enabled only in delivery mode.
     */
    private void initFragments() {
        calendarFragment = new CommandeCalendarFragment(this, leftContainer, onDataRefresh, modeEmporter);
        if (modeEmporter) {
            currentFragment = calendarFragment;
        } else {
            mapFragment = new CommandeMapFragment(this, leftContainer, onDataRefresh, new ArrayList<>());
            currentFragment = mapFragment;
        }
    }


    /**
     * A blank order of the mode's type is built only to ask which statuses that type allows;
     * picking a bar item stores its status and reloads the list.
     */
    private void initStatues() {
        AKCommande commande = new AKCommande();
        commande.setTypeCommande(modeEmporter ? AKCommande.TypeCommande.aEmporter : AKCommande.TypeCommande.aLivrer);
        menuSelector = new BarMenuSelector(this, commandeStatutContainer, getPossibleStatus(commande), R.layout.bar_selector_arrow_green);
        menuSelector.setSelectedItem(currentStatut);
        menuSelector.setOnSelectedItemListener(item -> {
            // getActionName returns the status's text, which valueOf needs to match a CmdStatus
            // constant name.
            currentStatut = LMBCommande.CmdStatus.valueOf(item.getActionName());
            refreshCommandeList();
        });
        menuSelector.init();
    }

    /**
     * The 'apreparer' status is replaced by an item with another label and key but the same
     * CmdStatus; every other status is wrapped as is.
     */
    private List<BarMenuSelector.BarMenuItem> getPossibleStatus(AKCommande cmd) {
        List<BarMenuSelector.BarMenuItem> result = new ArrayList<>();
        for (AKCommande.AKCommandeStatus cmdStatus : cmd.getAkPossibleStatus()) {
            if (cmdStatus == AKCommande.AKCommandeStatus.apreparer) {
                result.add(new CmdStatuMenuItem(new AKCommande.AKCommandeStatus(R.string.status_to_be_prepared_2, "AKCmdVenteStatus_A_PREPARER", LMBCommande.CmdStatus.apreparer)));
            } else {
                result.add(new CmdStatuMenuItem(cmdStatus));
            }
        }
        return result;
    }

    private void refreshStatues() {
        menuSelector.setSelectedItem(currentStatut);
    }

    /**
     * Puts the current date, formatted, into the takeaway or delivery title string.
     */
    private void refreshTitle() {
        String date = LMBDateFormatters.getDateFormatter().format(currentDate);
        commandeTitle.setText(
                CommonsCore.getResourceString(this, (modeEmporter ? R.string.commande_pour_emporter : R.string.commande_pour_livrer), date)
        );
    }

    /**
     * Builds a new adapter on each call, filtered on a delivery date equal to currentDate, on
     * delivery mode '1' for takeaway or '2' for delivery, and on the current status.
     */
    private void refreshCommandeList() {
        SearchEngine se = new SearchEngine();
        se.addFilter(new DateFilter("commandes", "date_livraison", currentDate, currentDate));
        se.addFilter(new ColumnFilter("commandes", "id_livraison_mode", new AlikeValuable(modeEmporter ? "1" : "2")));
        se.addFilter(new ColumnFilter("commandes", "commande_statut", new AlikeValuable(currentStatut.toString())));

        final CommandePagingListAdapter adapter = new CommandePagingListAdapter(this, onDataRefresh, commandeList, AKCommande.class, se.generateWhereClause(), "date_livraison", noResult);
        // Once the orders are loaded they go to whichever panel is current.
        adapter.setOnListLoaded((count, list) -> {
            currentFragment.show(new LMBRefreshData(COMMANDE_LIST, list));
        });
        commandeList.setAdapter(adapter);
        // In delivery mode a tap moves the map to that order and scrolls the list, with the same
        // position + 1 offset used for MOVE_LIST_AT_INDEX.
        if (!modeEmporter) {
            commandeList.setOnItemClickListener((parent, view1, position, id) -> {
                mapFragment.show(new LMBRefreshData(MOVE_MAP_TO_MARKER, position));
                commandeList.smoothScrollToPositionFromTop(position + 1, 0);
            });
        }
    }

    /**
     * One callback shared by both panels and the list adapter; each case updates the state first,
     * then the views that depend on it.
     */
    private final OnDataRefresh onDataRefresh = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData data) {
            switch (data.code) {
                case CommandeCalendarFragment.SELECTED_DATE:
                    currentDate = (Date) data.obj;
                    refreshCommandeList();
                    refreshTitle();
                    break;
                case CommandeCalendarFragment.GO_TO_MAP:
                    currentFragment = mapFragment;
                    currentFragment.show();
                    break;
                // A commande was opened: follow its status
                case CommandePagingListAdapter.COMMANDE_STATUT_UPDATED:
                    // The bar is reselected before the reload so the bar and the list show the
                    // same status.
                    AKCommande cmd = (AKCommande) data.obj;
                    currentStatut = cmd.getStatut();
                    refreshStatues();
                    refreshCommandeList();
                    break;
                // Scroll the list to the given position
                case CommandeMapFragment.MOVE_LIST_AT_INDEX:
                    int position = (int) data.obj;
                    commandeList.smoothScrollToPositionFromTop(position + 1, 0);
                    break;
                // Back to the calendar
                case CommandeMapFragment.GO_TO_CALENDAR:
                    currentFragment = calendarFragment;
                    currentFragment.show();
                    break;
                case MOVE_MAP_TO_MARKER:
                    // Passed on to the map's refresh rather than show.
                    mapFragment.refresh(new LMBRefreshData(MOVE_MAP_TO_MARKER, data.obj));
                    break;
            }
        }
    };

    /**
     * Only the popup's own request code together with the matching result ends this screen and
     * opens the sales screen; every other result goes to the parent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_END_NEW_CMD && resultCode == RESULT_END_NEW_CMD){
            finish();
            startActivity(new Intent(this, VenteActivity.class));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Since the mode is static, an intent for the other mode restarts this screen with that intent
     * so everything is rebuilt for it; an intent for the same mode changes nothing here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle b = intent.getExtras();
        if (b != null && b.containsKey(COMMANDE_EMPORTER)) {
            if (modeEmporter != b.getBoolean(COMMANDE_EMPORTER)) {
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * With no fragment on the back stack, back goes to the home screen and returns true; otherwise
     * it returns false.
     */
    @Override
    public boolean executeOnBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount()==0){
            startActivity(new Intent(this, AccueilActivity.class));
            finish();
            return true;
        }
        return false;
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public boolean displayBoutonsVente() {
        return true;
    }

    /**
     * Shows a progress overlay while the held document is cleared, the document type is set from
     * the mode and the edition popup is started for a result.
     */
    private final PerformedClickListener onClickNewCommande = new PerformedClickListener(null) {

        @Override
        public void performClick(View v) {
            final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(CommandeActivity.this);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressHUD.showInView();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    AKDocHolder.getInstance().clearCurrentDoc();
                    AKDocHolder.getInstance().setCurrentDocType(modeEmporter ? AKDocHolder.AKDocType.commande_emporter : AKDocHolder.AKDocType.commande_livrer);
                    startActivityForResult(new Intent(CommandeActivity.this, PopupCommandeEdition.class), RESULT_END_NEW_CMD);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    progressHUD.dismiss();
                }
            }.execute();
        }
    };


    /**
     * Bar item wrapping an order status: its action name, text and label all come from the status,
     * with no test id and identifier 0.
     */
    private static class CmdStatuMenuItem implements BarMenuSelector.BarMenuItem, withDisplayableLib {

        AKCommande.AKCommandeStatus status;

        CmdStatuMenuItem(AKCommande.AKCommandeStatus status) {
            this.status = status;
        }

        @Override
        public String getAppiumId() {
            return null;
        }

        /**
         * The value that initStatues turns back into a CmdStatus with valueOf.
         */
        @Override
        public String getActionName() {
            return status.toString();
        }

        @Override
        public int getIdentifiant() {
            return 0;
        }

        @Override
        public String toString() {
            return status.toString();
        }

        @Override
        public String getDisplayableLib(Context context) {
            return status.getDisplayableLib(context);
        }
    }
}
