/*
 * Catalogue screen that pairs a category filter fragment with an element list fragment, both
 * created with the same refresh callback. Picking a category or the whole menu shows the list and
 * refreshes it. When the current document is an AKCommande, a cart summary banner is added that
 * opens the sale screen when tapped. Returning from article sheets or creation screens refreshes
 * the list for the selected category. A message-service handler turns message 128 into a photo
 * refresh. The screen closes whenever the current seller lacks the catalogue admin right.
 */
package fr.zalritia.airkitchen.tablet.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.model.document.LMDocument;

public class CatalogueActivity extends AKTabletActivity {

    public static final int REQUEST_CREATION_PLAT = 132;
    public static final int REQUEST_CREATION_MENU = 133;
    /**
     * Refresh code that reloads the element list, sent by mRCHandler when message 128 arrives.
     */
    public static final int PHOTO_ARTICLE_UPDATED = 666;
    public static final String ID_ARTICLE = "id_article";
    public static final String ID_MENU_VALIDATED = "id_article_menu";
    /**
     * Refresh code that rebuilds the cart summary banner.
     */
    public static final int REFRESH_RESUME = 246;
    private View mainLayout;

    private CatalogueElementsFragment fragmentElements;
    private CatalogueFiltreFragment fragmentFiltre;

    /**
     * Shared by both fragments and by mRCHandler. Each matching code triggers its own refresh, and
     * the secondary screen is refreshed for every code.
     */
    private final OnDataRefresh onDataRefresh = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData refreshData) {
            // UNSELECT_CATEG refreshes the filter, and a photo update refreshes the element list.
            if (refreshData.code == CatalogueFiltreFragment.UNSELECT_CATEG) {
                // Sending -1 as the refresh code asks the fragment for a refresh with no specific
                // case.
                fragmentFiltre.refresh(new LMBRefreshData(-1));
            }
            if (refreshData.code == PHOTO_ARTICLE_UPDATED) {
                fragmentElements.refresh(new LMBRefreshData(-1));
            }
            if (refreshData.code == REFRESH_RESUME) {
                initVisualisationPanier();
            }
            DocHolder.getInstance().getCurrentDoc();

            refreshSecondaryScreen();
        }
    };
    private final CatalogueFiltreFragment.OnSelectionCategorie onSelectionCategorie = new CatalogueFiltreFragment.OnSelectionCategorie() {
        @Override
        public void onSelectionCategorie(AKArticleCategorie categorie) {
            fragmentElements.show();
            // CODE_REFRESH_CATEG carries the chosen category, so the list shows only that
            // category.
            fragmentElements.refresh(new LMBRefreshData(CatalogueElementsFragment.CODE_REFRESH_CATEG, categorie));
        }

        @Override
        public void onSelectionCarte() {
            fragmentElements.show();
            // Choosing the whole menu refreshes the list without a category.
            fragmentElements.refresh();
        }
    };

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        mainLayout = inflater.inflate(R.layout.activity_catalogue, container, false);

        showBackButton();
        // The banner is built before the fragments, directly from the document held in DocHolder.
        initVisualisationPanier();
        initContent();

        return mainLayout;
    }

    /**
     * Builds the banner only for an AKCommande. The summary shows the total quantity, the plural
     * form of "produit" for that quantity, and the total including tax. For example, a quantity of
     * 3 selects the plural form for 3.
     */
    private void initVisualisationPanier(){
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if(currentDoc instanceof AKCommande){
            View visualisation_panier = getLayoutInflater().inflate(R.layout.visualisation_panier, null, false);
            TextView txt_visualisation_panier = visualisation_panier.findViewById(R.id.txt_visualisation_panier);
            AKCommande commande = (AKCommande) currentDoc;
            String resume_panier = getResources().getString(R.string.resume_panier, commande.getQteTotaleDocLines(), getResources().getQuantityString(R.plurals.produit, commande.getQteTotaleDocLines()), LMBPriceDisplay.getDisplayablePriceWithDevise(commande.getMontantTTC()));
            txt_visualisation_panier.setText(resume_panier);
            visualisation_panier.setOnClickListener((v) -> {
                startActivity(new Intent(this, VenteActivity.class));
            });
            addAdditionalContent(visualisation_panier);
        }
    }

    private void initContent(){
        FrameLayout elementsContainer = mainLayout.findViewById(R.id.catalogue_activity_elements_fragment);
        FrameLayout filtreContainer = mainLayout.findViewById(R.id.catalogue_activity_filtre_fragment);
        fragmentElements = new CatalogueElementsFragment(this, elementsContainer, onDataRefresh);
        // Only the filter is shown at start. The element list appears when a category or the whole
        // menu is selected.
        fragmentFiltre = new CatalogueFiltreFragment(this, filtreContainer, onDataRefresh, onSelectionCategorie);
        fragmentFiltre.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVendeurPanier();
        // Registered on each resume and unregistered only in onDestroy.
        RoverCashMessageService.getInstance().register(mRCHandler);
        // The banner is removed when the current document has no content. The null check skips
        // this before the layout exists.
        if(mainLayout != null && DocHolder.getInstance().getContentList().isEmpty()){
            removeAdditionalContent();
        }
        if(!VendeurHolder.getCurrentVendeur().canAdminCatalogue()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RoverCashMessageService.getInstance().unregister(mRCHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 874 is the request code of AKFicheArticleActivity.open. After any of these codes, the
        // list is refreshed for the currently selected category, and the banner is rebuilt unless
        // the result was RESULT_CANCELED.
        switch (requestCode) {
            case REQUEST_CREATION_PLAT:
            case REQUEST_CREATION_MENU:
            case 874: // fiche article
            case 57134:
            case 547:
                fragmentElements.refresh(new LMBRefreshData(CatalogueElementsFragment.CODE_REFRESH_CATEG, fragmentFiltre.getSelectedCategorie()));
                if(resultCode != Activity.RESULT_CANCELED){
                    initVisualisationPanier();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the element fragment's meta filters are cleared each time
        // the screen closes, including when onResume closes it for lack of rights.
        fragmentElements.clearMetaFilters();
    }

    /**
     * Created with what code 128, and only that code is handled: it is turned into a
     * PHOTO_ARTICLE_UPDATED refresh through the shared callback.
     */
    private final MSHandler mRCHandler = new MSHandler(CatalogueActivity.class, 128) {
        @Override
        public void handle(Message msg) {
            switch (msg.what) {
                case 128:
                    onDataRefresh.onDataRefresh(new LMBRefreshData(PHOTO_ARTICLE_UPDATED));
                    break;
                default:
                    break;
            }
        }
    };

}
