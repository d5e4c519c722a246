/*
 * Serialises automatic marketing-animation checks for the current document: a request either
 * starts a batch at once or is queued, and merged where allowed, while one runs. A batch counts
 * active animations, saves and loads the current document, runs CheckActiveAMProcess on
 * AM_EXECUTOR, then filters animations that need client consent, asking through the IAskAccords
 * listener and remembering answers per condition group. ApplyAMProcess then runs and its result is
 * reported before end() takes the next waiting batch. Each asynchronous callback captures its
 * batch object and drops its result if declencheurInExecution has since changed, as after
 * unlock().
 */
package fr.zalritia.core.process.animationMarketing;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class CheckAnimationMarketingAuto{

    /**
     * Created lazily by getInstance; every caller shares this one queue and its state.
     */
    private static CheckAnimationMarketingAuto INSTANCE = null;
    private LMDocument document;
    private AMUtilityCache amCache;
    /**
     * Batches waiting while one runs; end() takes them from index 0, and checkAMs merges
     * listener-less calls only into that first entry.
     */
    private List<DeclencheurAndListener> declencheurWaiting = new ArrayList<>();
    /**
     * The batch being processed; its object identity is the token that callbacks compare against
     * to detect stale results.
     */
    private DeclencheurAndListener declencheurInExecution;
    private Log_Kpi logKpi;
    private RunningAmListener runningAmListener;

    /**
     * Drops pending AM tasks and ends the current batch, so the next check can start; results of
     * tasks already running are then ignored.
     */
    public synchronized void unlock(){
        // Tasks not yet started are discarded; a task already running finishes, but its callback
        // sees a different declencheurInExecution and returns early.
        AM_EXECUTOR.getQueue().clear();
        AM_EXECUTOR.prestartAllCoreThreads();
        if (isRunning) {
            // end() clears the current batch, so late callbacks are ignored, then starts the next
            // waiting batch or marks the process idle.
            end();
        }
    }

    public static final ThreadPoolExecutor AM_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor("AM_EXECUTOR", 5, 20, 1);

    private CheckAnimationMarketingAuto() {

    }

    public static CheckAnimationMarketingAuto getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CheckAnimationMarketingAuto();
        }
        return INSTANCE;
    }

    /**
     * Pushes the current state immediately, so a newly set listener does not wait for the next
     * start or stop to learn it.
     */
    public void setRunningAmListener(RunningAmListener runningAmListener) {
        this.runningAmListener = runningAmListener;
        runningAmListener.isRunning(isRunning);
    }

    public synchronized void checkAMs(AnimationMarketing.Declencheur declencheur, String raison){
        checkAMs(declencheur, raison, null);
    }
    /**
     * The single trigger is copied into a resizable ArrayList because a later merge may append to
     * it, which the fixed-size Arrays.asList list would refuse.
     */
    public synchronized void checkAMs(AnimationMarketing.Declencheur declencheur, String raison, AMApplicationListener amApplicationListener){
        List<AnimationMarketing.Declencheur> declencheurs = new ArrayList<>(Arrays.asList(declencheur));
        checkAMs(declencheurs, raison, amApplicationListener);
    }

    /**
     * The list passed in is stored as is and may be extended by later merges. Example while
     * running: call A with no listener is queued; call B with listener L merges its triggers into
     * A, which takes L; call C with listener M sees two non-null listeners and is queued as a
     * separate entry.
     */
    public synchronized void checkAMs(List<AnimationMarketing.Declencheur> declencheursF, String raison, AMApplicationListener amApplicationListener){
        Log_Dev.am.i(CheckAnimationMarketingAuto.class,"checkAMs", "Le check des animations marketing a été lancé depuis : "+raison);
        if(!isRunning){
            declencheurInExecution = new DeclencheurAndListener(declencheursF, amApplicationListener);
            execute();
        }else{
            if(declencheurWaiting.isEmpty()){
                declencheurWaiting.add(new DeclencheurAndListener(declencheursF, amApplicationListener));
            }else{
                DeclencheurAndListener declencheurAndListener = declencheurWaiting.get(0);
                if(amApplicationListener == null || declencheurAndListener.amApplicationListener == null) {
                    declencheurAndListener.addAll(declencheursF);
                    if (declencheurAndListener.amApplicationListener == null) {
                        declencheurAndListener.amApplicationListener = amApplicationListener;
                    }
                }else{//Deux appels ayant chacun un listener restent séparés dans la file d'attente.
                    declencheurWaiting.add(new DeclencheurAndListener(declencheursF, amApplicationListener));
                }
            }
        }
    }


    /**
     * Runs once a batch finishes or is abandoned; chaining straight into execute() keeps isRunning
     * true and the listener unnotified between queued batches.
     */
    private synchronized void end(){
        Log_Dev.am.i(CheckAnimationMarketingAuto.class,"end", "Fin du process des AMs");
        declencheurInExecution = null;
        if(declencheurWaiting.isEmpty()) {
            isRunning = false;
            if(runningAmListener != null){
                runningAmListener.isRunning(false);
            }
        }else {
            declencheurInExecution = declencheurWaiting.remove(0);
            execute();
        }
    }

    private void execute(){
        synchronized (this) {
            Long countOf = QueryExecutor.getCountOf(
                    "animations_marketing",
                    "actif = 1"
            );

            // With no active animation in the table, the batch completes at once with an empty
            // result and nothing is saved.
            if(countOf != 0) {

                // Saves first so the processes read the persisted state of the document they are
                // given.
                DocHolder.getInstance().doSaveOrUpdate();
                document = DocHolder.getInstance().getCurrentDoc();

                Log_Dev.am.i(CheckAnimationMarketingAuto.class, "execute", "Demarrage du process des AMs");
                isRunning = true;
                if (runningAmListener != null) {
                    runningAmListener.isRunning(true);
                }

                // A rebuilt cache also resets the remembered consent answers; otherwise answers
                // carry over from one batch to the next.
                if (amCache == null || amCache.somethingChanged()) {
                    amCache = new AMUtilityCache();
                    conditionsRefused = new ArrayList<>();
                    conditionsAccepted = new ArrayList<>();
                }

                // Only a document that manages animations and is still open, not cancelled,
                // cancelling or validated, gets checked.
                if (document != null && document.manageAM() && !document.isCancelled() && !document.isCancelling() && !document.isValidated()) {
                    Log_Dev.am.d(CheckAnimationMarketingAuto.class, "execute", "Check des AMs pour le document : " + document.getKeyValue());
                    logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.PROCESS_AM);
                    final DeclencheurAndListener batch = declencheurInExecution;
                    new CheckActiveAMProcess(document, AnimationMarketing.ActivationMode.auto, declencheurInExecution.declencheurs, new CheckActiveAMProcess.GetAnimationsListener() {
                        @Override
                        public void activeAnimations(AMApplicationResume res) {
                            if (batch == declencheurInExecution) checkBeforeApply(res);
                        }
                    }).executeOnExecutor(AM_EXECUTOR);
                } else {
                    // Skipped documents still notify the batch listener, with an empty result, and
                    // release the lock.
                    onDone();
                }

            }else{
                Log_Dev.am.i(CheckAnimationMarketingAuto.class, "execute", "Pas d'AM active en bdd");
                onDone();
            }
        }
    }

    private void onDone() {
        if(declencheurInExecution != null && declencheurInExecution.amApplicationListener != null){
            declencheurInExecution.amApplicationListener.onDone(new AMApplicationResult());
        }
        end();
    }

    /**
     * Ids of condition groups the client refused or accepted; consulted before asking again and
     * kept until the cache is rebuilt.
     */
    public List<Long> conditionsRefused = new ArrayList<>();
    public List<Long> conditionsAccepted = new ArrayList<>();
    private AMApplicationResume activesAmdAndCondition;
    public boolean isRunning = false;

    /**
     * Finds, among the condition groups of the active animations, those of the client-consent
     * type. The group list renders inline, e.g. [3, 7] becomes (3, 7).
     */
    private void checkBeforeApply(AMApplicationResume res) {
        activesAmdAndCondition = res;
        String baseQuery = "SELECT amcg.id_am_condition_groupe, amcg.id_am" +
                " FROM am_conditions_groupes amcg";
        String query = baseQuery +
                " JOIN am_conditions amc ON amcg.id_am_condition_groupe = amc.id_am_condition_groupe";
        String subQuery = query +
                " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
        // The enum name is quoted and escaped as an SQL string literal.
        subQuery += " WHERE amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(AMConditionsEnum.ACCORD_CLIENT.toString());
        subQuery += " AND amcg.id_am_condition_groupe IN " + activesAmdAndCondition.getAllGroupes().toString().replace("[", "(").replace("]", ")");

        List<HashMap<String, Object>> all = QueryExecutor.rawSelect(subQuery);

        List<AccordsToAsk> accordsToAsk = new ArrayList<>();
        for (HashMap<String, Object> row : all) {
            Long idAm = GetterUtil.getLong(row.get("id_am"));
            Long idConditionGroupe = GetterUtil.getLong(row.get("id_am_condition_groupe"));
            Log_Dev.am.d(CheckAnimationMarketingAuto.class, "checkBeforeApply", "AM avec nécéssitant un accord : idAM " + String.valueOf(idAm) + " et idGroupe " + String.valueOf(idConditionGroupe));
            // A group already refused drops its animation without asking; an accepted one is
            // skipped; any other is collected for the client.
            if (conditionsRefused.contains(idConditionGroupe)) {
                activesAmdAndCondition.removeAm(idAm);
            } else {
                if (!conditionsAccepted.contains(idConditionGroupe)) {
                    accordsToAsk.add(
                            new AccordsToAsk(idAm, idConditionGroupe)
                    );
                }
            }
        }
        askAccordsClients(accordsToAsk);
    }

    private IAskAccords askAccordListener;
    public interface IAskAccords{
        void ask(List<AccordsToAsk> accordsToAsk, IAccordAnswer accordAnswer);
    }

    public interface IAccordAnswer{
        void answer(List<AccordsToAsk> accordsDemanded);
    }

    public void setOnAccordToAskListener(IAskAccords iAskAccords){
        askAccordListener = iAskAccords;
    }

    /**
     * With nothing to ask, application runs directly; otherwise it waits for the answer callback.
     */
    private void askAccordsClients(List<AccordsToAsk> accordsToAsk) {
        if (accordsToAsk.isEmpty()) {
            apply();
        }else{
            final DeclencheurAndListener batch = declencheurInExecution;
            askAccordListener.ask(accordsToAsk, new IAccordAnswer() {
                @Override
                public void answer(List<AccordsToAsk> accordsDemanded) {
                    // A stale answer records nothing and does not apply.
                    if (batch != declencheurInExecution) return;
                    for (AccordsToAsk accordAnswer : accordsDemanded) {
                        // A refusal is remembered for the group and removes its animation from
                        // this batch; an acceptance is only remembered.
                        if (!accordAnswer.isOk()) {
                            conditionsRefused.add(accordAnswer.idConditionGroupe);
                            activesAmdAndCondition.removeAm(accordAnswer.idAm);
                        } else {
                            conditionsAccepted.add(accordAnswer.idConditionGroupe);
                        }
                    }
                    apply();
                }
            });
        }

    }

    /**
     * Runs ApplyAMProcess on the filtered resume; its callback ends the KPI timing, hands the
     * result to the batch listener or, without one, posts it as a message with code 256 targeting
     * the main looper, then calls end() to release or chain.
     */
    private void apply() {
        final DeclencheurAndListener batch = declencheurInExecution;
        AMApplicationListener amApplicationListener = result -> {
            if (batch != declencheurInExecution) return;
            if (logKpi != null) {
                logKpi.end();
            }
            if (declencheurInExecution.amApplicationListener != null) {
                Log_Dev.am.d(CheckAnimationMarketingAuto.class, "apply", "Un listener a été trouvé");
                declencheurInExecution.amApplicationListener.onDone(result);
            } else {
                Message msg = Message.obtain(
                        new Handler(Looper.getMainLooper()),
                        256,
                        result
                );
                RoverCashMessageService.getInstance().post(msg);
            }
            end();
        };

        new ApplyAMProcess(
                document,
                AnimationMarketing.ActivationMode.auto,
                declencheurInExecution.declencheurs,
                activesAmdAndCondition,
                amApplicationListener
        ).executeOnExecutor(AM_EXECUTOR);
    }

    /**
     * One pending or running request: its triggers plus an optional listener for the final result.
     */
    private static class DeclencheurAndListener{
        List<AnimationMarketing.Declencheur> declencheurs;
        AMApplicationListener amApplicationListener;
        DeclencheurAndListener(List<AnimationMarketing.Declencheur> declencheurs, AMApplicationListener amApplicationListener){
            this.declencheurs = declencheurs;
            this.amApplicationListener = amApplicationListener;
        }

        /**
         * Appends only triggers not already present, by equals, so merged requests keep each
         * trigger once.
         */
        void addAll(List<AnimationMarketing.Declencheur> _declencheurs){
            for(AnimationMarketing.Declencheur declencheur : _declencheurs){
                if(!declencheurs.contains(declencheur)){
                    declencheurs.add(declencheur);
                }
            }
        }
    }

    public interface RunningAmListener{
        void isRunning(boolean isRunning);
    }
}
