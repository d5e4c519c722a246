/*
 * Edits the sections of a MenuObject as rows built into a LinearLayout. Each section row shows its
 * title, a delete button, a dropdown to move it before or after another section, and a nested
 * drag-sortable list of its articles and categories. Every edit writes straight into the shared
 * menu object, then calls the abstract updateBtnSave, and usually notifyDataSetChanged to rebuild
 * the rows. Plus values of plain articles are edited inline through an input popup. Parent
 * articles and categories open a dialog listing their available articles, whose values are
 * collected in a map and written to the menu only when the dialog's button is pressed.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.ui.AKAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.componants.DragLinearLayout;
import fr.zalritia.commons.graphics.componants.StopableScrollView;
import fr.zalritia.commons.objects.MenuObject;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.interfaces.SimpleBaseAdapter;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract only because the hosting screen must supply updateBtnSave, which every mutation in this
 * adapter calls after changing the menu.
 */
public abstract class MenuSectionsEditionAdapter extends LinearLayoutAdapter{
    private Activity activity;
    /**
     * Shared model that all section moves, deletions, reorderings and plus-value edits are written
     * into directly; rows are rebuilt from it on refresh.
     */
    private MenuObject menu;
    /**
     * Scroll view wrapping the whole list, paused while an article row is being dragged.
     */
    private StopableScrollView scrollView;

    public MenuSectionsEditionAdapter(Activity activity, MenuObject menu, LinearLayout linearLayout, StopableScrollView scrollView) {
        super(linearLayout);
        this.activity = activity;
        this.menu = menu;
        this.scrollView = scrollView;
    }

    /**
     * Inflates one section row and stores a holder as its tag, so populateView reuses the
     * looked-up child views instead of searching for them again.
     */
    @Override
    public View createView(Object item, int index) {

        View row = activity.getLayoutInflater().inflate(R.layout.menu_creation_section, null);
        row.setTag(new SectionAdapterHolder(row));
        return row;
    }

