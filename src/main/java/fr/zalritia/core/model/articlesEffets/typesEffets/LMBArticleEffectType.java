package fr.zalritia.core.model.articlesEffets.typesEffets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.tpe.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Cette class abstract sert de modèle à tous les types d'effets.
 */
public abstract class LMBArticleEffectType {
    /**
     * result and listener are kept on the instance, which is a shared static per type, so two
     * effects of the same type triggered at once overwrite each other's listener.
     */
    protected ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result;
    private ArticlesEffetsProcess.ArticleEffetSuccess listener;
    /**
     * Description de tous les effets possibles
     */

    public static LMBArticleEffectType CHARGEMENT_CARTE = new TypeChargementCarte();

    /**
     * Déclenche l'action. Cette fonction est appelée sur le delcenchement d'un {@link LMBArticleEffet} qu'importe l'endroit ou l'effet a été trouvé.
     */
    public void declencher(final Activity activity, final LMDocument document, final Map<String, Object> effet, final JSONObject paramsDeclencheur, final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result, final String uuidTransaction, final ArticlesEffetsProcess.ArticleEffetSuccess listener) {
        this.result = result;
        this.listener = listener;
        // The work runs on a new thread; onStart is called from that thread, not from the main
        // thread.
        Utils.ThreadUtils.createAndStart(getClass(), "declencher", new Runnable() {
            @Override
            public void run() {
                listener.onStart(getMessageOnStart(activity));
                startDeclencher(activity, document, effet, paramsDeclencheur, uuidTransaction, result);
            }
        });
    }

    protected abstract ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess launch();

    protected final void callSuccess(final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess resultSuccess) {
        callEnd(resultSuccess, null);
    }

    protected final void callFailure(final ArticleEffetException exception) {
        callEnd(null, exception);
    }

    /**
     * The end callback is always posted to the main looper, so listeners can touch the UI; exactly
     * one of resultSuccess and exception is expected to be non null.
     */
    protected final void callEnd(final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess resultSuccess, final ArticleEffetException exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEnd(new ArticlesEffetsProcess.ResultArticleEffetType(resultSuccess, exception));
            }
        });
    }


    /**
     * Déclenche l'action. Cette fonction est appelée sur le delcenchement d'un {@link LMBArticleEffet} qu'importe l'endroit ou l'effet a été trouvé.
     */
    protected abstract void startDeclencher(Activity activity, LMDocument document, Map<String, Object> effet, JSONObject paramsDeclencheur, String uuidTransaction, final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result);

    /**
     * Effectue la vérification des données composant l'effet.
     */
    public ArticlesEffetsProcess.ResultCheck verifier(JSONObject paramsEffet, LMBDocLine docLine) {
        return new ArticlesEffetsProcess.ResultCheck();
    }

    /**
     * Message d'erreur normé, permettant d'homogénéiser tous les messages d'erreurs.
     */
    public static class AbstractResult {
        private String message;
        private int messageID;
        private Object[] params;

        public AbstractResult(String message) {
            this.message = message;
        }

        public AbstractResult(int messageID) {
            this(messageID, (Object[]) null);
        }

        public AbstractResult(int messageID, Object... params) {
            this.messageID = messageID;
            this.params = params;
        }

        /**
         * A literal message has priority over a resource id; without params the resource is
         * formatted with an empty argument array.
         */
        public String getMessage(Context context) {
            if (message != null) {
                return message;
            } else if (params != null) {
                return CommonsCore.getResourceString(context, messageID, params);
            } else {
                return CommonsCore.getResourceString(context, messageID, new Object[0]);
            }
        }
    }

    /**
     * Fonction de preuve de vie de l'effet. Cette fonction est appelée avant même le déclenchement & traitement de celui ci.
     * Voir 'CHARGEMENT_CARTE'
     */
    protected String getMessageOnStart(Context context){
        return "";
    }
}
