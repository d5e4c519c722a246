/*
 * Runs article effects in ascending ordre for an article, document line and quantity, recording
 * outcomes in the vente_effets table. Callers push template effects with pushArticleEffet; a start
 * method then sets the shared state through initProcessus, clones each template once per matching
 * definition from articles_effets in initEffets, and drains the queue in consumeQueue.
 * Asynchronously, each effect runs on EFFECTS_EXECUTOR while the consuming thread waits for the
 * effect's next or cancel call; synchronously, effects run inline on the caller's thread. stop
 * drops the singleton so the next getInstance builds an empty one.
 */
package fr.zalritia.core.process.effetArticle;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class ArticleEffetProcessNew {

	//region ATTRIBUTS
	public interface Callback{
		void onFinishedProcessus(Boolean isSuccess, LMDocument document, BigDecimal qty, LMBArticle art);
	}

	/**
	 * Effects run on EFFECTS_EXECUTOR while the process task that submitted them stays blocked in
	 * lockProcess on PROCESS_EXECUTOR.
	 */
	private static final ThreadPoolExecutor EFFECTS_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("EFFECTS_EXECUTOR", 1, 10, 1000);
	private static final ThreadPoolExecutor PROCESS_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("PROCESS_EXECUTOR", 1, 10, 1000);

	/**
	 * INSTANCE
	 */
	public volatile static ArticleEffetProcessNew INSTANCE;

	/**
	 * Shared state for the current run, volatile because executor and effect threads read and
	 * write it: initProcessus sets it, next overwrites it with non-null payload values, and
	 * consumeQueue copies it into each effect just before running it.
	 */
	private volatile LMBArticle article;

	private volatile LMDocument document;

	private volatile LMBDocLineStandard docline;

	private volatile LMBArticleEffetAssocie.Declenchement declenchement;

	/**
	 * Templates pushed by callers; initEffets clones each once per matching definition, and only
	 * the clones are queued and run.
	 */
	private List<ArticleEffet> articleEffetsList = new ArrayList<>();

	/**
	 * effets à appliquer, triés par ordre croissant
	 */
	private Queue<ArticleEffet> articleEffetsQueue = new PriorityQueue<>(1, (o1, o2) -> {

		// Equal ordre values compare as 0 and a PriorityQueue keeps no order among ties, so
		// effects sharing an ordre may run in any order; ordres 2, 0, 1 are polled as 0, 1, 2.
		if(o1.getOrdre().equals(o2.getOrdre())) {
			return 0;
		}
		return o1.getOrdre() < o2.getOrdre() ? -1 : 1;
	});

	/**
	 * Ordre croissant des effets (comparateur de la file).
	 */
	static int compareOrdre(ArticleEffet o1, ArticleEffet o2) {
		return Integer.compare(o1.getOrdre(), o2.getOrdre());
	}

	/**
	 * Set by lockProcess and cleared by unlockProcess; the consumer keeps waiting while it is
	 * true.
	 */
	private volatile boolean isExecuting = false;

	/**
	 * When true, effects run inline in consumeQueue and next does not call unlockProcess, as no
	 * thread is waiting.
	 */
	private volatile boolean isSynchroneExecution = false;

	/**
	 * Starts true and only cancel sets it to false; it is reported to the callback and returned by
	 * startSync.
	 */
	private volatile boolean isSuccess = true;

	private volatile BigDecimal qty;
	//endregion

	//region CONSTRUCTOR
	private ArticleEffetProcessNew() {
	}

	/**
	 * Retourne l'instance du {@link ArticleEffetProcessNew}
	 */
	public static synchronized ArticleEffetProcessNew getInstance(){
		// Synchronized so concurrent first calls share one instance; after stop clears INSTANCE,
		// the next call creates a new instance with an empty template list and queue.
		if(INSTANCE == null){

			INSTANCE = new ArticleEffetProcessNew();
		}
		return INSTANCE;
	}
	//endregion

	//region PUBLIC
	/**
	 * Initialisation du processus d'application des effets d'articles
	 * @param declenchement permet de spécifier quels types d'effets peuvent se lancer
	 */
	public synchronized void start(Activity activity, LMBArticleEffetAssocie.Declenchement declenchement, PayloadInfo payload, Callback callback){
		Log_Dev.effetArticle.d(getClass(), "start", "Initialisation processus d'effets d'articles");
		Log_Dev.effetArticle.d(getClass(), "start", "Submit au process Executor des effets d'articles");
		// start returns at once; initialisation, the effect chain, the callback post and stop all
		// run inside this task, in that order.
		PROCESS_EXECUTOR.submit(() -> {
			// Called inside the task, so the article, document and quantity come from this payload
			// when initEffets runs.
			initProcessus(declenchement, payload, false);
			initEffets();
			consumeQueue(activity);
			if(callback != null){
				// The callback runs on the main thread and reads this instance's fields when it
				// executes; clearing INSTANCE in stop does not touch those fields.
				new Handler(Looper.getMainLooper()).post(() -> callback.onFinishedProcessus(isSuccess, document, qty, article));
			}
			stop();
		});
	}

	public synchronized void startForDocument(Activity activity, LMBArticleEffetAssocie.Declenchement declenchement, LMDocument document, Callback callback){
		Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "startForDocument", "");
		// One task per sale line that has an article; each overwrites the shared state with that
		// line's article, line and quantity, and initEffets reuses the same pushed templates for
		// every line.
		for(Object ldl : document.getDocLines()){
			if(ldl instanceof LMBDocLineVente && ((LMBDocLineVente) ldl).getArticle() != null){
				PROCESS_EXECUTOR.submit(() -> {
					Log_Dev.effetArticle.i(ArticleEffetProcessNew.class, "startForDocument.submit", ((LMBDocLineVente) ldl).getArticle().toString());
					initProcessus(declenchement, new PayloadInfo(((LMBDocLineVente) ldl).getArticle(), document, (LMBDocLineVente)ldl, ((LMBDocLineVente)ldl).getQuantity()), false);
					initEffets();
					consumeQueue(activity);
				});
			}
		}
		// Submitted after all per-line tasks; it clears the singleton and reports only the success
		// flag and document, with null quantity and article.
		PROCESS_EXECUTOR.submit(() -> {
			stop();
			if(callback != null){
				new Handler(Looper.getMainLooper()).post(() -> callback.onFinishedProcessus(isSuccess, document, null, null));
			}
		});
	}

	/**
	 * Initialisation du processus de d'application des effets d'articles en synchrone
	 */
	public synchronized boolean startSync(LMBArticleEffetAssocie.Declenchement declenchement, PayloadInfo payload, Callback callback){
		Log_Dev.effetArticle.d(getClass(), "startSync", "Initialisation processus d'effets d'articles synchrone");
		isSynchroneExecution = true;
		// Everything runs on the caller's thread: consumeQueue gets no Activity, each effect's run
		// executes inline, and the callback is called directly rather than posted.
		initProcessus(declenchement, payload, true);
		initEffets();
		consumeQueue(null);
		if(callback != null){
			callback.onFinishedProcessus(isSuccess, document, qty, article);
		}
		stop();
		return isSuccess;
	}

	/**
	 * Called when an effect has finished: only non-null payload fields replace the shared state,
	 * so a payload carrying just a quantity leaves article, line and document as they were; the
	 * effect is then recorded as applied.
	 */
	void next(PayloadInfo payload, ArticleEffet effet){
		if(payload != null){
			if(payload.article != null){
				this.article = payload.article;
			}
			if(payload.lmbDocLine != null){
				this.docline = payload.lmbDocLine;
			}
			if(payload.document != null){
				this.document = payload.document;
			}
			if(payload.qty != null){
				this.qty = payload.qty;
			}
		}
		saveEffetLine(effet, true);
		if(!isSynchroneExecution){
			// Wakes the consumer blocked in lockProcess so it polls the next effect.
			unlockProcess();
		}
	}

	/**
	 * Abandons the run: marks it failed, records each still-queued effect as not_applied, then
	 * wakes the consumer, which finds the queue empty and leaves its loop.
	 */
	void cancel(){
		Log_Dev.effetArticle.d(getClass(), "cancel", "Annulation du processus d'effet d'article");
		isSuccess = false;
		while (articleEffetsQueue != null && !articleEffetsQueue.isEmpty()){
			// Errors are caught per effect so one failing save does not stop the queue from being
			// drained.
			try{
				ArticleEffet articleEffet = articleEffetsQueue.poll();
				Log_Dev.effetArticle.i(getClass(), "cancel", String.format("L'effet %s n'a pas pu \u00eatre appliqu\u00e9 !", articleEffet.getRefEffet().name()));
				saveEffetLine(articleEffet, false);
			} catch (Exception e){
				e.printStackTrace();
				CrashlyticsUtils.recordException(e);
				Log_Dev.effetArticle.e(getClass(), "cancel", "Exception : " + e.getMessage());
			}
		}
		unlockProcess();
	}

	/**
	 * destruction du processus d'application des effets d'articles
	 */
	void stop(){
		Log_Dev.effetArticle.d(getClass(), "stop", "Destruction du processus d'effet d'article");
		// Only the static reference is cleared; a task still holding this instance keeps its
		// fields.
		ArticleEffetProcessNew.INSTANCE = null;
	}

	/**
	 * ajoute un effet à la liste des effets d'articles
	 */
	public void pushArticleEffet(ArticleEffet articleEffet){
		// Templates must be pushed before a start method reaches initEffets; the list is read but
		// never emptied, so each template is reused by every later run on this instance.
		articleEffetsList.add(articleEffet);
	}
	//endregion

	//region PRIVATE
	/**
	 * sauvegarde l'effet dans la table vente_effets
	 */
	private void saveEffetLine(ArticleEffet articleEffet, Boolean success){
		Log_Dev.effetArticle.d(getClass(), "saveEffetLine", "Lancement de la sauvegarde de l'effet d'article utilis\u00e9..");
		// The effect's own article and document are used, as consumeQueue set them before it ran,
		// not the shared fields next may have just replaced.
		LMBArticle article = articleEffet.getArticle();
		LMDocument lmDocument = articleEffet.getDocument();

		if(article == null || lmDocument == null){
			Log_Dev.effetArticle.i(getClass(), "saveEffetLine", String.format("L'effet d'article n'a pas \u00e9t\u00e9 trouv\u00e9 pendant la sauvegarde : %s pendant %s", articleEffet.getRefEffet().name(), articleEffet.getDeclenchement()) + " Article NULL ou Doc NULL");
			return;
		}

		String nomEffet = articleEffet.getRefEffet().name();
		String req = "SELECT ae.id_article_effet, ae.params FROM articles_effets ae" +
				" LEFT JOIN articles_effets_associes aea ON aea.id_article_effet = ae.id_article_effet" +
				" WHERE (aea.id_article = ?" +
				" OR ae.apply_for_all = 1)" +
				" AND ae.effet_type = ?;";

		// Parameters are bound rather than concatenated; the article key is passed as text.
		List<HashMap<String,Object>> result = QueryExecutor.rawSelect(req, String.valueOf(article.getKeyValue()), nomEffet);

		if (result.isEmpty()) {
			Log_Dev.effetArticle.i(getClass(), "saveEffetLine", String.format("L'effet d'article n'a pas \u00e9t\u00e9 trouv\u00e9 pendant la sauvegarde : %s pendant %s", articleEffet.getRefEffet().name(), articleEffet.getDeclenchement()));
		} else {
 			// Only the first matching definition is used; with no ORDER BY, which row comes first,
 			// for example between an article-specific and an apply_for_all definition, follows the
 			// database's return order.
 			HashMap<String,Object> rs = result.get(0);
			String statutEffet = null;
			JSONObject detailStatut = articleEffet.getDetailStatut();

			ContentValues val = new ContentValues();
			val.put("id_vente", lmDocument.getKeyValue());
			val.put("id_article_effet", GetterUtil.getLong(rs.get("id_article_effet")));
			// Effects without a document line get -1 in id_vente_contenu and no UUID column.
			val.put("id_vente_contenu", (articleEffet.getDocLine() == null ? -1L : articleEffet.getDocLine().getKeyValue()));
			val.put("declenchement",  articleEffet.getDeclenchement().name());
			val.put("params",  (String) rs.get("params"));
			if(articleEffet.getDocLine() != null){
				val.put(articleEffet.getDocLine().getUuidCol(), articleEffet.getDocLine().getLmUuid());
			}
			// The flag picks the status: true from next gives applied, false from cancel gives
			// not_applied.
			statutEffet = (success ? ArticlesEffetsProcess.Statut.applied : ArticlesEffetsProcess.Statut.not_applied).name();
			val.put("statut", statutEffet);
			val.put("details_statut", detailStatut.toString());
			QueryExecutor.rawInsert("vente_effets", val);
			Log_Dev.effetArticle.i(getClass(), "saveEffetLine", "Fin de la sauvegarde de l'effet d'article utilis\u00e9..");
		}
	}

	/**
	 * parcours la liste des effets d'articles initialisés avec la fonction pushArticleEffet(ArticleEffet)
	 * charge les paramètres propres à chaque article et les sources dans articleEffetsQueue,
	 *   inscrit dans la liste ce qu'il faut appliquer et initialise chaque effet d'articles
	 */
	private void initEffets(){
		Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "initEffets", (articleEffetsList == null ? 0 : articleEffetsList.size()) +" effets");

		if(articleEffetsList == null){
			return;
		}

		// Each template is matched by the current article's key or apply_for_all, and by its
		// effect type, so initProcessus must have set article first.
		for (ArticleEffet effet : articleEffetsList) {
			// GROUP BY yields one row per effect definition even when several association rows
			// join to it; the effect name is escaped with sqlEscapeString while the numeric
			// article key is concatenated.
			String req = "SELECT ae.params, aea.ordre " +
					" FROM articles_effets ae " +
					" LEFT JOIN articles_effets_associes aea ON aea.id_article_effet = ae.id_article_effet " +
					" WHERE (aea.id_article = " + article.getKeyValue() +
					" OR ae.apply_for_all = 1 ) " +
					" AND ae.effet_type = "+ DatabaseUtils.sqlEscapeString(effet.getRefEffet().name()) +
					" GROUP BY ae.id_article_effet";

			List<HashMap<String, Object>> results = QueryExecutor.rawSelect(req);

			if (!results.isEmpty()) {
				for (HashMap<String, Object> rs : results) {
					ArticleEffet artEffetCopy = null;
					try {
						// A fresh clone per row lets one template run once per matching
						// definition, each with its own params and ordre; two definitions with
						// ordre 3 and 1 give two queued clones, the second polled first.
						artEffetCopy = effet.clone();
						String params = GetterUtil.getString(rs, "params");
						// ordre comes from the association row, so an apply_for_all definition
						// without one has none; 0 is passed as the default.
						int ordre = GetterUtil.getInt(rs, "ordre", 0);
						Log_Dev.effetArticle.d(getClass(), "queryParams", String.format("Param\u00e8tres obtenus pour l'effet %s : %s", artEffetCopy.getRefEffet().name(), params));

						artEffetCopy.setJsonParam(params);
						artEffetCopy.setOrdre(ordre);
						articleEffetsQueue.add(artEffetCopy);
					} catch (CloneNotSupportedException e) {
						Log_Dev.effetArticle.e(ArticleEffetProcessNew.class, "initEffets", e.getMessage());
						CrashlyticsUtils.recordException(e);
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initProcessus(LMBArticleEffetAssocie.Declenchement declenchement, PayloadInfo payload, Boolean isSynchrone){
		Log_Dev.effetArticle.i(ArticleEffetProcessNew.class, "initProcessus", declenchement == null ? "null" : declenchement.name());
		this.isSynchroneExecution = isSynchrone;
		this.declenchement = declenchement;
		// The payload must not be null. Unlike next, every field is overwritten, nulls included;
		// the article comes from the payload, else from its document line, else stays null.
		this.article = payload.article != null
				? payload.article
				: payload.lmbDocLine != null
				? payload.lmbDocLine.getArticle()
				: null;
		this.document = payload.document;
		this.docline = payload.lmbDocLine;
		this.qty = payload.qty;
	}

	/**
	 * bloque le processus pour ne passer au prochain effet qu'une fois que le précédent a fini son exécution
	 */
	private void lockProcess(){
		synchronized (this){
			Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "lockProcess", "");
			// The flag is set under the monitor consumeQueue already holds from submit onward, so
			// an effect that finishes quickly cannot enter unlockProcess until wait releases the
			// monitor, and its wake-up cannot be lost.
			isExecuting = true;
			// The flag is re-checked after each wake, so spurious notifications and interrupts
			// just lead to another wait.
			while (isExecuting){
				synchronized (this){
					try{
						Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "lockProcess", "done");
						this.wait();
					} catch (InterruptedException e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * débloque le processus après la fin d'exécution d'un effet pour passer au suivant
	 */
	private void unlockProcess(){
		synchronized (this){
			Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "unlockProcess", "");
			synchronized (this){
				// Clears the flag and wakes the waiting consumer; with no waiter, as in
				// synchronous mode, the notification has no effect.
				isExecuting = false;
				this.notifyAll();
				Log_Dev.effetArticle.d(ArticleEffetProcessNew.class, "unlockProcess", "done");
			}
		}
	}

	/**
	 * consomme la queue des effets
	 */
	private synchronized void consumeQueue(Activity activity){
		// Effects leave in ascending ordre; cancel empties the queue, which ends this loop.
		while (!articleEffetsQueue.isEmpty()){
			ArticleEffet articleEffet = articleEffetsQueue.poll();
			Log_Dev.effetArticle.i(getClass(), "consumeQueue", String.format("Effet trouv\u00e9 ! Lancement de l'effet %s", articleEffet.getRefEffet().name()));
			// Shared state is copied into each effect just before it runs, so values earlier
			// effects passed to next reach the later ones.
			articleEffet.setActivity(activity);
			articleEffet.setDeclenchement(declenchement);
			articleEffet.setArticle(article);
			articleEffet.setDocument(document);
			articleEffet.setDocLine(docline);
			articleEffet.setQuantity(qty);
			if(!isSynchroneExecution){
				EFFECTS_EXECUTOR.submit(articleEffet);
				// Blocks until the effect's next or cancel call runs unlockProcess; only then does
				// the loop poll again.
				lockProcess();
			} else {
				articleEffet.run();
			}
		}
	}
	//endregion
}
