/*
 * Category spinner with an optional prompt row; each category's label is prefixed by three spaces
 * per depth level.
 */
package fr.zalritia.commons.graphics.spinners;

import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import java.util.List;

/**
 * Spinner of article categories, each indented by its depth in the tree.
 */
public class SpinnerCategoriesAdapter extends LMBAdvancedSpinnerAdapter<LMBCategArticle> {

    public SpinnerCategoriesAdapter(List<LMBCategArticle> categories) {
        this(null, categories);
    }

    public SpinnerCategoriesAdapter(String prompt, List<LMBCategArticle> categories) {
        super(prompt, categories);
        setSpinnerDataDisplayer(new StdSpinnerDataDisplayer<LMBCategArticle>() {
            @Override
            public String dataToString(LMBCategArticle categ) {
                // The prompt row's text comes from the parent's override, not from here.
                if (categ == null) {
                    return "";
                }
                // For example, depth 2 gives six spaces before the label.
                int profondeur = categ.getDataAsInt(LMBCategArticle.PROFONDEUR);
                StringBuilder indent = new StringBuilder();
                for (int i = 0; i < profondeur; i++) {
                    indent.append("   ");
                }
                return indent + categ.getLibelle();
            }
        });
    }
}
