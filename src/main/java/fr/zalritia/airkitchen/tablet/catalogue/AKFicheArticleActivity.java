/*
 * Article sheet activity that loads an AKArticle by the "selected_article" id and hosts an
 * AKFicheArticle built over this activity. open() starts it for result with request code 874,
 * which CatalogueActivity handles by refreshing its list. An edit button and an attachment drawer
 * toggle are shown according to access rights and feature flags. A back press returns the article
 * to the caller. Title, pause, resume and results are passed to the sheet, which is only created
 * in getContentLayout.
 */
package fr.zalritia.airkitchen.tablet.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionActivity;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

public class AKFicheArticleActivity extends AKTabletActivity {
    /**
     * Extra key used both for the article returned on back press and for the edited article read
     * back in onActivityResult.
     */
    public static final String RESULT_EXTRA_ARTICLE = "result_extra_article";

    private FicheArticle ficheArticleActivity;
    private LMBArticle article;
    protected DrawerLayout drawerLayout;
    protected DrawerLayout mainLayout;

    private View.OnClickListener goToEdition = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 182 : code de requête de l'édition d'article
            ArticleEditionActivity.open(AKFicheArticleActivity.this, article.getKeyValue(), 182);
        }
    };

    private View.OnClickListener openLayoutPiece = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The end drawer only toggles when the article has attachments. Otherwise a toast
            // shows the attachment error.
            if(article.getListPieceArticle().size() != 0) {
                if (mainLayout.isDrawerOpen(Gravity.END)) {
                    mainLayout.closeDrawer(Gravity.END);
                } else {
                    mainLayout.openDrawer(Gravity.END);
                }
            } else {
                Toast.makeText(AKFicheArticleActivity.this.getActivity(), CommonsCore.getResourceString(AKFicheArticleActivity.this, R.string.piece_jointe_erreur), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public String getPageTitle() {
        return this.ficheArticleActivity.getPageTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // Bundle.getLong gives 0 when the "selected_article" extra is missing.
        article = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(AKArticle.class, getIntent().getExtras().getLong("selected_article")));

        // The sheet is created here, so getPageTitle, onPause, onResume and
        // getPreviousClassActivity all rely on this method having run.
        ficheArticleActivity = new AKFicheArticle(this);

        showModifierIfPermitted();
        showBackButton();

        drawerLayout = (DrawerLayout) inflater.inflate(R.layout.fiche_article_activity, container, false);
        // The sheet's root view is cast to a DrawerLayout so that openLayoutPiece can open and
        // close its end drawer.
        mainLayout = (DrawerLayout) ficheArticleActivity.getContentLayout(inflater, container);

        return mainLayout;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ficheArticleActivity.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVendeurPanier();
        ficheArticleActivity.onResume();
    }

    @Override
    protected Class getPreviousClassActivity() {
        return ficheArticleActivity.getPreviousClassActivity();
    }

    private void showModifierIfPermitted() {
        // Editing needs the article creation right. The attachment button also depends on the
        // attachment feature flag.
        if (ActionAccess.getInstance().createArticle()) {
            showBtnModifier(R.id.menu_btn_modifier, Appium.AppiumId.ARTICLE_FICHE_BUTTON_EDIT, goToEdition);
        }

        if(Fonctionnalites.catalogue.pieceJointe.get()){
            showBtnPieceJointe(R.id.button_piece_jointe, Appium.AppiumId.ARTICLE_FICHE_PIECE_JOINTE, openLayoutPiece);
        }
    }

    public static void open(Activity act, long id) {
        Intent intent = new Intent(act, AKFicheArticleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("selected_article", id);
        intent.putExtras(bundle);
        // Request code 874 is among the codes that CatalogueActivity.onActivityResult handles.
        act.startActivityForResult(intent, 874);
    }

    @Override
    public boolean executeOnBackPressed() {
        // Puts the current article, which may have been replaced after an edit, into the launching
        // intent and sets it as the RESULT_BACK result.
        setResult(FicheArticle.RESULT_BACK, getIntent().putExtra(RESULT_EXTRA_ARTICLE, article));
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the sheet first, including the edit result handled below.
        ficheArticleActivity.onActivityResult(requestCode, resultCode, data);
        // 182 is the edit request code used by goToEdition. Result code 100 brings back the edited
        // article, which is then stored and redisplayed through the sheet's onResume. A failure,
        // such as a null data intent, is only logged.
        if(requestCode == 182 && resultCode == 100){
            try {
                article = data.getParcelableExtra(RESULT_EXTRA_ARTICLE);
                ficheArticleActivity.onResume();
            } catch (Exception e) {
                Log_Dev.general.w(AKFicheArticleActivity.class, "onActivityResult", "Impossible de récupérer l'article ");
            }
        }
    }
}
