/*
 * Edits a restaurant menu built from an article: createMenu wraps the article in a MenuObject, and
 * the rest of the screen reads and changes that object. The user adds sections through a
 * three-field popup. Two spinners pick a section to which articles or categories are added, and a
 * toggle lists formula combinations of the sections, each with an editable price. Saving is
 * handled by a button injected into the activity header, and the in-screen save button only
 * forwards to it. Every setup step after createMenu returns early when the menu could not be
 * built, and the back press asks to save pending changes.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKFormule;
import fr.zalritia.airkitchencore.ui.AKAdvancedSpinnerAdapter;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.componants.StopableScrollView;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.objects.MenuObject;
import fr.zalritia.commons.objects.MenuObject.AKMenuSection;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiInputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen hosted by a MultiScreenActivity; leaving it finishes the host activity instead of
 * returning to a previous screen.
 */
public class MenuCreationWindow extends ScreenActivity {

    /**
     * Assigned inside a UI-thread runnable in initContent, so it is null until that runnable has
     * run.
     */
    private LinearLayoutAdapter sectionsAdapter;
    private MenuObject menu;
    private ToggleLabelCompoundView toggleFormules;
    private LinearLayout layoutFormules;
    private View btnSave;
    private PriceTextView txtPrixMenu;
    private StopableScrollView scrollView;
    private Spinner spinnerSectionsAddProduits;
    private Spinner spinnerSectionsAddCateg;

    /**
     * Parallel to the checkbox rows in layoutFormules: the price watcher of row i writes into
     * element i, so the list and the rows must always be rebuilt together.
     */
    private List<AKFormule> associations = new ArrayList<>();

    /**
     * Source for the MenuObject built in createMenu.
     */
    private AKArticle article;

    public MenuCreationWindow(MultiScreenActivity multiScreenActivity, AKArticle article) {
        super(multiScreenActivity);
        this.article = article;
    }

    @Override
    protected void initContent(View parentForInflater) {
        // createMenu must run first because initContent and initFormules both test menu for null
        // before touching any view.
        createMenu();
        initContent();
        initFormules();
    }

    /**
     * Any exception from the MenuObject constructor is swallowed; the finally block then shows an
     * error popup whose validate and close callbacks both finish the activity, so the user cannot
     * stay on an empty editor.
     */
    private void createMenu() {
        try {
            this.menu = new MenuObject(getActivity(), article);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(menu == null){
                MessagePopupNice populUp = MessagePopupNice.show(getActivity(), getString(R.string.error_occur), CommonsCore.getResourceString(getActivity(), R.string.error));
                populUp.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                    @Override
                    public void onValidated() {
                        getActivity().finish();
                    }
                });
                populUp.setOnCloseListener(new MessagePopupNice.OnMessagePopupCloseListener() {
                    @Override
                    public void onClose() {
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * When menu is null, none of the view fields below are assigned.
     */
    private void initContent(){
        if(menu == null)
            return;
        toggleFormules = (ToggleLabelCompoundView) screenView.findViewById(R.id.toggle_gerer_formules);
        layoutFormules = (LinearLayout) screenView.findViewById(R.id.layout_formules);
        btnSave = screenView.findViewById(R.id.menu_creation_btn_save);
        btnSave.setVisibility(View.VISIBLE);
        // The in-screen button only clicks the header's save button, whose listener is installed
        // by openHeader a few lines below.
        btnSave.setOnClickListener(v -> ((AKTabletActivity) getActivity()).getHeader().findViewById(R.id.menu_creation_btn_save).performClick());
        // Sets the initial enabled state from menu.hasUnsavedChanges(), so btnSave must already be
        // assigned.
        updateBtnSave();

        hideMenuButton();
        showBackButton();
        openHeader();

        scrollView = (StopableScrollView) screenView.findViewById(R.id.stopable_scrollview);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The anonymous override routes section edits made inside the adapter back to this
                // screen's save-button state.
                sectionsAdapter = new MenuSectionsEditionAdapter(getActivity(), menu,(LinearLayout) screenView.findViewById(R.id.menu_creation_container_section), scrollView) {
                    @Override
                    protected void updateBtnSave() {
                        MenuCreationWindow.this.updateBtnSave();
                    }
                };
            }
        });

        screenView.findViewById(R.id.menu_creation_btn_add_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each non-blank input becomes a new section; for example, entering "Starters", ""
                // and "Desserts" adds two sections and skips the empty field.
                MultiInputPopupNice popupNice = new MultiInputPopupNice(getString(R.string.add_section), 3);
                popupNice.setInputWidth(300);
                popupNice.showAddButton(CommonsCore.getResourceString(getActivity(), R.string.add_section));
                popupNice.show(getActivity());
                popupNice.setOnValidateListener(new MultiInputPopupNice.OnInputPopupValidatedListener() {
                    @Override
                    public boolean onValidated(String... input) {
                        for (String s : input) {
                            if(StringUtils.isNotBlank(s))
                                menu.addSection(s);
                        }
                        updateBtnSave();
                        refreshSections();
                        return true;
                    }
                });
            }
        });


