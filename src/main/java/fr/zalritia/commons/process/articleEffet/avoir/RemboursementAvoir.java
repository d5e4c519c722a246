/*
 * Validates the line when the sale's document has a client. Otherwise it shows a short toast on
 * the UI thread and refuses the line. The effect takes no parameters, so its serialization step
 * does nothing.
 */
package fr.zalritia.commons.process.articleEffet.avoir;

import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.core.process.effetArticle.ArticleEffetFilter;
import fr.zalritia.core.process.effetArticle.OnAjoutPanier;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;

/**
 * Article effect "credit note refund": the article refunds a client's credit note, so the sale
 * must have a client; without one the line is refused.
 */
public class RemboursementAvoir extends ArticleEffetFilter implements OnAjoutPanier {

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.remboursement_avoir;
    }

    @Override
    protected void doSerializeParams() {
    }

    @Override
    public void onAjoutPanier() {
        // A null document counts the same as a document without a client.
        if (document != null && document.getClient() != null) {
            validate(null);
        } else {
            // Only the toast is posted to the UI thread; refuse() runs right away on the calling
            // thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.remboursement_avoir_client_requis, Toast.LENGTH_SHORT).show());
            refuse();
        }
    }
}
