/*
 * Shows the article catalogue as a grid and lets the user narrow it by search text or barcode, by
 * category, by feature filters and by brands in a right-hand drawer, and switch the active tariff.
 * initView binds the views, builds the tariff selector, loads the brand list, fills the grid and
 * then attaches the listeners, in that order. The filter state lives in listFiltresSelected,
 * selectedBrandIds, isArchive and categorieRecherchee, which generateRequest reads. Search, drawer
 * actions, the two-tariff selector and refresh(LMBRefreshData) reload the grid through
 * initListeElements. Adding an article runs it through a chain of article effects, and only a
 * completed chain adds a line to the current document and notifies the owner.
 */
package fr.zalritia.airkitchen.tablet.catalogue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.airkitchen.AKOnResultAddDocLine;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.catalogue.adapter.CatalogueListeAdapter;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.AKTarifs;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.adapter.FiltresAdapter;
import fr.zalritia.commons.graphics.searchComponants.SearchBarComponant;
import fr.zalritia.commons.graphics.searchComponants.SearchBarLayout;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.HorizontalSelectorCompoundView;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.articleEffet.PermissionVendeur;
import fr.zalritia.commons.process.articleEffet.avoir.RemboursementAvoir;
import fr.zalritia.commons.ui.adapter.MarqueFiltreAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.ArticleFilters;
import fr.zalritia.core.model.MetaFilter.LMBArticleFilter;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.ClientIdentifie;
import fr.zalritia.core.process.effetArticle.ConditionVente;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.TicketSupplementaire;
import fr.zalritia.core.process.effetArticle.UpdateVenteTVA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CatalogueElementsFragment extends LMBRefreshFragments {

    private SearchBarLayout searchBar;
    private View layout;
    private DrawerLayout drawerLayout;
    private View noResult;
    private GridView gridListeElements;

    private List<LMBTarifs> lstTarifs;
    private List<LMBArticleFilter> listFiltresSelected;
    private List<LMBConstructeur> listMarques;
    private List<Long> selectedBrandIds;
    private boolean isArchive;
    private AKArticleCategorie categorieRecherchee;
    /**
     * Read only by onTarifSelected: true until its first onItemSelected call, then false for the
     * rest of the fragment's life.
     */
    private boolean isFirstSelect = true;

    private View btnRemoveFilters;
    private View btnApplyFilter;

    private ListView listViewRightFilters;
    private View viewNoResultFilters;

    /**
     * refresh(LMBRefreshData) compares incoming codes with this value to decide whether data.obj
     * is a category to filter on.
     */
    static final int CODE_REFRESH_CATEG = 926;
    static final int CODE_REFRESH_BOISSONS = 984;

    CatalogueElementsFragment(CatalogueActivity activity, ViewGroup root, OnDataRefresh active) {
        super(activity, root, active);
        this.activity = activity;
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public View initView() {
        // initContent must run first: the later calls use the views it binds, and generateRequest
        // needs the non-null listFiltresSelected it creates.
        layout = getLayoutInflater().inflate(R.layout.catalogue_elements_fragment, container, false);
        initContent(layout);
        initTarifs(layout);
        // Also creates the empty selectedBrandIds that the initListeElements call below passes
        // into the first request.
        refreshBrandList();
        initListeElements("");
        initListeners();
        return layout;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // A category is kept only for CODE_REFRESH_CATEG with a non-null obj. Any other code, or a
        // null obj, clears it. For example, code 926 with a category gives a grid for that
        // category, while code 984 gives the full list.
        if (data.code == CODE_REFRESH_CATEG && data.obj!=null) {
            categorieRecherchee = (AKArticleCategorie) data.obj;
        } else {
            categorieRecherchee = null;
        }
        initListeElements("");
    }

    private void initContent(View layout) {
        // Resets the feature selection and the archive flag to their defaults each time the view
        // is built.
        this.listFiltresSelected = new ArrayList<>();
        this.isArchive = false;
        this.drawerLayout = layout.findViewById(R.id.catalogue_drawer_layout);
        this.searchBar = layout.findViewById(R.id.catalogue_elements_recherche);
        this.noResult = layout.findViewById(R.id.catalogue_no_result);
        this.gridListeElements = layout.findViewById(R.id.catalogue_elements_gridlayout_liste);
        this.btnRemoveFilters = layout.findViewById(R.id.layout_delete_filtres);
        this.listViewRightFilters = layout.findViewById(R.id.catalogue_drawer_list_view);
        this.viewNoResultFilters = layout.findViewById(R.id.catalogue_drawer_no_result);
        this.btnApplyFilter = layout.findViewById(R.id.apply_filtres);
    }

    /**
     * Maps the chosen tariff id to a sale type: the on-site id sets surPlace, the take-away id
     * sets aEmporter. Any other id leaves the sale type as it was but still becomes the current
     * tariff.
     */
    private final AdapterView.OnItemSelectedListener onTarifSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // the first selection comes from the initial setSelection, not from the user
            if (isFirstSelect) {
                isFirstSelect = false;
            } else {
                long idTarifSelected = ((LMBTarifs) adapterView.getItemAtPosition(i)).getKeyValue();
                if (idTarifSelected == AKVente.TypeVente.surPlace.getIdTarif()) {
                    AKDocHolder.getInstance().setVenteType(AKVente.TypeVente.surPlace);
                } else if (idTarifSelected == AKVente.TypeVente.aEmporter.getIdTarif()) {
                    AKDocHolder.getInstance().setVenteType(AKVente.TypeVente.aEmporter);
                }
                AKDocHolder.getInstance().setIdTarif(idTarifSelected);
                // Unlike the two-tariff selector, which calls initListeElements directly, this
                // reloads through the inherited no-argument refresh().
                refresh();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void initTarifs(View layout) {
        // Nothing is shown unless special tariffs are managed and more than one exists. With 3 or
        // more tariffs a spinner is used, and with exactly 2 the two-sided selector is used. With
        // 0 or 1 no selector appears and lstTarifs stays null.
        if (AKTarifs.isGestionTarifSpecial()) {
            long nbrTarifs = AKTarifs.getCountListTarifs();
            if (nbrTarifs > 1)  {
                lstTarifs = AKTarifs.getListTarifsActifs();
                if (nbrTarifs > 2) {
                    Spinner spinnerTarifs = layout.findViewById(R.id.spinner_tarifs);
                    spinnerTarifs.setVisibility(View.VISIBLE);
                    LMBAdvancedSpinnerAdapter<LMBTarifs> adapter = new LMBAdvancedSpinnerAdapter<>(lstTarifs);
                    spinnerTarifs.setAdapter(adapter);
                    // Preselects the spinner entry whose id equals the document's current tariff.
                    // If none matches, the spinner keeps its default position.
                    for (int i =0; i < spinnerTarifs.getCount(); i++) {
                        LMBTarifs tarifsItem = (LMBTarifs) spinnerTarifs.getItemAtPosition(i);
                        if (tarifsItem.getKeyValue() == DocHolder.getInstance().getCurrentIdTarif()) {
                            spinnerTarifs.setSelection(i);
                            break;
                        }
                    }
                    // The listener is attached after setSelection, yet the initial selection can
                    // still be reported to it once; isFirstSelect absorbs that one event.
                    spinnerTarifs.setOnItemSelectedListener(onTarifSelected);
                }
                else {
                    HorizontalSelectorCompoundView selectorTarifs = layout.findViewById(R.id.selector_tarif);
                    // The selector reads only the first two entries of lstTarifs, left for index 0
                    // and right for index 1.
                    selectorTarifs.setSelectorsText(
                            lstTarifs.get(0).toString().toUpperCase(),
                            lstTarifs.get(1).toString().toUpperCase()
                    );

                    long idTarifCurrent = DocHolder.getInstance().getCurrentIdTarif();
                    // The right side is chosen whenever the current tariff is not the first entry,
                    // including when it matches neither entry.
                    if (lstTarifs.get(0).getKeyValue() == idTarifCurrent) {
                        selectorTarifs.selectLeftSelector();
                    } else {
                        selectorTarifs.selectRightSelector();
                    }

                    selectorTarifs.setVisibility(View.VISIBLE);
                    // The left side maps to lstTarifs[0] and the right to lstTarifs[1]. The
                    // sale-type mapping is the same as in onTarifSelected, and the grid is then
                    // rebuilt with an empty search.
                    selectorTarifs.setOnSelectorChangedListener((selectorLeftSelected, selectorRightSelected) -> {
                        long idTarifSelected;
                        if (selectorLeftSelected) {
                            idTarifSelected = lstTarifs.get(0).getKeyValue();
                        } else {
                            idTarifSelected = lstTarifs.get(1).getKeyValue();
                        }

                        if (idTarifSelected == AKVente.TypeVente.surPlace.getIdTarif()) {
                            AKDocHolder.getInstance().setVenteType(AKVente.TypeVente.surPlace);
                        } else if (idTarifSelected == AKVente.TypeVente.aEmporter.getIdTarif()) {
                            AKDocHolder.getInstance().setVenteType(AKVente.TypeVente.aEmporter);
                        }

                        AKDocHolder.getInstance().setIdTarif(idTarifSelected);
                        initListeElements("");
                    });
                }
            }
        }
    }

    /**
     * Recreating selectedBrandIds drops every brand selection, which is why the remove-brands
     * button calls this method too.
     */
    private void refreshBrandList() {
        selectedBrandIds = new ArrayList<>();
        // The actif flag is matched as either the text 'true' or 1, so both storage forms count as
        // active.
        LMBSimpleSelect query = new LMBSimpleSelect(LMBConstructeur.class,
                "catalogue_marques.actif= 'true' OR catalogue_marques.actif= 1");
        query.setOrderByClause("lib_marque ASC");
        listMarques = UIFront.getListOf(query);
    }

    public String generateRequest(String textSearch) {
        // génération de la clause where
        String whereClause = SearchRequestGenerator.generateWhereClauseTabModeCatalog(
                textSearch,
                listFiltresSelected,
                selectedBrandIds,
                !listFiltresSelected.contains(ArticleFilters.stockFilter),
                isArchive,
                false
        );

        SearchRequestGenerator.SortParam sortParam = SearchRequestGenerator.SortParam.ALPHABETIQUE;

        // The category applies only while the search text is empty. Typing text searches across
        // all categories, and clearing it brings the category back.
        AKArticleCategorie filterByCategory = textSearch.isEmpty() ? categorieRecherchee : null;
        // génération de la recherche
        return SearchRequestGenerator.generateRequestCatalog(whereClause,
                filterByCategory,
                sortParam);
    }

    private void initListeElements(String textSearch) {
        // Column width is set again on every reload from CatalogueAffichageParams.getItemSize.
        gridListeElements.setColumnWidth(CatalogueAffichageParams.getItemSize(getActivity()));
        // noResult is hidden and the grid shown before the new adapter is built. The adapter
        // receives the noResult view along with the request.
        noResult.setVisibility(View.GONE);
        gridListeElements.setVisibility(View.VISIBLE);
        String req = generateRequest(textSearch);

        // A new adapter is built for each request, so nothing from the previous result is reused.
        CatalogueListeAdapter listAdapter = new CatalogueListeAdapter(getActivity(),
                gridListeElements,
                req,
                noResult,
                false,
                new CatalogueListeAdapter.OnArticleSelectedListener() {
                    @Override
                    public void onClick(AKArticle article) {
                        // A tap and a long press both open the article sheet. The tap passes the
                        // article's key and the long press passes the id it is given.
                        AKFicheArticleActivity.open(activity, article.getKeyValue());
                    }

                    @Override
                    public void onLongClick(long articleId) {
                        AKFicheArticleActivity.open(activity,articleId);
                    }

                    @Override
                    public void onAddArticle(AKArticle article) {
                        addArticle(article);
                    }
                });

        gridListeElements.setAdapter(listAdapter);
    }

    private void initListeners() {
        searchBar.setHint(CommonsCore.getResourceString(activity, R.string.rechercher_par_libelle));
        searchBar.setOnSearchListener(getActivity(), new SearchBarComponant.SearchListener() {
            @Override
            public void executeSearch(String textSearch) {
                initListeElements(textSearch);
            }

            // A scanned barcode is handled exactly like typed text, and returning true reports it
            // as consumed.
            @Override
            public boolean onBarCodeScanned(String textSearch) {
                initListeElements(textSearch);
                return true;
            }

            @Override
            public void onClearSearch() {}
        });

        // The options and brand buttons share one drawer and one list view. Each opening installs
        // its own adapter, so the drawer shows whichever list was loaded last.
        layout.findViewById(R.id.catalogue_options).setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(getActivity());
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                loadFilters();
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        layout.findViewById(R.id.catalogue_img_brand).setOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(getActivity());
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                loadBrands();
                drawerLayout.openDrawer(Gravity.END);
            }
        });
    }

    private void loadFilters() {
        // The remove button is hidden and gets no click listener on this path, so in the feature
        // view only Apply acts.
        btnRemoveFilters.setVisibility(View.GONE);
        viewNoResultFilters.setVisibility(View.GONE);

        // Each opening builds a fresh adapter over ArticleFilters.getAll(). Checked items are
        // recorded through onFiltreChecked.
        List<LMBArticleFilter> listFiltresFeatures = ArticleFilters.getAll();
        listViewRightFilters.setAdapter(new FiltresAdapter(getActivity(),
                listFiltresFeatures,
                onFiltreChecked));
        listViewRightFilters.setVisibility(View.VISIBLE);
        btnApplyFilter.setOnClickListener(onClickAppliquerFiltres);
    }

    private void loadBrands() {
        // With no active brands the list is hidden and the empty-result view is shown instead.
        if (listMarques.size() > 0) {
            viewNoResultFilters.setVisibility(View.GONE);
            listViewRightFilters.setAdapter(new MarqueFiltreAdapter(activity, listMarques, onCheckedListener));
        } else {
            listViewRightFilters.setVisibility(View.GONE);
            viewNoResultFilters.setVisibility(View.VISIBLE);
        }
        // The remove button is shown only if some brand is already selected.
        btnRemoveFilters.setVisibility((selectedBrandIds.isEmpty()) ? View.GONE : View.VISIBLE);
        btnRemoveFilters.setOnClickListener(onClickSupprimerMarquesFiltres);
        btnApplyFilter.setOnClickListener(onClickAppliquerFiltres);
    }

    /**
     * Brand choices change selectedBrandIds at once, but the grid reloads only when Apply or
     * remove is pressed.
     */
    private final MarqueFiltreAdapter.OnMarqueFiltreChecked onCheckedListener = new MarqueFiltreAdapter.OnMarqueFiltreChecked() {
        @Override
        public void onChecked(boolean isChecked, LMBConstructeur constructeur) {
            if (isChecked) {
                btnRemoveFilters.setVisibility(View.VISIBLE);
                selectedBrandIds.add(Long.valueOf(constructeur.getKeyValue()));
            } else {
                // Long.valueOf makes the argument a Long, so the call matches remove(Object) and
                // compares against the stored Long ids.
                selectedBrandIds.remove(Long.valueOf(constructeur.getKeyValue()));
                if (selectedBrandIds.size() == 0) {
                    btnRemoveFilters.setVisibility(View.GONE);
                }
            }
        }
    };

    private final FiltresAdapter.OnFiltreChecked onFiltreChecked = new FiltresAdapter.OnFiltreChecked() {
        @Override
        public void onChecked(boolean isChecked, LMBArticleFilter filtre) {
            if (isChecked) {
                listFiltresSelected.add(filtre);
            } else {
                listFiltresSelected.remove(filtre);
                if (listFiltresSelected.size() == 0) {
                    btnRemoveFilters.setVisibility(View.GONE);
                }
            }
        }
    };

    // <editor-fold desc="Listeners">
    private final View.OnClickListener onClickSupprimerMarquesFiltres = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears only the brand selection. Feature filters in listFiltresSelected are kept for
            // the reload below.
            refreshBrandList();
            drawerLayout.closeDrawer(Gravity.END);
            initListeElements("");
        }
    };

    private final View.OnClickListener onClickAppliquerFiltres = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The reload uses an empty search, so any typed text is dropped and the selected
            // category applies again.
            drawerLayout.closeDrawer(Gravity.END);
            initListeElements("");
        }
    };
    // </editor-fold>

    private void addArticle(LMBArticle article) {
        LMDocument venteCourante = DocHolder.getInstance().getCurrentDoc();
        // Without a current document the user only gets a toast and nothing is added.
        if (venteCourante == null) {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.catalogue_no_current_doc), Toast.LENGTH_SHORT);
        } else {
            // Reloads the article by its key as an AKArticle. That object, not the grid item, is
            // what the effect chain receives.
            LMBArticle articleToAdd = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(AKArticle.class,article.getKeyValue()),false);
            // Every add starts with a quantity of one.
            BigDecimal quantite = BigDecimal.ONE;
            PayloadInfo payloadInfo = new PayloadInfo(articleToAdd, venteCourante, quantite);

            // The effects are pushed onto a shared process instance in this order. start then runs
            // them for the add-to-basket trigger with the payload built above.
            ArticleEffetProcessNew processNew = ArticleEffetProcessNew.getInstance();
            processNew.pushArticleEffet(new UpdateVenteTVA());
            processNew.pushArticleEffet(new DefaultQuantity(null));
            processNew.pushArticleEffet(new ClientIdentifie());
            processNew.pushArticleEffet(new PermissionVendeur());
            processNew.pushArticleEffet(new ConditionVente());
            processNew.pushArticleEffet(new RemboursementAvoir());
            processNew.pushArticleEffet(new TicketSupplementaire(null));
            processNew.start(activity,
                    LMBArticleEffetAssocie.Declenchement.ajout_panier,
                    payloadInfo,
                    new ArticleEffetProcessNew.Callback() {
                        @Override
                        public void onFinishedProcessus(Boolean complete, LMDocument document, BigDecimal quantite, LMBArticle articleToAdd) {
                            // The line is added only when the chain reports completion, using the
                            // article handed back by the callback.
                            if(complete) {
                                venteCourante.addDocLineStdImpl(articleToAdd, new AKOnResultAddDocLine(activity, articleToAdd, new AKOnResultAddDocLine.AKResultAddArticleListener() {
                                    @Override
                                    public void onDone(long idDocLine) {
                                        // REFRESH_RESUME tells the owner that the document changed.
                                        onDataRefresh.onDataRefresh(new LMBRefreshData(CatalogueActivity.REFRESH_RESUME));
                                    }
                                }));
                            }
                        }
                    });
        }

    }

    /**
     * Resets the selected flag on every global article filter. It does not change
     * listFiltresSelected.
     */
    public void clearMetaFilters() {
        for (LMBArticleFilter filter : ArticleFilters.getAll()) {
            filter.setSelected(false);
        }
    }
}
