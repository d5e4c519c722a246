/*
 * Loads the article an editor host works on, or prepares a fresh one, and offers open to start
 * that editor. The id extra decides the mode: above zero the article is loaded for editing, while
 * zero, a negative id, a missing extra or a failed lookup all give a new instance of the app's
 * article model with default sale flags.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;

/**
 * Content of the article editor activity: the article whose id was given (or a new one, id -1).
 */
public abstract class ArticleEditionActivity<T extends LMBArticle> extends MultiScreenActivity {

    public static final String EXTRA_ID_ARTICLE = "id_article_edition";

    protected T article;
    protected boolean editionMode;

    @SuppressWarnings("unchecked")
    public ArticleEditionActivity(AbstractTabletActivity activity) {
        super(activity);
        long id = activity.getIntent().getLongExtra(EXTRA_ID_ARTICLE, -1);
        // Edition mode is set here and cleared again below when the lookup finds nothing.
        editionMode = id > 0;
        if (editionMode) {
            article = (T) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), id));
        }
        if (article == null) {
            editionMode = false;
            try {
                // Built by reflection through the model class's no-arg constructor; a failure is
                // rethrown unchecked so the host never goes on with a null article.
                article = (T) ModelBridge.getInstance().getArticle().getDeclaredConstructor().newInstance();
                // A new article is on sale (available, not a system article).
                article.setData(LMBArticle.STATUT_DISPO, 1);
                article.setData(LMBArticle.SYSTEME, 0);
                article.setData(LMBArticle.STATUT_DECLINAISON, 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Opens the app's article editor; id -1 creates an article.
     */
    public static void open(Activity activity, long idArticle, int requestCode) {
        // The result comes back to the caller's onActivityResult with the given request code.
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getEditOrCreateArticeActivity());
        intent.putExtra(EXTRA_ID_ARTICLE, idArticle);
        activity.startActivityForResult(intent, requestCode);
    }
}
