/*
 * Queues printing of a document on the favourite printer and keeps a per-document record of the
 * wrappers it queued. The record is keyed by the document actually printed. The queue overloads
 * build one DocumentWrapper per copy through add. containsToPrint compares the record with the
 * favourite printer's pending queue, and clear removes the recorded wrappers from that queue.
 */
package fr.zalritia.core.printer.utils;

import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Met les tickets d'un document dans la file de l'imprimante favorite (un par exemplaire, les
 * suivants en duplicata), et se souvient de ce qui est en attente pour chaque document.
 */
public class DocQueueBuilder {

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static DocQueueBuilder INSTANCE;

    /**
     * Wrappers queued per document key; a key's entry is removed only by clear.
     */
    private final Map<String, List<LMBWrapper>> queued = new HashMap<>();

    public static synchronized DocQueueBuilder getInstance() {
        if (INSTANCE == null) INSTANCE = new DocQueueBuilder();
        return INSTANCE;
    }

    /** Key of what is printed for the document: an order paid at table prints its linked sale. */
    private static String key(LMDocument doc) {
        doc = doc.getFinalDocumentToPrint();
        // The key joins the class name and the key value, so a document of class X with key 42
        // gives "X#42", and two document types sharing an id do not collide.
        return doc.getClass().getName() + "#" + doc.getKeyValue();
    }

    private synchronized void add(LMDocument doc, boolean toPrint, int index, LMBImpressionTicketModele modele) {
        // The wrapper is built from the final document to print, with the copy index and the
        // optional model passed through.
        DocumentWrapper wrapper = DocumentWrapper.createDocumentWrapper(doc.getFinalDocumentToPrint(), LMBImpression.TypeImpressions.impression, false, toPrint, index, modele);
        List<LMBWrapper> list = queued.get(key(doc));
        if (list == null) {
            list = new ArrayList<>();
            queued.put(key(doc), list);
        }
        list.add(wrapper);
        // The wrapper is recorded before it is handed to the printer queue, so containsToPrint can
        // already see it.
        RCSinglePrinterManager.Queue(wrapper);
    }

    /** Un exemplaire, imprimé (son impression est tracée) ; hasToBePrint ne change pas le ticket. */
    public void queue(LMDocument doc, boolean hasToBePrint, boolean withPrice) {
        add(doc, true, 0, null);
    }

    /** nb exemplaires ; le premier est l'original, les suivants des duplicatas. */
    public void queue(LMDocument doc, int nb, boolean withPrice) {
        // A count of zero or less queues nothing.
        for (int i = 0; i < nb; i++) {
            add(doc, true, i, null);
        }
    }

    public void queue(LMDocument doc, List<DocModeleQty> modeles, boolean withPrice) {
        int index = 0;
        // The copy index keeps counting across models: [{A, 2}, {B, 1}] queues indexes 0 and 1
        // with model A, then 2 with model B.
        for (DocModeleQty modeleQty : modeles) {
            // The model is resolved once per entry, not once per copy.
            LMBImpressionTicketModele modele = modeleQty.getModele();
            for (int i = 0; i < modeleQty.qty; i++) {
                add(doc, true, index++, modele);
            }
        }
    }

    /**
     * Returns false when nothing was queued for the document or no favourite printer exists. It
     * returns true as soon as one recorded wrapper is still among the printer's pending wrappers.
     */
    public synchronized boolean containsToPrint(LMDocument doc) {
        List<LMBWrapper> list = queued.get(key(doc));
        if (list == null) return false;
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        if (favori == null) return false;
        List<LMBWrapper> pending = favori.getManager().wrapperQueue.getWrappers();
        for (LMBWrapper w : list) {
            if (pending.contains(w)) return true;
        }
        return false;
    }

    /** Retire de la file les tickets du document pas encore envoyés. */
    public synchronized void clear(LMDocument doc) {
        // The record is dropped before the favourite printer is looked up, so containsToPrint
        // returns false for this document afterwards even when no favourite exists.
        List<LMBWrapper> list = queued.remove(key(doc));
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        if (list == null || favori == null) return;
        for (LMBWrapper w : list) {
            favori.getManager().wrapperQueue.remove(w);
        }
    }
}
