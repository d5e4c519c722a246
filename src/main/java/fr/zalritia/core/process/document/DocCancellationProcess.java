/*
 * Abandons a document: picks an abandon reason, removes the document's marketing-animation data
 * through DeleteAMProcess, then runs cancelDoc in an AsyncTask and reports to the
 * CancellationListener from onPostExecute. cancelDoc zeroes the amounts and strips loyalty
 * payments; if no payment remains the document is finalised as cancelled, otherwise it is saved in
 * progress with the cancelling flag so the caller asks for a refund. The returned Something value
 * says which outcome happened.
 */
package fr.zalritia.core.process.document;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementFidelite;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.process.animationMarketing.DeleteAMProcess;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DocCancellationProcess{

    public static final String IS_FROM_ABANDON = "is_from_abandon_process";

    private LMDocument doc;
    private CancellationListener listener;
    private List<String> idMotifs;

    /**
     * Reason ids come from the active rows of the abandon-reason table.
     */
    public DocCancellationProcess(LMDocument doc, CancellationListener listener) {
        this(doc, QueryExecutor.rawSelectValues("SELECT id_vente_motif_abandon FROM ventes_motifs_abandon WHERE actif = 1"), listener);
    }

    public DocCancellationProcess(LMDocument doc, List<String> idMotifs, CancellationListener listener) {
        this.doc = doc;
        this.listener = listener;
        this.idMotifs = idMotifs;
    }

    /**
     * Zero reasons gives -1, one gives that id, e.g. ["4"] gives 4L; with several, an order uses
     * -1 without asking and any other document asks the listener to choose.
     */
    public void start(final Context context) {
        if(idMotifs.size()<= 1){
            cancel(context, !idMotifs.isEmpty() ? GetterUtil.getLong(idMotifs.get(0)) : -1L);
        }else{
            if(doc.isCommande()){
                cancel(context, -1L);
            }else {
                listener.askMotifAbandon(new ResultMotifAbandon() {
                    @Override
                    public void result(LMBVentesMotifsAbandon motif) {
                        cancel(context, motif.getKeyValue());
                    }
                });
            }
        }
    }

    /**
     * Animation cleanup completes before the cancellation task starts; act runs on the main
     * thread, and the payment device is stopped whatever the outcome.
     */
    private void cancel(final Context context, final Long idMotif) {
        final Log_Kpi logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.VENTE_ABANDON);
        Log_Dev.vente.i(getClass(), "cancel", "Annulation: idMotif = " + idMotif);
        new DeleteAMProcess(doc, new Runnable() {
            @Override
            public void run() {
                new DocCancellationTask(context, doc, idMotif){
                    @Override
                    protected void act(Something something) {
                        RCPaymentDevice.Utils.stopOperationOnActivePaymentDevice();
                        if (something == DocCancellationProcess.Something.cancel) {
                            logKpi.end();
                            listener.onEnd();
                        } else {
                            listener.askRemboursement();
                        }
                    }
                }.execute();
            }
        }).execute();
    }


    /**
     * Runs on the task's background thread; content lines are loaded first if the document has
     * none in memory.
     */
    public static Something cancelDoc(final Context context, LMDocument doc, Long idMotif) {
        if(doc.getContentList().isEmpty()){
            doc.selectContentLines();
        }
        doc.setData("id_vente_motif_abandon", idMotif);
        doc.setMontantTTC(BigDecimal.ZERO);
        doc.setMontantHT(BigDecimal.ZERO);
        if(doc instanceof LMBVente){
            ((LMBVente) doc).removeDocLineOrigineDetailsQte();
        }
        // Loyalty payments are removed before the check below, so a document whose only payments
        // were loyalty ones ends fully cancelled.
        removeReglementsAbandon(doc);

        // Example: two card payments remaining give current and keep the document in progress;
        // none give cancel.
        final Something cancel = doc.getReglements().isEmpty() ? Something.cancel : Something.current;

        doc.setCancelling(!doc.getReglements().isEmpty());
        if (cancel == Something.cancel) {
            /////////////////////////// ICI ON EST QUAND MEME DANS L'ANNUL DU DOC
            doc.setCancelled();
            // Cancellation is stamped as validated now, formatted for database requests.
            doc.setData("date_validation", LMBDateFormatters.getFormatterForRequest().format(new Date()));

            doc.updateCodeBarre();

            doc.removeRelatedEffetArticle();
            doc.save();
            doc.send(LMBEvent.Type.CREATE);

            // Table cleanup, legislation records and the printable LMB event run on a separate
            // thread after the document has been saved and sent, so cancelDoc returns without
            // waiting for them.
            Utils.ThreadUtils.createAndStart(DocCancellationProcess.class, "cancelDoc", new Runnable() {
                @Override
                public void run() {
                    AMDocContenu.cleanTable();
                    AMVenteEntete.cleanTable();
                    if (Legislation.isActive()) {
                        if (doc instanceof NormeNFBehavior) {
                            Legislation.getInstance().validateNFDatas((NormeNFBehavior) doc);
                        }

                        if(doc instanceof LMBVente){
                                Legislation.getInstance().enregistrerJetAbandonVente((LMBVente) doc);
                        }
                    }

                    if (ProfileHolder.isActiveProfileLMB()) {
                        DocumentWrapper documentWrapper = DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.impression, false);
                        documentWrapper.initJsonWrapper(context);
                        LMBEvent event = new LMBEvent(LMBEvent.Type.CREATE, documentWrapper);
                        MetaFront.queueSaveOperation(event);
                    }
                }
            });
        } else {
            // The document stays open with the cancelling flag set, leaving the refund step to the
            // listener.
            doc.setEnCours();
            doc.save();
        }
        return cancel;
    }

    /**
     * Each listed payment class is stripped through Iterator.remove, which allows removal during
     * iteration; adding a class to the array extends the set.
     */
    private static void removeReglementsAbandon(LMDocument doc) {
        Class[] paymentsToRemove = {ReglementFidelite.class};
        List<Class> clazzToRemove = new ArrayList<>(Arrays.asList(paymentsToRemove));
        for(Class paymentToRemove : clazzToRemove) {
            Iterator it = doc.getReglementList().iterator();
            while (it.hasNext()) {
                if(paymentToRemove.isInstance( (Reglement) it.next())){
                    it.remove();
                }
            }
        }
    }

    public interface CancellationListener {
        void onEnd();
        void askMotifAbandon(ResultMotifAbandon resultMotifAbandon);
        void askRemboursement();
    }

    public interface ResultMotifAbandon {
        void result(LMBVentesMotifsAbandon selectedMotif);
    }

    /**
     * cancel means the document was finalised; current means payments remain and it is still in
     * progress.
     */
    public enum Something{
        cancel,
        current
    }

    /**
     * Holds the context weakly, so the task does not keep it alive; cancelDoc receives whatever
     * the reference still holds.
     */
    private static abstract class DocCancellationTask extends AsyncTask<Void, Void, Something>{
        private WeakReference<Context> context;
        private LMDocument doc;
        private Long idMotif;
        DocCancellationTask(Context context, LMDocument doc, Long idMotif){
            this.context = new WeakReference<>(context);
            this.doc = doc;
            this.idMotif = idMotif;
        }
        @Override
        protected Something doInBackground(Void... voids) {
            return cancelDoc(context.get(), doc, idMotif);
        }
        @Override
        protected void onPostExecute(Something something) {
            act(something);
        }
        protected abstract void act(Something something);
    }
}
