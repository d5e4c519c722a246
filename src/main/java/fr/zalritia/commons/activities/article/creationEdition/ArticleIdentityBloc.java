/*
 * Builds the identity section of the article form from one inflated layout: the label and internal
 * reference fields are filled from the article, and the category spinner is filled with the active
 * categories and set to the article's category. Choosing a category posts CODE_CATEG with the
 * chosen category to the article event, so the other sections can react to it. check needs a
 * non-blank label and a selected category before deferring to the parent. save then writes the
 * trimmed texts and the category key back to the article. Subclasses decide what the add-category
 * button does.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Identity of the article: label (required), internal reference and category (required; "+"
 * creates one). A category change is posted to the other blocks (CODE_CATEG).
 */
public abstract class ArticleIdentityBloc<T extends LMBArticle, C extends LMBCategArticle> extends ArticleEditionBloc<T> {

    /**
     * The category field: its choices and the one selected.
     */
    public class CategSpinnerLine {
        private final Spinner spinner;
        /**
         * Kept in the same order as the adapter's items, so a spinner position indexes straight
         * into it; empty until setValues is called.
         */
        private List<C> values = new ArrayList<>();

        CategSpinnerLine(Spinner spinner) {
            this.spinner = spinner;
        }

        public void setValues(List<C> values) {
            this.values = values;
            spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, values));
        }

        public void setValue(LMBCategArticle categ) {
            if (categ == null) return;
            // Selects the position whose key matches; with several matches the last one wins, and
            // a null or absent category leaves the selection unchanged.
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).getKeyValue() == categ.getKeyValue()) spinner.setSelection(i);
            }
        }

        public C getValue() {
            // The spinner reports a negative position when nothing is selected, and a position
            // past the list cannot be read, so both give null, which check treats as a missing
            // category.
            int position = spinner.getSelectedItemPosition();
            return position >= 0 && position < values.size() ? values.get(position) : null;
        }
    }

    protected CategSpinnerLine categSpinnerAddFillFieldLine;
    private EditText edtLibelle, edtReference;

    public ArticleIdentityBloc(T article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(article, articleEvent, editionMode);
    }

    protected abstract void onClickAddCateg();

    @Override
    protected String getTitle() {
        return activity.getString(R.string.article_edition_identite);
    }

    @Override
    protected void initArticleEditionLines() {
        View view = activity.getLayoutInflater().inflate(R.layout.article_edition_identite, linesContainer, false);
        edtLibelle = view.findViewById(R.id.article_edition_libelle);
        edtReference = view.findViewById(R.id.article_edition_reference);
        edtLibelle.setText(article.getLibelle());
        edtReference.setText(article.getDataAsString("ref_interne"));
        addView(view);
        // Assigned before addSpinnerCateg runs, because that method wraps this spinner and would
        // otherwise get null.
        categSpinner = view.findViewById(R.id.article_edition_categ);
        view.findViewById(R.id.article_edition_categ_ajouter).setOnClickListener(v -> onClickAddCateg());
        addSpinnerCateg();
    }

    private Spinner categSpinner;

    protected void addSpinnerCateg() {
        categSpinnerAddFillFieldLine = new CategSpinnerLine(categSpinner);
        List<C> categs = selectCategs();
        categSpinnerAddFillFieldLine.setValues(categs);
        // Preselects the article's current category; when no key matches, the spinner keeps its
        // default first item.
        for (C categ : categs) {
            if (categ.getKeyValue() == article.getIdCateg()) categSpinnerAddFillFieldLine.setValue(categ);
        }
        categSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View v, int position, long id) {
                // Every selection is broadcast as the value read back through the wrapper, so
                // dependent blocks follow the category.
                articleEvent.postEvent(ArticleEditionWindow.Codes.CODE_CATEG, categSpinnerAddFillFieldLine.getValue());
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
    }

    /**
     * The active categories, in the order of the catalogue tree.
     */
    @SuppressWarnings("unchecked")
    protected List<C> selectCategs() {
        // Only active categories are offered, ordered by ordre_general; the unchecked warning
        // comes from the untyped list returned here.
        LMBSimpleSelect select = new LMBSimpleSelect(ModelBridge.getInstance().getCategArticle(), "actif = 1");
        select.setOrderByClause("ordre_general ASC");
        return UIFront.getListOf(select);
    }

    @Override
    public boolean check() {
        if (StringUtils.isBlank(edtLibelle.getText())) {
            edtLibelle.setError(activity.getString(R.string.champ_obligatoire));
            return false;
        }
        // No category can be selected when the list of active categories is empty; the check then
        // fails without marking any field.
        if (categSpinnerAddFillFieldLine.getValue() == null) {
            return false;
        }
        return super.check();
    }

    @Override
    public void save() {
        // save relies on check having passed, because the category read below must not be null.
        article.setLibelle(edtLibelle.getText().toString().trim());
        article.setReference1(edtReference.getText().toString().trim());
        article.setIdCategPrincipale(categSpinnerAddFillFieldLine.getValue().getKeyValue());
        super.save();
    }
}