        txtPrixMenu = (PriceTextView) scrollView.findViewById(R.id.txt_prix_menu);

        spinnerSectionsAddProduits = (Spinner) screenView.findViewById(R.id.menu_creation_spinner_sections);
        spinnerSectionsAddCateg = (Spinner) screenView.findViewById(R.id.menu_creation_spinner_sections_categs);

        screenView.findViewById(R.id.menu_creation_btn_add_to_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both add buttons require at least one section; otherwise a toast asks for one,
                // and with sections the spinner's dropdown is opened programmatically instead of a
                // separate picker.
                if(menu.sections.isEmpty()){
                    RCToast.makeText(getActivity(), getActivity().getString(R.string.ajouter_section));
                } else {
                    spinnerSectionsAddProduits.performClick();
                }
            }
        });
        screenView.findViewById(R.id.menu_creation_btn_add_categs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menu.sections.isEmpty()){
                    RCToast.makeText(getActivity(), getActivity().getString(R.string.ajouter_section));
                } else {
                    spinnerSectionsAddCateg.performClick();
                }
            }
        });

        // Queued after the runnable that creates sectionsAdapter, so refreshSections finds the
        // adapter assigned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSections();
            }
        });
    }

    private void initFormules(){
        // Views are not initialized when the menu could not be created
        if(menu == null)
            return;
        // Turning the toggle on builds the formula rows; turning it off only removes the rows and
        // leaves associations as it was.
        toggleFormules.setOnToggledListener(new ToggleButtonAnimation.OnButtonToggledListener() {
            @Override
            public void OnButtonToggled(ToggleButtonAnimation button, boolean isToggled) {
                if(isToggled)
                    generateListFormules();
                else
                    layoutFormules.removeAllViews();
            }
        });
    }

    /**
     * Builds the price editor shown under formula row indexAssociation; every text change stores
     * the parsed price in the matching AKFormule.
     */
    private View generateExpandableView(final int indexAssociation){
        View view = getLayoutInflater().inflate(R.layout.layout_prix_formule, null);
        final PriceEditText price = (PriceEditText) view.findViewById(R.id.txt_price_formule);
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Relies on associations having been rebuilt in the same pass as these rows,
                // otherwise the index could point to another formula or past the end.
                associations.get(indexAssociation).setPrice(price.getPrice());
            }
        });
        return view;
    }

    /**
     * Rebuilds every formula from scratch, so prices typed earlier are lost whenever sections are
     * refreshed while the toggle is on.
     */
    private void generateListFormules(){
        layoutFormules.removeAllViews();
        associations = new ArrayList<>();
        List<AKMenuSection> sections = sectionsAdapter.getItems();
        // Requests combinations for each size i from 2 to n−1; with 4 sections this means sizes 2
        // and 3, and with 2 or fewer sections the loop does not run.
        for(int i = 2; i < sections.size(); i++){
            associations.addAll(AKFormule.findAllCombinations(sections, i));
        }
        // The formula holding every section is always added last, so even with no partial
        // combinations there is one row.
        associations.add(new AKFormule(sections));
        for(int i = 0; i < associations.size(); i++) {
            CustomCheckbox cb = new CustomCheckbox(getActivity(), null, generateExpandableView(i));
            cb.setEventOnlyOnCheckBoxAndText();
            cb.setBackgroundCheckBox(R.drawable.dr_contour_solid_black_fond_gris);
            cb.setText(associations.get(i).toString());
            layoutFormules.addView(cb);
        }
    }

    /**
     * Keeps alpha, enabled and clickable in step with hasUnsavedChanges: fully opaque and active
     * when changes exist, half transparent and inert otherwise.
     */
    private void updateBtnSave(){
        boolean hasUnsavedChanges = menu.hasUnsavedChanges();
        btnSave.setAlpha(hasUnsavedChanges ? 1f : 0.5f);
        btnSave.setEnabled(hasUnsavedChanges);
        btnSave.setClickable(hasUnsavedChanges);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openHeader();
    }

    /**
     * Called at setup and again in onResume, each time inflating a fresh header view and adding it
     * to the activity.
     */
    private void openHeader(){
        View headerView = getLayoutInflater().inflate(R.layout.menu_article_selection_buton_save, null, false);
        ((AKTabletActivity)getActivity()).addHeaderView(headerView);
        headerView.findViewById(R.id.menu_creation_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful save, onBackPressed closes the screen, directly if
                // hasUnsavedChanges no longer reports true; a failing save only shows a toast and
                // leaves the screen open.
                try {
                    menu.save();
                    updateBtnSave();
                    onBackPressed();
                    RCToast.makeText(getActivity(), getString(R.string.menu_saved), Toast.LENGTH_SHORT);
                }catch (Exception e){
                    RCToast.makeText(getActivity(), getString(R.string.error_occur), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Ignores its argument and redraws every section through the adapter.
     */
    private void refreshSection(MenuObject.AKMenuSection section){
        sectionsAdapter.notifyDataSetChanged();
    }

    /**
     * Pushes menu.sections into the adapter, then rebuilds both spinners from the section labels
     * in the same order, so a dropdown position maps straight to menu.sections.get(position).
     */
    private void refreshSections(){

        sectionsAdapter.setItems(menu.sections);
        sectionsAdapter.notifyDataSetChanged();
        List<String> libelles = new ArrayList<>();
        for (AKMenuSection section : menu.sections) {
            libelles.add(section.libelle);
        }
        spinnerSectionsAddProduits.setAdapter(new AKAdvancedSpinnerAdapter<String>(libelles) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each dropdown row handles its own click: it resets the spinner to the
                        // first entry and then acts on the section at that row's position.
                        spinnerSectionsAddProduits.setSelection(0);
                        launchArticleSelection(menu.sections.get(position));
                    }
                });
                return view;
            }
        });
        spinnerSectionsAddCateg.setAdapter(new AKAdvancedSpinnerAdapter<String>(libelles) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spinnerSectionsAddCateg.setSelection(0);
                        openAddCateg(menu.sections.get(position));
                    }
                });
                return view;
            }
        });

        // Formulas depend on the section list, so they are regenerated here whenever the toggle is
        // on.
        if(toggleFormules.isToggled())
            generateListFormules();
    }

    /**
     * Replaces the current screen with the article picker for one section; on validation the
     * callback only redraws the section list.
     */
    private void launchArticleSelection(MenuObject.AKMenuSection section){
        setCurrentScreen(new MenuArticleSelectionWindow(multiScreenActivity, section, new MenuArticleSelectionWindow.onValidated() {
            @Override
            public void setArticlesInSection(AKMenuSection section, List<LMBArticle> articles) {
                refreshSection(section);
            }
        }));
    }

    /**
     * Shows a dialog listing active catalogue categories of depth 0 or more, excluding those whose
     * ref_system is 'ak_menus', in ordre_general order, with the section's current categories
     * preselected.
     */
    private void openAddCateg(final AKMenuSection section){
        View popUpView  = getLayoutInflater().inflate(R.layout.popup_menu_creation_add_categ, null);
        final View btnAddToMenu = popUpView.findViewById(R.id.popup_menu_creation_add_btn);
        TextView titreCateg = (TextView) popUpView.findViewById(R.id.popup_menu_creation_add_categ_titre);
        ListView lvCategs = (ListView) popUpView.findViewById(R.id.popup_menu_creation_add_categ_list);
        String where = " WHERE profondeur >= 0 AND actif = 'true' AND (ref_system IS NULL OR ref_system != " + DatabaseUtils.sqlEscapeString("ak_menus") + ")" +
            " ORDER BY ordre_general ASC";
        List<LMBCategArticle> categs = UIFront.getListOf(LMBCategArticle.class, "SELECT * " + " FROM catalogue_categories" +  where, true);
        final Dialog dialog = DialogUtils.createAndShow(getActivity(), popUpView, true, true);

        titreCateg.setText(getActivity().getString(R.string.add_categ_to, section.libelle));

        final AddCategAdapter adapter = new AddCategAdapter(categs, section);
        adapter.setListener(new OnCategsSelected() {
            @Override
            public void run(final List<LMBCategArticle> categs) {
                // The add button has no listener until the first toggle in the list, so tapping it
                // before any change does nothing; each toggle replaces the listener with the
                // adapter's current selection.
                btnAddToMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the chosen categories into the section, then refreshes the save
                        // button and the section list before closing the dialog.
                        menu.setCategsInSection(getActivity(), section, categs);
                        updateBtnSave();
                        refreshSection(section);
                        dialog.dismiss();
                    }
                });
            }
        });
        lvCategs.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        // Falls back to the error title when createMenu failed, since menu.libelle is not
        // available then.
        if(menu == null)
            return getString(R.string.error);
        return getActivity().getString(R.string.edit_menu, menu.libelle);
    }

    /**
     * Always returns true, so the back press is handled here; with unsaved changes the user is
     * asked whether to save, and the activity finishes whatever the answer unless the save fails.
     */
    @Override
    public boolean onBackPressed() {
        if(menu.hasUnsavedChanges()){
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(getString(R.string.ask_save_changes), getString(R.string.unsaved_changes));
            yesNoPopupNice.setYesButtonText(getString(R.string.yes));
            yesNoPopupNice.setNoButtonText(getString(R.string.no));
            yesNoPopupNice.show(getActivity());
            yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validate) {
                    if(validate) {
                        try {
                            menu.save();
                        } catch (Exception e) {
                            RCToast.makeText(getActivity(), getString(R.string.error_occur), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    onClose();
                }
            });
        } else {
            onClose();
        }
        return true;
    }

    /**
     * Finishes the whole host activity rather than switching back to another screen.
     */
    private void onClose(){
        getActivity().finish();
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.activity_menu_creation;
    }

    /**
     * Receives the adapter's selection list after every toggle; the list passed is the adapter's
     * own, not a copy.
     */
    public interface OnCategsSelected{
        public void run(List<LMBCategArticle> categs);
    }

    public interface OnCategSelected{
        public void run(LMBCategArticle category);
    }

    /**
     * Category list with hierarchical selection: a category is either selected explicitly, or
     * implied when any ancestor is selected; implied categories are shown faded and cannot be
     * toggled.
     */
    private class AddCategAdapter extends CategAdapter {

        private List<LMBCategArticle> selectedCategs;
        private List<LMBCategArticle> categs ;
        private OnCategsSelected listener;

        /**
         * Preselects only the listed categories already attached to the section, skipping
         * duplicates.
         */
        public AddCategAdapter(List<LMBCategArticle> categories, AKMenuSection section) {
            super(getActivity(), categories);
            selectedCategs = new ArrayList<>();
            categs = new ArrayList<>();
            // categs ends up referring to the passed list itself, which parentIsSelected uses to
            // resolve parent ids.
            categs = categories;
            for (LMBCategArticle categ : categories) {
                if(LMBMetaModel.contains(section.categories, categ) && !LMBMetaModel.contains(selectedCategs, categ))
                    selectedCategs.add(categ);
            }
        }

        public void setListener(OnCategsSelected listener){
            this.listener = listener;
        }

        /**
         * Walks up parent ids recursively: for C whose parent is B whose parent is A, returns true
         * if B or A is selected; it stops with false at an id of 0 or less, or at a parent absent
         * from categs.
         */
        private boolean parentIsSelected(LMBCategArticle category){
            long idParent = category.getCategParentId();
            if(idParent > 0){
                LMBCategArticle parent = (LMBCategArticle) LMBMetaModel.getByID(categs, idParent);
                if(parent == null)
                    return false;
                if(selectedCategs.contains(parent))
                    return true;
                return parentIsSelected(parent);
            }
            return false;
        }

        @Override
        protected void colorText(View view, TextView textView, LMBCategArticle category) {
            textView.setAlpha(1f);
            boolean parentIsSelected = parentIsSelected(category);
            if (!selectedCategs.contains(category) && !parentIsSelected) {
                textView.setTextColor(getActivity().getResources().getColor(R.color.noir));
                view.findViewById(R.id.img_categ_validation).setVisibility(View.INVISIBLE);
            } else {
                textView.setTextColor(getActivity().getResources().getColor(R.color.ak_red));
                view.findViewById(R.id.img_categ_validation).setVisibility(View.VISIBLE);
                if(parentIsSelected)
                    textView.setAlpha(0.65f);
            }
        }

        @Override
        protected void onClickCateg(LMBCategArticle categ) {
            if(parentIsSelected(categ))
                return;
            if (selectedCategs.contains(categ)) {
                selectedCategs.remove(categ);
            }
            else {
                //On retire les enfants.
                selectedCategs.add(categ);
                // Child ids come back as strings and are converted to long; children of the newly
                // selected category are dropped from the explicit selection because the parent now
                // implies them.
                List<String> idChildren = MenuObject.getCategChildren(categ.getKeyValue());
                for (String idChild : idChildren) {
                    selectedCategs.remove(LMBMetaModel.getByID(categs, GetterUtil.getLong(idChild)));
                }
            }
            notifyDataSetChanged();
            // Requires setListener to have been called; openAddCateg sets it before attaching the
            // adapter to the ListView.
            listener.run(selectedCategs);
        }
    }
}
