/*
 * Builds the description section from one layout: the description and barcode fields are filled
 * from the article's data. On save, their trimmed texts are written back before the parent's save
 * runs. There is no check of its own, so any text, empty included, is accepted.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.view.View;
import android.widget.EditText;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.articles.LMBArticle;

/**
 * Description and barcode of the article.
 */
public class ArticleInfosBloc<T extends LMBArticle> extends ArticleEditionBloc<T> {

    private final Object scanner;
    private EditText edtDescription, edtCodeBarre;

    public ArticleInfosBloc(T article, ArticleEditionWindow.ArticleEvent articleEvent, Object scanner, boolean editionMode) {
        super(article, articleEvent, editionMode);
        this.scanner = scanner;
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.article_edition_description);
    }

    @Override
    protected void initArticleEditionLines() {
        View view = activity.getLayoutInflater().inflate(R.layout.article_edition_infos, linesContainer, false);
        edtDescription = view.findViewById(R.id.article_edition_description);
        edtCodeBarre = view.findViewById(R.id.article_edition_code_barre);
        edtDescription.setText(article.getDataAsString("description"));
        edtCodeBarre.setText(article.getDataAsString("code_barre"));
        addView(view);
    }

    @Override
    public void save() {
        // The description goes back under the same data key it was read from, while the barcode is
        // written through its own setter.
        article.setData("description", edtDescription.getText().toString().trim());
        article.setCodeBarre1(edtCodeBarre.getText().toString().trim());
        super.save();
    }
}
