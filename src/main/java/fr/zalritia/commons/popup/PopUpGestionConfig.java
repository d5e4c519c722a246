/*
 * Builds and shows a configuration dialog that adds, edits or deletes one named configuration
 * entry: a plain label, a label with a parent category chosen in a spinner, or a tax label with a
 * rate. Callers set the mode flags, prefixes and listeners, then call show(), which inflates the
 * layout, creates the AlertDialog and runs initContent() to wire widgets according to those flags.
 * The save click reads the same flags to pick exactly one listener to notify, so the listener
 * matching the chosen mode must be set before the user saves. Subclasses can change the category
 * query, the spinner prompter and the extra-content hooks.
 */
package fr.zalritia.commons.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.spinners.SpinnerCategoriesAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.LessThanValuable;
import fr.zalritia.core.query.MoreThanValuable;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UnlikeValuable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopUpGestionConfig {

    /*************
     **Listeners**
     *************/
    public interface OnPopupGestionConfigValidatedListener {
        /**
         * Called on save in the plain mode: no tax flag set and initCategSpinner() not called.
         */
        void onValidated(String libelle);
    }

    public interface OnPopupGestionConfigDeletedListener {
        /**
         * Called on delete with the item given to the constructor, which may be null for the
         * constructors that take no item.
         */
        void onDeleted(LMBMetaModel item);
    }

    public interface OnPopupGestionConfigValidatedCategListener {
        /**
         * Called on save in category mode; objetParent is null when the spinner selection is not
         * an LMBCategArticle.
         */
        void onValidatedCateg(String libelle, LMBCategArticle objetParent);
    }

    public interface OnPopupGestionConfigValidatedTVAListener {
        void onValidatedTVA(String libelle, String taux);
    }

    public interface OnPopupGestionConfigEditedTVAListener {
        /**
         * Called on save when only the edit-tax flag is set; tva is the constructor's item cast to
         * LMBTaxe.
         */
        void onEditedTVA(LMBTaxe tva, String libelle, String taux);
    }

    public void setOnEditedTVAListener(OnPopupGestionConfigEditedTVAListener onEditedTVAListener) {
        this.onEditedTVAListener = onEditedTVAListener;
    }

    public void setOnValidatedCategListener(OnPopupGestionConfigValidatedCategListener onValidatedCateg) {
        this.onValidatedCateg = onValidatedCateg;
    }

    public void setOnValidateTVAListener(OnPopupGestionConfigValidatedTVAListener onValidateTVAListener) {
        this.onValidateTVAListener = onValidateTVAListener;
    }

    public void setOnValidateListener(OnPopupGestionConfigValidatedListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public void setOnDeletedListener(OnPopupGestionConfigDeletedListener onDeletedListener) {
        this.onDeletedListener = onDeletedListener;
    }
    private OnPopupGestionConfigDeletedListener onDeletedListener;
    private OnPopupGestionConfigValidatedListener onValidateListener;
    private OnPopupGestionConfigValidatedTVAListener onValidateTVAListener;
    private OnPopupGestionConfigEditedTVAListener onEditedTVAListener;
    private OnPopupGestionConfigValidatedCategListener onValidatedCateg;
    /**************
     **Attributs***
     **************/
    private Context context;
    /**
     * Object name shown in the title, in the label (lowercased) and in every Appium identifier.
     */
    private String txtObjet;
    private String taux;
    protected LinearLayout additionalLibelle;
    protected LinearLayout additionalContent;
    protected Spinner objetSpinner;
    private LMBMetaModel item;
    /**
     * Current label of the edited entry; a blank value means add mode, which hides the delete
     * button, and a non-null value also triggers the category exclusion filter.
     */
    private String libelleItem;
    private AlertDialog alertDialog;
    private EditText editLibelle;
    private EditText editConfigTaux;
    private Button btnSupprimer;
    private Button btnEnregistrer;
    private ImageView cross;
    private String titlePrefix;
    private String libellePrefix;
    private boolean isAdditionalContentDisplayed = false;
    private boolean isAddTVA = false;
    private boolean isEditTVA = false;
    private boolean isTVA = false;
    private boolean isSupprimable = true;
    /**************
     **Le Layout***
     **************/
    protected LinearLayout view;
    /**
     * Closes the soft keyboard opened for editLibelle before dismissing, and notifies no listener.
     */
    private View.OnClickListener onClickCross = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_CROSS);
            KeyboardUtils.hideKeyboard(context, editLibelle);
            alertDialog.dismiss();
        }
    };
    private View.OnClickListener onClickBtnSupprimer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_DELETE, editLibelle.getText().toString());
            KeyboardUtils.hideKeyboard(context, editLibelle);
            alertDialog.dismiss();
            // Dismisses first, then reports deletion; onDeletedListener must be set whenever the
            // delete button can be shown.
            onDeletedListener.onDeleted(item);
        }
    };
    private View.OnClickListener onClickBtnEnregistrer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(context, editLibelle);
            alertDialog.dismiss();
            // Flag precedence: isTVA or isAddTVA wins over isEditTVA, so an edit also flagged as
            // add reports through onValidateTVAListener. editConfigTaux is only looked up in
            // initContent() when a tax flag is set, which these branches rely on.
            if (isTVA || isAddTVA) {
                Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE, editLibelle.getText().toString(), editConfigTaux.getText().toString());
                onValidateTVAListener.onValidatedTVA(editLibelle.getText().toString(), editConfigTaux.getText().toString());
            } else if (isEditTVA) {
                Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE, editLibelle.getText().toString(), editConfigTaux.getText().toString());
                onEditedTVAListener.onEditedTVA((LMBTaxe) item, editLibelle.getText().toString(), editConfigTaux.getText().toString());
            } else {
                // Category mode depends on initSpinner, not on the item type; any selected object
                // that is not an LMBCategArticle is reported as a null parent.
                if (initSpinner) {
                    Object spinnerSelectedItem = objetSpinner.getSelectedItem();
                    if (spinnerSelectedItem instanceof LMBCategArticle) {
                        onValidatedCateg.onValidatedCateg(editLibelle.getText().toString(), (LMBCategArticle) objetSpinner.getSelectedItem());
                    } else {
                        Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE, editLibelle.getText().toString());
                        onValidatedCateg.onValidatedCateg(editLibelle.getText().toString(), null);
                    }
                } else {
                    Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE, editLibelle.getText().toString());
                    onValidateListener.onValidated(editLibelle.getText().toString());
                }
            }
        }
    };
    private AdapterView.OnItemSelectedListener onSpinnerItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each spinner selection, including the one the spinner makes when its adapter is set,
            // re-runs the subclass hook.
            refreshAdditionnalContent();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Set only by initCategSpinner(); it must be set before show() for the spinner to be filled
     * and made visible.
     */
    private boolean initSpinner = false;

    /**
     * Omitting titlePrefix leaves it null, which selects the default title; omitting item and
     * libelleItem puts the dialog in add mode.
     */
    public PopUpGestionConfig(Context context, String txtObjet, LMBMetaModel item, String libelleItem, String titlePrefix) {
        this.context = context;
        this.txtObjet = txtObjet;
        this.item = item;
        this.libelleItem = libelleItem;
        this.titlePrefix = titlePrefix;
    }

    public PopUpGestionConfig(Context context, String txtObjet, LMBMetaModel item, String libelleItem) {
        this.context = context;
        this.txtObjet = txtObjet;
        this.item = item;
        this.libelleItem = libelleItem;
    }

    public PopUpGestionConfig(Context context, String txtObjet, String titlePrefix) {
        this.context = context;
        this.txtObjet = txtObjet;
        this.titlePrefix = titlePrefix;
    }

    public PopUpGestionConfig(Context context, String txtObjet) {
        this.context = context;
        this.txtObjet = txtObjet;
    }

    public void setAddTVA(boolean isAddTVA) {
        this.isAddTVA = isAddTVA;
    }

    public void setEditTVA(boolean isEditTVA) {
        this.isEditTVA = isEditTVA;
    }

    public void setTVA(boolean TVA) {
        this.isTVA = TVA;
    }

    public void setTaux(String taux) {
        this.taux = taux;
    }

    /*****************
     **Show la popup***
     *****************/
    public void show() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (CommonsCore.isTabMode()) {
            // Tablet and phone layouts are both read with the same view ids in initContent(), so
            // each must declare all of them.
            view = (LinearLayout) layoutInflater.inflate(R.layout.popup_gestion_config, null, false);
        } else {
            view = (LinearLayout) layoutInflater.inflate(R.layout.p_popup_gestion_config, null, false);
        }
        alertDialog = new AlertDialog.Builder(context).create();
        // Zero padding keeps the custom view flush with the dialog edges.
        alertDialog.setView(view, 0, 0, 0, 0);
        // initContent() needs the inflated view and the created dialog, so it runs after both and
        // before the dialog is shown.
        initContent();
        // Taps outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    protected void initContent() {
        cross = view.findViewById(R.id.cross);
        TextView title = view.findViewById(R.id.popup_title);
        TextView editTextView = view.findViewById(R.id.popup_gestion_config_lib);
        editLibelle = view.findViewById(R.id.popup_gestion_config_edit_lib);
        btnSupprimer = view.findViewById(R.id.btn_supprimer);
        btnEnregistrer = view.findViewById(R.id.btn_enregistrer);
        objetSpinner = view.findViewById(R.id.spinner_categ_parent);
        additionalLibelle = view.findViewById(R.id.additional_lib);
        additionalContent = view.findViewById(R.id.additional_content);
        cross.setOnClickListener(onClickCross);

        /*Ajout du prefix devant le libelle*/
        editTextView.setText(getLibelle());
        if (isTVA || isAddTVA || isEditTVA) {
            TextView editTextViewTaux = view.findViewById(R.id.popup_gestion_config_taux);
            editConfigTaux = view.findViewById(R.id.popup_gestion_config_edit_taux);
            editTextViewTaux.setVisibility(View.VISIBLE);
            editConfigTaux.setVisibility(View.VISIBLE);
            // In tax mode the label is preset to the tax resource string and made non-focusable; a
            // non-blank libelleItem still overwrites it below.
            editLibelle.setText(context.getResources().getString(R.string.tva));
            editLibelle.setFocusable(false);
        }
        if (item instanceof LMBCaracteristique) {
            // Hidden with INVISIBLE, so it keeps its space; the later branches may still attach
            // its listener.
            btnSupprimer.setVisibility(View.INVISIBLE);
        }
        if (initSpinner) {
            // The list is queried once here; it excludes the edited category when libelleItem is
            // non-null.
            List<LMBCategArticle> listCategs = getListOfCategs();
            if (getPrompter() != null) {
                objetSpinner.setAdapter(new SpinnerCategoriesAdapter(getPrompter(), listCategs));
            } else {
                objetSpinner.setAdapter(new SpinnerCategoriesAdapter(listCategs));
            }
            objetSpinner.setVisibility(View.VISIBLE);
            objetSpinner.setOnItemSelectedListener(onSpinnerItemSelected);
            // With the spinner enabled, a non-null item must be an LMBCategArticle or this cast
            // fails.
            LMBCategArticle directParent = item != null ? ((LMBCategArticle) item).getDirectParent() : null;
            if (item == null || directParent == null) {
            } else {
                int indexCateg = -1;
                int ptr = 0;
                while (ptr < listCategs.size()) {
                    // Finds the position of the current direct parent by comparing key values.
                    if (listCategs.get(ptr).getKeyValue() == directParent.getKeyValue()) {
                        indexCateg = ptr;
                        break;
                    }
                    ptr++;
                }
                if (getPrompter() != null) {
                    // The adapter built with a prompter is assumed to hold it ahead of the
                    // categories: a parent found at list index 2 is selected at position 3, and a
                    // missing parent (-1) becomes position 0.
                    indexCateg++;
                }
                // Without a prompter, a missing parent passes -1 to setSelection.
                objetSpinner.setSelection(indexCateg);
            }
            /*Afficher le Label "categ parent"*/
            view.findViewById(R.id.popup_gestion_config_lib_spinner_categ_parent).setVisibility(View.VISIBLE);
        }
        if (StringUtils.isBlank(libelleItem)) {
            // A custom prefix is glued directly to txtObjet, while the default joins the resource
            // string and txtObjet with a space.
            title.setText((titlePrefix != null) ? titlePrefix + txtObjet : context.getResources().getString(R.string.config_gestion_popup_ajout_masc) + " " + txtObjet);
            btnSupprimer.setVisibility(View.GONE);
            // Only a depth-0 item triggers the extra-content hook in add mode; getDataAsInt is
            // read only when item is non-null.
            if (item != null && item.getDataAsInt("profondeur") == 0) {
                refreshAdditionnalContent();
            }
        } else {
            title.setText((titlePrefix != null) ? titlePrefix + txtObjet : context.getResources().getString(R.string.config_gestion_popup_ajout_masc) + " " + txtObjet);
            editLibelle.setText(libelleItem);
            if (isTVA || isAddTVA || isEditTVA) {
                // Fills the rate with the value given through setTaux(), which may be null if it
                // was never called.
                editConfigTaux.setText(taux);
            }
            if (isSupprimable) {
                btnSupprimer.setOnClickListener(onClickBtnSupprimer);
            } else {
                btnSupprimer.setVisibility(View.GONE);
            }
        }
        btnEnregistrer.setOnClickListener(onClickBtnEnregistrer);

        setAppiumIds();
    }

    /**
     * Subclasses can return null to build the adapter without a prompter entry, which also removes
     * the index shift used when preselecting the parent.
     */
    protected String getPrompter() {
        return context.getResources().getString(R.string.no_one);
    }

    /**
     * Builds the query from the overridable base filter, adds the two tree-bound conditions taken
     * from the edited category, then orders by ordre_general unless RCCommons.isAirKitchen() is
     * true.
     */
    private List<LMBCategArticle> getListOfCategs() {
        SearchEngine searchEngineCategs = getSearchEngineCategs();
        if (libelleItem != null) {
            /*Filtre pour afficher la liste des catégories
            sans celle en train d'etre modifier etsans ses enfants*/
            MultiAbstractFilter multiAbstractFilter = new MultiAbstractFilter();
            // Requires item to be an LMBCategArticle whenever libelleItem is non-null; both bounds
            // come from its arbre_gauche and arbre_droit values.
            multiAbstractFilter.addFilter(new ColumnFilter("catalogue_categories", "arbre_gauche", new LessThanValuable(((LMBCategArticle) item).getArbreGauche())));
            multiAbstractFilter.addFilter(new ColumnFilter("catalogue_categories", "arbre_gauche", new MoreThanValuable(((LMBCategArticle) item).getArbreDroit())));
            searchEngineCategs.addFilter(multiAbstractFilter);
        }
        LMBSimpleSelect select = new LMBSimpleSelect(LMBCategArticle.class, searchEngineCategs.generateWhereClause());
        if (!RCCommons.isAirKitchen()) {
            select.setOrderByClause("ordre_general ASC");
        }
        return UIFront.getListOf(select);
    }

    protected SearchEngine getSearchEngineCategs() {
        SearchEngine searchEngineCategs = new SearchEngine();
        // Base filter keeps categories whose actif column is not like 0; subclasses may return a
        // different engine, and the exclusion filter is added on top of it.
        searchEngineCategs.addFilter(new ColumnFilter("catalogue_categories", "actif", new UnlikeValuable(0L)));
        return searchEngineCategs;
    }

    /**
     * Read only when initContent() runs, so it must be set before show().
     */
    public void setLibellePrefix(String prefix) {
        libellePrefix = prefix;
    }

    /**
     * Méthode de recuperation du prefixe du libelle
     */
    public String getLibelle() {
        // A custom prefix is glued directly to the
        // lowercased object name, so it must carry its own trailing space.
        return (libellePrefix != null) ? libellePrefix + txtObjet.toLowerCase() : context.getResources().getString(R.string.config_gestion_popup_lib_masc) + " " + txtObjet.toLowerCase();
    }

    /**
     * Must be called before show(); it switches both the layout setup and the save dispatch to
     * category mode.
     */
    public void initCategSpinner() {
        initSpinner = true;
    }

    /**
     * Applies only in edit mode: when false the delete button is removed instead of wired.
     */
    public void setSupprimable(boolean isSupprimable) {
        this.isSupprimable = isSupprimable;
    }

    public LMBMetaModel getItem() {
        return item;
    }

    public Context getContext() {
        return context;
    }

    private void setAppiumIds() {
        // Each identifier is built from the popup kind, txtObjet and the widget role; the spinner
        // gets one even when it stays hidden.
        Appium.setId(editLibelle, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.CHAMP_LIBELLE);
        Appium.setId(cross, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.FERMER);
        Appium.setId(btnSupprimer, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.SUPPRIMER);
        Appium.setId(btnEnregistrer, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.ENREGISTER);
        Appium.setId(objetSpinner, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.SPINNER);
    }

    /**
     * Hooks that do nothing here; subclasses fill additionalLibelle and additionalContent, which
     * initContent() looks up for them.
     */
    protected void addAdditionalContent() {}
    protected void refreshAdditionnalContent() {}
}
