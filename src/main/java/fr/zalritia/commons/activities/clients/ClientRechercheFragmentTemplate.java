/*
 * Builds a client-directory search screen out of a search bar, filter checkboxes, a sort spinner
 * and a category spinner. Every user change ends in the abstract executeClientSearch, which
 * subclasses implement. initView inflates the layout and wires all listeners, and it must run
 * before refresh or any helper, because they read the views it assigns. Checkbox clicks add or
 * remove prebuilt AbstractFilter objects in metaFilters. alterSearchEngine turns that list, plus
 * archive and category state, into filters on a local SearchEngine, while majParam and
 * getOrderClause turn the same choices into request parameters and an ORDER BY clause. refresh
 * reacts to codes from other screens, and clientSelected holds the client picked for display.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.adapter.UIRecherche;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.PopupCardAction;
import fr.zalritia.commons.popup.PopupIdentifyClient;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.LessThanValuable;
import fr.zalritia.core.query.MoreThanValuable;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.MultipleValuable;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.clients.NewestClientFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the local and external searches and the reactions to showing or picking a
 * client; this class owns the shared widgets and filter state they read.
 */
public abstract class ClientRechercheFragmentTemplate<client extends Client> extends LMBRefreshFragments {

    /**
     * Codes read by refresh: CLIENT_SELECTED stores data.obj as clientSelected and reruns the
     * search, and SEARCH_CLIENT_BY_NAME writes data.obj into the search field.
     */
    public static final int CLIENT_SELECTED = 138;
    public static final int NBR_DAY_NEW_CLIENT = 15;
    /**
     * Sent out through onDataRefresh when the advanced-search link is clicked.
     */
    public static final int ADVANCED_SEARCH = 183;
    public static final int SEARCH_CLIENT_BY_NAME = 541;

    // Layout
    private LinearLayout filterZone;
    protected ListView lstViewClients;
    protected View viewLoading;
    protected TextView txtEmptySearch;
    private boolean isFilterZoneExpanded;
    private LinearLayout btnNouveauClient;
    protected UIRecherche uiRecherche;
    protected View noInternet;

    // Search barre
    private ImageView imgOptions;
    protected EditText edtRecherche;
    protected View imgClearSearch;

    //filter box
    private CustomCheckbox particularBox;
    private CustomCheckbox proBox;
    private CustomCheckbox lastClientBox;
    protected CustomCheckbox archiveBox;
    protected boolean isArchiveBoxChecked;
    private Spinner spinnerFiltre;
    private Spinner spinnerCategories;

    /**
     * Pairs each filter checkbox with the filter it toggles; initView fills it in the order
     * particular, pro, newest, archive, and initBoxListeners walks it once.
     */
    private List<Pair<CustomCheckbox, AbstractFilter>> boxesFilters;
    /**
     * Filters of the checked boxes, in click order. Removal in initBoxListeners matches the same
     * filter instance, so the filter objects held in boxesFilters must stay the ones added here.
     */
    private List<AbstractFilter> metaFilters;
    private MappingManager mappingManager = MappingManager.getInstance();
    /**
     * Days a client counts as new, read once when the fragment is constructed; majParam rereads
     * the variable on every call instead of using this value.
     */
    private int delay = mappingManager.getVariableValue(RoverCashVariableInstance.CLIENT_NEWEST_DELAY).getValue();
    private AbstractFilter filterNewClient = new NewestClientFilter(delay);
    /**
     * Particular clients are selected on id_forme_juridique through LessThanValuable(0, false),
     * professionals through MoreThanValuable(0).
     */
    private AbstractFilter filterParticular = new ColumnFilter("clients", "id_forme_juridique", new LessThanValuable(0, false));
    private AbstractFilter filterPro = new ColumnFilter("clients", "id_forme_juridique", new MoreThanValuable(0));
    /**
     * Stored actif values can be spelled "false"/"0" or "true"/"1", so each filter lists both
     * spellings; filterDesarchive keeps active clients only.
     */
    private AbstractFilter filterArchive = new ColumnFilter
            ("clients", "actif", new MultipleValuable(Arrays.asList(Boolean.FALSE.toString(), "0")));
    private AbstractFilter filterDesarchive = new ColumnFilter
            ("clients", "actif", new MultipleValuable(Arrays.asList(Boolean.TRUE.toString(), "1")));


