/*
 * Serves two roles. When the system starts it as an activity, it only forwards to the app's home
 * activity from ActivityBridge, passing on the requested page index (2 by default). When built
 * with a host activity and an OnRefreshActivityContent callback, it is a helper that the host
 * drives. getContentLayout inflates the pager, initFragment installs the pages, initInnerScanner
 * and initRFID wire the tag button, and the lifecycle methods are forwarded from the host. A page
 * change hides the other pages and calls refreshActivityContent, which picks the header callback
 * from the current position and, once per refresh request, calls onShow on the page shown.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.fragment.PhoneAccueilFragment;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.utils.EpcUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The phone home: three swipeable pages (directory 0, catalogue 1, basket 2), the header following
 * the page shown.
 * Started as an activity (a drawer entry with "index_to_start"), it opens the app's phone home on
 * that page.
 */
public class PhoneAccueilActivity extends Activity {

    /**
     * Intent extra holding the page position to open; it is read both by the redirecting onCreate
     * and by initFragment from the host's intent.
     */
    public static final String INDEX_TO_START = "index_to_start";

    public interface OnRefreshActivityContent {
        void onRefreshForClient();

        void onRefreshForCatalogue();

        void onRefreshForPanier();
    }

    /**
     * Host activity in helper mode; it stays null when the no-argument constructor was used.
     */
    private Activity activity;
    private OnRefreshActivityContent onRefreshActivityContent;
    public ViewPager viewPager;
    private List<PhoneAccueilFragment> fragments;
    /**
     * Set by initInnerScanner; while it is null the RFID button stays hidden.
     */
    private Class researchActivityClass;
    /**
     * One-shot flag: refreshActivityContent calls onShow on the page shown only while this is
     * true, then clears it. onResume, onActivityResult and setRefreshTrue set it again, so a plain
     * swipe after the first refresh only updates the header.
     */
    private boolean refresh = true;

    public PhoneAccueilActivity() {
    }

    public PhoneAccueilActivity(Activity activity, OnRefreshActivityContent onRefreshActivityContent) {
        this.activity = activity;
        this.onRefreshActivityContent = onRefreshActivityContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request goes to the home activity so the page choice is handled there; without the
        // extra the basket page (2) is asked for.
        Intent intent = new Intent(this, ActivityBridge.getInstance().getAccueilActivityClass());
        intent.putExtra(INDEX_TO_START, getIntent().getIntExtra(INDEX_TO_START, 2));
        // With CLEAR_TOP, an existing home activity in the task is brought back and the activities
        // above it are closed, instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Nothing is shown here, so the activity finishes at once and only the home activity
        // remains.
        finish();
    }

    /**
     * Must run before initFragment, which sets the adapter on the viewPager assigned here.
     */
    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.p_accueil, container, false);
        viewPager = view.findViewById(R.id.p_accueil_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (PhoneAccueilFragment fragment : fragments) {
                    // Every page except the selected one gets onHide; the selected page's onShow
                    // comes from refreshActivityContent, and only when the refresh flag is set.
                    if (fragment.getIndex() != position) fragment.onHide();
                }
                refreshActivityContent();
            }
        });
        return view;
    }

    /**
     * The pages, placed by their index; the one asked by "index_to_start" (default the basket) is
     * shown first.
     */
    public void initFragment(PhoneAccueilFragment... pages) {
        fragments = Arrays.asList(pages);
        // Sorting by getIndex makes list position equal page index, which the adapter, the onHide
        // check and the switch in refreshActivityContent rely on. The pages must therefore carry
        // the indices 0 to n-1 with no gap. Arrays.asList is backed by the array, so the sort
        // reorders the pages in place.
        fragments.sort(Comparator.comparingInt(PhoneAccueilFragment::getIndex));
        // The host must be a FragmentActivity, or the cast throws. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page shown reaches the resumed state.
        viewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // An offscreen limit equal to the page count keeps every page alive, so swiping never
        // rebuilds a page.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Jumps without animation to the requested page; with three pages, an extra of 1 opens the
        // catalogue.
        viewPager.setCurrentItem(activity.getIntent().getIntExtra(INDEX_TO_START, 2), false);
    }

    public void initInnerScanner(Class researchActivityClass) {
        this.researchActivityClass = researchActivityClass;
    }

    /**
     * The e-wallet balance button is shown only when the e-wallet is active.
     */
    public void showPitGetSolde(View button) {
        if (button != null) {
            button.setVisibility(RoverCashVariableInstance.PORTE_MONNAIE_ACTIF.get() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * RFID button (when EPC search is on): the tag read is turned into its EAN and searched.
     */
    public void initRFID(final Activity activity, View button, final LMBAbstractDocument.RCResultAddArticleListener listener) {
        if (button == null) return;
        boolean epc = RoverCashVariableInstance.EPC_SEARCH_MODE.get();
        // The button shows only when EPC search mode is on and initInnerScanner has given a search
        // activity, so initInnerScanner must be called first.
        button.setVisibility(epc && researchActivityClass != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            InputPopupNice popup = new InputPopupNice(activity.getString(R.string.lire_tag_rfid), activity.getString(R.string.valider));
            popup.setOnValidateListener(tag -> {
                Intent intent = new Intent(activity, researchActivityClass);
                intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE.toString());
                // The typed tag is trimmed and turned into an EAN by EpcUtils.getEAN. The search
                // activity gets it as initial terms in INIT_ARTICLE mode, and
                // PhoneResearchActivity.getContentLayout searches it straight away.
                intent.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), EpcUtils.getEAN(tag.trim()));
                activity.startActivity(intent);
                // The listener is told -1 as soon as the search starts, before any article is
                // chosen.
                listener.onDone(-1);
            });
            popup.show(activity);
        });
    }

    public void setRefreshTrue() {
        refresh = true;
    }

    /**
     * Header and data of the page shown.
     */
    public void refreshActivityContent() {
        // Returns without effect until getContentLayout and initFragment have both run.
        if (viewPager == null || fragments == null) return;
        int position = viewPager.getCurrentItem();
        // Position 0 gives the directory header and 1 the catalogue header; any other position, 2
        // included, gives the basket header.
        switch (position) {
            case 0:
                onRefreshActivityContent.onRefreshForClient();
                break;
            case 1:
                onRefreshActivityContent.onRefreshForCatalogue();
                break;
            default:
                onRefreshActivityContent.onRefreshForPanier();
                break;
        }
        // The bounds and isAdded checks keep onShow off a page whose fragment is not attached yet.
        // In that case the flag stays set, so a later call tries again.
        if (refresh && position < fragments.size() && fragments.get(position).isAdded()) {
            refresh = false;
            fragments.get(position).onShow();
        }
    }

    public void onResume() {
        // Sets the flag again so that coming back to the screen reloads the page shown.
        refresh = true;
        refreshActivityContent();
    }

    public void onPause() {
        if (fragments != null) {
            // Every page gets onHide while the host is paused, the page shown included.
            for (PhoneAccueilFragment fragment : fragments) fragment.onHide();
        }
    }

    public void onDestroy() {
        if (activity == null) super.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refresh = true;
        refreshActivityContent();
    }
}
