/*
 * Keeps the one document under edit, plus the type and tarif the next document will get. When
 * currentDoc is null, most readers fall back to defaultType, idTarif or empty values. Writers that
 * need a document (client, name, lines) go through getNonNullCurrentDoc, which makes the subclass
 * build one with the held tarif. The shared holder sits in INSTANCE, null until the application
 * calls setCurrentHolder. Clearing only drops the reference; cancelCurrentDoc and setWaiting act
 * on the document first.
 */
package fr.zalritia.core.holder;

import android.content.Context;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.ArticleCaracsCompositions;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.utils.DocumentEditQteListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the document being edited on the till (sale, order, quote...). While no document exists,
 * the type chosen (defaultType) and the tarif say what the next one will be; it is created on the
 * first line added. The application installs its own holder (setCurrentHolder).
 */
public abstract class DocHolder<T extends CheckVente> {

    /**
     * Null until setCurrentHolder is called; getInstance returns it as is.
     */
    protected static DocHolder INSTANCE;

    protected T defaultType;
    protected LMDocument currentDoc;
    /**
     * Tarif for the next new document. It follows the tarif of any document set as current.
     */
    protected long idTarif;

    public enum Result {
        OK
    }

    public interface CheckMontantListener {
        void onDocNull();

        void onMontantOk();

        void onMontantKo(BigDecimal newMontant);
    }

    public static DocHolder<?> getInstance() {
        return INSTANCE;
    }

    public static void setCurrentHolder(DocHolder holder) {
        INSTANCE = holder;
    }

    protected DocHolder() {
        // init runs from this constructor, so a subclass overriding it sees its own field
        // initialisers not yet applied.
        init();
    }

    protected void init() {
        currentDoc = null;
        // A fresh holder starts from the configured default tarif.
        idTarif = RoverCashVariableInstance.DEFAUT_ID_TARIF.get();
    }

    /**
     * Builds a new empty document of the current type into currentDoc.
     */
    protected abstract void instanciateNewDoc(long idTarif);

    protected void instanciateNewDoc() {
        instanciateNewDoc(idTarif);
    }

    public abstract void regroupLines();

    public abstract void setCurrentDocTypeCommande();

    public abstract void setCurrentDocTypeBlc();

    public abstract void setCurrentDocTypeVente();

    // DOCUMENT ===================================================================================

    public LMDocument getCurrentDoc() {
        return currentDoc;
    }

    /**
     * The current document, created from the current type when there is none.
     */
    public LMDocument getNonNullCurrentDoc() {
        if (currentDoc == null) {
            // The document is built on first need. The subclass's instanciateNewDoc must assign
            // currentDoc, or this still returns null.
            instanciateNewDoc();
        }
        return currentDoc;
    }

    /**
     * Setting null clears the document but keeps the previous idTarif, so the next new document
     * keeps that tarif.
     */
    public synchronized Result setCurrentDocument(LMDocument document) {
        currentDoc = document;
        if (document != null) {
            idTarif = document.getIdTarif();
        }
        return Result.OK;
    }

    public void setCurrentDoc(LMDocument document) {
        setCurrentDocument(document);
    }

    /**
     * Drops the current document and starts editing the given new one.
     */
    public void requestNewDocument(LMDocument document) {
        // Clear first, then stamp the held tarif, then set. setCurrentDocument reads that same
        // tarif back, so the tarif carries over to the new document.
        clearCurrentDoc();
        document.setIdTarif(idTarif);
        setCurrentDocument(document);
    }

    public void clearCurrentDoc() {
        currentDoc = null;
    }

    /**
     * Cancels the current document, then drops it.
     */
    public void cancelCurrentDoc() {
        if (currentDoc != null) {
            // The document is cancelled before the reference is dropped, since afterwards this
            // holder can no longer reach it.
            currentDoc.cancel();
        }
        clearCurrentDoc();
    }

    /**
     * After validation the document is done with.
     */
    public void onDocValidated() {
        // Only releases the reference; nothing is saved or cancelled here.
        clearCurrentDoc();
    }

    public void doSaveOrUpdate() {
        if (currentDoc != null) {
            currentDoc.doSaveOrUpdate();
        }
    }

    /**
     * Puts the current document on hold (kept in the database, no longer edited here).
     */
    public void setWaiting() {
        // An empty document is not put on hold and stays current. A non-empty one is marked
        // waiting, then saved so that state is stored, but it also stays current here.
        if (currentDoc != null && !currentDoc.getContentList().isEmpty()) {
            currentDoc.setWaiting();
            currentDoc.doSaveOrUpdate();
        }
    }

    public boolean isNull() {
        return currentDoc == null;
    }

    public boolean isNotNull() {
        return currentDoc != null;
    }

    public long getCurrentId() {
        // -1 stands for no document.
        return currentDoc == null ? -1 : currentDoc.getKeyValue();
    }

    // TYPE =======================================================================================

    public T getCurrentType() {
        return defaultType;
    }

    /**
     * The type must be one of this holder's types (T).
     */
    @SuppressWarnings("unchecked")
    public void setCurrentDocType(CheckVente type) {
        defaultType = (T) type;
    }

    public boolean isVente() {
        // Once a document exists, its own kind wins; defaultType decides only before, and a null
        // type gives false.
        return currentDoc != null ? currentDoc.isVente() : defaultType != null && defaultType.isVente();
    }