    @Override
    public void populateView(Object item, View convertView, int index) {
        // The holder set in createView; this cast assumes convertView came from createView of this
        // adapter.
        final SectionAdapterHolder holder = (SectionAdapterHolder) convertView.getTag();
        final MenuObject.AKMenuSection section = (MenuObject.AKMenuSection) item;

        holder.txtTitre.setText(section.libelle);

        holder.articleAdapter.setSection(section);
        // Articles come first, then categories, in one combined list; drag swaps index into this
        // list and pass those indices to setOrdreComposantInSection, so the order here defines the
        // positions sent to the menu.
        List<Object> list = new ArrayList<>();
        list.addAll(section.articles);
        list.addAll(section.categories);
        holder.articleAdapter.setItems(list);
        holder.articleAdapter.notifyDataSetChanged();

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first; the section is only removed from the menu inside
                // onValidated, so dismissing the popup changes nothing.
                MessagePopupNice
                        .show(activity
                                , activity.getString(R.string.ask_delete_section, section.libelle)
                                , CommonsCore.getResourceString(activity, R.string.delete))
                        .setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                            @Override
                            public void onValidated() {
                                menu.removeSection(section);
                                updateBtnSave();
                                MenuSectionsEditionAdapter.this.notifyDataSetChanged();
                            }
                        });
            }
        });

        // The spinner adapter is rebuilt on every populate because its entries depend on the
        // section's current index in menu.sections, which changes after each move or deletion.
        holder.spinnerOptions.setAdapter(createSpinnerAdapter(holder.spinnerOptions, section));
        holder.btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options button opens the spinner's dropdown programmatically, so the spinner
                // itself only serves as the dropdown host.
                holder.spinnerOptions.performClick();
            }
        });

        convertView.setTag(holder);
    }

    /**
     * Builds dropdown entries that pair a "move before" target with a "move after" target, one
     * pair per line. For sections [A, B, C, D] and section C: A and B each open an entry as
     * sectionBefore, then D fills sectionAfter of entry 0, giving [{before A, after D}, {before
     * B}]. For section A, no before entries exist, so B and C each append a new entry with
     * hasBefore false.
     */
    private SpinnerOptionsAdapter createSpinnerAdapter(Spinner spinner, MenuObject.AKMenuSection section) {

        List<ItemDropdown> sectionList = new ArrayList<>();

        // indexOf finds the section's position by equals, while the loop below skips it by
        // reference identity.
        int indice = menu.sections.indexOf(section);
        for (int i = 0; i < menu.sections.size(); i++) {
            MenuObject.AKMenuSection s = menu.sections.get(i);
            if (s == section){
                continue;
            }

            // Every section above the edited one gets its own entry, so entry k holds the k-th
            // section from the top as a "move before" target.
            if (i < indice) {
                ItemDropdown item = new ItemDropdown();
                item.sectionBefore = s;
                item.hasBefore = indice != 0;
                sectionList.add(item);
            }
            else {
                ItemDropdown item;
                // Index of the after-section counted from just below the edited one: with indice
                // 2, the section at i 3 gets position 0 and joins entry 0, and further ones append
                // new entries once past the before entries.
                int position = i - indice - 1;
                if (position >= sectionList.size()){
                    item = new ItemDropdown();
                    item.sectionAfter = s;
                    item.hasBefore = indice != 0;
                    sectionList.add(item);
                }
                else {
                    item = sectionList.get(position);
                    item.sectionAfter = s;
                }
            }

        }

        return new SpinnerOptionsAdapter(spinner, sectionList, section);
    }

    /**
     * Spinner adapter whose dropdown rows are not selectable items but two clickable halves, each
     * moving the given section relative to another one.
     */
    private class SpinnerOptionsAdapter extends AKAdvancedSpinnerAdapter<ItemDropdown> {

        private Spinner spinner;
        private MenuObject.AKMenuSection section;

        public SpinnerOptionsAdapter(Spinner spinner, List<ItemDropdown> list, MenuObject.AKMenuSection section) {
            super(list);
            this.spinner = spinner;
            this.section = section;
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, since each row carries its
         * own click listeners bound to that position's entry.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.spinner_section_dropdown, parent, false);

            final ItemDropdown item = getItem(position);

            View viewBefore = view.findViewById(R.id.section_dropdown_before);
            if (item.sectionBefore != null){
                viewBefore.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.section_dropdown_before_txt))
                        .setText(CommonsCore.getResourceString(activity, R.string.move_before, item.sectionBefore.libelle));

                viewBefore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts the spinner back on its first entry before the section is moved and
                        // the list is rebuilt.
                        spinner.setSelection(0);
                        // Gives the edited section the order value of the target section; how the
                        // other sections shift is decided by MenuObject.setOrdreSection.
                        menu.setOrdreSection(section, menu.getOrdreSection(item.sectionBefore));
                        updateBtnSave();
                        MenuSectionsEditionAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            else {
                // INVISIBLE keeps the empty "before" half taking space so "after" labels stay
                // aligned with rows that have both halves; GONE is used only when the edited
                // section is first and no entry has a before target.
                viewBefore.setVisibility(item.hasBefore ? View.INVISIBLE : View.GONE);
            }

            View viewAfter = view.findViewById(R.id.section_dropdown_after);
            if (item.sectionAfter != null){
                viewAfter.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.section_dropdown_after_txt))
                        .setText(CommonsCore.getResourceString(activity, R.string.move_after,
                                item.sectionAfter.libelle));

                viewAfter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spinner.setSelection(0);
                        menu.setOrdreSection(section, menu.getOrdreSection(item.sectionAfter));
                        updateBtnSave();
                        MenuSectionsEditionAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            else {
                // Always keeps its space when empty, because the "after" half sits after the
                // "before" half in the row.
                viewAfter.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * One dropdown line: optional section to move before, optional section to move after.
     */
    private class ItemDropdown {
        public MenuObject.AKMenuSection sectionBefore;
        public MenuObject.AKMenuSection sectionAfter;
        /**
         * False only when the edited section is at index 0, which lets the dropdown collapse the
         * unused "before" column.
         */
        public boolean hasBefore = true;
    }



    /**
     * Views of one section row, plus the nested adapter that fills its article list.
     */
    private class SectionAdapterHolder {
        public TextView txtTitre;
        public View btnOptions;
        public View btnDelete;
        public Spinner spinnerOptions;
        public ArticleAdapter articleAdapter;

        public SectionAdapterHolder(View item) {
            txtTitre = item.findViewById(R.id.menu_creation_section_titre);
            btnDelete = item.findViewById(R.id.menu_creation_section_btn_delete);
            btnOptions = item.findViewById(R.id.menu_creation_section_btn_options);
            spinnerOptions = item.findViewById(R.id.menu_creation_section_spinner_options);
            // The layout must use a DragLinearLayout for the articles container, since
            // ArticleAdapter casts its layout back to it to enable dragging.
            articleAdapter = new ArticleAdapter((DragLinearLayout) item.findViewById(R.id.menu_creation_section_articles));
        }
    }

    /**
     * Nested adapter for one section's articles and categories; rows can be deleted, dragged to
     * reorder, and have their plus values edited.
     */
    private class ArticleAdapter extends LinearLayoutAdapter {
        /**
         * Section this adapter edits; populateView of the outer adapter sets it before setItems so
         * callbacks write to the right section.
         */
        private MenuObject.AKMenuSection section;
        public ArticleAdapter(DragLinearLayout articles) {
            super(articles);
        }

        public void setSection(MenuObject.AKMenuSection section) {
            this.section = section;
        }

        @Override
        public View createView(Object item, int position) {
            return getLayoutInflater().inflate(R.layout.menu_creation_sections_article, null);
        }

        @Override
        public void populateView(Object item, final View convertView, final int position) {

            if (item instanceof LMBArticle){
                populateArticle((LMBArticle) item, convertView);
            }

            if (item instanceof LMBCategArticle){
                populateCateg((LMBCategArticle) item, convertView);
            }

            // Hides the separator under the last row only; with three items the row at index 2 has
            // none.
            convertView.findViewById(R.id.menu_creation_sections_article_separator).setVisibility(position == items.size() - 1 ? View.INVISIBLE: View.VISIBLE);

            // Dragging is enabled only with at least two items, since a single row has nothing to
            // swap with.
            if (items.size() > 1){
                final DragLinearLayout dll = (DragLinearLayout) linearLayout;
                dll.setViewDraggable(convertView, convertView.findViewById(R.id.menu_creation_sections_article_btn_options));
                // Each populated row installs a new swap listener on the shared layout, replacing
                // the previous one; all of them behave the same because they read items and
                // section from this adapter.
                dll.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                    @Override
                    public void onStartSwap(View firstView) {
                        if (firstView != null){
                            // Stops the enclosing scroll view during a drag, so the vertical
                            // gesture moves the row instead of scrolling the page. Scrolling is
                            // turned back on at the first swap or when the drag ends.
                            scrollView.setStopped(true);
                            firstView.findViewById(R.id.menu_creation_sections_article_separator).setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onSwap(View firstView, int xFirstView, View secView, int xSecView) {
                        // The first swap is the point at which scrolling is turned back on.
                        scrollView.setStopped(false);

                        // Separators follow the new positions: each view takes the visibility of
                        // the slot it moves into, so a view landing at the last index loses its
                        // separator.
                        firstView.findViewById(R.id.menu_creation_sections_article_separator).setVisibility(xSecView == items.size() - 1 ? View.INVISIBLE: View.VISIBLE);
                        secView.findViewById(R.id.menu_creation_sections_article_separator).setVisibility(xFirstView == items.size() - 1 ? View.INVISIBLE: View.VISIBLE);
                        LMBMetaModel firstItem = (LMBMetaModel) items.get(xFirstView);
                        LMBMetaModel secItem =(LMBMetaModel) items.get(xSecView);

                        // Swaps the two entries in place: with [X, Y, Z], first 0 and second 1,
                        // removing X and inserting at 1 gives [Y, X, Z], then removing Y and
                        // inserting at 0 gives [Y, X, Z] again, the intended swap.
                        items.remove(firstItem);
                        items.add(xSecView, firstItem);
                        items.remove(secItem);
                        items.add(xFirstView, secItem);

                        // Both new positions are written to the menu so its stored order matches
                        // the items list after the swap.
                        menu.setOrdreComposantInSection(section, firstItem, xSecView);
                        menu.setOrdreComposantInSection(section, secItem, xFirstView);

                        updateBtnSave();
                    }

                    @Override
                    public void onStopSwap(View firstView) {
                        scrollView.setStopped(false);
                    }
                });
            }
            else{
                // With a single row there is no swap listener, and the separator is simply hidden.
                convertView.findViewById(R.id.menu_creation_sections_article_separator).setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Fills a row for an article and wires its delete button and plus-value editing according
         * to whether the article is a parent.
         */
        private void populateArticle(final LMBArticle article, final View convertView){
            TextView txtTitre = convertView.findViewById(R.id.menu_creation_sections_article_titre);
            txtTitre.setText(article.getLibelle());
            final TextView txtPrix = convertView.findViewById(R.id.menu_creation_sections_article_prix);
            final EditText txtEditPrix = convertView.findViewById(R.id.menu_creation_sections_article_edit_prix);

            convertView.findViewById(R.id.menu_creation_sections_article_btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slide-out animation runs only if the menu actually removed the article;
                    // otherwise the row stays as it is.
                    if (onDeleteArticle(article)){
                        animateDeleteArticle(convertView);
                    }
                }
            });

            // A parent article has no single price here; its button opens a dialog listing the
            // children of its declinaison group instead.
            if (article.isParent()){
                convertView.findViewById(R.id.menu_creation_sections_article_edit_prix).setVisibility(View.GONE);
                convertView.findViewById(R.id.menu_creation_sections_article_prix).setVisibility(View.GONE);
                convertView.findViewById(R.id.menu_creation_sections_article_define_plus_value).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.menu_creation_sections_article_define_plus_value).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddPlusValues(section, article.getLibelle(), LMBDeclinaisonGroupe.getChildrenIds(article.getIdDeclinaisonGroupe()));
                    }
                });
            }
            else {
                // Plain article: its plus value is read from the menu by key and shown as a
                // clickable price.
                final BigDecimal plusValue = menu.getPlusValue(article.getKeyValue());
                setterPlusValue(txtPrix, txtEditPrix, plusValue, new OnSetPlusValue() {
                    @Override
                    public void run(BigDecimal newPlusValue) {
                        // Writes back only when the validated value differs from the value read
                        // when this row was populated, so confirming the same amount triggers no
                        // save update.
                        if (!RoverCashVariable.BigDecimalUtils.equals(plusValue, newPlusValue)){
                            menu.setPlusValue(article.getKeyValue(), newPlusValue);
                            onUpdatePlusValue(article);
                            updateBtnSave();
                        }
                    }
                });
                convertView.findViewById(R.id.menu_creation_sections_article_define_plus_value).setVisibility(View.GONE);
            }
        }

        /**
         * Fills a row for a category: the title is wrapped in the categ_name string, and its plus
         * values are edited per article through the dialog.
         */
        private void populateCateg(final LMBCategArticle categ, final View convertView){
            TextView txtTitre = convertView.findViewById(R.id.menu_creation_sections_article_titre);
            txtTitre.setText(activity.getString(R.string.categ_name, categ.getLibelle(activity)));

            convertView.findViewById(R.id.menu_creation_sections_article_btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As for articles, the slide-out runs only if the menu reports the category as
                    // removed.
                    if (onDeleteCateg(categ)) {
                        animateDeleteArticle(convertView);
                    }
                }
            });
            convertView.findViewById(R.id.menu_creation_sections_article_edit_prix).setVisibility(View.GONE);
            convertView.findViewById(R.id.menu_creation_sections_article_prix).setVisibility(View.GONE);
            convertView.findViewById(R.id.menu_creation_sections_article_define_plus_value).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.menu_creation_sections_article_define_plus_value).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddPlusValues(section, categ);
                }
            });
        }

        /**
         * Removes from the menu first and, on success, from this adapter's items; the views are
         * refreshed only when the delete animation ends.
         */
        private boolean onDeleteArticle(LMBArticle article) {
            if (menu.removeArticleInSection(section, article)){
                items.remove(article);
                updateBtnSave();
                return true;
            }
            return false;
        }

        private boolean onDeleteCateg(LMBCategArticle categ) {
            if (menu.removeCategInSection(activity, section, categ)){
                items.remove(categ);
                updateBtnSave();
                return true;
            }
            return false;
        }

        /**
         * Slides the row out to the left, then rebuilds the list once the slide finishes.
         */
        private void animateDeleteArticle(final View convertView) {
            // Moves the row 1000 pixels to the left over 400 ms; fillAfter keeps it off-screen
            // until the list refresh.
            TranslateAnimation animation = new TranslateAnimation(0, -1000, 0, 0);
            animation.setDuration(400);
            animation.setFillAfter(true);

            convertView.startAnimation(animation);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // A one-millisecond zero-offset animation with fillAfter clears the off-screen
                    // translation before the list is rebuilt.
                    TranslateAnimation resetAnimation = new TranslateAnimation(0, 0, 0, 0);
                    resetAnimation.setDuration(1);
                    resetAnimation.setFillAfter(true);

                    convertView.startAnimation(resetAnimation);
                    notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Called after every change to the menu made through this adapter, including each move,
     * deletion, reorder and plus-value change.
     */
    protected abstract void updateBtnSave();

    /**
     * Callback receiving the value validated in the plus-value input popup.
     */
    private interface OnSetPlusValue{
        void run(BigDecimal plusValue);
    }

    /**
     * For a category, the dialog lists the article ids that MenuObject.getArticlesForCateg returns
     * for it.
     */
    private void openAddPlusValues(MenuObject.AKMenuSection section, LMBCategArticle categ) {
        openAddPlusValues(section, categ.getLibelle(activity), MenuObject.getArticlesForCateg(categ));
    }

    /**
     * Shows a dialog listing the given articles with their plus values. Edits are kept in a local
     * map, and the menu is only changed when the dialog's button is pressed.
     */
    private void openAddPlusValues(final MenuObject.AKMenuSection section, String libelle, List<Long> articlesList) {
        View view = activity.getLayoutInflater().inflate(R.layout.popup_menu_creation_add_categ, null);
        final Button btnValider = view.findViewById(R.id.popup_menu_creation_add_btn);
        btnValider.setText(activity.getString(R.string.val));
        TextView txtLibelle = view.findViewById(R.id.popup_menu_creation_add_categ_titre);
        ListView articlesListView = view.findViewById(R.id.popup_menu_creation_add_categ_list);

        // Only articles whose statut_dispo is not 0 are listed, among the ids in articlesList
        // joined with commas.
        String query = "SELECT id_article, lib FROM articles WHERE statut_dispo != 0 AND id_article IN (" + StringUtils.join(articlesList, ",") + ")";
        List<HashMap<String, Object>> articles = QueryExecutor.rawSelect(query);

        // Prefilled with the current plus value of every article already in the section, so
        // validating writes those values back along with any edits.
        final HashMap<Long, BigDecimal> plusValues = new HashMap<>();
        for (LMBArticle art : section.articles){
            plusValues.put(art.getKeyValue(), menu.getPlusValue(art.getKeyValue()));
        }

        // The dialog is shown before its list adapter and listeners are set.
        final Dialog dialog = DialogUtils.createAndShow(activity, view, true, true);

        txtLibelle.setText(activity.getString(R.string.define_plus_values, libelle));
        articlesListView.setAdapter(new SimpleBaseAdapter<HashMap<String, Object>>(articles) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the section article row layout, with holder caching on recycled views.
                ArticleHolder holder;
                HashMap<String, Object> articleData = getItem(position);
                final long idArticle = GetterUtil.getLong(articleData, "id_article");
                if (convertView == null){
                    convertView = activity.getLayoutInflater().inflate(R.layout.menu_creation_sections_article, null);
                    holder = new ArticleHolder(convertView);
                    holder.txtEditPrix.setTag(GetterUtil.getString(articleData, "lib"));
                }
                else{
                    holder = (ArticleHolder) convertView.getTag();
                }
                // The shared row layout has options and delete buttons that make no sense in this
                // dialog, so both are hidden.
                convertView.findViewById(R.id.menu_creation_sections_article_btn_options).setVisibility(View.GONE);
                convertView.findViewById(R.id.menu_creation_sections_article_btn_delete).setVisibility(View.GONE);

                holder.txtLibelle.setText(GetterUtil.getString(articleData, "lib"));
                // The displayed value comes from the menu, not from the plusValues map of this
                // dialog.
                BigDecimal plusValue = menu.getPlusValue(idArticle);
                setterPlusValue(holder.txtPrix, holder.txtEditPrix, plusValue, new OnSetPlusValue() {
                    @Override
                    public void run(BigDecimal plusValue) {
                        // Records the edit locally and enables the button, which signals that
                        // there is something to validate.
                        plusValues.put(idArticle, plusValue);
                        btnValider.setEnabled(true);
                        btnValider.setClickable(true);
                        btnValider.setAlpha(1);
                    }
                });

                convertView.setTag(holder);
                return convertView;
            }

            class ArticleHolder {
                public TextView txtLibelle;
                public TextView txtPrix;
                public EditText txtEditPrix;

                public ArticleHolder(View view) {
                    txtLibelle = view.findViewById(R.id.menu_creation_sections_article_titre);
                    txtPrix = view.findViewById(R.id.menu_creation_sections_article_prix);
                    txtEditPrix = view.findViewById(R.id.menu_creation_sections_article_edit_prix);

                }
            }
        });


        // Writes every entry of the map into the menu, refreshes the section list, then closes the
        // dialog and hides the keyboard.
        btnValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Map.Entry<Long, BigDecimal> entry : plusValues.entrySet()){
                    long idArticle = entry.getKey();
                    BigDecimal plusValue = entry.getValue();

                    menu.setPlusValue(idArticle, plusValue);
                    // Rebuilds the whole section list once per written entry.
                    onUpdatePlusValue(null);
                }
                updateBtnSave();
                dialog.dismiss();
                KeyboardUtils.hideKeyboard(activity);
            }
        });
        // The keyboard is hidden on every way out of the dialog: validation, dismissal and
        // cancellation.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });
    }

    /**
     * Refreshes every section row by rebuilding the outer list; the article argument is not used
     * to narrow the refresh.
     */
    private void onUpdatePlusValue(LMBArticle article) {
        notifyDataSetChanged();
    }

    /**
     * Shows a plus value as a price with currency and makes it clickable to edit. After each
     * validation it calls itself again, so the display and the popup's default value follow the
     * newly entered amount.
     */
    private void setterPlusValue(TextView txtPrix, EditText txtEditPrix, BigDecimal plusValue, OnSetPlusValue onSetPlusValue){
        txtPrix.setVisibility(View.VISIBLE);
        // The edit field is kept INVISIBLE rather than GONE, so it still takes its space in the
        // row.
        txtEditPrix.setVisibility(View.INVISIBLE);

        txtPrix.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(plusValue));
        // A zero plus value is shown in black and any other value in red.
        txtPrix.setTextColor(activity.getResources().getColor(RoverCashVariable.BigDecimalUtils.equals(BigDecimal.ZERO, plusValue) ? R.color.noir : R.color.ak_red));
        txtEditPrix.setText(String.valueOf(plusValue));

        txtPrix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.plus_value));
                inputPopupNice.setDefaultValue(String.valueOf(plusValue));
                inputPopupNice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                inputPopupNice.show(activity);
                inputPopupNice.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                    @Override
                    public void onValidated(String input) {
                        // The typed text is converted with GetterUtil.getBigDecimal; the input
                        // type limits entry to decimal numbers.
                        BigDecimal bigDecimal = GetterUtil.getBigDecimal(input);
                        onSetPlusValue.run(bigDecimal);
                        // Re-binds this row with the new value so the next click opens the popup
                        // with that value as its default.
                        setterPlusValue(txtPrix, txtEditPrix, bigDecimal, onSetPlusValue);
                    }
                });
            }
        });
    }

    /**
     * No-op implementation of all three callbacks, so a caller can override only onAnimationEnd.
     */
    private static class SimpleAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
