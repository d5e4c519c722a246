/*
 * Replaces the click wiring of each history line so that actions work on a fresh copy of the
 * line's document. The copy is re-read from the database by its class and id, not taken from the
 * history entry. It is then handed to the shared line-action setup along with the fragment's
 * action listener.
 */
package fr.zalritia.airkitchencore.historique;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.historique.HistoLine;
import fr.zalritia.commons.activities.historique.HistoLineActions;
import fr.zalritia.commons.activities.historique.HistoriqueFragment;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

public class AKHistoriqueFragment extends HistoriqueFragment {

    public AKHistoriqueFragment(Activity activity, ViewGroup container, LMDocument currentDocument, OnDataRefresh onDataRefresh) {
        super(activity, container, currentDocument, onDataRefresh);
    }

    public AKHistoriqueFragment(Activity activity, ViewGroup container, LMDocument currentDocument, boolean flagPlusEvent, OnDataRefresh onDataRefresh) {
        super(activity, container, currentDocument, flagPlusEvent, onDataRefresh);
    }

    @Override
    protected void initLineClickListeners(View v, HistoLine histoLine) {
        // The document is looked up again through UIFront using the history line's document class
        // and idDoc. The actions therefore see the current stored state, such as payment status,
        // rather than whatever the history entry held.
        LMDocument doc = UIFront.getById(new LMBSimpleSelectById(histoLine.doc.getClass(), histoLine.idDoc));
        // The fourth argument is true only when the reloaded document is an LMBVente that is not
        // paid. It is false for any other document type.
        HistoLineActions.initLineListeners(getActivity(), v, doc, doc instanceof LMBVente && !((LMBVente) doc).isPaid(), false, onHistoDocActionListener);
    }

}
