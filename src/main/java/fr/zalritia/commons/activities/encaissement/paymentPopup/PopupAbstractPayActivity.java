/*
 * Builds the frame shared by the payment popups. On creation it reads the current document,
 * inflates the frame layout and wires the validate and close buttons. It then calls initTitle,
 * initContent and fillContent in that order. A subclass puts its own layout into the content area
 * through initContent(int). The validate button is disabled at the start of each validate and
 * enabled again only through unlockValidate, which the base fillContent also calls.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.payments.PopupAbstractPayBehavior;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Payment popup with the common frame: a title, a content area that the subclass fills, a close
 * button and a validate button that is locked while a validation is running.
 */
public abstract class PopupAbstractPayActivity extends PopupAbstractPayBehavior {

    protected LMDocument document;
    protected FrameViewHolder frameViewHolder;
    protected View viewContenu;

    public static class FrameViewHolder {
        public TextView title;
        public View btnValider;
        public View btnClose;
        public View cadenasValider;
        public ViewGroup contenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; subclasses rely on it in fillContent and validate, so a document
        // changed later is not seen by an open popup.
        document = DocHolder.getInstance().getCurrentDoc();
        setContentView(R.layout.popup_abstract_pay);
        frameViewHolder = new FrameViewHolder();
        frameViewHolder.title = findViewById(R.id.popup_pay_title);
        frameViewHolder.btnValider = findViewById(R.id.popup_pay_btn_valider);
        frameViewHolder.btnClose = findViewById(R.id.popup_pay_btn_close);
        frameViewHolder.cadenasValider = findViewById(R.id.popup_pay_img_lock);
        frameViewHolder.contenu = findViewById(R.id.popup_pay_contenu);
        // The lock image starts hidden whatever the layout says.
        frameViewHolder.cadenasValider.setVisibility(View.GONE);
        frameViewHolder.btnValider.setOnClickListener(v -> validate());
        frameViewHolder.btnClose.setOnClickListener(v -> close());

        // The order matters: fillContent fills views that initContent has just looked up, such as
        // the amount field of the amount popup.
        initTitle();
        initContent();
        fillContent();
    }

    protected abstract void initTitle();

    protected abstract void initContent();

    protected void initContent(int layoutRes) {
        // Emptying the area first makes a second call replace the content instead of stacking a
        // second copy.
        frameViewHolder.contenu.removeAllViews();
        // Inflated against the content area without attaching, so the area's layout params apply;
        // the view is then added explicitly and kept in viewContenu.
        viewContenu = getLayoutInflater().inflate(layoutRes, frameViewHolder.contenu, false);
        frameViewHolder.contenu.addView(viewContenu);
    }

    protected void fillContent() {
        // The button starts enabled here, so a subclass overriding fillContent must call super or
        // validate stays locked.
        unlockValidate();
    }

    /**
     * Locks the button so one click adds one payment; subclasses unlock it when nothing is added.
     */
    public void validate() {
        frameViewHolder.btnValider.setEnabled(false);
    }

    protected void unlockValidate() {
        frameViewHolder.btnValider.setEnabled(true);
    }

    protected void setValidateAppiumId(Appium.AppiumId id) {
        Appium.setId(frameViewHolder.btnValider, id);
    }
}
