/*
 * Phone checkout screen wrapped around the shared PPaiementActivity delegate, which drives the
 * footer and header through the three listener fields. A footer tap opens AKPRecuActivity with
 * request code 4589, and a RESULT_OK from it starts the home screen. Leaving by back first saves
 * the current document.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.airkitchen.AKPhoneActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.encaissement.ReglementsModesGrid;
import fr.zalritia.commons.activities.phone.PPaiementActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;

public class AKPPaiementActivity extends AKPhoneActivity {

    private PPaiementActivity phonePaiementActivity;

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(this, R.string.encaissement);
    }

    /**
     * Lets the delegate set the footer text, make the footer tappable or hide it, all through this
     * activity's own footer methods.
     */
    private final PPaiementActivity.FooterListener footerListener = new PPaiementActivity.FooterListener() {
        @Override
        public void onFooterText(String text) {
            setFooterText(text);
        }

        @Override
        public void onFooterTextListener() {
            setFooterTextListener(view -> {
                startActivityForResult(new Intent(getActivity(), AKPRecuActivity.class), 4589);
            });
        }

        @Override
        public void onHideFooter() {
            hideFooter();
        }

    };

    /**
     * When a group of payment modes is displayed, the header menu is hidden. Otherwise the back
     * arrow is set again.
     */
    private final ReglementsModesGrid.DisplayGroupListener displayGroupListener = displayGroup -> {
        if(displayGroup){
            hideHeaderMenu();
        } else {
            setHeaderOnBackArrow(false);
        }
    };

    private final PPaiementActivity.AutoValidateListener autoValidateListener = new PPaiementActivity.AutoValidateListener() {
        @Override
        public void onAutoValidate(LMDocument lmDocument) {
            // Auto-validation goes back into the delegate's settle flow. It passes the document
            // together with the result of the document's own autoValidate().
            phonePaiementActivity.startSoldeProcess(lmDocument, lmDocument.autoValidate());
        }
    };

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        setHeaderOnBackArrow(false);
        hideHeaderImgRight();
        hideMenu();

        // The listener fields are already assigned here, because field initialisers run before any
        // instance method.
        phonePaiementActivity = new PPaiementActivity(this, AKPRecuActivity.class, footerListener, displayGroupListener, autoValidateListener);

        return phonePaiementActivity.getContentLayout(layoutInflater, viewGroup);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result also reaches the delegate, including 4589, before the home-screen check
        // runs.
        phonePaiementActivity.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 4589 && resultCode == RESULT_OK) {
            startActivity(new Intent(AKPPaiementActivity.this, AKPhoneAccueilActivity.class));
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        // Saves or updates DocHolder's current document, passing true, then returns false.
        DocHolder.getInstance().getCurrentDoc().doSaveOrUpdate(true);
        return false;
    }

}
