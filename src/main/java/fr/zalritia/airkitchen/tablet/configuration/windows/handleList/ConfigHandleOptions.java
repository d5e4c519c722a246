/*
 * Builds a configuration window for preparation options: a toggle bloc for the two-column setting
 * and, below it, one block per characteristic returned by AKCarac.selectOptionsPreparation, each
 * listing its values with edit and delete actions. getView inflates the layout and starts a
 * background task that builds both areas, posting changes to the shown layouts to the UI thread,
 * then hides the progress bar. Every edit path saves first and then calls initListCaracs: creating
 * or editing a characteristic through CreateCaracPopup, adding, renaming or removing a value, and
 * deleting a characteristic. initListCaracs clears and rebuilds the whole list from fresh data
 * rather than patching single rows.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows.handleList;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.AKCarac;
import fr.zalritia.airkitchencore.ui.AKAdvancedSpinnerAdapter;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.graphics.spinners.AdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.interfaces.SimpleOnItemSelectedListener;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigHandleOptions extends ConfigurationWindow {
    /**
     * Reassigned on each getView call and filled by initConfigsBlocs.
     */
    private LinearLayout layoutConfigs;
    private ProgressBar loading;

    public ConfigHandleOptions(Activity activity, ConfigurationWindowManager superCalled, int iD, int titleResID, int btnResID) {
        super(activity, activity.getString(titleResID), superCalled, iD);
        // Field initializers run after super() returns, so addOption is already set when this
        // button is created.
        addButton(new WindowManagerButton(activity.getString(btnResID), addOption));
    }

    /**
     * Holds one inflated block per characteristic; initListCaracs empties and refills it on each
     * reload.
     */
    private LinearLayout layoutCaracs;

    @Override
    public View getView() {
        View layout = inflater.inflate(R.layout.config_handle_options_window, null);
        layoutConfigs = (LinearLayout) layout.findViewById(R.id.config_option_container);
        layoutCaracs = (LinearLayout) layout.findViewById(R.id.configuration_carte_layout_caracs);
        loading = (ProgressBar) layout.findViewById(R.id.loading_bar);

        // Loading the blocs and the characteristics runs off the UI thread here; the progress bar
        // is hidden only after both builders have returned.
        new RCAsyncTask(getClass().getSimpleName()) {
            @Override
            protected Void doInBackground(Object[] params) {
                initConfigsBlocs();
                initListCaracs();
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                loading.setVisibility(View.GONE);
            }
        }.execute();
        return layout;
    }

    /**
     * This runs on the background thread; like initListCaracs, it posts its view changes to the UI
     * thread (the window's view may already be shown).
     */
    private void initConfigsBlocs() {
        // The bloc is built on the calling thread and only attaching its view is posted; the
        // container is cleared first, so a repeated call never stacks two blocs.
        ConfigBloc bloc = getBlocConfigOptionPrepa();
        activity.runOnUiThread(() -> {
            layoutConfigs.removeAllViews();
            layoutConfigs.addView(bloc.createView(activity));
        });
    }

    private ConfigBloc getBlocConfigOptionPrepa() {
        // Holds a single toggle line bound to RoverCashVariableInstance.OPTION_PREPA_2_COLONNES.
        List configs = new ArrayList<>();
        configs.add(
                new ConfigToggleLine(activity.getString(R.string.config_option_prepa_colonne), RoverCashVariableInstance.OPTION_PREPA_2_COLONNES)
        );
        return new ConfigBloc<>(activity.getString(R.string.config_option_prepa), configs);
    }

    private void initListCaracs() {
        // Called from the background task and from popup callbacks on the UI thread. runOnUiThread
        // runs at once on the UI thread and queues the work otherwise, so in both cases the clear
        // below comes before the additions.
        List<AKCarac> caracs = AKCarac.selectOptionsPreparation();
        activity.runOnUiThread(layoutCaracs::removeAllViews);
        for(final AKCarac eCarac : caracs){
            final List<String> libs = eCarac.getLibValues();

            // An empty value list hides the child container, so a characteristic with no values
            // shows only its header and buttons.
            View caracView = generateCaracView(eCarac, libs.size() <= 0);

            if (!libs.isEmpty()) {
                // Each block and its value rows are fully built before being attached, so only the
                // final posted addView touches the shown layout.
                LinearLayout lay = caracView.findViewById(R.id.child_list_container);
                lay.removeAllViews();
                // Rows are numbered from 0 so that generateChildView can leave the separator off
                // the first one.
                for (int i = 0; i < libs.size(); i++) {
                    final String eLib = libs.get(i);
                    View childView = generateChildView(lay, eLib, i);
                    // The lambda captures this characteristic and label, so the edit popup always
                    // targets the value shown on its row.
                    childView.findViewById(R.id.element_line_edit).setOnClickListener(view -> openPopUpUpdate(eCarac, eLib));

                    lay.addView(childView);
                }
            }
            activity.runOnUiThread(() -> layoutCaracs.addView(caracView));
        }
    }

    private View generateChildView(ViewGroup parent, Object object, int position){
        View tabletPrinterView = inflater.inflate(R.layout.config_handle_element_line, parent, false);
        // Every row after the first gets a top separator: positions 1, 2 and so on show it,
        // position 0 does not.
        if(position > 0){
            tabletPrinterView.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
        }
        TextView text = tabletPrinterView.findViewById(R.id.element_line_lib);
        // Libellé traduit si une ressource porte le nom de la valeur, sinon la valeur brute
        String option = object.toString().toLowerCase().replace(" ", "_").replace("à", "a");

        // For example, the value "Sans sel" becomes the resource name "sans_sel"; only a lowercase
        // "à" is folded, and other accents stay as they are.
        option = CommonsCore.getResourceString(activity, option);
        if(option.isEmpty()){
            text.setText(object.toString());
        } else {
            text.setText(option);
        }
        return tabletPrinterView;
    }

    private View generateCaracView(final AKCarac eCarac, boolean noSousCaracs){
        View parentLay = inflater.inflate(R.layout.categorie_parent, null);
        // noSousCaracs only hides the child container; the header and the add, remove and edit
        // buttons are wired either way.
        if(noSousCaracs){
            parentLay.findViewById(R.id.child_list_container).setVisibility(View.GONE);
        }
        TextView titre = parentLay.findViewById(R.id.configuration_carte_txt_libelle);
        titre.setText(eCarac.toString());

        View add = parentLay.findViewById(R.id.categ_bouton_add);
        // Only INPUT_SIMPLE characteristics lose the add-value button; a null type counts as
        // accepting values and keeps it.
        if(eCarac.getTypeCarac() == null || eCarac.getTypeCarac() != LMBCaracteristique.Type.INPUT_SIMPLE) {
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(view -> askAddValueTo(eCarac));
        } else {
            add.setVisibility(View.GONE);
        }
        parentLay.findViewById(R.id.categ_bouton_remove).setOnClickListener(view -> askRemoveCarac(eCarac));

        // Opens the same popup used for creation, passing the characteristic so that it is edited
        // rather than created.
        parentLay.findViewById(R.id.btn_edit_carac).setOnClickListener(v -> new CreateCaracPopup(getActivity(), CommonsCore.getResourceString(activity, R.string.configuration_lib_option), eCarac).show(getActivity()));
        return parentLay;
    }

    private void askAddValueTo(final AKCarac carac){
        InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.config_add_categ, carac.getLib().toLowerCase()), CommonsCore.getResourceString(activity, R.string.config_add));
        inputPopupNice.setLargeInput(true);
        inputPopupNice.setOnValidateListener(input -> {
            // Blank or whitespace-only input is ignored: nothing is saved and the list is not
            // rebuilt.
            if(StringUtils.isNoneBlank(input)){
                carac.addValue(input);
                carac.save();
                initListCaracs();
            }
        });
        inputPopupNice.show(getActivity());
    }

    private void askRemoveCarac(final AKCarac eCarac){
        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.config_remove, eCarac.getLib()));
        yesNoPopupNice.setOnValidateListener(result -> { if(result){
            // The whole characteristic is deleted only after confirmation, then the list is
            // rebuilt so its block disappears.
            QueryExecutor.delete(eCarac);
            initListCaracs();
        } });
        yesNoPopupNice.show(getActivity());
    }


    private void openPopUpUpdate(final AKCarac eCarac, final String eLib){
        // The title is looked up from the lowercased value; when the lookup comes back empty, the
        // raw value is shown instead.
        String name = CommonsCore.getResourceString(activity, eLib.toLowerCase());
        if(name.isEmpty()){
            name = eLib;
        }
        PopUpGestionConfig edit = new PopUpGestionConfig(activity, CommonsCore.getResourceString(activity, R.string.option), eCarac, name, CommonsCore.getResourceString(activity, R.string.config_gestion_popup_edit_apostrophe));
        edit.setLibellePrefix(CommonsCore.getResourceString(activity, R.string.config_gestion_popup_lib_fem_apostrophe));
        // Validation replaces the old value, while deleting from this popup goes through a second
        // confirmation first.
        edit.setOnValidateListener(newValue -> updateValue(eCarac, eLib, newValue));
        edit.setOnDeletedListener(model -> askRemoveValueFrom((AKCarac) model, eLib));
        edit.show();
    }

    private void updateValue(final AKCarac eCarac, final String eLib, final String newValue ){
        // A rename removes the old label, adds the new one, saves once and rebuilds, because the
        // existing rows still hold the old label in their click lambdas.
        eCarac.removeValue(eLib);
        eCarac.addValue(newValue);
        eCarac.save();
        initListCaracs();
    }

    private void askRemoveValueFrom(final AKCarac eCarac, final String eLib){
        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.config_remove, eLib));
        yesNoPopupNice.setOnValidateListener(result -> { if(result){
            // Only this single value is removed; the characteristic stays, even when its last
            // value goes, and is then shown without a child list.
            eCarac.removeValue(eLib);
            eCarac.save();
            initListCaracs();
        } });
        yesNoPopupNice.show(getActivity());
    }


    /**
     * Toolbar action that opens CreateCaracPopup with no characteristic, which puts it in creation
     * mode.
     */
    private final PerformedClickListener addOption = new PerformedClickListener(null) {
        @Override
        public void performClick(View v) {
            CreateCaracPopup utilisateurPopupAdd = new
                    CreateCaracPopup(ConfigHandleOptions.this.getActivity(),
                    ConfigHandleOptions.this.activity.getString(R.string.configuration_lib_option), null);
            utilisateurPopupAdd.show(ConfigHandleOptions.this.getActivity());
        }
    };

    /**
     * One popup for both creating (carac null) and editing a characteristic; it is an inner class
     * so that validation can rebuild the window's list.
     */
    public class CreateCaracPopup extends MessagePopupNice {
        private final Context context;

        CreateCaracPopup(Context context, String title, AKCarac carac) {
            super("", title);
            this.carac = carac;
            this.context = context;
        }

        /**
         * Null means creation mode; it is set in the constructor and read both when building the
         * content and on validation.
         */
        AKCarac carac;

        /**
         * The type written on validation; it starts as INPUT_SIMPLE and changes only when the
         * spinner reports a selection.
         */
        private LMBCaracteristique.Type typeCarac = LMBCaracteristique.Type.INPUT_SIMPLE;

        @Override
        protected void addAdditionalContent(final Context context) {
            // Forces the popup's main view to wrap its content, creating layout params when none
            // are set yet.
            LinearLayout.LayoutParams layoutParamsMainview = (LinearLayout.LayoutParams)mainView.getLayoutParams();
            if(layoutParamsMainview == null){
                layoutParamsMainview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParamsMainview.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

            mainView.setLayoutParams(layoutParamsMainview);
            // The base message text is hidden because the inflated form replaces it; text is still
            // used as the anchor view when hiding the keyboard.
            text.setVisibility(View.GONE);
            validate.setActivated(true);
            View popup_view = LayoutInflater.from(ConfigHandleOptions.this.getActivity()).inflate(R.layout.popup_ajout_bon_preparation, null);

            final Spinner spinnerTypeCarac = (Spinner) popup_view.findViewById(R.id.spinner_type_carac);
            final AutoCompleteTextView libelleInput = (AutoCompleteTextView) popup_view.findViewById(R.id.option_libelle);
            final TypefaceTextView libelleType = popup_view.findViewById(R.id.text_type_carac);

            // Offers every LMBCaracteristique.Type in declaration order; spinner positions are
            // read back as indexes into this same list.
            final List<LMBCaracteristique.Type> listTypeCarac = Arrays.asList(LMBCaracteristique.Type.values());
            AdvancedSpinnerAdapter<LMBCaracteristique.Type> mAdvancedSpinnerAdapter = new AdvancedSpinnerAdapter<>(LayoutInflater.from(context), spinnerTypeCarac, listTypeCarac);

            mAdvancedSpinnerAdapter.setBaseLayout(R.layout.ak_spinner_base_clair, R.id.ak_spinner_base_text);
            mAdvancedSpinnerAdapter.setInterfaceConfiguration(new AdvancedSpinnerAdapter.ConfigureSpinnerInterface<LMBCaracteristique.Type>() {
                @Override
                public String getStringForDropDown(LMBCaracteristique.Type type) {
                    return type.getLib(context);
                }

                @Override
                public String getStringForBaseView(LMBCaracteristique.Type type) {
                    return type.getLib(context);
                }
            });

            mAdvancedSpinnerAdapter.build();

            // Defaults to the first type, which is overridden below when an existing
            // characteristic that is not simple input is being edited.
            spinnerTypeCarac.setSelection(0);

            if(carac != null){
                libelleInput.setText(carac.getLib());
                // A simple-input characteristic shows its type as read-only text instead of the
                // spinner, so its type cannot be changed here.
                if(carac.isInputSimple()){
                    spinnerTypeCarac.setVisibility(View.GONE);
                    libelleType.setVisibility(View.VISIBLE);
                    libelleType.setText(carac.getTypeCarac().toString());
                } else {
                    spinnerTypeCarac.setVisibility(View.VISIBLE);
                    libelleType.setVisibility(View.GONE);
                    System.out.println(listTypeCarac.indexOf(carac.getTypeCarac()));
                    // Preselects the characteristic's current type, e.g. a type at index 2 of
                    // values() selects spinner row 2.
                    spinnerTypeCarac.setSelection(listTypeCarac.indexOf(carac.getTypeCarac()));
                }
            }else{
                spinnerTypeCarac.setVisibility(View.VISIBLE);
                libelleType.setVisibility(View.GONE);
            }

            spinnerTypeCarac.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    typeCarac = listTypeCarac.get(position);
                }
            });

            validate.setOnClickListener(v -> {
                // Nothing happens on a blank label: the popup stays open and nothing is saved.
                if(StringUtils.isNotBlank(libelleInput.getText().toString())){
                    KeyboardUtils.hideKeyboard(ConfigHandleOptions.this.activity, text);
                    // Editing writes the label both through setLib and as the "lib" data entry,
                    // then sets the type before saving and sending.
                    if (carac != null) {
                        carac.setLib(libelleInput.getText().toString());
                        carac.setData("lib", libelleInput.getText().toString());
                        carac.setTypeCarac(typeCarac);
                        carac.saveAndSend(true);
                    } else {
                        // Creation makes a new characteristic with the
                        // option_personnalisation_vente usage, the typed label and the chosen
                        // type.
                        AKCarac newCarac = AKCarac.createCarac(LMBCaracteristique.Usages.option_personnalisation_vente, libelleInput.getText().toString(), true, typeCarac);
                        newCarac.saveAndSend();
                    }
                    // The popup is dismissed first, then the list is rebuilt so the created or
                    // edited characteristic appears with its new label.
                    dismiss();
                    initListCaracs();
                }
            });
            additionalContent.addView(popup_view);
        }


        @Override
        protected void onClickClose() {
            // Also hides the keyboard when the popup is closed without validating.
            super.onClickClose();
            KeyboardUtils.hideKeyboard(context, text);
        }
    }


    /**
     * Spinner adapter whose drop-down rows report clicks by position through
     * OnSpinnerItemSelected.
     */
    private static class SpinnerTypeCarac extends AKAdvancedSpinnerAdapter<LMBCaracteristique.Type>{

        private OnSpinnerItemSelected onSpinnerItemSelected;

        public SpinnerTypeCarac(List<LMBCaracteristique.Type> items) {
            super(items);
        }

        public SpinnerTypeCarac(String itemNotSelected, String itemNoValue, List<LMBCaracteristique.Type> items) {
            super(itemNotSelected, itemNoValue, items);
        }

        public SpinnerTypeCarac(String itemNotSelected, String itemNoValue, List<LMBCaracteristique.Type> items, boolean hidePromptInDroppedList) {
            super(itemNotSelected, itemNoValue, items, hidePromptInDroppedList);
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            LinearLayout layout = (LinearLayout) mInflater.inflate(getDropDownLayoutId(), parent, false);
            final TextView libelle = (TextView) layout.findViewById(getDropDownLayoutTextViewId());

            // With the prompt hidden, positions map straight to items; otherwise row 0 is the
            // prompt and row n shows item n - 1, e.g. row 3 shows item 2.
            if (hidePromptInList) {
                libelle.setText(spinnerDataDisplayer.dataToString(items.get(position)));
            } else {
                if (position == 0) {
                    libelle.setText(dropdownItemUnselectLabel);
                    // The prompt row returns early, so it gets no separator, content description
                    // or click listener.
                    return layout;
                } else {
                    libelle.setText(spinnerDataDisplayer.dataToString(items.get(position - 1)));
                }
            }
            addSeparator(layout, position);
            // The content description is "spinner_" plus the displayed label, formatted by
            // DisplayUtils.
            layout.setContentDescription(DisplayUtils.formatStrToContentDescription("spinner_"+libelle.getText()));

            // Reports the adapter position, which counts the prompt row when it is shown; with no
            // listener set, the click does nothing.
            libelle.setOnClickListener(v -> {
                if(onSpinnerItemSelected != null){
                    onSpinnerItemSelected.onItemSelected(position);
                }
            });

            return layout;
        }

        public void setOnSpinnerItemSelected(OnSpinnerItemSelected onSpinnerItemSelected) {
            this.onSpinnerItemSelected = onSpinnerItemSelected;
        }
    }

    /**
     * Callback for SpinnerTypeCarac drop-down clicks; the position is the adapter row, which is
     * not always the item index.
     */
    public interface OnSpinnerItemSelected {
        void onItemSelected(int position);
    }
}
