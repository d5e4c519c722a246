/*
 * Builds the sales screen's list of basket options as a fragment and rebuilds that list whenever
 * the fragment is refreshed. initView inflates the layout and fills it, and refresh refills it
 * only once the layout exists. Each option is an anonymous subclass whose callbacks either send a
 * numeric refresh code back through onDataRefresh or open another fragment. When the current
 * document is a quote, only the tariff and global discount options are built. An option is shown
 * only if its own mustBeDisplayed check passes.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.panier.AKPanierOptionsManager;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchencore.AKActionAccess_Bridge;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

public class VenteOptionsFragment extends LMBRefreshFragments {

    private LinearLayout layoutOptions;
    /**
     * Set from the mapping variable in initView and passed along with the first build of the list.
     */
    private Boolean defaultOptionMasquerTarif;

    VenteOptionsFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public View initView() {
        // Read before the list is built, so the first build carries the configured hide-prices
        // value.
        defaultOptionMasquerTarif = MappingManager.getInstance().getVariableValue(AKVariablesInstances.HIDE_TARIFS_PANIER);

        View view = getLayoutInflater().inflate(R.layout.vente_options_fragment, container, false);
        layoutOptions = view.findViewById(R.id.layout_liste_options);
        // Builds the list once at creation, with code -1 and the configured flag.
        initListOptions(new LMBRefreshData(-1, defaultOptionMasquerTarif));
        return view;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        super.refresh(data);
        // A refresh can arrive before initView has inflated the layout, and initListOptions would
        // then call removeAllViews on a null field.
        if(layoutOptions != null){
            initListOptions(data);
        }
    }

    //--->Options
    private void initListOptions(LMBRefreshData data) {
        // Clearing first keeps repeated refreshes from stacking a second copy of every row.
        layoutOptions.removeAllViews();
        List<OptionLine> options = new ArrayList<>();

        options.add(new PanierOptionsManager.OptionTarif() {
            @Override
            protected void onTarifChanged() {
                onDataRefresh.onDataRefresh(new LMBRefreshData(213));
            }
        });

        // For a quote, the table, price display and info line options are skipped.
        if(!DocHolder.getInstance().isDevis()) {

            options.add(new AKPanierOptionsManager.OptionTransfererTable() {
                @Override
                protected void refreshPanier() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                }
            });

            options.add(new AKPanierOptionsManager.OptionChangerTable() {
                @Override
                protected void fullRefreshPanier() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(413));
                }
            });

            options.add(new AKPanierOptionsManager.OptionShowTarifs() {
                @Override
                protected void changePriceDisplay(boolean hide) {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(415, hide));
                }
            });

            options.add(new PanierOptionsManager.OptionAddInfoLine() {
                @Override
                protected void onInfoLineAdded() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                }
            });
        }

        options.add(new PanierOptionsManager.OptionRemiseGlobale() {
            @Override
            protected void onOpenRemiseGlobale(LMBVendeur vendeur) {
                new VenteAddRemiseFragment(activity, vendeur, container, onDataRefresh).show();
            }
        });

        // The same quote check hides quote conversion, abandonment, marketing animation and seller
        // assignment.
        if(!DocHolder.getInstance().isDevis()) {

            options.add(new AKPanierOptionsManager.OptionTransformDevis() {
                @Override
                protected void setDocTypeDevis() {
                    DocHolder.getInstance().setCurrentDocType(AKDocHolder.AKDocType.devis);
                }

                @Override
                protected void onDocTransform() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                }
            });

            options.add(new AKPanierOptionsManager.AKOptionAbandonVente() {
                @Override
                protected void refreshPanier() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                }

                @Override
                protected void clearDocAndRefreshPanier() {
                    // The document is read before clearCurrentDoc below, so printing and the
                    // choice of the next screen still see the abandoned sale.
                    LMDocument doc = AKDocHolder.getInstance().getCurrentDoc();
                    printAbandonCommande(activity, doc);
                    Class classToLaunch = AKTabletActivity.getEndingClassToLaunch(doc, true);
                    // The current activity is finished when it is not the target screen, and
                    // always when the target is the sale screen itself.
                    if(activity.getClass() != classToLaunch || classToLaunch == VenteActivity.class) {
                        activity.finish();
                    }
                    AKDocHolder.getInstance().clearCurrentDoc();
                    // A target of VenteActivity is swapped for AccueilActivity, and the extra
                    // tells the launched screen that the sale was cancelled.
                    Intent gotometier = new Intent(activity, (classToLaunch == VenteActivity.class ? AccueilActivity.class : classToLaunch));
                    gotometier.putExtra("isVenteAnnulle", true);
                    ((AKTabletActivity )activity).startRCFragmentActivity(gotometier);
                }
                @Override
                public boolean mustBeDisplayed() {
                    // Shown only when a current document exists and the action-access bridge
                    // allows cancelling an order.
                    return DocHolder.getInstance().isNotNull() && AKActionAccess_Bridge.getInstance().annulerCommande();
                }
            });

            options.add(new AKPanierOptionsManager.OptionAMAK() {
                @Override
                public void goToAM() {
                    new AnimationMarkettingFragment(activity, container, onDataRefresh).show();
                }
            });

            options.add(new AKPanierOptionsManager.OptionAssignerVendeur() {
                @Override
                protected void goToAssigner() {
                    // Passes the bare code 741 rather than wrapping it in LMBRefreshData as the
                    // other callbacks do.
                    onDataRefresh.onDataRefresh(741);
                }
            });
        }

        // Rows appear in the order the options were added above.
        for (OptionLine option : options) {
            if(option.mustBeDisplayed()){
                layoutOptions.addView(option.getView(getActivity(), layoutOptions));
            }
        }
    }
}
