/*
 * Event model carrying a stock quantity change for one article in one stock. It declares no table
 * and no database columns, so its content comes from getParams, which sends the article key, the
 * stock id and the quantity formatted by DisplayUtils under the update_stock event name.
 */
package fr.zalritia.core.model.articles;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class LMBUpdateStock extends LMBMetaModel {

    public static final String EVT_MODEL_NAME = "update_stock";

    public static final String ID_ARTICLE = "id_article";
    public static final String ID_STOCK = "id_stock";
    public static final String QTE = "qte";

    private LMBArticle article;
    private long id_stock;
    private float qte;

    public LMBUpdateStock(long id_stock, LMBArticle article, float qte) {
        this.id_stock = id_stock;
        this.article = article;
        this.qte = qte;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>(3);
        // The article must be non-null here, since its key is read each time params are built.
        params.put(ID_ARTICLE, article.getKeyValue());
        params.put(ID_STOCK, id_stock);
        params.put(QTE, DisplayUtils.formatFloat(qte));
        return params;
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }

    @Override
    public String getSQLTable() {
        return null;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }
}
