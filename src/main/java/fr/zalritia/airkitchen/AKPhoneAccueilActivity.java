/*
 * Hosts the phone home screen by handing its layout, its fragments, the scanner, the RFID reader
 * and the lifecycle callbacks to a PhoneAccueilActivity helper created in getContentLayout. The
 * helper calls back through onRefreshActivityContent when the shown page changes, and each
 * callback sets the title and right header button for the client directory, catalogue or cart
 * page. The cart fragment is kept in a field so the RFID add-article callback can refresh it.
 * Lifecycle overrides call super first and then forward to the helper, so they rely on
 * getContentLayout having created it.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.activities.phone.AKPhoneResearchActivity;
import fr.zalritia.airkitchen.activities.phone.AKPhoneWaitingTickets;
import fr.zalritia.airkitchen.activities.phone.fragment.AKPFragmentAnnuaire;
import fr.zalritia.airkitchen.activities.phone.fragment.AKPFragmentCatalogue;
import fr.zalritia.airkitchen.activities.phone.fragment.AKPFragmentPanier;
import fr.zalritia.commons.activities.phone.PhoneAccueilActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.UnlikeValuable;

public class AKPhoneAccueilActivity extends AKPhoneActivity {

    /**
     * Null until getContentLayout builds it; every forwarding method below dereferences it.
     */
    private PhoneAccueilActivity phoneAccueilActivity;
    private AKPFragmentPanier fragmentPanier;

    /**
     * Called by the helper on each page refresh; each branch resets the header, because the
     * previous page's title and button would otherwise remain.
     */
    private final PhoneAccueilActivity.OnRefreshActivityContent onRefreshActivityContent = new PhoneAccueilActivity.OnRefreshActivityContent() {
        @Override
        public void onRefreshForClient() {
            setActivityTitle(CommonsCore.getResourceString(AKPhoneAccueilActivity.this, R.string.annuaire));
            // The directory page has no header action, so the right image is hidden entirely.
            hideHeaderImgRight();

        }

        @Override
        public void onRefreshForCatalogue() {
            setActivityTitle(CommonsCore.getResourceString(AKPhoneAccueilActivity.this, R.string.catalog));
            // The plus button is always shown, but it is clickable and wired to article creation
            // only when the current rights allow creating articles.
            if (ActionAccess.getInstance().createArticle()) {
                setHeaderRightThemePlus(true);
                setHeaderRightImgListener(new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_AJOUTER_ARTICLE) {
                    @Override
                    public void performClick(View view) {
                        launchCreateArticle();
                    }
                });
            } else
                setHeaderRightThemePlus(false);
        }

        @Override
        public void onRefreshForPanier() {
            setActivityTitle(CommonsCore.getResourceString(AKPhoneAccueilActivity.this, R.string.panier_en_cours));

            // The cart page's header button depends on whether other orders are on hold, so it is
            // recomputed on each refresh.
            refreshRightHeaderForTickets();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        phoneAccueilActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        phoneAccueilActivity.onPause();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // The footer is hidden before the helper inflates the content layout.
        hideFooter();

        phoneAccueilActivity = new PhoneAccueilActivity(this, onRefreshActivityContent);
        View content = phoneAccueilActivity.getContentLayout(inflater, container);
        // Kept in a field because the RFID callback below must refresh this same instance after
        // the helper receives it.
        fragmentPanier = new AKPFragmentPanier();

        phoneAccueilActivity.initInnerScanner(AKPhoneResearchActivity.class);
        phoneAccueilActivity.initFragment(fragmentPanier, new AKPFragmentAnnuaire(), new AKPFragmentCatalogue());

        phoneAccueilActivity.showPitGetSolde(findViewById(R.id.button_pit_solde));
        // The added article id is ignored; the cart simply reloads its data so the new line
        // appears.
        phoneAccueilActivity.initRFID(getActivity(), findViewById(R.id.btnRfid), new LMBAbstractDocument.RCResultAddArticleListener(){
            @Override
            public void onDone(long id) {
                fragmentPanier.refreshDatas();
            }
        });

        return content;
    }

    @Override
    protected String getActivityTitle() {
        // No fixed title; the refresh callbacks set it for each page.
        return null;
    }

    public void refreshActivityContent() {
        phoneAccueilActivity.refreshActivityContent();
    }

    /**
     * Does nothing for any other activity type; callers on other screens start a new activity
     * instead. The refresh flag is set before the pager moves, so the page change triggers a
     * content refresh, e.g. index 2 from the drawer's current-sale entry.
     */
    public static void goToPage(Activity activity, int index) {
        if (activity instanceof AKPhoneAccueilActivity) {
            ((AKPhoneAccueilActivity)activity).getPhoneAccueilActivity().setRefreshTrue();
            ((AKPhoneAccueilActivity)activity).getPhoneAccueilActivity().viewPager.setCurrentItem(index);
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        return true;
    }

    private PhoneAccueilActivity getPhoneAccueilActivity() {
        return this.phoneAccueilActivity;
    }

    // Enables the waiting-tickets button only when other orders are on hold
    private void refreshRightHeaderForTickets(){
        // Counts orders with status enattente whose id differs from the current document's id. If
        // the only order on hold is the current one, the count is 0, so the button is shown
        // disabled and its listener cleared.
        Long idCurrentOrder = DocHolder.getInstance().getCurrentId();

        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new ColumnFilter("commandes", "commande_statut", new UniqueValuable(LMBCommande.CmdStatus.enattente.toString())));
        searchEngine.addFilter(new ColumnFilter("commandes", "id_commande", new UnlikeValuable(idCurrentOrder.longValue())));

        if (QueryExecutor.getCountOf("commandes", searchEngine.generateWhereClause()) == 0) {
            setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.WAITING_TICKET, false);
            setHeaderRightImgListener(null);
        } else {
            setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.WAITING_TICKET, true);

            setHeaderRightImgListener(new PerformedClickListener(null) {
                @Override
                public void performClick(View view) {
                    // The result for this request code arrives in onActivityResult, which forwards
                    // it to the helper.
                    startActivityForResult(new Intent(AKPhoneAccueilActivity.this, AKPhoneWaitingTickets.class), 4587);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so results from screens the helper launched, and from the waiting-tickets
        // screen, reach it.
        phoneAccueilActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first, then the helper releases its own resources.
        phoneAccueilActivity.onDestroy();
    }
}
