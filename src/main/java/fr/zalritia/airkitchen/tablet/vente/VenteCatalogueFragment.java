/*
 * Builds the catalogue pane of the sales screen. It has a category selector (a spinner or a
 * navigation list, chosen by a config variable), a horizontal sub-category strip, a search bar
 * that also takes barcodes, an RFID button and a grid of articles fed by a query string. Category
 * choices go through refreshListe into idCategorie and idSousCategorie. generateArticles then
 * turns them into a request and passes it to setListOnAdapter, which builds the grid adapter once
 * and afterwards only swaps its request. A scanned code is matched first against open orders, then
 * past sales, and only then used as an article search that may auto-add a single hit. Adding an
 * article runs a chain of article effects before the line is written to the document held by
 * DocHolder.
 */
package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.AKOnResultAddDocLine;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.catalogue.AKFicheArticleActivity;
import fr.zalritia.airkitchen.tablet.catalogue.adapter.CatalogueListeAdapter;
import fr.zalritia.airkitchen.tablet.historique.HistoriqueActivity;
import fr.zalritia.airkitchen.tablet.vente.adapter.CategMenuNavigationAdapter;
import fr.zalritia.airkitchen.tablet.vente.adapter.SousCategObjetAdapter;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.modele.vente.AKVente;
import fr.zalritia.airkitchencore.util.AKCategUtils;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.searchComponants.SearchBarComponant;
import fr.zalritia.commons.graphics.searchComponants.SearchBarLayout;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.articleEffet.PermissionVendeur;
import fr.zalritia.commons.process.articleEffet.avoir.RemboursementAvoir;
import fr.zalritia.commons.stock.StockUtils;
import fr.zalritia.commons.ui.RFIDButton;
import fr.zalritia.commons.ui.adapter.UnlimitedBaseAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.ClientIdentifie;
import fr.zalritia.core.process.effetArticle.ConditionVente;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.TicketSupplementaire;
import fr.zalritia.core.process.effetArticle.UpdateVenteTVA;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VenteCatalogueFragment extends LMBRefreshFragments {

    /**
     * Codes compared against refreshData.code in refresh; BARCODE_SCANNED expects the scanned code
     * in refreshData.obj.
     */
    static final int REFRESH_CATALOGUE_TARIF = 213;
    static final int REFRESH_CATALOGUE_LIST = 223;
    public static final int REFRESH_PANIER_AK_DISPLAY_CATEG_CONDENSE = 141;
    private static final int BARCODE_SCANNED = 746;

    //Catalogue
    private RecyclerView lstViewSousCategs;
    private GridView gridArticles;
    private CatalogueListeAdapter adapter;
    private ListView lstViewBoutonFiltres;
    private SearchBarLayout searchBarLayout;
    private RFIDButton btnRFID;
    private Spinner categSpinner;
    /**
     * Only idSousCategorie gets the -1 initializer, meaning no sub-category; generateRequest then
     * falls back to idCategorie. An idCategorie of 0 selects the favourites query in
     * generateArticles and hides the sub-category strip.
     */
    private long idCategorie, idSousCategorie = -1;
    /**
     * True when the last refreshListe call carried a sub-category, so a later category-only call
     * knows it must rebuild the strip.
     */
    private boolean isSousCategSelected;
    /**
     * Set by onBarCodeScanned so the next executeSearch passes auto-add once; it is cleared right
     * after that search.
     */
    private boolean isAjoutAuto = false;
    /**
     * Set when a scan fell through to an article search, so the executeSearch that follows from
     * the search bar does not run a second search.
     */
    private boolean isSearchBarCodeLaunched = false;

    VenteCatalogueFragment(Activity ctx, ViewGroup parent, OnDataRefresh onDataRefresh) {
        super(ctx, parent, onDataRefresh);
    }


    @Override
    public View initView() {

        View view = getLayoutInflater().inflate(R.layout.vente_catalogue_layout, container, false);

        lstViewSousCategs = (RecyclerView) view.findViewById(R.id.vente_elements_fragment_recyclerView_sous_categories);
        gridArticles = (GridView) view.findViewById(R.id.vente_elements_fragment_gridView_produit);
        lstViewBoutonFiltres = (ListView) view.findViewById(R.id.vente_liste_filtres);

        searchBarLayout = (SearchBarLayout) view.findViewById(R.id.vente_elements_fragment_search_bar);
        categSpinner = (Spinner) view.findViewById(R.id.vente_spinner_filtres);

        // Articles added by RFID go straight to the document; the host is only asked to refresh
        // with code 412 once the line is done.
        btnRFID = RFIDButton.createForPanier(activity, view.findViewById(R.id.search_rfid_scan), new LMBAbstractDocument.RCResultAddArticleListener() {
            @Override
            public void onDone(long rowID) {
                onDataRefresh.onDataRefresh(new LMBRefreshData(412));
            }
        });

        // The cast means the variable must hold a Long. The favourites check below runs before any
        // view is filled, so every init call sees the final category.
        idCategorie = ((Long) MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_DEFAULT_CATEG)).longValue();
        // Favourites disabled but set as default: switch to the first category, or keep the
        // favourites id if no category exists.
        if(!MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED) && idCategorie == LMBCategArticle.getCategFavoris(activity).getKeyValue()){
            //Dans ce cas du moment on ne peu pas rester sur les favoris
            AKArticleCategorie categ = AKCategUtils.getFirstCateg();
            if(categ != null) {
                idCategorie = categ.getKeyValue();
            }
        }

        // Order matters: generateArticles is the first call to setListOnAdapter, so the grid
        // adapter is created here.
        initCategFilters();
        initSousCategs(idCategorie);
        initSearchBar();
        generateArticles();

        return view;
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public void refresh(LMBRefreshData refreshData) {
        switch (refreshData.code) {
            // Called with the current ids, refreshListe leaves the strip as it is, so in practice
            // this only re-runs the article query.
            case REFRESH_CATALOGUE_LIST:
                refreshListe(idCategorie, idSousCategorie);
                generateArticles();
                break;
            case REFRESH_CATALOGUE_TARIF:
                // Redraws the existing rows without reloading them; the adapter already exists
                // once initView has run generateArticles.
                adapter.notifyDataSetChanged();
                break;
            case REFRESH_PANIER_AK_DISPLAY_CATEG_CONDENSE:
                initCategFilters();
                break;
            case BARCODE_SCANNED:
                String barcode = GetterUtil.getString(refreshData.obj);
                executeBarcodeResearch(barcode);
                // This scan did not come from the search bar, so no executeSearch will consume the
                // flag that executeBarcodeResearch may have set; it is cleared here.
                isSearchBarCodeLaunched = false;

                break;
        }

        // Runs after every code, including ones no case handles.
        if (btnRFID != null) {
            btnRFID.updateView();
            btnRFID.start();
        }
    }

    private void initCategFilters() {
        // Only one of the two selectors is visible at a time, and only the visible one gets an
        // adapter.
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_AK_DISPLAY_CATEG_CONDENSE)) {
            lstViewBoutonFiltres.setVisibility(View.GONE);

            categSpinner.setVisibility(View.VISIBLE);
            initCategSpinner();
        } else {
            categSpinner.setVisibility(View.GONE);

            lstViewBoutonFiltres.setVisibility(View.VISIBLE);
            initMenuCategNavigation();
        }
    }

    private void initCategSpinner() {
        final List<LMBCategArticle> categs = CategArticleUtils.getLowLevelCategs(activity, true);
        LMBAdvancedSpinnerAdapter<LMBCategArticle> adapter = new LMBAdvancedSpinnerAdapter<>(categs);
        adapter.setBaseLayoutID(R.layout.spinner_base_rounded_grey);
        adapter.setDropDownLayoutID(R.layout.spinner_drop_down_45);
        categSpinner.setAdapter(adapter);
        // Picking a category resets the sub-category to -1 through the one-argument refreshListe,
        // then reloads the grid. Android also reports the initial selection once the spinner is
        // laid out, so the grid reloads for whichever position ends up selected.
        categSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshListe(categs.get(position).getKeyValue());
                generateArticles();
                Log_User.logSaisie(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_CATEGORIE, categs.get(position).getLibelle(activity));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restores the current category in the spinner. Ids of 0 or below, and ids not in the
        // list, leave the spinner on its first item.
        if (idCategorie > 0) {
            for (int i = 0; i < categs.size(); i++) {
                if (idCategorie == categs.get(i).getKeyValue()) {
                    categSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void initSearchBar() {
        // A scan calls onBarCodeScanned, which sets isAjoutAuto. If the scan fell through to an
        // article search, isSearchBarCodeLaunched is also set, and the executeSearch that follows
        // clears both flags instead of searching again.
        searchBarLayout.setOnSearchListener(getActivity(), new SearchBarComponant.SearchListener() {
            @Override
            public void executeSearch(String query) {
                //Si aucune action du brut ne s'est effectué, on execut une recherche classique.
                if(isSearchBarCodeLaunched){
                    isSearchBarCodeLaunched = false; //Si un barcoder à déjà declenché c'est onBarCodeScanned qui s'en ait occupé
                    isAjoutAuto = false;
                }else {
                    Log_User.logSaisie(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_SEARCH_BAR, query);
                    // Passes isAjoutAuto, so a search run while that flag is still set auto-adds a
                    // single result, and the flag is then cleared.
                    executeArticleSearch(query, isAjoutAuto);
                    if(isAjoutAuto){
                        isAjoutAuto = false;
                    }
                }
            }

            @Override
            public boolean onBarCodeScanned(String code) {
                //l'ajout automatique doit fonctionner qu'un coup.
                isAjoutAuto = true;

                return executeBarcodeResearch(code);
            }

            @Override
            public void onClearSearch() {
                // Only the sub-category strip is rebuilt here; the grid keeps its current request.
                initSousCategs(idCategorie);
            }
        });

    }

    /**
     * Returns true only when the code fell through to an article search. It returns false when the
     * code opened an open order or a past sale. Example: a code stored on an order whose status is
     * neither processed nor cancelled makes that order the current document and triggers refresh
     * 412; the sales history is never checked.
     */
    private boolean executeBarcodeResearch(String code){
        // Quotes doubled so the scanned code stays a SQL string literal
        String escapedCode = StringUtils.replace(code, "'", "''");

        //Commande Active qui contient ce code barre ?
        String reqStatus1 = "commande_statut != '" + LMBCommande.CmdStatus.traitee + "'";
        String reqStatus2 = "commande_statut != '" + LMBCommande.CmdStatus.annulee + "'";
        String fStatus = "code_barre = '" + escapedCode + "'";
        String request = reqStatus1 + " AND "+reqStatus2 + " AND "+fStatus;
        List<AKCommande> akCommandeList = UIFront.getListOf(new LMBSimpleSelect(AKCommande.class, request), true);
        if(!akCommandeList.isEmpty()){
            // When several orders share the code, the first one returned is used.
            AKCommande commande = akCommandeList.get(0);
            DocHolder.getInstance().setCurrentDocument(commande);
            onDataRefresh.onDataRefresh(new LMBRefreshData(412));
            return false;
        }else{
            //Historique qui contient ce code barre ?
            String request2 = "code_barre = '"+escapedCode+"'";
            List<AKVente> akVentes = UIFront.getListOf(new LMBSimpleSelect(AKVente.class, request2), true);
            if(!akVentes.isEmpty()) {
                // The keyboard is hidden before the history screen opens over this one.
                KeyboardUtils.hideKeyboard(activity);
                AKVente vente = akVentes.get(0);
                HistoriqueActivity.open(activity, vente.getKeyValue());
                return false;
            }else{
                // Set before the search starts so that executeSearch, which runs after this
                // returns, sees it.
                isSearchBarCodeLaunched = true;
                executeArticleSearch(code, true);
                return true;
            }
        }
    }

    /**
     * A blank text shows the normal category listing. Otherwise idCategorie is set to 0 for the
     * duration of the request build, so the search is scoped to the sub-category if one is set and
     * gets id 0 otherwise. Example: category 5 with no sub-category searches with id 0;
     * sub-category 12 limits the search to 12. idCategorie is restored afterwards so later
     * refreshes use the category again.
     */
    private void executeArticleSearch(String text, Boolean addOnFinish) {
        if (StringUtils.isBlank(text)) {
            generateArticles();
        } else {
            long tmp = idCategorie;
            idCategorie = 0;
            initSousCategs(0);
            setListOnAdapter(generateRequest(text), false, addOnFinish);
            idCategorie = tmp;
        }
    }

    private void initMenuCategNavigation() {
        // Receives the current idCategorie when it is built. Its selection callback sets the
        // category without a sub-category, clears the search text and hides the keyboard; the grid
        // is not reloaded in this callback itself.
        CategMenuNavigationAdapter menuCategAdapter = new CategMenuNavigationAdapter(activity, true, idCategorie);
        menuCategAdapter.setMenuObjetAdapterInterface(new CategMenuNavigationAdapter.MenuObjetAdapterInterface() {
            @Override
            public void onSelectMenuObjet(Long id) {
                refreshListe(id);
                searchBarLayout.ClearSearchBar();
                KeyboardUtils.hideKeyboard(getActivity(), searchBarLayout);
            }
        });


        lstViewBoutonFiltres.setAdapter(menuCategAdapter);
    }

    /**
     * An id of 0 (favourites, or an article search) hides the strip and builds no adapter.
     */
    private void initSousCategs(long idCateg) {
        if (idCateg == 0) {
            lstViewSousCategs.setVisibility(View.GONE);
            return;
        }
        // The callback captures idCateg, so a sub-category click always passes its parent category
        // along with it.
        SousCategObjetAdapter sousCategObjetAdapter = new SousCategObjetAdapter(getActivity(), idCateg, new OnSelectSousCategorie() {
            @Override
            public void selectSousCategorie(long idSousCateg) {
                refreshListe(idCateg, idSousCateg);
                generateArticles();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        lstViewSousCategs.setLayoutManager(llm);

        lstViewSousCategs.setAdapter(sousCategObjetAdapter);

        // Visibility is decided from the item count right after the adapter is built, so a
        // category without sub-categories shows no strip.
        if (sousCategObjetAdapter.getItemCount() > 0) {
            lstViewSousCategs.setVisibility(View.VISIBLE);
        }else{
            lstViewSousCategs.setVisibility(View.GONE);
        }

    }


    private String generateRequest(String searchText) {
        // A selected sub-category takes priority over the category.
        long idCat = idSousCategorie == -1 ? idCategorie : idSousCategorie;
        LMBCategArticle categ = (LMBCategArticle) UIFront.getById(new LMBSimpleSelectById(AKArticleCategorie.class, idCat));

        return SearchRequestGenerator.generateRequest("",
                SearchRequestGenerator.generateWhereClause(searchText, true), -1, categ, SearchRequestGenerator.SortParam.ALPHABETIQUE);
    }


    private void generateArticles() {
        String searchText = "";

        // With idCategorie 0 the favourites are listed through a fixed join. Their order is cast
        // to an integer so that "10" sorts after "2" rather than before it.
        String request = idCategorie == 0 ? "SELECT * FROM articles a JOIN articles_favoris a_f ON a.id_article = a_f.id_article ORDER BY CAST(a_f.ordre AS INTEGER)" : generateRequest(searchText);

        // The free-entry tile is offered only on the favourites view, and only when the matching
        // config variable is on.
        setListOnAdapter(request, idCategorie == 0 && MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_ENCAISSEMENT_LIBRE_ACTIVE), false);
    }

    /**
     * The first call sets the column width and creates the adapter with its click handlers. Later
     * calls only refresh the request, passing the free-entry data or null. The loaded-list
     * listener is replaced on every call, so auto-add applies only to the load started by this
     * request: one result is added, while zero or two results add nothing.
     */
    private void setListOnAdapter(String request, boolean addEncaissementLibre, boolean addIfUnique) {
        if (adapter == null) {
            gridArticles.setColumnWidth(CatalogueAffichageParams.getItemSize(getActivity()));
            adapter = new CatalogueListeAdapter(getActivity(), gridArticles, request, null, addEncaissementLibre, new CatalogueListeAdapter.OnArticleSelectedListener() {
                @Override
                public void onClick(AKArticle article) {
                    Log_User.logClick(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_ARTICLE, article.getLibelle());
                    // Click and add both go through the stock check, which ends in onAddArticle
                    // and therefore addArticle.
                    StockUtils.verifieStockAddArticle(getActivity(), article, onAddArticle);
                }

                @Override
                public void onLongClick(long articleId) {
                    Log_User.logLongClick(Log_User.Element.ACCUEIL_CATALOGUE_LONG_CLICK_ARTICLE);
                    // A long click opens the article sheet, except for the free-entry
                    // pseudo-article.
                    if (articleId != EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue()) {
                        AKFicheArticleActivity.open(activity, articleId);
                    }

                }

                @Override
                public void onAddArticle(AKArticle article) {
                    Log_User.logClick(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_AJOUTER_ARTICLE, article.getLibelle());
                    StockUtils.verifieStockAddArticle(activity, article, onAddArticle);
                }
            });
            gridArticles.setAdapter(adapter);
        } else {
            adapter.refreshRequest(request, addEncaissementLibre ? EncaissementLibre.ENCAISSEMENT_LIBRE.getAllDatas() : null);
        }


        if(addIfUnique) {
            adapter.setOnListLoadedListener(new UnlimitedBaseAdapter.onListLoadedListener() {
                @Override
                public <T> void onListLoaded(int size, List<T> list) {
                    if (size == 1) {
                        addArticle(adapter.getArticle(0));
                    }
                }
            });
        }else{
            adapter.setOnListLoadedListener(new UnlimitedBaseAdapter.onListLoadedListener() {
                @Override
                public <T> void onListLoaded(int size, List<T> list) { }
            });
        }
    }

    /**
     * Bridges the stock-check callback to this fragment's addArticle.
     */
    final private StockUtils.OnAddArticle onAddArticle = new StockUtils.OnAddArticle() {
        @Override
        public void addArticle(LMBArticle article) {
            VenteCatalogueFragment.this.addArticle(article);
        }
    };

    /**
     * Adds one unit directly to the current document with no article effects, posts the article to
     * the displayer manager, then triggers refresh 412.
     */
    private void addArticleToDoc(final LMBArticle article) {
        ListenerUtils.initListener(getActivity(), new ListenerUtils.OnActionClickListener() {
            @Override
            public void doActions() {
                DocHolder.getInstance().addDocLineStdImpl(article, BigDecimal.ONE, new AKOnResultAddDocLine(activity, article, new AKOnResultAddDocLine.AKResultAddArticleListener() {
                    @Override
                    public void onDone(long rowID) {
                        LMBDisplayerManager.getInstance().post(article);
                        onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                    }
                }));
            }
        });
    }

    /**
     * Passing -1 means no sub-category is selected.
     */
    private void refreshListe(long idCategorie) {
        refreshListe(idCategorie, -1);
    }

    private void refreshListe(long idCategorie, long idSousCategorie) {
        // The strip is rebuilt when the category changes, or when going from a selected
        // sub-category back to none. Example: category 5 with sub-category 12, then
        // refreshListe(5, -1): the ids match but isSousCategSelected is true, so the strip is
        // rebuilt and the flag becomes false.
        if (this.idCategorie != idCategorie || (isSousCategSelected && idSousCategorie < 0)) {
            initSousCategs(idCategorie);
        }
        isSousCategSelected = idSousCategorie > -1;

        this.idCategorie = idCategorie;
        this.idSousCategorie = idSousCategorie;

    }

    private void addArticle(LMBArticle article) {

        // Adding needs either the sales activity as host or a current document.
        if (activity instanceof VenteActivity || DocHolder.getInstance().isNotNull()) {

            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
            BigDecimal quantity = BigDecimal.ONE;

            // Effects are pushed onto the shared process instance on every add, in this order,
            // before start runs them for the add-to-basket trigger on the article, document and a
            // quantity of one.
            ArticleEffetProcessNew effetArticleProcess = ArticleEffetProcessNew.getInstance();
            effetArticleProcess.pushArticleEffet(new UpdateVenteTVA());
            effetArticleProcess.pushArticleEffet(new DefaultQuantity(null));
            effetArticleProcess.pushArticleEffet(new ClientIdentifie());
            effetArticleProcess.pushArticleEffet(new PermissionVendeur());
            effetArticleProcess.pushArticleEffet(new ConditionVente());
            effetArticleProcess.pushArticleEffet(new RemboursementAvoir());
            effetArticleProcess.pushArticleEffet(new TicketSupplementaire(null));


            PayloadInfo infoEffet = new PayloadInfo(article, doc, quantity);

            effetArticleProcess.start(activity, LMBArticleEffetAssocie.Declenchement.ajout_panier, infoEffet, new ArticleEffetProcessNew.Callback() {
                @Override
                public void onFinishedProcessus(Boolean allowed, LMDocument document, BigDecimal quantity, LMBArticle article) {
                    if (allowed) {
                        // The document, quantity and article come from the callback, not from the
                        // outer variables.
                        DocHolder.getInstance().addDocLineStdImpl(article, quantity, new AKOnResultAddDocLine(activity, article, new AKOnResultAddDocLine.AKResultAddArticleListener() {
                            @Override
                            public void onDone(long idDocLine) {
                                LMBArticle article_tmp = article;
                                // A positive id means a line was created, so the article is read
                                // back from that line; otherwise the article given to the callback
                                // is kept.
                                if(idDocLine > 0){
                                    article_tmp = DocHolder.getInstance().getCurrentDoc().getDocLineByID(idDocLine).getArticle();
                                }
                                onDataRefresh.onDataRefresh(new LMBRefreshData(364, new ArticleAndLine(idDocLine, article_tmp)));
                                // The document is saved only after the host has been given the
                                // line and article with refresh code 364.
                                DocHolder.getInstance().doSaveOrUpdate();
                            }
                        }));
                    }
                }
            });


        } else {
            // With no host sales activity and no document, nothing is added and only this toast is
            // shown.
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.catalogue_no_current_doc), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called by the sub-category adapter with the id of the chosen sub-category.
     */
    public interface OnSelectSousCategorie {
        void selectSousCategorie(long idSousCateg);
    }

}
