/*
 * Runs a queue of pending article effects one at a time on a worker thread that the constructor
 * starts. A subclass supplies the effect rows, the table and its key column. Each row is checked,
 * its effect type is looked up through a cache, and declencher is called with a callback that
 * records the outcome and resumes the queue through next. When the queue is empty, each collected
 * result is written back to the table as a status and JSON details, and the errors of failed
 * results go into articles_effets_errors. After that, the listener's onEnd runs on the UI thread.
 */
package fr.zalritia.core.process;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffet;
import fr.zalritia.core.model.articlesEffets.typesEffets.ArticleEffetException;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ArticlesEffetsProcess {

    /**
     * Keys read from each effect row. STATUT and DETAILS_STATUT double as the column names in the
     * closing UPDATE.
     */
    public static final String PARAMS = "params";
    public static final String ID_ARTICLE_EFFET = "id_article_effet";
    public static final String STATUT = "statut";
    public static final String DETAILS_STATUT = "details_statut";
    public static final String DECLENCHEMENT = "declenchement";


    /**
     * Passed to onEffectFailed. After a failure the queue only moves on through cancel, which
     * records the result and calls next. retry runs the same effect again with the same token and
     * result object.
     */
    public interface ArticleEffetFailed {
        void cancel();
        void retry();
    }

    /**
     * Handed to declencher. Its onEnd is the only path by which a triggered effect resumes the
     * queue.
     */
    public interface ArticleEffetSuccess {
        void onStart(String label);
        void onEnd(ResultArticleEffetType resultArticleEffetTypes);
    }

    public interface ListenerArticlesEffets {
        Activity getActivity();
        void onStartDeclencher(String message);
        void onEnd(ResultArticleEffets results);
        /**
         * By default a failure is cancelled at once, so effects are only retried when a listener
         * overrides this.
         */
        default void onEffectFailed(String errorMessage, ArticleEffetFailed afterFailed) {
            afterFailed.cancel();
        }

    }

    public enum Statut {
        not_applied, applied, error;

        /**
         * valueOf is case-sensitive, and an unknown or null string ends up as error. For example,
         * "applied" gives applied, while "APPLIED" or null gives error.
         */
        public static Statut get(String statut) {
            try {
                return Statut.valueOf(statut);
            } catch (Exception e) {
                e.printStackTrace();
                return Statut.error;
            }
        }
    }

    private ResultArticleEffets results = new ResultArticleEffets();
    /**
     * Pending rows, consumed from the front by next. They are shared between the worker thread and
     * the effect callbacks.
     */
    private List<HashMap<String, Object>> effets = new ArrayList<>();
    private LMDocument document;
    private ListenerArticlesEffets articlesEffetsListener;
    /**
     * Cache of effect types keyed by idArticleEffet, filled lazily by getTypeEffet.
     */
    private HashMap<Long, LMBArticleEffet.Type> typesEffets = new HashMap<>();

    /**
     * Processing starts as soon as the object is constructed. There is no separate start call, and
     * getEffects runs on the new thread.
     */
    @Deprecated
    public ArticlesEffetsProcess(LMDocument document, ListenerArticlesEffets articlesEffetsListener) {
        this.document = document;
        this.articlesEffetsListener = articlesEffetsListener;
        Utils.ThreadUtils.createAndStart(this.getClass(), "ArticlesEffetsProcess", new Runnable() {
            @Override
            public void run() {
                effets = getEffects();
                next();
            }
        });
    }

    /**
     * The list returned here must allow remove(0), because next consumes it in place. Each map
     * needs the PARAMS and ID_ARTICLE_EFFET entries and an entry under getPrimaryKey().
     */
    protected abstract List<HashMap<String, Object>> getEffects();

    /**
     * Concatenated unquoted into the UPDATE statement.
     */
    protected abstract String getSqlTable();

    protected abstract String getPrimaryKey();

    /**
     * Drives the queue. Each call either handles the next row or, once the queue is empty, writes
     * out every collected result. It is called again after each row, either directly when a row is
     * skipped or from the effect callbacks.
     */
    private void next() {
        if (effets.isEmpty()) {
            for (ResultArticleEffets.ResultArticleEffet result : results.results) {
                String reqUpdate = "UPDATE " + getSqlTable();
                // The status depends only on result.success, which setSuccess sets when a non-null
                // ResultSuccess was recorded.
                if (result.success) {
                    // extras is saved as JSON text. It holds any setExtra values and the errors
                    // array mirrored by addError.
                    reqUpdate += " SET " + STATUT + " = " + DatabaseUtils.sqlEscapeString(Statut.applied.name()) + ", " + DETAILS_STATUT + " = " + DatabaseUtils.sqlEscapeString(result.extras.toString());
                    reqUpdate += " WHERE " + getPrimaryKey() + " = " + result.idEffet + " ";
                    QueryExecutor.rawQuery(reqUpdate);
                } else {
                    reqUpdate += " SET " + STATUT + " = " + DatabaseUtils.sqlEscapeString(Statut.error.name()) + ", " + DETAILS_STATUT + " = " + DatabaseUtils.sqlEscapeString(result.extras.toString());
                    reqUpdate += " WHERE " + getPrimaryKey() + " = " + result.idEffet + " ";
                    QueryExecutor.rawQuery(reqUpdate);
                    // Error rows are inserted only for failed results, and only when addError was
                    // called. A failure with no recorded errors gets the error status but no row.
                    if (result.errors != null && !result.errors.isEmpty()) {
                        for (ResultArticleEffets.ResultArticleEffet.ResultError error : result.errors) {
                            String date = DatabaseUtils.sqlEscapeString(error.date);
                            // The effect's params JSON is appended to each stored error message.
                            String message = DatabaseUtils.sqlEscapeString(error.message + " " + result.params);
                            QueryExecutor.rawQuery("INSERT INTO articles_effets_errors (id_article_effet, date, message) VALUES (" + result.idArticleEffet + ", " + date + ", " + message + ")");
                        }
                    }
                }
            }
            // The listener is told only after every database write is done, and it is called on
            // the UI thread whatever thread ran the last effect.
            articlesEffetsListener.getActivity().runOnUiThread(() -> articlesEffetsListener.onEnd(results));

        } else {
            // The result is registered before any check, so every row, even an invalid one, gets a
            // result and a closing UPDATE.
            HashMap<String, Object> effet = effets.remove(0);
            JSONObject params = GetterUtil.getJson(effet.get(PARAMS));
            ResultArticleEffets.ResultArticleEffet result = new ResultArticleEffets.ResultArticleEffet(params.toString());
            results.addResult(result);
            long idObjetEffet = GetterUtil.getLong(effet, getPrimaryKey());
            result.setIdEffet(idObjetEffet);
            // Ids of 0 or less count as missing. For example, a row whose key is 0 gets the
            // primary-key error and is later written with the error status.
            if (idObjetEffet > 0) {
                long idArticleEffet = GetterUtil.getLong(effet.get(ID_ARTICLE_EFFET));
                result.setIdArticleEffet(idArticleEffet);
                if (idArticleEffet > 0) {
                    LMBArticleEffet.Type typeEffet = getTypeEffet(idArticleEffet);
                    // An unknown type is skipped without any error message, so the result stays
                    // unsuccessful and is written with the error status.
                    if (typeEffet == null) {
                        next();
                    } else {
                        // The token is the current time in milliseconds as a string. It is made
                        // once per effect and reused on every retry.
                        declencherEffet(typeEffet, effet, params, String.valueOf(System.currentTimeMillis()), result);
                    }
                } else {
                    result.addError("L'idArticleEffet n'est pas renseigné");
                    next();
                }
            } else {
                result.addError("La clé PRIMAIRE de l'objet effet n'est pas renseignée");
                next();
            }
        }
    }


    /**
     * Triggers one effect. Its callback is the only way the queue continues after a valid row,
     * through either success or the listener's cancel.
     */
    private void declencherEffet(LMBArticleEffet.Type typeEffet, HashMap<String, Object> effet, JSONObject params,
                                 String token,
                                 ResultArticleEffets.ResultArticleEffet result) {
        typeEffet.declencher(articlesEffetsListener.getActivity(),
                document,
                effet,
                params,
                result,
                token,
                new ArticleEffetSuccess() {
                    @Override
                    public void onStart(String message) {
                        ArticlesEffetsProcess.this.articlesEffetsListener.onStartDeclencher(message);
                    }

                    @Override
                    public void onEnd(ResultArticleEffetType resultArticleEffetType) {
                        // On failure the listener receives the exception's message, localized with
                        // the activity, and decides between retry and cancel.
                        if(!resultArticleEffetType.success){
                            articlesEffetsListener.onEffectFailed(resultArticleEffetType.getError().getMessage(articlesEffetsListener.getActivity()), new ArticleEffetFailed() {
                                @Override
                                public void retry() {
                                    declencherEffet(typeEffet, effet, params, token, result);
                                }

                                @Override
                                public void cancel() {
                                    // The ResultSuccess of a failed outcome is null, so on cancel
                                    // the result stays unsuccessful and is later written with the
                                    // error status.
                                    result.setSuccess(resultArticleEffetType.resultSuccess);
                                    next();
                                }
                            });
                        } else {
                            result.setSuccess(resultArticleEffetType.resultSuccess);
                            next();
                        }
                    }
                });
    }

    private LMBArticleEffet.Type getTypeEffet(long idArticleEffet) {
        // A null type is cached too, but the null check looks it up again on the next call instead
        // of reusing the cached null.
        if (!typesEffets.containsKey(idArticleEffet) || typesEffets.get(idArticleEffet) == null) {
            LMBArticleEffet.Type typeEffet = LMBArticleEffet.Type.get(idArticleEffet);
            typesEffets.put(idArticleEffet, typeEffet);
        }
        return typesEffets.get(idArticleEffet);
    }



    public static class ResultArticleEffets {

        public List<ResultArticleEffet> results = new ArrayList<>();

        public void addResult(ResultArticleEffet resultArticleEffet) {
            results.add(resultArticleEffet);
        }

        /**
         * Counts only messages recorded through addError. A failed effect or an unknown type
         * without such a message does not make this true.
         */
        public boolean hasErrors() {
            for (ResultArticleEffet result : results) {
                if (result.errors != null && !result.errors.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Checks only the successful results, so with no results, or with every result failed,
         * this returns true.
         */
        public boolean isValid() {
            for (ResultArticleEffet.ResultSuccess resultSuccess : getSuccessList()) {
                if (!resultSuccess.isValid()) {
                    return false;
                }
            }
            return true;
        }

        public List<ResultArticleEffet.ResultSuccess> getSuccessList() {
            List<ResultArticleEffet.ResultSuccess> resultSuccesses = new ArrayList<>();
            for (ResultArticleEffet resultArticleEffet : results) {
                if (resultArticleEffet.resultSuccess != null) {
                    resultSuccesses.add(resultArticleEffet.resultSuccess);
                }
            }
            return resultSuccesses;
        }

        public static class ResultArticleEffet {

            /**
             * Both ids stay 0 until next sets them. A row missing its key is then updated with a
             * WHERE clause on 0.
             */
            public long idEffet = 0;
            public long idArticleEffet = 0;
            public boolean success = false;
            public List<ResultError> errors;
            public ResultSuccess resultSuccess;
            public JSONObject extras = new JSONObject();
            /**
             * The effect's params as JSON text, appended to every stored error message.
             */
            public String params;

            public static class ResultError {
                public String date;
                public String message;

                public JSONObject toJSON() {
                    JSONObject o = new JSONObject();
                    Utils.JSONUtils.put(o, "date", date);
                    Utils.JSONUtils.put(o, "message", message);
                    return o;
                }
            }

            public static abstract class ResultSuccess {
                public boolean isValid() {
                  return true;
                }

                public abstract String getMessage(Context context);
            }

            public ResultArticleEffet(String params) {
                this.params = params;
            }

            public void setIdEffet(long idEffet) {
                this.idEffet = idEffet;
            }

            public void setIdArticleEffet(long idArticleEffet) {
                this.idArticleEffet = idArticleEffet;
            }

            /**
             * A null argument marks the effect as failed.
             */
            public void setSuccess(ResultSuccess resultSuccess) {
                this.success = resultSuccess != null;
                this.resultSuccess = resultSuccess;
            }

            /**
             * A JSONException from put is printed and ignored, and the value is dropped.
             */
            public void setExtra(String key, String value) {
                try {
                    extras.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Creates the error list on first use and timestamps each error with the request date
             * format. It mirrors each error into extras under "errors", so the details column
             * carries the same messages.
             */
            public ResultError addError(String message) {
                if (errors == null) {
                    errors = new ArrayList<>();
                }
                ResultError error = new ResultError();
                error.message = message;
                error.date = LMBDateFormatters.getFormatterForRequest().format(new Date());
                errors.add(error);
                if(!extras.has("errors")){
                    Utils.JSONUtils.put(extras, "errors", new JSONArray());
                }
                JSONArray jsonArray = Utils.JSONUtils.getJSONArray(extras, "errors");
                jsonArray.put(error.toJSON());
                Utils.JSONUtils.put(extras, "errors", jsonArray);
                return error;
            }
        }
    }


    /**
     * An effect's outcome: success is true exactly when a ResultSuccess is given, whatever error
     * is passed.
     */
    public static class ResultArticleEffetType {
        private boolean success;
        private ResultArticleEffets.ResultArticleEffet.ResultSuccess resultSuccess;
        private ArticleEffetException error;

        public ResultArticleEffetType(ResultArticleEffets.ResultArticleEffet.ResultSuccess resultSuccess, ArticleEffetException error) {
            this.success = resultSuccess != null;
            this.resultSuccess = resultSuccess;
            this.error = error;
        }

        public ResultArticleEffetType(ResultArticleEffets.ResultArticleEffet.ResultSuccess resultSuccess) {
            this(resultSuccess, null);
        }

        public ResultArticleEffetType(ArticleEffetException error) {
            this(null, error);
        }

        public ArticleEffetException getError() {
            return error;
        }
    }


    public static class ResultCheck {
        private List<ArticleEffetException> errors = new ArrayList<>();

        /**
         * Turns the "errors" array of strings back into exceptions, the inverse of toJSON.
         */
        public ResultCheck(JSONObject jsonObject) {
            JSONArray errors = Utils.JSONUtils.getJSONArray(jsonObject, "errors");
            for (int i = 0; i < errors.length(); i++) {
                String error = Utils.JSONUtils.getString(errors, i);
                this.errors.add(new ArticleEffetException(error));
            }
        }

        public ResultCheck() {}

        public void addError(ArticleEffetException error) {
            this.errors.add(error);
        }

        public void setErrors(List<ArticleEffetException> errors) {
            // Copies the given list, so later changes to the caller's list do not reach this
            // object.
            this.errors = new ArrayList<>(errors);
        }

        /**
         * Each message is resolved with the context from CommonsCore, so the JSON holds localized
         * text rather than the exceptions themselves.
         */
        public JSONObject toJSON() {
            JSONObject jsonObject = new JSONObject();
            JSONArray errors = new JSONArray();
            for (ArticleEffetException error : this.errors) {
                Utils.JSONUtils.put(errors, error.getMessage(CommonsCore.getContext()));
            }
            Utils.JSONUtils.put(jsonObject, "errors", errors);
            return jsonObject;
        }
    }

}
