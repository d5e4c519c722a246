/*
 * Builds the editing row for one characteristic of an article. The row is a labelled toggle over a
 * list that shows either one checkbox per allowed value (round for single choice, square for
 * multiple choice) or a single text field. getView must run first, because it creates the toggle,
 * list and adapter that the listener, initCaracValues and uncheckAllValues rely on. The chosen
 * values live in articleCaracValues: the rows edit it in place, and the toggle replaces it or sets
 * it to null. getSelectedArticleCarac turns its final state into an ArticleCarac.
 */
package fr.zalritia.airkitchen.tablet.catalogue;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.RoundCheckBox;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe représentant les propriétés textuelles d'une LMBCaracteristique.
 */

public class ObjetArticleCaracEdition{

    /**
     * Only the toggle listener clears this flag, and nothing sets it back, so a second getView
     * call on the same object does not skip another callback.
     */
    private boolean isInit = true;
    private Activity activity;
    private LMBCaracteristique carac;
    private List<String> values;
    /**
     * Values chosen for the article; null or empty means the characteristic is unset.
     * initCaracValues can swap in a new list and uncheckAllValues can set it to null, so the list
     * passed to the constructor may not hold the final choice; read the result through
     * getSelectedArticleCarac.
     */
    private List<String> articleCaracValues;
    private ToggleLabelCompoundView toggleCaracActivated;
    private ListView lstOptions;
    private ArticleCaracEditionAdapter adapter;

    public ObjetArticleCaracEdition(Activity activity, LMBCaracteristique carac, List<String> articleCaracValues) {
        this.activity = activity;
        this.carac = carac;
        this.values = carac.getValues();
        this.articleCaracValues = articleCaracValues;
    }

    public View getView(){
        View rootView = (View) activity.getLayoutInflater().inflate(R.layout.component_option_preparation, null, false);
        toggleCaracActivated = rootView.findViewById(R.id.toggle_title);
        toggleCaracActivated.setLabel(carac.getLib());
        toggleCaracActivated.setOnToggledListener(onToggleCaracListener);

        // The toggle starts on only when the article already has at least one value, which is also
        // what lets generateCheckBox loop over articleCaracValues without a null check.
        if(articleCaracValues != null && !articleCaracValues.isEmpty()){
            toggleCaracActivated.setToggled(true);
        } else {
            toggleCaracActivated.setToggled(false);
        }

        //Partie permettant de générer la liste des options des prépas
        lstOptions = rootView.findViewById(R.id.layout_options_prep);
        adapter = new ArticleCaracEditionAdapter();
        lstOptions.setAdapter(adapter);


        // Sizes the list to its rows once the adapter is set; initCaracValues repeats this after
        // the single input row appears.
        UiUtils.setListViewHeightBasedOnChildren(lstOptions);

        return rootView;
    }

    // Le premier appel provient de l'initialisation du toggle et est ignoré
    private ToggleButtonAnimation.OnButtonToggledListener onToggleCaracListener = (toggle, checked) -> {
        if(isInit) {
            isInit = false;
        } else {
            // Switching on seeds default values and switching off drops them; both paths redraw
            // the rows.
            if (checked) {
                initCaracValues();

            } else {
                uncheckAllValues();
            }
        }
    };

    private class ArticleCaracEditionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A simple input has exactly one row while the toggle is on and none while it is off;
            // choice types always have one row per allowed value, drawn disabled when off.
            if(carac.isInputSimple()){
                return toggleCaracActivated.isToggled() ? 1 : 0;
            } else {
                return values.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return values.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Anything that is neither single nor multiple choice is built as free text input.
            if(carac.isChoixMultiple() || carac.isChoixSimple()){
                return generateCheckBox(i);
            } else {

                return generateInput(i);

            }
        }

