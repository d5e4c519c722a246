/*
 * Base of one editor block: createView inflates the titled frame, stores the activity and lines
 * container, then lets the subclass add its lines through addFieldFillLine or addView. Lines added
 * with addFieldFillLine are remembered, so check and save walk them in order; plain views are
 * shown but never checked or saved. The window calls check on every block before save on any.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of the article editor (identity, prices, description, options): its fields, checked and
 * written to the article on save. Blocks talk to each other through the window's events.
 */
public abstract class ArticleEditionBloc<T extends LMBArticle> {

    protected final T article;
    protected final ArticleEditionWindow.ArticleEvent articleEvent;
    protected final boolean editionMode;
    protected Activity activity;
    protected LinearLayout linesContainer;
    private final List<FillFieldLine> fieldLines = new ArrayList<>();

    public ArticleEditionBloc(T article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        this.article = article;
        this.articleEvent = articleEvent;
        this.editionMode = editionMode;
    }

    protected abstract String getTitle();

    /**
     * Builds the fields of the block (addFieldFillLine / addView).
     */
    protected abstract void initArticleEditionLines();

    public View createView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.article_edition_bloc, parent, false);
        ((TextView) view.findViewById(R.id.article_edition_bloc_title)).setText(getTitle());
        linesContainer = view.findViewById(R.id.article_edition_bloc_lines);
        // Cleared before rebuilding so a second createView does not keep the lines of an earlier
        // view.
        fieldLines.clear();
        initArticleEditionLines();
        return view;
    }

    /**
     * Needs createView to have run, since activity and linesContainer are set there.
     */
    protected void addFieldFillLine(FillFieldLine line) {
        fieldLines.add(line);
        linesContainer.addView(line.getView(activity, linesContainer));
    }

    protected void addView(View view) {
        linesContainer.addView(view);
    }

    /**
     * Event of another block (e.g. the category changed).
     */
    public void manageEvent(ArticleEditionWindow.Codes code, Object value) {
    }

    /**
     * False (with the field shown in error) when a value is not acceptable.
     */
    public boolean check() {
        for (FillFieldLine line : fieldLines) {
            // Stops at the first line that fails; later lines are not checked.
            if (!line.checkField()) return false;
        }
        return true;
    }

    /**
     * Writes the values of the block to the article.
     */
    public void save() {
        // Writes every remembered line with no check of its own; the window runs check first.
        for (FillFieldLine line : fieldLines) {
            line.saveField();
        }
    }
}
