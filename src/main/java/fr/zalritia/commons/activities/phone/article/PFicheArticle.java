/*
 * Hosts a FicheArticle inside the phone activity frame. getContentLayout sets up the header and
 * footer, builds the sheet and styles its add button. It wires the header's right image to
 * openEditerArticle only when ActionAccess allows article creation, and otherwise hides that
 * image. Afterwards resume and activity results are forwarded to the same FicheArticle instance.
 */
package fr.zalritia.commons.activities.phone.article;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.model.articles.LMBArticle;

/**
 * Phone article sheet (see FicheArticle); the header button edits the article when allowed.
 */
public abstract class PFicheArticle extends LMBPhoneActivity {

    /**
     * Created in getContentLayout and null before it, which is why the title getter and the
     * lifecycle forwards test it.
     */
    protected FicheArticle ficheArticle;

    protected abstract void openEditerArticle(Activity activity, LMBArticle article);

    protected abstract int getContourDarkValider();

    protected abstract int getContourValider();

    @Override
    protected String getActivityTitle() {
        return ficheArticle != null ? ficheArticle.getPageTitle() : "";
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // Header and footer are configured before the sheet is built, so the frame is ready when
        // its content is inflated.
        setHeaderOnBackArrow();
        hideFooter();
        ficheArticle = new FicheArticle(this) {
            @Override
            protected void openFicheArticle(LMBArticle ficheArticle) {
                super.openFicheArticle(ficheArticle);
            }
        };
        View view = ficheArticle.getContentLayout(inflater, container);
        View btnAjouter = view.findViewById(fr.zalritia.commons.R.id.fiche_article_btn_ajouter);
        // The add button may be absent from the sheet's layout; in that case no background is
        // applied.
        if (btnAjouter != null) btnAjouter.setBackgroundResource(getContourValider());
        if (ActionAccess.getInstance().createArticle()) {
            setHeaderRightThemePlus(true);
            // The article is read from the sheet at tap time, not at wiring time, so the editor
            // gets whatever article the sheet shows then.
            setHeaderRightImgListener(v -> openEditerArticle(this, ficheArticle.getArticle()));
        } else {
            hideHeaderImgRight();
        }
        // Set only after the sheet exists, because getPageTitle is asked of it.
        setActivityTitle(ficheArticle.getPageTitle());
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ficheArticle != null) ficheArticle.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens started from this activity reach the sheet too.
        if (ficheArticle != null) ficheArticle.onActivityResult(requestCode, resultCode, data);
    }
}
