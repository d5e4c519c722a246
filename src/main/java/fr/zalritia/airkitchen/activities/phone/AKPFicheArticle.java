/*
 * Phone article sheet that opens AKPEditOrCreateArticle for editing. Its validate control uses red
 * rounded outlines, in a dark and a normal variant.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.phone.article.PFicheArticle;
import fr.zalritia.core.model.articles.LMBArticle;

public class AKPFicheArticle extends PFicheArticle {

    @Override
    protected void openEditerArticle(Activity activity, LMBArticle article) {
        Intent intent = new Intent(activity, AKPEditOrCreateArticle.class);
        Bundle extras = new Bundle();
        // The article travels as a Parcelable under the key "article". It is opened with request
        // code 100 from this activity, not from the activity passed in.
        extras.putParcelable("article", article);
        intent.putExtras(extras);
        startActivityForResult(intent, 100);
    }

    @Override
    protected int getContourDarkValider() {
        return R.drawable.dr_contour_red_dark_rounded;
    }

    @Override
    protected int getContourValider() {
        return R.drawable.dr_contour_red_rounded;
    }
}
