/*
 * Tablet activity that hosts an AKArticle edition controller and passes resume, pause, activity
 * results and back presses on to it. The controller is built in getContentLayout, and its main
 * screen is an AKArticleEditionWindow. Leaving that window, with or without saving, finishes this
 * activity, and menu editing replaces it with a MenuCreationWindow for the same article.
 * createPlat opens the generic article edition with key -1 and request code 132.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionActivity;

public class AKMainArticleEditionActivity extends AKTabletActivity {

    /**
     * Set in getContentLayout. The lifecycle, result and back methods below use it without a null
     * check, so they rely on the layout having been built first.
     */
    private ArticleEditionActivity articleEditionActivity;

    public static void createPlat(Activity activity, AKArticleCategorie categ) {
        ArticleEditionActivity.open(activity, -1L, 132);
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.titre_creation_fiche_article);
    }

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup parent) {
        articleEditionActivity = new AKArticleEditionActivity(AKMainArticleEditionActivity.this);
        return articleEditionActivity.getContentLayout(layoutInflater, parent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity's own resume runs before the hosted screen resumes.
        articleEditionActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        articleEditionActivity.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base activity sees the result first, and then the hosted controller.
        articleEditionActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean executeOnBackPressed() {
        // The back result is whatever the hosted controller returns.
        return articleEditionActivity.onBackPressed();
    }

    private static class AKArticleEditionActivity extends ArticleEditionActivity<AKArticle> {
        public AKArticleEditionActivity(AbstractTabletActivity activity) {
            super(activity);
        }

        @Override
        protected ScreenActivity getMainScreen() {
            return new AKArticleEditionWindow(this, article, editionMode) {
                @Override
                protected void leaveAndSave(AKArticle article) {
                    // Both ways out of the main window close the whole host activity.
                    AKArticleEditionActivity.this.activity.finish();
                }

                @Override
                protected void leaveNoSave() {
                    AKArticleEditionActivity.this.activity.finish();
                }

                @Override
                protected void launchMenuEdition() {
                    // Menu editing becomes the current screen of the same multi-screen controller
                    // and works on the same article instance.
                    ScreenActivity editionMenu = new MenuCreationWindow(AKArticleEditionActivity.this, article);
                    setCurrentScreen(editionMenu);

                }

                @Override
                protected void goToDeclinaisons(AKArticle article) {

                }
            };
        }
    }


    /**
     * Edition window meant to sit on top of another screen: leaving it, with or without saving,
     * returns to the previous window instead of finishing, and menu editing and declinations do
     * nothing.
     */
    private static class AKArticleChildEdition extends AKArticleEditionWindow {

        public AKArticleChildEdition(MultiScreenActivity activity, AKArticle article, boolean webMode) {
            super(activity, article, webMode);
        }

        @Override
        protected void leaveAndSave(AKArticle article) {
            previousWindow();
        }

        @Override
        protected void leaveNoSave() {
            previousWindow();
        }

        @Override
        protected void goToDeclinaisons(AKArticle article) {}

        @Override
        protected void launchMenuEdition() {
        }

    }
}
