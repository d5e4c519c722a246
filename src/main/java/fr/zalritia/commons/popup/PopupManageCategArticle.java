/*
 * Runs the flow shared by the category popups. show() calls initContent, initDisplayedDatas,
 * setAppiumIds and createDialog in that order, so a subclass must build mainLayout and
 * spinnerCategParent in initContent before the base fills the parent spinner. The parent choices
 * are read from the category table; the nested-set bounds arbre_gauche/arbre_droit leave out the
 * edited category and its subtree. save() runs checkDatas, saveDatas, saveAndSend and
 * CategArticleUtils.recalculer, then dismisses and calls both save listeners.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;

/**
 * Creation / edition popup of an article category (name, parent category), base of the tablet
 * and phone variants. Subclasses build mainLayout in initContent() and may add fields through
 * initDisplayedDatas() / saveDatas(); saving writes the category, recomputes the category tree and
 * calls the save listeners; the delete listener is called with the edited category (the caller
 * decides how to delete it).
 */
public abstract class PopupManageCategArticle {

    /**
     * Called by save() after a successful write, before the OnCategSaveListener; also used for the
     * delete callback.
     */
    public interface CategArticleSavedResponseListener {
        void onResponse(LMBCategArticle categArticle);
    }

    public interface OnCategSaveListener {
        void onSave(LMBCategArticle newCateg);
    }

    protected Context context;
    protected Activity activity;
    protected View mainLayout;
    protected Dialog dialog;
    protected Spinner spinnerCategParent;
    protected LMBCategArticle categArticle;
    /**
     * True when no category was given. It decides the parent filter, the actif flag set on save
     * and whether delete is offered.
     */
    protected final boolean creation;

    private CategArticleSavedResponseListener onSaveResponse;
    private OnCategSaveListener onCategSave;
    private CategArticleSavedResponseListener onDeleted;

    protected PopupManageCategArticle() {
        this(null);
    }

    protected PopupManageCategArticle(LMBCategArticle categArticle) {
        this.creation = categArticle == null;
        // Creation works on a new LMBCategArticle, so the rest of the class never handles a null
        // category.
        this.categArticle = categArticle != null ? categArticle : new LMBCategArticle();
    }

    public void setOnSaveListener(CategArticleSavedResponseListener listener) {
        this.onSaveResponse = listener;
    }

    /**
     * Both overloads accept a one-argument lambda, so a lambda argument needs a cast or a typed
     * variable to pick one.
     */
    public void setOnSaveListener(OnCategSaveListener listener) {
        this.onCategSave = listener;
    }

    public void setOnDeletedListener(CategArticleSavedResponseListener listener) {
        this.onDeleted = listener;
    }

    public LMBCategArticle getCategArticle() {
        return categArticle;
    }

    public boolean isCreation() {
        return creation;
    }

    /**
     * activity and context are set first because the subclass builders use them. The dialog is
     * created last, from the mainLayout that initContent built.
     */
    public void show(Activity activity) {
        this.activity = activity;
        this.context = activity;
        initContent();
        initDisplayedDatas();
        setAppiumIds();
        dialog = createDialog(mainLayout);
    }

    /**
     * Does nothing before show() or after the dialog has closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Builds mainLayout (and spinnerCategParent).
     */
    protected abstract void initContent();

    protected abstract Dialog createDialog(View content);

    /**
     * Fills the fields from categArticle.
     */
    protected void initDisplayedDatas() {
        // Subclasses without a parent spinner skip the parent choice entirely.
        if (spinnerCategParent == null) return;
        final List<Object> parents = getPossibleParents();
        spinnerCategParent.setAdapter(createParentAdapter(parents));
        // Selects the item whose key equals the stored parent id. When none matches, because there
        // is no parent or it was filtered out, the spinner stays on position 0, the "no parent"
        // label.
        long idParent = categArticle.getCategParentId();
        for (int i = 0; i < parents.size(); i++) {
            Object p = parents.get(i);
            if (p instanceof LMBCategArticle && ((LMBCategArticle) p).getKeyValue() == idParent) {
                spinnerCategParent.setSelection(i);
                break;
            }
        }
        // The listener is attached after setSelection. The spinner still reports a selection once
        // it is laid out, which is the extra first call noted on onCategParentSelected.
        spinnerCategParent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCategParentSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    protected abstract android.widget.SpinnerAdapter createParentAdapter(List<Object> parents);

    /**
     * "No parent" (a String label) then the active categories other than this one and its
     * sub-categories.
     */
    protected List<Object> getPossibleParents() {
        List<Object> result = new ArrayList<>();
        result.add(getNoParentLabel());
        // Keeps only categories whose actif is not 'false' and whose ref_system is not 'ak_menus'.
        String where = "actif != 'false' AND (ref_system IS NULL OR ref_system != 'ak_menus')";
        // When editing, the category itself is excluded, along with its descendants when its range
        // is non-empty. For example, with gauche 4 and droit 11, a child with bounds 5 and 6
        // matches the NOT clause and is dropped, so no category can become its own ancestor.
        if (!creation) {
            where += " AND id_catalogue_categorie != " + categArticle.getKeyValue();
            if (categArticle.getArbreDroit() > categArticle.getArbreGauche()) {
                where += " AND NOT (arbre_gauche > " + categArticle.getArbreGauche() + " AND arbre_droit < " + categArticle.getArbreDroit() + ")";
            }
        }
        // Ordered by arbre_gauche first, which lists each category before the ones nested in its
        // range.
        List<LMBCategArticle> categs = UIFront.getListOf(new LMBSimpleSelect<>(LMBCategArticle.class, where, -1, "arbre_gauche, ordre_general, lib"));
        result.addAll(categs);
        return result;
    }

    protected String getNoParentLabel() {
        return "—";
    }

    /**
     * Called when the parent spinner changes (also once when it's first filled).
     */
    protected void onCategParentSelected() {
    }

    protected void setAppiumIds() {
    }

    /**
     * Copies the fields to categArticle (subclasses add theirs after super.saveDatas()).
     */
    protected void saveDatas() {
        if (spinnerCategParent != null) {
            Object parent = spinnerCategParent.getSelectedItem();
            // Any item that is not a category, such as the label at position 0, stores null as the
            // parent.
            categArticle.setCategParent(parent instanceof LMBCategArticle ? ((LMBCategArticle) parent).getKeyValue() : null);
        }
    }

    /**
     * Checks the fields; false keeps the popup open.
     */
    protected boolean checkDatas() {
        return true;
    }

    protected void save() {
        // When checkDatas returns false nothing is written and the popup stays open.
        if (!checkDatas()) return;
        saveDatas();
        // New categories are saved active; edited ones keep their current flag.
        if (creation) categArticle.setActif(true);
        categArticle.saveAndSend();
        CategArticleUtils.recalculer(true);
        dismiss();
        // Listeners receive the category only after the write, the tree recomputation and the
        // dismissal.
        if (onSaveResponse != null) onSaveResponse.onResponse(categArticle);
        if (onCategSave != null) onCategSave.onSave(categArticle);
    }

    protected void delete() {
        // Nothing is deleted here; the popup closes and hands the category to onDeleted.
        dismiss();
        if (onDeleted != null) onDeleted.onResponse(categArticle);
    }

    protected boolean canDelete() {
        // Delete applies only to an existing category with a delete listener set.
        return !creation && onDeleted != null;
    }
}
