/*
 * Shows a set of statistics, each drawn as a bar chart or a pie chart, with a list to pick the
 * statistic, a bar to pick the period type, and swipes on the chart to move to the previous or
 * next period. Three fields hold the current choice: the statistic line, the period mode and a
 * reference date. Every change to them goes through refreshPage, which starts a
 * StatRequestExecutor whose listener draws the chart and writes the period into the header. For
 * statistics not drawn as a bar chart, a button opens a multi-choice popup whose chosen ids are
 * stored on the statistic line before the query is run again.
 */
package fr.zalritia.commons.activities.statistiques;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.charting.charts.BarChart;
import fr.zalritia.commons.charting.charts.PieChart;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.popup.PopupSelectMultiCategs;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiCheckChoicePopup;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class StatistiquesFragment extends LMBRefreshFragments {

    /**
     * Root view inflated in initView; every other view field is looked up inside it, so it must
     * exist before initContent runs.
     */
    private LinearLayout mainLayout;


    // Views
    private ListView statList;
    private BarChart barChart;
    private PieChart pieChart;
    private LinearLayout infosContainer;
    private LinearLayout barMenuContainer;
    private LinearLayout textInfoContainer;
    private View chooseButton;
    private TextView infoDate;
      private View noResult;
    private TextView infoTitle;

    /**
     * Current statistic, compared by reference in the adapter to highlight its row; it is never
     * null after initStatList, which refreshPage relies on.
     */
    private StatistiqueData selectedStatLine;
    /**
     * Period type that drives the query range, the header format in refreshDateShown and the step
     * size in updateDate.
     */
    private StatTools.SearchMode selectedMode;
    /**
     * Reference date inside the period being shown; swipes move it by one period, and picking a
     * new mode resets it to now.
     */
    private Date selectedDate;

    /**
     * Must return at least one line, because initStatList selects element 0 with no empty check,
     * and an empty list would throw there.
     */
    protected abstract List<StatistiqueData> getListOfStatistiques();

    public StatistiquesFragment(Activity activity, ViewGroup container, OnDataRefresh callback) {
        super(activity, container, callback);
    }

    @Override
    public View initView() {
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.fragment_statistiques, container, false);
        // The mode and date are set before initContent because initContent ends by calling
        // refreshPage, which passes both to the query.
        selectedDate = Calendar.getInstance().getTime();
        selectedMode = StatTools.SearchMode.WEEK;
        initContent();
        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return STATISTIQUE_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // Only refresh data carrying code 777 rebuilds the list; any other code is ignored, so the
        // charts are not queried again here.
        if (data.code == 777){
            initStatList();
        }
    }

    private void initContent() {
        statList = mainLayout.findViewById(R.id.stat_activity_list);
        barChart = mainLayout.findViewById(R.id.stat_activity_bar_chart);
        pieChart = mainLayout.findViewById(R.id.stat_activity_pie_chart);
        infosContainer = mainLayout.findViewById(R.id.stat_activity_info_container);
        barMenuContainer = mainLayout.findViewById(R.id.bar_menu_container);
        textInfoContainer = mainLayout.findViewById(R.id.stat_activity_info_container_bis);
        infoDate = mainLayout.findViewById(R.id.stat_activity_info_date);
        infoTitle = mainLayout.findViewById(R.id.stat_activity_info_title);
        noResult = mainLayout.findViewById(R.id.stat_activity_no_result);
        chooseButton = mainLayout.findViewById(R.id.stat_activity_choose_ids);
        // The listener field is declared further down, but as an instance initializer it is
        // already set when initView runs after construction.
        chooseButton.setOnClickListener(chooseIds);

        // Order matters: initStatList sets selectedStatLine, which refreshPage reads right after;
        // the date bar and swipes only need the views.
        initStatList();
        initDateSelector();
        refreshPage();
        initSwipe();
    }



    private void initDateSelector() {
        List<StatTools.SearchMode> listOfDate = new ArrayList<>();
        // Every SearchMode value becomes a tab, in enum declaration order.
        Collections.addAll(listOfDate, StatTools.SearchMode.values());
        BarMenuSelector<StatTools.SearchMode> barMenuSelector = new BarMenuSelector<StatTools.SearchMode>(getActivity(), barMenuContainer, listOfDate, BarMenuSelector.BarMenuTheme.STAT);
        barMenuSelector.setSelectedItem(selectedMode);
        barMenuSelector.setOnSelectedItemListener(item -> {
            // Switching mode restarts from today, so a date reached by swiping in one mode is not
            // carried into another.
            selectedDate = Calendar.getInstance().getTime();
            selectedMode = (StatTools.SearchMode) item;
            refreshPage();
        });
        barMenuSelector.init();

    }

    private void initStatList() {
        List<StatistiqueData> lines = getListOfStatistiques();
        // Rebuilding always moves the selection back to the first statistic, but it does not call
        // refreshPage, so the chart keeps its last result until the next refresh.
        selectedStatLine = lines.get(0);
        statList.setAdapter(new StatListAdapter(lines));
        statList.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the item back from the adapter, not the local list, so the click matches what
            // the row shows.
            StatistiqueData data = (StatistiqueData) statList.getAdapter().getItem(position);
            Log_User.logClick(Log_User.Element.STATISTIQUES_SWITCH_MENU, activity.getString(data.lib));
            displayStat(data);
        });
    }

    private void displayStat(StatistiqueData data) {
        selectedStatLine = data;
        ((BaseAdapter) statList.getAdapter()).notifyDataSetChanged();
        refreshPage();
    }

    private class StatListAdapter extends BaseAdapter{

        /**
         * Held by reference, so it shows whatever list getListOfStatistiques returned, with no
         * copy.
         */
        private List<StatistiqueData> lines;

        private StatListAdapter(List<StatistiqueData> lines) {
            this.lines = lines;
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position through getItem, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so the title text and colour below are set
            // each time to clear values left from another position.
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.stat_activity_line, parent, false);

            StatistiqueData data = lines.get(position);
            TextView title = convertView.findViewById(R.id.line_title);
            title.setText(activity.getString(data.lib));
            // Reference equality: the row is highlighted only if it holds the same object as
            // selectedStatLine, not an equal one.
            if (data == selectedStatLine)
                title.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), RCCommons.getColor()));
            else
                title.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.black_metal));
            Appium.setId(convertView, Appium.AppiumId.STATISTIQUES_ONGLET, activity.getString(data.lib));
            return convertView;
        }
    }

    private void showMessage(){
        MessagePopupNice.show(getActivity(),
                getActivity().getResources().getString(R.string.stat_activity_not_allowed2),
                getActivity().getResources().getString(R.string.autorisation_requise));
    }

    private void initSwipe(){
        // One listener instance is shared by both charts and the empty-result view, so a swipe
        // works whichever of them is visible.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(getActivity()){
            @Override
            public void onSwipeLeft() {
                // A left swipe moves forward in time and a right swipe moves back, as in
                // updateDate.
                updateDate(true);
            }

            @Override
            public void onSwipeRight() {
                updateDate(false);
            }
        };

        barChart.setOnTouchListener(onSwipeTouchListener);
        pieChart.setOnTouchListener(onSwipeTouchListener);
        noResult.setOnTouchListener(onSwipeTouchListener);
    }

    private StatRequestExecutor.resultListener resultListener = new StatRequestExecutor.resultListener() {
        @Override
        public void result(Date dateDebut, Date dateFin, List<StatistiqueData.StatResult> resultList) {
            // The choice of chart comes from the selected line at the time the result arrives, and
            // the other chart is hidden so only one shows at a time.
            if (selectedStatLine.displayType == StatTools.StatDisplayType.CHART) {
                barChart.setVisibility(View.VISIBLE);
                pieChart.setVisibility(View.GONE);
                // The helper is built only for what its constructor does with the chart and the
                // no-result view; no reference is kept.
                new BarChartHelper(getActivity(), selectedStatLine, barChart, noResult, selectedMode, resultList, selectedDate);
            } else {
                barChart.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);
                new PieChartHepler(getActivity(), pieChart, selectedStatLine, resultList, noResult);
            }
            // The header is written from the range the executor sent back, not from selectedDate,
            // so it shows the period the data actually covers.
            refreshDateShown(dateDebut, dateFin);

        }
    };

    //Methode appelee quand il y a eu une modification sur la requete et quil faut refresh
    private void refreshPage(){
        // CHART lines get a horizontal header with no choose button; all other display types
        // centre the header vertically and show the button that opens the id popups.
        boolean classicDisplay = selectedStatLine.displayType == StatTools.StatDisplayType.CHART;
        if (classicDisplay){
            infosContainer.setGravity(Gravity.START);
            textInfoContainer.setGravity(Gravity.START);
            textInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
            infosContainer.setOrientation(LinearLayout.HORIZONTAL);
            chooseButton.setVisibility(View.GONE);
        } else {
            infosContainer.setGravity(Gravity.CENTER);
            textInfoContainer.setGravity(Gravity.CENTER);
            infosContainer.setOrientation(LinearLayout.VERTICAL);
            chooseButton.setVisibility(View.VISIBLE);
        }

        infoTitle.setText(activity.getString(selectedStatLine.lib));
        // A new executor is started on every call; the result arrives through resultListener,
        // which reads the current fields when it runs.
        new StatRequestExecutor(selectedStatLine, selectedMode, selectedDate, resultListener).execute();

    }

    private void setSelectedList(List<Long> ids) {
        // Ids are stored only on StatistiquesOther lines; for any other type the popup result is
        // dropped and the query below runs unchanged.
        if (selectedStatLine instanceof StatistiqueData.StatistiquesOther) {
            ((StatistiqueData.StatistiquesOther) selectedStatLine).setObjects(ids);
        }
    }

    private List<Long> formatIdsCateg(List<Long> ids){
        List<Long> formated = new ArrayList<>();
        for (Long id : ids){
            String request = "arbre_gauche> (SELECT arbre_gauche FROM catalogue_categories WHERE id_catalogue_categorie = "+id+")" +
                    " AND arbre_droit< (SELECT arbre_droit FROM catalogue_categories WHERE id_catalogue_categorie = "+id+")";
            List<String> ids2 = QueryExecutor.rawSelectValues("SELECT id_catalogue_categorie FROM catalogue_categories WHERE "+request);
            boolean add = true;
            for (String id2 : ids2){
                if (ids.contains(GetterUtil.getLong(id2))){
                    add = false;
                    break;
                }
            }
            if (add){
                formated.add(id);
            }
        }
        return formated;
    }

    //refresh la date affichee dans lentete du layout
    private void refreshDateShown(Date dateDebut, Date dateFin){
        String date = "";
        Calendar cal = Calendar.getInstance();
        // One branch per mode; a mode matching none of them leaves the header as an empty string.
        if (selectedMode == StatTools.SearchMode.DAY){
            date = LMBDateFormatters.getDateFormatter().format(dateDebut);
        } else if (selectedMode == StatTools.SearchMode.WEEK){
            date = getActivity().getResources().getString(R.string.date_from_to,LMBDateFormatters.getDateFormatter().format(dateDebut) ,
                    LMBDateFormatters.getDateFormatter().format(dateFin));
        } else if (selectedMode == StatTools.SearchMode.MONTH){
            cal.setTime(dateDebut);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // StatTools.mMonths is indexed with Calendar.MONTH, which runs from 0 for January to
            // 11 for December.
            date = activity.getResources().getString(StatTools.mMonths[month]) + " " +year;
        } else if (selectedMode == StatTools.SearchMode.TRIMESTRE){
            cal.setTime(dateDebut);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // The quarter label shows month and month+2, so a start month above 9 would go past
            // December; e.g. a start in November (10) becomes 9 and reads October to December of
            // the same year.
            if (month+2> 11){
                month = 9;
            }
            date = getActivity().getResources().getString(R.string.stat_activity_month_from_to,
                    activity.getResources().getString(StatTools.mMonths[month]) ,
                            activity.getResources().getString(StatTools.mMonths[month+2]) ,""+year);
        } else if (selectedMode == StatTools.SearchMode.YEAR){
            cal.setTime(dateDebut);
            // The year is written alone, with no day or month.
            date = GetterUtil.getString(Integer.valueOf(cal.get(Calendar.YEAR)));
        }
        infoDate.setText(date);
    }

    //methode appelee lors d'un swipe pour changer la date selectionnee
    private void updateDate(boolean swipeLeft){
        // Each mode moves selectedDate by one unit of its own period; the server range is then
        // worked out from this date by the executor.
        if (selectedMode == StatTools.SearchMode.DAY){
            if (swipeLeft){
                selectedDate = DateUtils.addDayToDate(selectedDate, 1);
            } else {
                selectedDate = DateUtils.addDayToDate(selectedDate, -1);
            }
        } else if (selectedMode == StatTools.SearchMode.WEEK){
            if (swipeLeft){
                selectedDate = DateUtils.addWeekToDate(selectedDate, 1);
            } else {
                selectedDate = DateUtils.addWeekToDate(selectedDate, -1);
            }
        } else if (selectedMode == StatTools.SearchMode.MONTH){
            if (swipeLeft){
                selectedDate = DateUtils.addMonthToDate(selectedDate, 1);
            } else {
                selectedDate = DateUtils.addMonthToDate(selectedDate, -1);
            }
        } else if (selectedMode == StatTools.SearchMode.TRIMESTRE){
            // A quarter is three one-month steps in a row, e.g. 31 January forward becomes a date
            // in April, with each step applying DateUtils' end-of-month handling in turn.
            for (int i=0;i<3;i++){
                if (swipeLeft){
                    selectedDate = DateUtils.addMonthToDate(selectedDate, 1);
                } else {
                    selectedDate = DateUtils.addMonthToDate(selectedDate, -1);
                }
            }
        } else if (selectedMode == StatTools.SearchMode.YEAR){
            if (swipeLeft){
                selectedDate = DateUtils.addYearToDate(selectedDate, 1);
            } else {
                selectedDate = DateUtils.addYearToDate(selectedDate, -1);
            }
        }
        // Every swipe runs the query again, even in a mode handled by none of the branches above.
        refreshPage();
    }

    private final View.OnClickListener chooseIds = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only these three statistic types open a popup; for any other line the button does
            // nothing.
            if (selectedStatLine instanceof StatistiqueData.StatCACateg) {
                initCategPopup();
            } else if (selectedStatLine instanceof StatistiqueData.StatCAMarques) {
                initMarquesPopup();
            } else if (selectedStatLine instanceof StatistiqueData.StatCAClients) {
                initCategClientPopup();
            }
        }
    };

    private void initCategPopup(){
        String categs = getActivity().getResources().getString(R.string.stat_activity_article_categs);
        String title = getActivity().getResources().getString(R.string.stat_activity_choose, categs);
        PopupSelectMultiCategs multiCategs = new PopupSelectMultiCategs(getActivity(), title);
        // The popup opens with the ids already stored on the line selected, so it shows the
        // current filter.
        multiCategs.setSelectedIds(((StatistiqueData.StatistiquesOther) selectedStatLine).idObjects);
        multiCategs.setOnPopupValidated(result -> {
            setSelectedList(result);
            refreshPage();
        });
        multiCategs.show();
    }

    private void initMarquesPopup() {
        String marques = getActivity().getResources().getString(R.string.stat_activity_article_marques);
        LMBSimpleSelect<LMBConstructeur> query = new LMBSimpleSelect<>(LMBConstructeur.class);
        // Every LMBConstructeur row is loaded with no filter and offered as a choice.
        List<LMBConstructeur> listOfModels = UIFront.getListOf(query);
        showPopup(listOfModels, marques);
    }

    private void initCategClientPopup(){
        String categsClients = getActivity().getResources().getString(R.string.stat_activity_categ_clients);
        LMBSimpleSelect<LMBClientCategorie> query = new LMBSimpleSelect<>(LMBClientCategorie.class);
        List<LMBClientCategorie> catClient = UIFront.getListOf(query);
        showPopupCategClient(catClient, categsClients);
    }

    private void showPopupCategClient(List<? extends LMBMetaModel> listOfModels, String title){
        List<Selectable> selectables = generateSelectableList(listOfModels);
        // Adds one extra choice after the loaded categories, carrying ID_UNDEFINED_CATEGORY, so
        // the user can also pick clients with no category.
        selectables.add(new Selectable() {
            @Override
            public long getId() {
                return StatistiqueData.StatistiquesOther.ID_UNDEFINED_CATEGORY;
            }

            @Override
            public String getLabel(Context context) {
                return activity.getResources().getString(R.string.undefined);
            }
        });
        showPopup(title, selectables);
    }

    private void showPopup(List<? extends LMBMetaModel> listOfModels, String categs){
        List<Selectable> selectables = generateSelectableList(listOfModels);
        showPopup(categs, selectables);
    }


    private void showPopup(String title, List<Selectable> selectables) {
        // The given title is only the subject; it is wrapped into the stat_activity_choose string
        // here, so callers pass the bare label.
        title = getActivity().getResources().getString(R.string.stat_activity_choose, title);
        MultiCheckChoicePopup multiCheckChoicePopup = new MultiCheckChoicePopup(getActivity(), title, selectables);
        // The cast is done for every caller; the three popup paths reach this only from the
        // chooseIds branches.
        multiCheckChoicePopup.setSelectedIds(((StatistiqueData.StatistiquesOther) selectedStatLine).idObjects);
        multiCheckChoicePopup.setOnPopupValidated(result -> {
            setSelectedList(result);
            refreshPage();
        });
        // Bounds the selection with 1 and 10 before the popup is shown.
        multiCheckChoicePopup.setMinAndMax(1, 10);
        multiCheckChoicePopup.show();
    }

    /**
     * Wraps each model with no copy: the id comes from getKeyValue and the label from toString,
     * and the Context argument is not used.
     */
    private List<Selectable> generateSelectableList(List<? extends LMBMetaModel> listOfModels){
        List<Selectable> selectables = new ArrayList<>();
        for (LMBMetaModel model : listOfModels){
            Selectable selectable = new Selectable() {
                @Override
                public long getId() {
                    // The model is captured by the anonymous class, so each Selectable keeps
                    // reading the model given to it.
                    return model.getKeyValue();
                }

                @Override
                public String getLabel(Context context) {
                    return model.toString();
                }
            };
            selectables.add(selectable);
        }
        return selectables;
    }
}
