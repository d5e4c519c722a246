/*
 * Editor screen that assembles four blocks from subclass factories and routes events between them.
 * initContent builds the blocks and wires the save and cancel buttons; blocks post through the
 * shared ArticleEvent, and manageSendEvent either runs the save or broadcasts the code to every
 * block, the sender included. Saving checks all blocks, then writes all of them, stores and sends
 * the article, and leaves through the subclass's leaveAndSave.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * The article editor screen: identity (label, category), prices (price, tax), description and
 * options blocks; "save" checks every block, writes them to the article and saves it.
 */
public abstract class ArticleEditionWindow<T extends LMBArticle> extends ScreenActivity {

    public enum Codes {
        CODE_CATEG, CODE_TAXE, CODE_PRIX, GO_EDIT_MENU, EDIT_MENU_ON_SAVE, SAVE
    }

    /**
     * Channel of the blocks: an event is passed to the window, then to every block.
     */
    public class ArticleEvent {
        /**
         * An inner class, so it reaches the enclosing window's manageSendEvent; every block shares
         * the one instance below.
         */
        public void postEvent(Codes code, Object value) {
            manageSendEvent(code, value);
        }
    }

    protected T article;
    protected final boolean editionMode;
    /**
     * Blocks in display order; a factory may return null, and null entries are skipped everywhere.
     */
    private final List<ArticleEditionBloc> blocs = new ArrayList<>();
    private final ArticleEvent articleEvent = new ArticleEvent();

    public ArticleEditionWindow(MultiScreenActivity activity, T article, boolean editionMode) {
        super(activity);
        this.article = article;
        this.editionMode = editionMode;
    }

    protected abstract ArticleEditionBloc getArticleIdentityBloc(T article, ArticleEvent articleEvent);

    protected abstract ArticleEditionBloc getArticlePriceBloc(T article, ArticleEvent articleEvent);

    protected abstract ArticleEditionBloc getArticleDescriptionBloc(T article, ArticleEvent articleEvent);

    protected abstract ArticleEditionBloc getArticleOptionsBloc(T article, ArticleEvent articleEvent);

    protected abstract void leaveAndSave(T article);

    protected abstract void leaveNoSave();

    protected abstract void goToDeclinaisons(T article);

    /**
     * The barcode scanner of the screen, for the barcode field; none here.
     */
    protected Object getScanner() {
        return null;
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.article_edition_window;
    }

    @Override
    public String getTitle() {
        return editionMode ? article.getLibelle() : getString(R.string.titre_creation_fiche_article);
    }

    @Override
    protected void initContent(View layoutContainer) {
        LinearLayout container = layoutContainer.findViewById(R.id.article_edition_blocs);
        // Cleared so a rebuilt view does not double the blocks or their checks.
        blocs.clear();
        blocs.add(getArticleIdentityBloc(article, articleEvent));
        blocs.add(getArticlePriceBloc(article, articleEvent));
        blocs.add(getArticleDescriptionBloc(article, articleEvent));
        blocs.add(getArticleOptionsBloc(article, articleEvent));
        for (ArticleEditionBloc bloc : blocs) {
            if (bloc != null) container.addView(bloc.createView(getActivity(), container));
        }
        layoutContainer.findViewById(R.id.article_edition_btn_enregistrer).setOnClickListener(v -> manageSendEvent(Codes.SAVE, null));
        layoutContainer.findViewById(R.id.article_edition_btn_annuler).setOnClickListener(v -> leaveNoSave());
    }

    protected void manageSendEvent(Codes code, Object value) {
        // SAVE is handled by the window and never reaches the blocks.
        if (code == Codes.SAVE) {
            save();
            return;
        }
        for (ArticleEditionBloc bloc : blocs) {
            // Other codes go to every block; for example, a CODE_CATEG posted by one block reaches
            // all four, the sender included.
            if (bloc != null) bloc.manageEvent(code, value);
        }
    }

    private void save() {
        for (ArticleEditionBloc bloc : blocs) {
            // All blocks are checked before any of them writes, so one invalid field leaves the
            // article untouched and only a toast is shown.
            if (bloc != null && !bloc.check()) {
                RCToast.makeText(getActivity(), getString(R.string.article_edition_champs_invalides));
                return;
            }
        }
        for (ArticleEditionBloc bloc : blocs) {
            if (bloc != null) bloc.save();
        }
        // Stored only after every block has written its values.
        article.saveAndSend();
        onDone();
    }

    /**
     * After a save: the editor is left.
     */
    protected void onDone() {
        RCToast.makeText(getActivity(), getString(R.string.article_enregistre, article.getLibelle()));
        leaveAndSave(article);
    }

    @Override
    public boolean onBackPressed() {
        // Back always cancels without saving and reports the event handled, so the host does no
        // default back handling.
        leaveNoSave();
        return true;
    }
}