    // Nouveau client
    private View.OnClickListener onClickNouveauClient = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_NOUVEAU_CLIENT) {

        @Override
        public void performClick(View v) {
            // Clearing the selection first makes getIdClient return -1 during the search; code 145
            // is then passed to the host listener.
            clientSelected = null;
            executeClientSearch();
            onDataRefresh.onDataRefresh(145);

        }
    };

    // Options
    private View.OnClickListener onClickOptions = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_OPTION) {

        @Override
        public void performClick(View v) {
            // The flag starts false in initView, so the first click expands the filter zone and
            // the next collapses it.
            isFilterZoneExpanded = !isFilterZoneExpanded;
            AnimationUtils.expandOrCollapse(filterZone, isFilterZoneExpanded);
        }
    };

    // Carte client
    private View.OnClickListener onClickSearchCarte = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_CARTE_CLIENT) {

        @Override
        public void performClick(View v) {
            // A client found by card goes to onClientSelectForShow; a dummy result or no match
            // only shows a short toast, leaving the list unchanged.
            PopupIdentifyClient popup = new PopupIdentifyClient(getActivity(), new PopupCardAction.OnClientFound() {
                @Override
                public void onClientInfoLoaded(Client client) {
                    onClientSelectForShow(client);
                }

                @Override
                public void onDummyFound(Client dummy, LMBHttpRequestNew.Origine origine) {
                    RCToast.makeText(activity, activity.getString(R.string.carte_client_inconnue), Toast.LENGTH_SHORT);
                }

                @Override
                public void onNotFound(String identButton) {
                    RCToast.makeText(activity, activity.getString(R.string.aucun_client_trouve), Toast.LENGTH_SHORT);
                }
            });

            popup.show();

        }
    };

    // Recherche avancee
    private View.OnClickListener onClickAdvancedSearch = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_RECHERCHE_AVANCEE) {

        @Override
        public void performClick(View v) {
            onDataRefresh.onDataRefresh(ADVANCED_SEARCH);
        }
    };

    /**
     * The first onItemSelected comes from the spinner settling on its initial row while the view
     * is built, not from the user, so it is swallowed; each later selection reruns the search.
     */
    private boolean isFirstFilterOpen = true;

    private final AdapterView.OnItemSelectedListener onFiltreOptionSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (isFirstFilterOpen) {
                isFirstFilterOpen = false;
            } else {
                executeClientSearch();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    /**
     * Same first-call guard as the sort spinner, for the category spinner.
     */
    private boolean isFirstCategOpen = true;

    private final AdapterView.OnItemSelectedListener onCategorieClientSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (isFirstCategOpen) {
                isFirstCategOpen = false;
            } else {
                executeClientSearch();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    /**
     * Shows the clear button only while the text is non-empty, then searches on every
     * notification.
     */
    private final SearchEditText.SearchListener onSearchListener = new SearchEditText.SearchListener() {
        @Override
        public void searchToExecute(String search) {

            if (!search.isEmpty()) {
                imgClearSearch.setVisibility(View.VISIBLE);
            } else {
                imgClearSearch.setVisibility(View.GONE);
            }

            executeClientSearch();
        }
    };

    /**
     * Empties the field, hides the clear button and closes the keyboard of whichever view
     * currently has focus.
     */
    private final View.OnClickListener onClearSearchListener = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_CLEAR) {
        @Override
        public void performClick(View v) {
            //Vidage du champ recherche/
            edtRecherche.setText("");
            //Suppression bouton clear
            imgClearSearch.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    };

    /**
     * Stops one key press from searching twice. downTime remembers the press already handled, and
     * lastText/lastCall drop a repeated call with identical text arriving within 100 ms.
     */
    private final TextView.OnEditorActionListener searchBarEditorActionListener = new TextView.OnEditorActionListener() {
        long lastCall = 0;
        String lastText = "";
        long downTime;

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null) {
                // Example: Enter sends ACTION_DOWN with down time T, which searches and stores T;
                // the matching ACTION_UP carries the same T, so it is consumed without a second
                // search. Key actions other than down and up are consumed as well.
                boolean encoreCeMemeAppuis = downTime == event.getDownTime();
                if ((event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP) || encoreCeMemeAppuis) {
                    return true;
                }
            }
            String currentText = edtRecherche.getText().toString();
            long currentTime = System.currentTimeMillis();
            // Example: an IME call with no event at 1000 ms with "dupont" searches; the same text
            // at 1050 ms is dropped (50 < 100), while at 1150 ms it searches again.
            if (currentText.equals(lastText) && (currentTime - lastCall) < 100) {
                return true;
            }
            lastCall = currentTime;
            lastText = currentText;
            KeyboardUtils.hideKeyboard(getActivity(), edtRecherche);

            // Logs the submitted text under the client-search element before searching.
            Log_User.logSaisie(Log_User.Element.CLIENT_ANNUAIRE_RECHERCHE_CLIENT, currentText);

            if (!currentText.isEmpty()) {
                imgClearSearch.setVisibility(View.VISIBLE);
            } else {
                imgClearSearch.setVisibility(View.GONE);
            }

            executeClientSearch();
            // Only key events store their down time; calls without an event leave the previous
            // value in place.
            if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
                downTime = event.getDownTime();
            }
            // The action is always reported as handled, so the editor does not apply its default
            // behaviour.
            return true;
        }
    };

    /**
     * Labels of the four sort orders. getOrderClause, majParam and getFiltreLabel compare the
     * spinner's label to these strings, so the spinner rows must be built from them; recent is
     * also the adapter's prompt row.
     */
    private String asc = CommonsCore.getResourceString(activity, R.string.alpha_asc);
    private String dsc = CommonsCore.getResourceString(activity, R.string.alpha_des);
    private String recent = CommonsCore.getResourceString(activity, R.string.more_recent);
    private String older = CommonsCore.getResourceString(activity, R.string.more_old);
    /**
     * Client chosen through refresh or set to null by the new-client button; getIdClient derives
     * the search's client id from it.
     */
    protected Client clientSelected;

    public ClientRechercheFragmentTemplate(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.fragment_clients_recherche, container, false);

        // Search Barre
        edtRecherche = (EditText) view.findViewById(R.id.layout_recherche_edit_search);
        edtRecherche.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        edtRecherche.setOnEditorActionListener(searchBarEditorActionListener);
        imgClearSearch = view.findViewById(R.id.clear_client_search);

        // Options
        btnNouveauClient = (LinearLayout) view.findViewById(R.id.clients_btn_nouveau);
        btnNouveauClient.setOnClickListener(onClickNouveauClient);
        // Needs btnNouveauClient assigned just above; refreshPermission dereferences it.
        refreshPermission();

        imgOptions = (ImageView) view.findViewById(R.id.img_client_btn_options);
        // In isGL mode the options button is hidden and gets no listener, so the filter zone
        // cannot be expanded from it.
        if (ApplicationTemplate.isGL()) {
            imgOptions.setVisibility(View.GONE);
        } else {
            imgOptions.setOnClickListener(onClickOptions);
        }

        // Carte client et recherche avanee
        view.findViewById(R.id.txt_client_carte_client).setOnClickListener(onClickSearchCarte);
        view.findViewById(R.id.txt_client_recherche_avancee).setOnClickListener(onClickAdvancedSearch);

        // Options
        filterZone = (LinearLayout) view.findViewById(R.id.filtres_zone);
        isFilterZoneExpanded = (false);
        //CheckBox
        particularBox = (CustomCheckbox) view.findViewById(R.id.box_particular);
        proBox = (CustomCheckbox) view.findViewById(R.id.box_pro);
        lastClientBox = (CustomCheckbox) view.findViewById(R.id.box_new_client);
        archiveBox = (CustomCheckbox) view.findViewById(R.id.box_archives);
        //SPINNER
        spinnerFiltre = (Spinner) view.findViewById(R.id.spinner_recherche);
        spinnerCategories = view.findViewById(R.id.spinner_recherche_categories);

        // Liste clients
        boxesFilters = new ArrayList<>();
        // Both lists are recreated on every initView, so a reinflated view starts with no active
        // box filters.
        metaFilters = new ArrayList<>();
        boxesFilters.add(new Pair<>(particularBox, filterParticular));
        boxesFilters.add(new Pair<>(proBox, filterPro));
        boxesFilters.add(new Pair<>(lastClientBox, filterNewClient));
        boxesFilters.add(new Pair<>(archiveBox, filterArchive));

        //noInternetView
        noInternet = view.findViewById(R.id.fragment_annuaire_wifi);

        //lstViewClient
        lstViewClients = view.findViewById(R.id.annuaire_recherche_liste_clients);

        //viewLoadingSearch
        txtEmptySearch = (TextView) view.findViewById(R.id.annuaire_recherche_txt_empty_search);
        viewLoading = view.findViewById(R.id.layout_loading_client);

        imgClearSearch.setOnClickListener(onClearSearchListener);

        uiRecherche = new UIRecherche(edtRecherche, viewLoading, view.findViewById(R.id.txt_loading), true);

        //SpinnerInitialisation
        initSpinnerFiltres();
        initSpinnerCategories();

        initBoxListeners();
        initAppiumIds();

        return view;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_RECHERCHE_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // Code 777 only reapplies the permission check; SEARCH_CLIENT_BY_NAME only sets text;
        // every other code reruns the search.
        switch (data.code) {
            case CLIENT_SELECTED: {
                // data.obj must be a Client or null, otherwise the cast throws.
                clientSelected = (Client) data.obj;
                executeClientSearch();
                break;
            }
            case SEARCH_CLIENT_BY_NAME: {
                edtRecherche.setText(data.obj.toString());
                break;
            }
            case 777:
                refreshPermission();
                break;
            default: {
                executeClientSearch();
            }
        }
    }

    public void refreshPermission(){
        // The new-client button is shown only when the current vendor can administer clients;
        // otherwise it is removed from the layout.
        btnNouveauClient.setVisibility(VendeurHolder.getInstance().getCurrent().canAdminClients() ? View.VISIBLE : View.GONE);
    }

    /**
     * Chargement des données dans le spinner
     */
    private void initSpinnerFiltres() {
        // Rows after the prompt: older, asc, dsc. The prompt row, recent, is passed separately to
        // the adapter, and getFiltreLabel falls back to it when nothing is selected.
        List<String> liste = new ArrayList<>();

        liste.add(older);
        liste.add(asc);
        liste.add(dsc);

        LMBAdvancedSpinnerAdapter<String> spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(recent, liste);
        spinnerFiltre.setSelection(2);
        spinnerFiltre.setAdapter(spinnerAdapter);
        spinnerFiltre.setOnItemSelectedListener(onFiltreOptionSelected);
    }

    /**
     * Charge les catégories contenues dans la base de données
     */
    private void initSpinnerCategories() {
        // Loads every stored category. With none, the spinner is hidden and gets no adapter, so
        // alterSearchEngine's position check fails and majParam skips the category.
        List<LMBClientCategorie> listCategories = UIFront.getListOf(new LMBSimpleSelect<>(LMBClientCategorie.class));

        if (listCategories.size() > 0) {
            // Both label arguments are the "all categories" string.
            LMBAdvancedSpinnerAdapter<LMBClientCategorie> adapter = new
                    LMBAdvancedSpinnerAdapter<LMBClientCategorie>(CommonsCore.getResourceString(activity,
                    R.string.toutes_les_categories), CommonsCore.getResourceString(activity, R.string.toutes_les_categories), listCategories);

            spinnerCategories.setAdapter(adapter);
            spinnerCategories.setOnItemSelectedListener(onCategorieClientSelected);
        } else {
            spinnerCategories.setVisibility(View.GONE);
        }
    }

    private void initBoxListeners() {
        for (Pair<CustomCheckbox, AbstractFilter> pair : boxesFilters) {
            // Each click reads the box's new state: checked adds its filter, unchecked removes it,
            // and the search reruns either way.
            pair.first.setOnClickListener(v -> {
                if (pair.first.isChecked()) {
                    metaFilters.add(pair.second);
                } else {
                    metaFilters.remove(pair.second);
                }
                executeClientSearch();
            });
        }
    }

    /**
     * Alphabetical orders sort professional contacts with a non-empty organisation name by
     * organisation_complet and everyone else by nom_complet, ignoring case. Example: a
     * professional with organisation "Acme" and nom_complet "Zola" sorts under A. Returns an empty
     * string when no label matches.
     */
    protected String getOrderClause(){
        String orderClause = "";
        if (getFiltreLabel().matches(asc))
            orderClause = "CASE WHEN clients.type_contact = 'professionnel' AND clients.organisation_complet != '' THEN clients.organisation_complet ELSE clients.nom_complet END" + " COLLATE NOCASE" + " ASC";
        else if (getFiltreLabel().matches(dsc))
            orderClause = "CASE WHEN clients.type_contact = 'professionnel' AND clients.organisation_complet != '' THEN clients.organisation_complet ELSE clients.nom_complet END" + " COLLATE NOCASE" + " DESC";
        else if (getFiltreLabel().matches(recent))
            orderClause =  "clients.date_creation" + " DESC";
        else if (getFiltreLabel().matches(older))
            orderClause =  "clients.date_creation" + " ASC";
        return orderClause;
    }

    protected void majParam(SearchEngineParam filtres){
        // Example: with the delay at 15, today is moved back 15 days and that date, formatted for
        // requests, becomes date_creation_debut.
        if (lastClientBox.isChecked()) {
            Calendar today = Calendar.getInstance();
            int nbForCL = RoverCashVariableInstance.CLIENT_NEWEST_DELAY.get().getValue();
            nbForCL = nbForCL * -1;
            today.add(Calendar.DATE, nbForCL);
            filtres.addFiltre("date_creation_debut", LMBDateFormatters.getFormatterForRequest(true).format(today.getTime()));
        }
        // actif is always sent: "0" lists archived clients when the archive box is checked, "1"
        // lists active ones otherwise.
        filtres.addFiltre("actif", archiveBox.isChecked() ? "0" : "1");
        // Guarded because the spinner may have no adapter. The try skips the category when the
        // selected row is not a LMBClientCategorie, as the cast then throws.
        if (spinnerCategories.getAdapter() != null && spinnerCategories.getAdapter().getCount() > 0) {
            try {
                LMBClientCategorie selected = (LMBClientCategorie) spinnerCategories.getSelectedItem();
                if (selected != null) {
                    filtres.addFiltre("id_client_categorie", selected.getKeyValue());

                }
            } catch (Exception e) {
                //L'adapteur n'est pas compatible
            }
        }
        // Remote alphabetical sorting uses nom_complet only, unlike the organisation-aware clause
        // in getOrderClause.
        if (getFiltreLabel().matches(asc)) {
            filtres.addTri("nom_complet", "asc");
        } else if (getFiltreLabel().matches(dsc)) {
            filtres.addTri("nom_complet", "desc");
        } else if (getFiltreLabel().matches(recent)) {
            filtres.addTri("date_creation", "desc");
        } else if (getFiltreLabel().matches(older)) {
            filtres.addTri("date_creation", "asc");
        }
    }

    protected abstract void executeClientSearch();

    /** Label of the chosen order; the spinner's prompt row (no element) is the default order, "recent". */
    private String getFiltreLabel() {
        Object selected = spinnerFiltre.getSelectedItem();
        return selected == null ? recent : selected.toString();
    }

    private void initAppiumIds() {
        // Tags the search field, buttons, checkboxes and sort spinner with fixed ids from
        // Appium.AppiumId so they can be found by identifier.
        Appium.setId(edtRecherche, Appium.AppiumId.CLIENTS_CHAMP_RECHERCHE_CLIENT);
        Appium.setId(btnNouveauClient, Appium.AppiumId.CLIENTS_BTN_NOUVEAU_CLIENT);
        Appium.setId(imgOptions, Appium.AppiumId.CLIENTS_BTN_FILTRER_LA_RECHERCHE);
        Appium.setId(particularBox, Appium.AppiumId.CLIENTS_FILTER_BOX_PARTICULIER);
        Appium.setId(proBox, Appium.AppiumId.CLIENTS_FILTER_BOX_PROFESSIONNELS);
        Appium.setId(lastClientBox, Appium.AppiumId.CLIENTS_FILTER_BOX_NOUVEAUX_CLIENTS);
        Appium.setId(archiveBox, Appium.AppiumId.CLIENTS_FILTER_BOX_ARCHIVES);
        Appium.setId(spinnerFiltre, Appium.AppiumId.CLIENTS_FILTER_SPINNER_RECHECHE);
    }

    protected void alterSearchEngine(SearchEngine searchEngine) {
        // All checked box filters go in as one composite filter; how its members combine is
        // decided by MultiAbstractFilter. With nothing checked, no box filter is added.
        if (!metaFilters.isEmpty()) {
            MultiAbstractFilter multiAbstractFilter = new MultiAbstractFilter();
            for (int i = 0; i < metaFilters.size(); i++) {
                multiAbstractFilter.addFilter(metaFilters.get(i));
            }
            searchEngine.addFilter(multiAbstractFilter);
        }

        // Unless isArchiveBoxChecked is set, results are limited to active clients.
        if (!isArchiveBoxChecked) {
            searchEngine.addFilter(filterDesarchive);
        }

        // Position 0 is the "all categories" row and a spinner without an adapter reports -1, so
        // only a real category adds a filter on its key.
        if (spinnerCategories.getSelectedItemPosition() > 0) {
            LMBClientCategorie categorieSelected = (LMBClientCategorie) spinnerCategories.getSelectedItem();
            searchEngine.addFilter(new ColumnFilter("clients", "id_client_categorie", new UniqueValuable(categorieSelected.getKeyValue())));
        }
    }

    public abstract void onClientSelectForShow(Client client);

    public abstract void refreshWith(HashMap<String, ?> paramsClient);

    public abstract void onClientExterneSelectForShow(Client client);

    public abstract void onClientClickedForSelect(Client client);

    protected abstract void executeClientExterneSearch();

    protected int getIdClient(){
        // Returns -1 when no client is selected, otherwise the selected client's id_client as an
        // int.
        return clientSelected == null ? -1 : clientSelected.getDataAsInt("id_client");
    }

    protected void displayEmptySearch() {
        // Needs the subclass to have set the list adapter first; zero rows hide the list and show
        // the empty-search message, any rows do the reverse.
        if (lstViewClients.getAdapter().getCount() == 0) {
            lstViewClients.setVisibility(View.GONE);
            txtEmptySearch.setVisibility(View.VISIBLE);
        } else {
            lstViewClients.setVisibility(View.VISIBLE);
            txtEmptySearch.setVisibility(View.GONE);
        }
    }

}
