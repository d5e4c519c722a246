/*
 * Lists documents as tappable lines in a scroll view. getContentLayout calls getDocuments once and
 * inflates one line per document with its reference, label and amount including tax. Each tap is
 * routed to onDocumentClicked. Subclasses change only the query and the tap action, and reuse the
 * layout and the empty-list message. The list is read once when the screen is created and is not
 * reloaded on return.
 */
package fr.zalritia.commons.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.popup.PhonePopupTicket;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

/**
 * Phone history: the last sales, newest first; a tap opens the ticket (reprint, send, preview).
 */
public class PHistorique extends LMBPhoneActivity {

    /**
     * Caps each list at 100 documents; the subclasses' queries use it too.
     */
    protected static final int LIMIT = 100;

    @Override
    protected String getActivityTitle() {
        return getString(R.string.historique);
    }

    /**
     * The documents listed: the validated sales of this till.
     */
    protected List<? extends LMDocument> getDocuments() {
        LMBSimpleSelect select = new LMBSimpleSelect(ModelBridge.getInstance().getVente(), LIMIT, "");
        // Newest entry date first, so with the limit only the latest 100 appear.
        select.setOrderByClause("date_saisie DESC");
        return UIFront.getListOf(select);
    }

    protected void onDocumentClicked(LMDocument document) {
        // Only sales open the ticket popup; a tap on any other document type does nothing here.
        if (document instanceof LMBVente) {
            new PhonePopupTicket(this, (LMBVente) document).show();
        }
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        hideFooter();
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        List<? extends LMDocument> documents = getDocuments();
        for (final LMDocument document : documents) {
            View line = inflater.inflate(R.layout.p_ticket_attente_line, list, false);
            ((TextView) line.findViewById(R.id.p_ticket_attente_lib)).setText(document.getReference() + "  " + document.getLibDoc(this, true));
            ((TextView) line.findViewById(R.id.p_ticket_attente_montant)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(document.getMontantTTC()));
            // The loop variable is final, so each line's lambda keeps its own document.
            line.setOnClickListener(v -> onDocumentClicked(document));
            list.addView(line);
        }
        // With no documents, the column shows a single message line instead.
        if (documents.isEmpty()) {
            TextView vide = new TextView(this);
            vide.setText(R.string.aucun_document);
            list.addView(vide);
        }
        return scroll;
    }
}
