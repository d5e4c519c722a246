/*
 * Restricts article queries by category in one of two ways: by the nested-set bounds of one
 * category, or by the article ids linked to given category ids, either kept or left out. For id
 * lists, generateSqlitePart runs a lookup against articles_categories each time it is called and
 * inlines the resulting ids. createWithChildren expands a category into its whole subtree of ids
 * before building such a filter.
 */
package fr.zalritia.core.query.articles;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultipleValuable;
import fr.zalritia.core.query.UniqueValuable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CategoryFilter extends ColumnFilter  {

	private static final String CATEGORY_FILTER_COL_NAME = "id_article";
	private static final String CATEGORY_LINKING_TABLE = "articles_categories";
	private static final String CATEGORY_LINKING_TABLE_CATEGORY_ID = "id_catalogue_categorie";
    private LMBCategArticle selectedCateg;
    private boolean isInside;

	public CategoryFilter(Long[] categoryID, boolean inside) {
		super("articles", CATEGORY_FILTER_COL_NAME, new MultipleValuable(categoryID));
		this.isInside = inside;
	}

	public CategoryFilter(Long categoryID, boolean inside) {
		super("articles", CATEGORY_FILTER_COL_NAME, new UniqueValuable(categoryID));
		this.isInside = inside;
	}

	public CategoryFilter(Long[] categoryID) {
		this(categoryID, true);
	}

	public CategoryFilter(Long categoryID) {
		this(categoryID, true);
	}

	/**
	 * The empty id array only satisfies the parent constructor. generateSqlitePart takes the
	 * bounds branch whenever selectedCateg is set.
	 */
	public CategoryFilter(LMBCategArticle selectedCateg) {
        this(new Long[]{}, true);
        this.selectedCateg = selectedCateg;
    }

	@Override
	public String generateSqlitePart() {
        if(selectedCateg != null){
            // Nested-set test: a row lies under the category when its left bound is at least, and
            // its right bound at most, the category's. For example, bounds 2 and 9 include 3–4 but
            // not 10–11. The columns are unqualified, and isInside plays no part here.
            return "arbre_gauche >= "+ selectedCateg.getArbreGauche()+ " AND arbre_droit <= "+ selectedCateg.getArbreDroit();
        }
        else {
            List<String> ids = QueryExecutor.rawSelectValues(
                    "SELECT DISTINCT " + CATEGORY_LINKING_TABLE + '.' + CATEGORY_FILTER_COL_NAME +
                            " FROM " + CATEGORY_LINKING_TABLE +
                            " WHERE " +
                            CATEGORY_LINKING_TABLE + '.' + CATEGORY_LINKING_TABLE_CATEGORY_ID +
                            " " + getValuable().generateSqlitePart());

            // The ids are joined as bare values, so 4, 7 and 12 give articles.id_article IN (4, 7,
            // 12).
            return getTableName() + '.' + getColName() + " " + (isInside ? "IN" : "NOT IN") + " " + "(" + StringUtils.join(ids, ", ") + ")";
        }
	}

    /**
     * Builds a filter on the given category and all its descendants in the category tree.
     */
    public static CategoryFilter createWithChildren(LMBCategArticle categorie) {
        // Applies the same bounds test to the category table, so it returns the category itself
        // and all of its descendants.
        List<String> idsTQL = QueryExecutor.rawSelectValues("SELECT id_catalogue_categorie FROM catalogue_categories WHERE arbre_gauche >= "+ categorie.getArbreGauche()+ " AND arbre_droit <= "+ categorie.getArbreDroit());
        Long[] filteredIds = new Long[idsTQL.size()];
        for (int i=0, size = filteredIds.length; i<size; i++){
            // Ids come back as strings, and a non-numeric one makes Long.valueOf throw
            // NumberFormatException.
            filteredIds[i] = Long.valueOf(idsTQL.get(i));
        }
        return new CategoryFilter(filteredIds);
    }
}
