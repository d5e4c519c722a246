/*
 * Phone search screen built around the shared PhoneResearchActivity delegate. The delegate reads
 * the launching intent for the search terms and mode that open or AKOnTouchNav put there. It is
 * created in getContentLayout and then receives onResume and onPause, so it must exist before
 * those run. The footer goes back to the basket with result code 2. Back either closes the screen
 * with RESULT_OK or keeps it open, as the delegate decides.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.zalritia.airkitchen.AKOnResultAddDocLine;
import fr.zalritia.airkitchen.AKPhoneActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMDocument;

public class AKPhoneResearchActivity extends AKPhoneActivity {

    private PhoneResearchActivity phoneResearchActivity;

    /**
     * Result code 2 keeps this exit apart from RESULT_OK, which the back path uses.
     */
    private final View.OnClickListener goToVente = v -> {
        setResult(2);
        finish();
    };

    @Override
    protected void onResume() {
        super.onResume();
        phoneResearchActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        phoneResearchActivity.onPause();
    }

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(this, R.string.search);
    }

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        phoneResearchActivity = new PhoneResearchActivity(this);
        // The delegate is set up before its title is read for the header.
        phoneResearchActivity.onCreate();

        setHeaderTitle(phoneResearchActivity.getTitleByMode());
        hideHeaderImgRight();
        setHeaderOnBackArrow(false);

        hideFooterLeftImg();
        hideFooterRightImg();
        setFooterText(CommonsCore.getResourceString(this, R.string.retour_panier));
        setFooterTextListener(goToVente);

        return phoneResearchActivity.getContentLayout(layoutInflater, viewGroup, getIntent());
    }

    /**
     * Adds the article to DocHolder's current document, and the completion callback ignores the
     * returned number. When there is no current document, only a short toast is shown.
     */
    private void addArticle(LMBArticle article) {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc != null) {
            doc.addDocLineStdImpl(article, new AKOnResultAddDocLine(this, article, new AKOnResultAddDocLine.AKResultAddArticleListener() {
                @Override
                public void onDone(long num) {
                }
            }));
        } else {
            RCToast.makeText(this, CommonsCore.getResourceString(this, R.string.catalogue_no_current_doc), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the screen without expecting a result, since requestCode -1 selects plain
     * startActivity.
     */
    public static void open(Activity activity, String search_terms, String research_mode){
        open(activity, search_terms, research_mode, false, -1);
    }

    public static void open(Activity activity, String search_terms, String research_mode, boolean openMenu, int requestCode){

        Intent intent = new Intent(activity, AKPhoneResearchActivity.class);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), search_terms);
        intent.putExtra(PhoneResearchActivity.getSelectedSearchMode(), research_mode);

        // Any request code other than -1 opens the screen for a result on the given activity.
        if(requestCode != -1){
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        // When the delegate returns true, the screen closes with RESULT_OK and the method returns
        // false. Otherwise it returns true and the screen stays open.
        if(phoneResearchActivity.onBackPressed()){
            setResult(Activity.RESULT_OK);
            finish();
            return false;
        }
        return true;
    }
}
