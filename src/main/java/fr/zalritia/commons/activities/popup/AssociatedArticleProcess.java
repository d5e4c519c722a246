/*
 * Objects are built only through start, which constructs the process and runs it at once. The
 * parent line, its quantity and the link are kept so callers can read them back through the
 * getters. run simply validates. Validation posts the listener to the UI thread when an activity
 * is given, and otherwise calls it on the current thread.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;

import java.math.BigDecimal;

import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;

/**
 * Flow run after an article with linked articles ("associated articles") was added to the
 * document: DocHolder has already added the parent line and managed the mandatory links
 * (OnResultAddDocLine.DONE_MANAGE_ASSOCIATED_ARTICLES); this process then lets the screen finish
 * and tells the caller through OnPopupAssociatedArticleValidatedListener.onValidated(), on the UI
 * thread.
 *
 * ArticleLinkedObject carries no proposal list in this version, so nothing is left to choose and
 * the listener is called straight away.
 */
public class AssociatedArticleProcess {

    public interface OnPopupAssociatedArticleValidatedListener {
        void onValidated();
    }

    private final Activity activity;
    private final LMBDocLineWithCarac parentLine;
    private final BigDecimal qteParent;
    private final ArticleLinkedObject liaison;
    private final OnPopupAssociatedArticleValidatedListener listener;

    private AssociatedArticleProcess(Activity activity, LMBDocLineWithCarac parentLine, BigDecimal qteParent,
                                     ArticleLinkedObject liaison, OnPopupAssociatedArticleValidatedListener listener) {
        this.activity = activity;
        this.parentLine = parentLine;
        // A null quantity becomes 1, so getQteParent never returns null.
        this.qteParent = qteParent == null ? BigDecimal.ONE : qteParent;
        this.liaison = liaison;
        this.listener = listener;
    }

    public static AssociatedArticleProcess start(Activity activity, LMBDocLineWithCarac parentLine, BigDecimal qteParent,
                                                 ArticleLinkedObject liaison, OnPopupAssociatedArticleValidatedListener listener) {
        AssociatedArticleProcess process = new AssociatedArticleProcess(activity, parentLine, qteParent, liaison, listener);
        // run is called before start returns. With an activity, the listener call goes through
        // runOnUiThread, so from another thread it may fire after start has returned.
        process.run();
        return process;
    }

    public LMBDocLineWithCarac getParentLine() {
        return parentLine;
    }

    public BigDecimal getQteParent() {
        return qteParent;
    }

    public ArticleLinkedObject getLiaison() {
        return liaison;
    }

    private void run() {
        validate();
    }

    private void validate() {
        // Without a listener there is nothing to notify, and the process ends there.
        if (listener == null) return;
        if (activity != null) {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise.
            activity.runOnUiThread(listener::onValidated);
        } else {
            listener.onValidated();
        }
    }
}
