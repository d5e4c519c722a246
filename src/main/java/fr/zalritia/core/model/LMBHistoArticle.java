/*
 * History entry for actions on articles, stored in historique_articles and linked to LMBArticle
 * through id_article. The nested EventTypeArticle names the event type "ARTICLE" and points back
 * to this class. Its numeric type id is resolved through LMBHistoEventType. trace adds an entry to
 * LMBHistoriqueVendeurHolder only when the debug flag is on, the action has JSON parameters and
 * the model has a positive key.
 */
package fr.zalritia.core.model;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.model.articles.LMBArticle;

public class LMBHistoArticle extends LMBHistoAbstract<LMBArticle> {

    public static final String ID_ARTICLE = "id_article";

    /**
     * Event type whose name() is "ARTICLE" and whose event class is LMBHistoArticle; a new
     * instance is created wherever the type is needed.
     */
    public static class EventTypeArticle extends LMBHistoEventType.EventsType{
        public static final String REF = "ARTICLE";

        @Override
        public String name() {
            return REF;
        }

        @Override
        public Class getEventClass() {
            return LMBHistoArticle.class;
        }
    }

    public final static String SQL_TABLE = "historique_articles";

    public LMBHistoArticle(){ super(new EventTypeArticle()); }

    public LMBHistoArticle(HistoriqueVendeurAction pAction){
        super(new EventTypeArticle(), pAction);
    }

    @Override
    public int getIdRefType() {
        // Looks the type id up from LMBHistoEventType for a fresh EventTypeArticle and narrows the
        // returned long to int.
        return (int) LMBHistoEventType.getID(new EventTypeArticle());
    }

    @Override
    public String getKeyObject() {
        return ID_ARTICLE;
    }

    @Override
    public Class<LMBArticle> getMetaModelClass() {
        return LMBArticle.class;
    }

    @Override
    public String getElementName(LMBMetaModel mm) {
        // Formats the article_ resource string with the model's key value converted to text.
        return CommonsCore.getResourceString(R.string.article_, mm.getKeyValue() + "");
    }

    @Override
    public String getMetaModelPrimary() {
        return ID_ARTICLE;
    }

    @Override
    public String getMetaModelContentPrimary() {
        return null;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Returns without recording anything unless the debug flag is set. Actions with null JSON
     * parameters, or with a model key of zero or less, are also skipped.
     */
    public static void trace(HistoriqueVendeurAction action){
        if(!DebugHolder.DEBUG.get()){
            return;
        }
        if (action.jsonParams != null && action.model.getKeyValue() > 0) {
            LMBHistoriqueVendeurHolder.addHistorique(new LMBHistoArticle(action));
        }
    }

}