    public boolean isCommande() {
        return currentDoc != null ? currentDoc.isCommande() : defaultType != null && defaultType.isCommande();
    }

    public boolean isDevis() {
        return currentDoc != null ? currentDoc.isDevis() : defaultType != null && defaultType.isDevis();
    }

    public boolean isBLC() {
        // For an existing document, a delivery note is recognised by its class LMBBlc.
        return currentDoc != null ? currentDoc instanceof LMBBlc : defaultType != null && defaultType.isBonLivraison();
    }

    /**
     * Sales and orders take payments, quotes and delivery notes do not.
     */
    public boolean acceptPayments() {
        // False when there is no document and no type.
        return isVente() || isCommande();
    }

    // TARIF ======================================================================================

    public long getCurrentIdTarif() {
        return currentDoc != null ? currentDoc.getIdTarif() : idTarif;
    }

    public void setIdTarif(long idTarif) {
        this.idTarif = idTarif;
        // The document is kept in step, so getCurrentIdTarif gives the same answer with or without
        // it.
        if (currentDoc != null) {
            currentDoc.setIdTarif(idTarif);
        }
    }

    // CLIENT =====================================================================================

    public Client getCurrentClient() {
        return currentDoc == null ? null : currentDoc.getClient();
    }

    public LMDocument.ResultSetClient setCurrentClient(Client client) {
        return setCurrentClient(client, true);
    }

    public LMDocument.ResultSetClient setCurrentClient(Client client, boolean montrerMessages) {
        // Setting a client creates the document if needed. The one-argument overload shows
        // messages.
        return getNonNullCurrentDoc().setClient(client, montrerMessages);
    }

    /**
     * Name typed for a client without a file, else the client's name; empty when neither.
     */
    public String getNomClient(Context context) {
        if (currentDoc == null) {
            return "";
        }
        String nom = currentDoc.getNomClient();
        // A typed name wins; the client's own name is used only when none was typed.
        if ((nom == null || nom.isEmpty()) && currentDoc.getClient() != null) {
            nom = currentDoc.getClient().getNom();
        }
        return nom == null ? "" : nom;
    }

    public void setNomClient(String nom) {
        getNonNullCurrentDoc().setNomClient(nom);
    }

    // CONTENU ====================================================================================

    @SuppressWarnings("unchecked")
    public List<LMBDocLineStandard> getContentList() {
        // A new empty list when there is no document, so adding to it changes nothing held here.
        return currentDoc == null ? new ArrayList<>() : (List<LMBDocLineStandard>) currentDoc.getContentList();
    }

    public BigDecimal getMontant() {
        return currentDoc == null ? BigDecimal.ZERO : currentDoc.getMontantTTC();
    }

    public BigDecimal getNbArticles() {
        return currentDoc == null ? BigDecimal.ZERO : currentDoc.getNbArticles(true);
    }

    public String getLibDoc(Context context) {
        return currentDoc == null ? "" : currentDoc.getLibDoc(context, false);
    }

    public boolean hasRelatedDocs() {
        return currentDoc != null && currentDoc.hasRelatedDocs();
    }

    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResultAddDocLine) {
        // Adding a line creates the document from the current type and tarif when none exists.
        return getNonNullCurrentDoc().addDocLineStdImpl(article, onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, OnResultAddDocLine onResultAddDocLine) {
        return getNonNullCurrentDoc().addDocLineStdImpl(article, qte, onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, List<DocLineCarac> caracs, OnResultAddDocLine onResultAddDocLine) {
        return getNonNullCurrentDoc().addDocLineStdImpl(article, qte, caracs, onResultAddDocLine);
    }

    public void addDocLineInfo(String info) {
        getNonNullCurrentDoc().addDocLineInfo(info);
        // Unlike the article adders here, this one saves the document right after adding.
        doSaveOrUpdate();
    }

    public void addMenuAndContent(ArticleComposition composition, List<ArticleCaracsCompositions> components) {
        getNonNullCurrentDoc().addMenuAndContent(composition, components);
    }

    /**
     * Adds qte (negative to remove) to the line's quantity.
     */
    public void updateLineAddingQte(LMBDocLineStandard line, BigDecimal qte, DocumentEditQteListener listener) {
        if (currentDoc != null) {
            // The new quantity is the line's plus qte: a line at 3 with qte -1 is set to 2.
            // Nothing happens without a document.
            currentDoc.updateQtyOf(line, line.getQuantity().add(qte), listener);
        }
    }

    public void updateLineSettingQte(LMBDocLineStandard line, BigDecimal qte, DocumentEditQteListener listener) {
        if (currentDoc != null) {
            currentDoc.updateQtyOf(line, qte, listener);
        }
    }

    /**
     * Recomputes the prices of the current document and tells whether its amount is still the
     * one the screen showed.
     */
    public void checkMontant(BigDecimal montant, CheckMontantListener listener) {
        if (currentDoc == null) {
            listener.onDocNull();
            return;
        }
        // Prices are recomputed first so the comparison uses the fresh total.
        currentDoc.updatePrices();
        BigDecimal newMontant = currentDoc.getMontantTTC();
        // compareTo ignores scale, so 10.0 and 10.00 match. A null montant always reports the new
        // amount as different.
        if (montant != null && newMontant.compareTo(montant) == 0) {
            listener.onMontantOk();
        } else {
            listener.onMontantKo(newMontant);
        }
    }
}
