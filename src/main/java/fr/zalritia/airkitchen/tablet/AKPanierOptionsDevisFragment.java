/*
 * Builds the list of option lines shown for the current devis, which is the document held by
 * DocHolder. The inherited isOptionsValidation flag selects one of two sets. In validation mode
 * the list holds copy (only once the devis is valide), generate sale, and accept while it is
 * encours. Otherwise it holds copy, then send and print according to the document's options, then
 * a related-documents line for a valide devis that has any. The copy, sale and accept lines report
 * back through onDataRefresh with LMBRefreshData(412), the related-documents line with 217, and
 * send and print report nothing.
 */
package fr.zalritia.airkitchen.tablet;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.airkitchencore.util.AKDocumentUtils;
import fr.zalritia.commons.activities.panier.DevisOptionsManager;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.PanierOptionsDevisFragment;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

public class AKPanierOptionsDevisFragment extends PanierOptionsDevisFragment {

    public AKPanierOptionsDevisFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    protected List<OptionLine> getOptions() {
        List<OptionLine> result = new ArrayList<>();
        // The cast requires the held document to be an LMBDevis; any other document type throws
        // ClassCastException here.
        LMBDevis devisHolder = (LMBDevis) DocHolder.getInstance().getCurrentDoc();
        // Copy is always offered outside validation mode, but in validation mode only for a valide
        // devis. For example, validation mode with statut encours yields generate sale then
        // accept, and no copy.
        if(!isOptionsValidation || devisHolder.getStatut().equals(LMBDevis.DevisStatut.valide)) {
            result.add(new DevisOptionsManager.OptionCopierDevis() {
                @Override
                protected void refresh() {
                    AKPanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                }
            });
        }
        if(isOptionsValidation) {
            result.add(new DevisOptionsManager.OptionGenererVente(){
                @Override
                protected void refresh() {
                    AKPanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                }

                @Override
                protected LMBVente acceptDevisAndDoVente(LMBDevis doc) {
                    return AKDocumentUtils.acceptDevisAndDoVente(doc);
                }
            });
            if (devisHolder.getStatut().equals(LMBDevis.DevisStatut.encours)) {
                result.add(new DevisOptionsManager.OptionAccepterDevis() {
                    @Override
                    protected void refresh() {
                        AKPanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                    }
                });
            }
        }
        else {
            // Send and print are each gated on their own DocumentOptions entry, so a devis may get
            // either, both or neither.
            List<LMDocument.DocumentOptions> options = devisHolder.getDocumentOptions();
            if (options.contains(LMDocument.DocumentOptions.ENVOI)) {
                result.add(new DevisOptionsManager.OptionEnvoyerDevis(){
                    @Override
                    protected void refresh() {

                    }
                });
            }
            if (options.contains(LMDocument.DocumentOptions.IMPRESSION)) {
                result.add(new DevisOptionsManager.OptionImprimerDevis(){
                    @Override
                    protected void refresh() {

                    }
                });
            }
            // getAllRelatedDocs is read from DocHolder's current doc, the same object as
            // devisHolder. The line appears only when there is at least one related document.
            if (devisHolder.getStatut().equals(LMBDevis.DevisStatut.valide) && DocHolder.getInstance().getCurrentDoc().getAllRelatedDocs().size() > 0) {
                result.add(new DevisOptionsManager.OptionAfficherLiasonsDevis() {
                    @Override
                    protected void afficherLiaisons() {
                        AKPanierOptionsDevisFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(217));
                    }
                });
            }
        }
        return result;
    }
}