        private View generateCheckBox(int i){
            CustomCheckbox chk;
            if(carac.isChoixSimple()){
                chk = new RoundCheckBox(activity);
            } else {
                chk = new CustomCheckbox(activity);
            }

            String libelle = values.get(i);
            chk.setText(libelle);
            // Enabled rows start checked when their label matches a stored value ignoring case,
            // e.g. label "Bleu" matches stored "BLEU".
            if(toggleCaracActivated.isToggled()){
                chk.setEnabled(true);
                chk.setAlpha(1);
                chk.setEnabled(true);
                for (String value : articleCaracValues) {
                    if(libelle.equalsIgnoreCase(value)){
                        chk.setChecked(true);
                        break;
                    }
                }
                // The listener is attached after setChecked, so pre-checking a box does not add
                // its value a second time.
                chk.setOnCheckedChangeListener((compoundButton, checked1) -> {

                    if(checked1){
                        // Single choice replaces the whole list, so it keeps at most one value.
                        if(carac.isChoixSimple()){
                            articleCaracValues.clear();
                        }
                        articleCaracValues.add(libelle);
                    } else {
                        // Unchecking removes the value, except when it is the sole value of a
                        // single choice: ["Bleu"] stays ["Bleu"]. A single choice therefore cannot
                        // be emptied this way, and the redraw shows the box checked again.
                        if(! carac.isChoixSimple() || ! articleCaracValues.contains(libelle) || articleCaracValues.size() != 1) {
                            articleCaracValues.remove(libelle);
                        }
                    }
                    // The redraw rebuilds every checkbox from the list, which is how the
                    // previously selected box of a single choice becomes unchecked.
                    notifyDataSetChanged();

                });
            } else {
                chk.setAlpha(0.45f);
                chk.setEnabled(false);
            }

            return chk;

        }

        /**
         * A simple input only ever builds row 0, so i reads the first stored value.
         */
        private View generateInput(int i){

            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout child = (LinearLayout) View.inflate(activity, R.layout.edit_and_check, null);
            EditText edt = (EditText) child.findViewById(R.id.edt);
            if(articleCaracValues != null && !articleCaracValues.isEmpty()) {
                edt.setText(articleCaracValues.get(i));
            }
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit replaces the list contents with the full current text, so the list
                    // holds exactly one value.
                    articleCaracValues.clear();
                    articleCaracValues.add(edt.getText().toString());
                }
            });


            container.addView(child);
            return container;
        }
    }

    private void initCaracValues(){

        if(carac.isInputSimple()) {
            lstOptions.setVisibility(View.VISIBLE);
            if(articleCaracValues == null){
                articleCaracValues = new ArrayList<>();
            }
            // The empty entry gives the input row a value at index 0 to show.
            articleCaracValues.add("");
            adapter.notifyDataSetChanged();
            UiUtils.setListViewHeightBasedOnChildren(lstOptions);

        }else{
            if(values.size() > 0){
                articleCaracValues = new ArrayList<>();
                // Single choice starts with the first allowed value selected; multiple choice
                // starts empty. With no allowed values nothing changes.
                if(!carac.isChoixMultiple()) {
                    articleCaracValues.add(values.get(0));
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void uncheckAllValues(){
        if(carac.isInputSimple()){
            lstOptions.setVisibility(View.GONE);
        }
        if(articleCaracValues != null){
            // Drops the reference rather than clearing the list, so the list object the caller
            // passed in keeps its contents.
            articleCaracValues = null;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Récupère l'ArticleCarac associé à la caractéristique.
     * On renvoie null si aucune propriété n'est définie, c'est à dire :
     *  - Si toggleCaracActivated n'est pas activé.
     *  - articleCaracValues n'existe pas.
     *  - articleCaracValues est vide.
     */
    public ArticleCarac getSelectedArticleCarac(){
        // A multiple choice with a non-null but empty list gets one empty value, so it yields an
        // ArticleCarac instead of null. The list itself is changed, so later calls do not add a
        // second one.
        if(carac.isChoixMultiple() && articleCaracValues != null && articleCaracValues.isEmpty()){
            articleCaracValues.add("");
        }
        if(articleCaracValues == null || articleCaracValues.isEmpty()){
            return null;
        }
        return new ArticleCarac(carac, articleCaracValues);
    }
}
