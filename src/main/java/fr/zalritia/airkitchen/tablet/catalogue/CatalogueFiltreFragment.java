/*
 * Left-hand category panel: it lists active categories at depth 0 or 1, ordered by ordre_general,
 * and passes the user's choice to the OnSelectionCategorie callback given at construction. Both
 * initView and refresh rebuild the list, and each rebuild first calls onSelectionCarte. Tapping
 * the menu header calls onSelectionCarte, redraws the list and sends UNSELECT_CATEG to the owner.
 * The add button opens dish creation under the category selected in the adapter, but only if
 * creation is allowed by the license or demo mode is on. It is hidden when the user lacks the
 * create permission.
 */
package fr.zalritia.airkitchen.tablet.catalogue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.articlesEdition.AKMainArticleEditionActivity;
import fr.zalritia.airkitchen.tablet.catalogue.adapter.CatalogueFiltreAdapter;
import fr.zalritia.airkitchen.tablet.configuration.adapter.WithSublist;
import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.modele.AKObject;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogueFiltreFragment extends LMBRefreshFragments {

    /**
     * Refresh code sent to the owner through onDataRefresh when the menu header is tapped.
     */
    public static final int UNSELECT_CATEG = 181;

    private CatalogueActivity activity;


    private ListView lstViewFiltres;

    private View carteEtMenu;

    private Button btnAjouter;

    /**
     * onSelectionCategorie receives the picked category, or null for a pick that is not a
     * category. onSelectionCarte is called on every rebuild and on each header tap.
     */
    interface OnSelectionCategorie {

        void onSelectionCategorie(AKArticleCategorie categorie);

        void onSelectionCarte();
    }

    private OnSelectionCategorie onSelectionCategorie;
    /**
     * Set on each pick, and set to null when the pick is not a category. Neither a header tap nor
     * refresh resets it.
     */
    private AKArticleCategorie selectedCategorie;


    @Override
    public View initView() {
        View layout = getLayoutInflater().inflate(R.layout.catalogue_filtre_fragment, container, false);
        initContent(layout);
        loadContent();
        setAppiumIds();
        return layout;
    }

    CatalogueFiltreFragment(CatalogueActivity activity, ViewGroup root, OnDataRefresh onRefreshDoc, OnSelectionCategorie onSelectionCategorie) {
        super(activity, root, onRefreshDoc);
        this.activity = activity;
        this.onSelectionCategorie = onSelectionCategorie;
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        initFiltresCarte();
    }

    //#region INIT

    private void initContent(View layout) {
        btnAjouter = layout.findViewById(R.id.catalogue_filtre_bouton_ajouter);
        lstViewFiltres = layout.findViewById(R.id.catalogue_filtre_list);
        carteEtMenu = layout.findViewById(R.id.catalogue_filtre_txt_carte);

        DisplayUtils.addRippleEffect(R.color.gris_clair2, btnAjouter);

        carteEtMenu.setOnClickListener(v -> {
            onSelectionCategorie.onSelectionCarte();
            ((BaseAdapter)lstViewFiltres.getAdapter()).notifyDataSetChanged();
            onDataRefresh.onDataRefresh(new LMBRefreshData(UNSELECT_CATEG));
        });
    }

    private void loadContent() {
        initFiltresCarte();
    }

    //#endregion

    AKArticleCategorie getSelectedCategorie() {
        return selectedCategorie;
    }

    //#region FILTRES

    private void initFiltresCarte() {
        onSelectionCategorie.onSelectionCarte();
        // Checked on every rebuild: with the permission the button gets its listener, without it
        // the button is hidden.
        if (ActionAccess.getInstance().createArticle()) {
            btnAjouter.setOnClickListener(onClickBtnAjouter);
        } else {
            btnAjouter.setVisibility(View.GONE);
        }

        List<AKArticleCategorie> categories = UIFront.getListOf(new LMBSimpleSelect(AKArticleCategorie.class,
                "profondeur IN (0,1) AND (actif LIKE 'true' OR actif = 1)",
                "ordre_general ASC", ""));

        CatalogueFiltreAdapter adapterCatalogueFiltre = new CatalogueFiltreAdapter(activity,
                categories, new WithSublist<AKArticleCategorie, AKArticleCategorie>() {
            @Override
            public List<?> getSubList(AKArticleCategorie categ) {
                return new ArrayList<>();
            }

            @Override
            public void createSubElement(AKArticleCategorie parent) {}

            @Override
            public void removeElement(AKArticleCategorie parent, AKArticleCategorie element) {}

            @Override
            public void updateElement(AKArticleCategorie parent, AKArticleCategorie element) {}
        });
        lstViewFiltres.setAdapter(adapterCatalogueFiltre);
        adapterCatalogueFiltre.setOnFiltreSelected(new CatalogueFiltreAdapter.CatalogueFiltreSelectInterface() {
            @Override
            public void onFiltreSelected(AKObject object) {
                // An AKArticleCategorie is stored and forwarded. Any other object clears the
                // selection and forwards null.
                if (object instanceof AKArticleCategorie){
                    CatalogueFiltreFragment.this.selectedCategorie = (AKArticleCategorie) object;
                    CatalogueFiltreFragment.this.onSelectionCategorie.onSelectionCategorie(selectedCategorie);
                } else {
                    CatalogueFiltreFragment.this.selectedCategorie = null;
                    CatalogueFiltreFragment.this.onSelectionCategorie.onSelectionCategorie(null);
                }
            }
        });
    }

    //#endregion

    private final View.OnClickListener onClickBtnAjouter = v -> {
        if(RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBArticle()) || RoverCashConfig.isDemoModeActivated()) {
            // The category comes from the adapter's own selected filter, not from
            // selectedCategorie, and is passed as-is to createPlat.
            AKArticleCategorie selectedItemSpinner = (AKArticleCategorie) ((CatalogueFiltreAdapter) lstViewFiltres.getAdapter()).getSelectedFilter();
            AKMainArticleEditionActivity.createPlat(activity, selectedItemSpinner);
        } else {
            new PopupMaxModelDone(getActivity(), new LMBArticle()).show();
        }
    };

    private void setAppiumIds() {
        Appium.setId(btnAjouter, Appium.AppiumId.CATALOGUE_FILTRE_BTN_AJOUT);
    }
}
