/*
 * Maps the articles_effets table onto the meta model through its column list, table name and key
 * name. The nested Type enum ties each stored effet_type string to an LMBArticleEffectType
 * implementation. Type can be resolved from a stored name, or from an effect id by reading that
 * row's effet_type. It forwards verification and triggering to its implementation, and looks up
 * and caches its own row id on first use.
 */
package fr.zalritia.core.model.articlesEffets;

import android.app.Activity;
import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articlesEffets.typesEffets.LMBArticleEffectType;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.json.JSONObject;

public class LMBArticleEffet extends LMBMetaModel {

    public static final String SQL_TABLE = "articles_effets";
    public static final String PRIMARY = "id_article_effet";
    public static final String LIB = "lib";
    public static final String EFFET_TYPE = "effet_type";
    public static final String PARAMS = "params";
    public static final String ACTIF = "actif";
    public static final String APPLY_FOR_ALL = "apply_for_all";

    public LMBArticleEffet() {
        super();
    }

    public LMBArticleEffet(JSONObject data) {
        super(data);
    }

    @Override
    public String[] getDBModel() {
        // Column names the meta model reads and writes for this table, with the primary key listed
        // first.
        return new String[]{PRIMARY, LIB, EFFET_TYPE, PARAMS, ACTIF, APPLY_FOR_ALL};
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Cette enum définit la liste des types d'effet possibles et pointe sur leur implémentation
     */
    public enum Type{
        /**
         * The constant name must match the effet_type value stored in the table, because
         * get(String) resolves it with valueOf.
         */
        chargement_carte(LMBArticleEffectType.CHARGEMENT_CARTE);

        /**
         * A value of -1 means the row id has not been looked up yet. Enum constants are single
         * instances, so once filled the cached id is shared for the rest of the process.
         */
        private long id = -1;

        Type(LMBArticleEffectType type) {
            this.type = type;
        }

        private LMBArticleEffectType type;

        /**
         * When no implementation is attached, the result is an empty ResultCheck built with the
         * no-argument constructor.
         */
        public ArticlesEffetsProcess.ResultCheck verifier(JSONObject declenchement, LMBDocLine docLine){
            if(type != null){
                return type.verifier(declenchement, docLine);
            }else {
                return new ArticlesEffetsProcess.ResultCheck();
            }
        }

        public void declencher(Activity activity, LMDocument document, Map<String, Object> effet, JSONObject paramsDeclencheur, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result, String uuidTransaction, ArticlesEffetsProcess.ArticleEffetSuccess listener) {
            type.declencher(activity, document, effet, paramsDeclencheur, result, uuidTransaction, listener);
        }

        /**
         * A name with no matching constant throws inside valueOf, and so does null; both cases are
         * swallowed and give null.
         */
        public static Type get(String effet_type){
            try {
                return valueOf(effet_type);
            } catch (Exception e) {
            }
            return null;
        }

        public static Type get(long id_effet) {
            // The id is a long, so it is concatenated as a bare number. Whatever string comes back
            // goes through get(String), so a value that is not a constant name gives null.
            String effetType = QueryExecutor.rawSelectValue("SELECT " + EFFET_TYPE + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + id_effet);
            return get(effetType);
        }

        public long getKeyValue() {
            // If the query or the conversion throws, the trace is printed and id stays -1, so the
            // next call queries again.
            if(id == -1){
                try {
                    // name() is quoted with sqlEscapeString, for example 'chargement_carte', to
                    // compare it against the text column.
                    id = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT " + PRIMARY + " FROM " + SQL_TABLE + " WHERE " + EFFET_TYPE + " = " + DatabaseUtils.sqlEscapeString(name())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return id;
        }
    }
}
