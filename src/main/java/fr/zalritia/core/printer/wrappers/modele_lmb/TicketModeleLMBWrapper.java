/*
 * Prints a document through a ticket model chosen by subclasses. initJsonWrapper runs the pre-JSON
 * hook, loads full articles and creates the JsonWrapper. It then lets the model fill the wrapper
 * with the document and its parameters, before a cut and the end marker.
 */
package fr.zalritia.core.printer.wrappers.modele_lmb;

import android.content.Context;

import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.util.List;

public abstract class TicketModeleLMBWrapper extends LMBWrapper {

    protected LMDocument doc;
    protected LMBModelParam modelParam;

    public TicketModeleLMBWrapper(LMDocument doc){
        this.doc = doc;
    }

    @Override
    public void initJsonWrapper(Context context) {
        initBeforeJSON(context);
        loadArticles();
        LMBImpressionTicketModele modele = getModele();
        jsonWrapper = new JsonWrapper(1, doc.getKeyValue(), doc.getDocTypeString());

        // Parameters are fetched after the wrapper exists and kept in the field, so subclasses can
        // read them later.
        modelParam = getModelParam();
        modele.generateWrapper(context, this.jsonWrapper, doc, modelParam);

        jsonWrapper.addCut();

        jsonWrapper.end();
    }

    /**
     * Empty hook, run before articles load; subclasses can override it to prepare state.
     */
    protected void initBeforeJSON(Context context) {}

    protected abstract LMBImpressionTicketModele getModele();

    protected abstract LMBModelParam getModelParam();

    protected void loadArticles(){
        for(LMBDocLine ld : (List<LMBDocLine>) doc.getContentList()) {
            if (ld instanceof LMBDocLineWithCarac) {
                ((LMBDocLineWithCarac) ld).loadFullArticle();
            }
        }
    }

    @Override
    public long getIdObjet() {
        // A missing document gives id 0.
        return doc != null ? doc.getKeyValue() : 0;
    }

}
