/*
 * Times an operation and reports the elapsed time as a performance log entry. A timer starts when
 * a Log_Kpi is built, or through the static start/end pair keyed by KpiMetrics. end() computes the
 * duration, lets subclasses add context through setInfosSupp, then writes a warning or info line
 * to logcat and a JSON record through the inherited trace. A metric is only recorded when its
 * LogType is active in a state map read lazily from the LOG_KPI_STATE configuration variable. On
 * isMyTablette devices, finished logs are also kept in memory by ConsulterLogsKpi, grouped by
 * metric along with the distinct context values seen.
 */
package fr.zalritia.core.logger;

import android.os.Build;
import android.util.Log;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log de performance.
 */
public class Log_Kpi extends InternalLogger {

    public static final String LOG_KPI_INDEX = "rc_logs_kpi";
    /**
     * Key of the metric name inside the context object; the private JSON constructor reads it back
     * to rebuild the metric, and addValeurPossible skips it.
     */
    private static final String KPIMETRICS = "kpi_metrics";
    private static final String LEVEL = "level";
    private static final String TIME = "time";
    private static final String TYPE = "log_type";
    private static final String MESSAGE = "message";
    private static final String CONTEXT = "context";
    private final static String DEVICE_BRAND = "device_brand";
    private final static String DEVICE_MODEL = "device_model";
    private final static String ANDROID_VERSION = "android_version";
    private static final String LOG_LM = "LM_KPI_LOG";

    /**
     * Cached state per LogType name, where only the value 1 means active; it stays null until the
     * first getLogState call, and resetLogState replaces it wholesale.
     */
    private static HashMap<String, Integer> logState;

    /**
     * Context object, built lazily with device brand, model, Android release and the metric name,
     * then extended by addInfoSupp and subclasses; it is embedded under CONTEXT in the file
     * record.
     */
    protected JSONObject infosSupp;
    /**
     * File log record, built on the first generateFileLogTrace call and reused afterwards; it is
     * null until end() logs, and ConsulterLogsKpi.insert reads app_version from it.
     */
    protected JSONObject resultJSON;
    /**
     * Wall-clock start in epoch milliseconds; static end overwrites it with the time recorded by
     * static start.
     */
    protected long start;
    protected long duration;
    protected KpiMetrics kpiMetrics;
    private String msg;

    public Log_Kpi(KpiMetrics kpiMetrics) {
        this(kpiMetrics, "");
    }

    /**
     * A null metric falls back to UNKNOW before anything else, because getInfosSupp needs
     * kpiMetrics.name().
     */
    public Log_Kpi(KpiMetrics kpiMetrics, String msg) {
        this.kpiMetrics = kpiMetrics;
        if(this.kpiMetrics == null){
            this.kpiMetrics = KpiMetrics.UNKNOW;
        }

        this.msg = msg;
        // The context is built before start is taken, so the cost of building it is not counted in
        // the duration.
        getInfosSupp();
        start = System.currentTimeMillis();
    }

    /**
     * Used by static end to backdate this instance to the time stored by static start.
     */
    public void setStart(Long start){
        this.start = start;
    }

    public JSONObject getInfosSupp() {
        if (infosSupp == null) {
            infosSupp = new JSONObject();
            Utils.JSONUtils.put(infosSupp, DEVICE_BRAND, Build.BRAND);
            Utils.JSONUtils.put(infosSupp, DEVICE_MODEL, Build.MODEL);
            Utils.JSONUtils.put(infosSupp, ANDROID_VERSION, Build.VERSION.RELEASE);
            Utils.JSONUtils.put(infosSupp, KPIMETRICS, kpiMetrics.name());
        }
        return infosSupp;
    }

    /**
     * A null value is stored as an empty string; returns this so calls can be chained.
     */
    public Log_Kpi addInfoSupp(String key, Object value) {
        if (value == null) {
            value = "";
        }
        Utils.JSONUtils.put(getInfosSupp(), key, value);
        return this;
    }

    /**
     * Hook for subclasses; end() calls it after computing the duration and before logging, so the
     * added keys appear in both traces.
     */
    protected void setInfosSupp(){}

    /**
     * When the metric's LogType is inactive nothing happens and the duration stays 0.
     */
    public void end() {
        if(isActive(kpiMetrics.getType())) {
            duration = System.currentTimeMillis() - start;
            setInfosSupp();
            // A warning needs a positive threshold that is strictly exceeded: with SQL (100 ms),
            // 150 ms warns but exactly 100 ms logs as info. A threshold of 0, as for
            // SYNCHRO_INITIALE, never warns.
            if (kpiMetrics.delayBeforeWarning > 0
                    && duration > kpiMetrics.delayBeforeWarning) {
                logWarning();
            } else {
                logInfo();
            }
            // This runs after logging, so resultJSON is already filled when ConsulterLogsKpi reads
            // app_version from it.
            ConsulterLogsKpi.ajouter(this);
        }
    }

    public long getDuration() {
        return duration;
    }

    private String getMessage() {
        // With the default empty msg this gives e.g. "Query " with a trailing space.
        return kpiMetrics.message + " " + msg;
    }

    /**
     * A metric with no LogType is treated as inactive; otherwise activity comes from the
     * configuration-backed getState.
     */
    private static boolean isActive(LogType kpiType) {
        if(kpiType == null){
            return false;
        }
        return getState(kpiType);
    }

    /**
     * Only one pending start is held per metric, so a second start before end replaces the first
     * time.
     */
    public static void start(KpiMetrics kpiMetrics){
        if(isActive(kpiMetrics.getType())) {
            logKpiList.put(kpiMetrics, System.currentTimeMillis());
        }
    }
    /**
     * An end with no matching start does nothing; otherwise a Log_Kpi with an empty message is
     * backdated to the stored time, logged, and only then is the pending entry removed.
     */
    public static void end(KpiMetrics kpiMetrics){
        if(isActive(kpiMetrics.getType())) {
            Long start = logKpiList.get(kpiMetrics);
            if(start != null){
                Log_Kpi logKpi = new Log_Kpi(kpiMetrics);
                logKpi.setStart(start);
                logKpi.end();
                logKpiList.remove(kpiMetrics);
            }

        }
    }

    /**
     * Pending start times for the static start/end pair, one per metric.
     */
    private static HashMap<KpiMetrics, Long> logKpiList = new HashMap<>();

    private void logWarning() {
        // The logcat tag is the LogType's toString, e.g. LM_KPI_LOG_SQL; unlike logInfo, no
        // timestamp prefix is added.
        Log.w(kpiMetrics.logType.toString(), generateConsoleLogTrace(duration));
        trace(generateFileLogTrace(Level.WARN, duration));
        // On isMyTablette the slow operation is also reported as an error through Log_Dev.general.
        if (DebugHolder.AF.isMyTablette()) {//WARNING de l'appli
            Log_Dev.general.e(Log_Kpi.class, "WARNING", generateLogNotifier(duration));
        }
    }

    private void logInfo() {
        // The info line carries the timestamp prefix, which is only non-empty on isMyTablette.
        Log.i(kpiMetrics.logType.toString(), getPrefix() + generateConsoleLogTrace(duration));
        trace(generateFileLogTrace(Level.INFO, duration));
    }

    protected String getType() {
        return kpiMetrics.logType.toString();
    }

    protected String generateConsoleLogTrace(long duration) {
        return " Time : " + getDisplayableDuration(duration) + ": " + getMessage();
    }

    protected String generateLogNotifier(long duration) {
        return "[" + getMessage() + "] [Time = " + getDisplayableDuration(duration) + "]";
    }

    @Override
    public String getIndex() {
        return LOG_KPI_INDEX;
    }

    protected String getPrefix(){
        // The prefix is the current time in the request date format in brackets, followed by a
        // space, or an empty string elsewhere.
        return DebugHolder.AF.isMyTablette()?"["+LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime())+"] ":"";
    }

    /**
     * Breaks milliseconds into hours, minutes and seconds using strict greater-than checks. For
     * 3725500: 1h leaves 125500, 2min leaves 5500, 5s leaves 500, and since "h" is present the ms
     * part is dropped, giving "1h2min5s". For 1500 the result is "1s500ms". For exactly 60000 the
     * minute check fails, giving "60s0ms".
     */
    public static String getDisplayableDuration(Long duration) {
        String ret = "";
        if (duration > 3600000) {
            long val = duration / 3600000;
            ret += val + "h";
            duration -= val * 3600000;
        }
        if (duration > 60000) {
            long val = duration / 60000;
            ret += val + "min";
            duration -= val * 60000;
        }
        if (duration > 1000) {
            long val = duration / 1000;
            ret += val + "s";
            duration -= val * 1000;
        }
        // Milliseconds are shown only when neither minutes nor hours were emitted.
        if (!ret.contains("min") && !ret.contains("h")) {
            ret += duration + "ms";
        }
        return ret;
    }

    /**
     * The record is built once from the inherited getLogJson base, so the level and duration of
     * the first call stick; any later call returns the same object unchanged.
     */
    private JSONObject generateFileLogTrace(Level level, Long duration) {
        if(resultJSON == null) {
            resultJSON = getLogJson();
            Utils.JSONUtils.put(resultJSON, LEVEL, level.toString());
            Utils.JSONUtils.put(resultJSON, TIME, duration);
            Utils.JSONUtils.put(resultJSON, TYPE, kpiMetrics.logType.name());
            Utils.JSONUtils.put(resultJSON, MESSAGE, getMessage());
            Utils.JSONUtils.put(resultJSON, CONTEXT, getInfosSupp());
        }
        return resultJSON;
    }

    public final JSONObject getResultJSON() {
        return resultJSON;
    }

    /**
     * Each metric ties a LogType, which gates recording and names the logcat tag, to a message
     * label and a warning threshold in milliseconds.
     */
    public enum KpiMetrics {
        UNKNOW(LogType.UNKNOW, "Unknow", 2000),
        PROCESS_AM(LogType.ANIMATIONS_MARKETING, "AM.Process", 2000),
        UPDATE_AM(LogType.ANIMATIONS_MARKETING, "AM.Update", 10000),

        GET_AM_AND_CONDITION(LogType.ANIMATIONS_MARKETING, "AM.GetAMAndCondition", 10000),

        CHECK_CONDITION_AM(LogType.ANIMATIONS_MARKETING, "AM.Check", 500),
        APPLY_EFFETS_AM(LogType.ANIMATIONS_MARKETING, "AM.Apply", 200),
        FILL_TABLE(LogType.ANIMATIONS_MARKETING, "Attribut.FillTable", 200),
        CLEAN_TABLE(LogType.ANIMATIONS_MARKETING, "Attribut.CleanTable",  200),
        ADD_LINE(LogType.ANIMATIONS_MARKETING, "Attribut.AddLine", 200),
        UPDATE_LINE(LogType.ANIMATIONS_MARKETING, "Attribut.UpdateLine", 200),
        REMOVE_LINE(LogType.ANIMATIONS_MARKETING, "Attribut.RemoveLine", 200),
        INIT_CONFIG(LogType.ANIMATIONS_MARKETING, "Attribut.InitConfig", 200),
        GENERATE_DETAIL_EFFET(LogType.ANIMATIONS_MARKETING, "AM.GenerateDetail", 200),


        VENTE_VALIDATION(LogType.VENTE, "Vente.Validation", 1000),
        VENTE_ABANDON(LogType.VENTE, "Vente.Abandon", 300),
        PANIER_AJOUT_ARTICLE(LogType.VENTE, "Cart.Article.Add", 100),
        DOCUMENT_AJOUT_REGLEMENT(LogType.VENTE, "Reglement.Add",  30),
        DOCUMENT_REGROUPEMENT_LIGNE(LogType.VENTE,"Vente.RegroupementLigne", 200),

        SQL(LogType.SQL, "Query", 100),
        API(LogType.API, "API", 2000),
        /**
         * 1000 * 60 * 3 = 180000 ms, so the start-up metrics only warn after three minutes.
         */
        DEMARRAGE_APPLI(LogType.START,"Application.Start", 1000 * 60 * 3),
        GENERATION_ARCHIVE(LogType.START,"Archive.Generate", 1000 * 60 * 3),
        ENVOI_ARCHIVE(LogType.START,"Archive.Send", 1000 * 60 * 3),
        NF_INIT_NORME_LINE(LogType.NF,"NF.Line.Init", 1000),
        NF_INIT_NORME_DOCUMENT(LogType.NF,"NF.Doc.Init ", 1000),
        NF_VALIDATE_NORME_DOCUMENT(LogType.NF,"NF.Doc.Validate", 1000),
        NF_INIT_NORME_CAISSE_MOVE(LogType.NF,"NF.Move.Init", 1000),
        NF_TRACE_TICKET(LogType.NF,"NF.Ticket.Trace", 1000),
        NF_TRACE(LogType.NF,"NF.Trace", 1000),
        IMPRESSION(LogType.VENTE,"Print", 3000),
        RECHERCHE_DOCUMENT_ACCUEIL(LogType.VENTE,"Accueil.Search.Document", 200),
        RECHERCHE_CLIENT_ACCUEIL(LogType.VENTE,"Accueil.Search.Client", 200),
        RECHERCHE_CLIENT_ANNUAIRE(LogType.VENTE,"Annuaire.Search.Client", 200),
        RECHERCHE_CLIENT_ANNUAIRE_EXTERNE(LogType.VENTE,"Annuaire.Search.ClientExterne", 200),
        RECHERCHE_ARTICLE_ACCUEIL(LogType.VENTE,"Accueil.Search.Article", 200),
        RECHERCHE_ARTICLE_EXTERNE(LogType.VENTE,"ArticleExterne", 200),
        RECHERCHE_ARTICLE_EXTERNE_ACCUEIL(LogType.VENTE,"Accueil.Search.ArticleExterne", 200),
        RECHERCHE_ARTICLE_EXTERNE_GL_LR(LogType.VENTE,"UniversalSearch.GL.LR", 200),
        RECHERCHE_ARTICLE_CATALOGUE(LogType.VENTE,"Catalogue.Search.Article", 200),
        RECHERCHE_ARTICLE_EXTERNE_CATALOGUE(LogType.VENTE,"Catalogue.Search.ArticleExterne", 200),
        RECHERCHE_ARTICLE_CODE_BARRE(LogType.SQL,"Search.ArticleCodeBarre", 50),
        PANIER_VERS_ENCAISSEMENT(LogType.VENTE, "Panier.Transition.Encaissement", 3000),

        /**
         * Threshold 0 means this metric is always logged at info level.
         */
        SYNCHRO_INITIALE(LogType.START,"Synchronisation", 0),
        SSO(LogType.SSO,"GL SSO", 500);

        private String message;
        private long delayBeforeWarning;
        private LogType logType;

        KpiMetrics(LogType logType, String message, long delayBeforeWarning) {
            this.logType = logType;
            this.message = message;
            this.delayBeforeWarning = delayBeforeWarning;
        }

        public LogType getType() {
            return logType;
        }

    }

    /**
     * Category of metrics; its state in the configuration decides whether metrics of that category
     * are recorded, and toString gives the logcat tag, e.g. LM_KPI_LOG_VENTE.
     */
    public enum LogType{
        UNKNOW,
        START,
        VENTE,
        ANIMATIONS_MARKETING,
        SQL,
        SSO,
        API,
        NF;

        /**
         * Every constant here uses the no-argument constructor, so this flag follows
         * DebugHolder.isDebugOrStaging(); the activity checks in this class go through getState,
         * not this flag.
         */
        boolean isActif;

        LogType(){
            this.isActif = DebugHolder.isDebugOrStaging();
        }

        LogType(boolean isActif){
            this.isActif = isActif;
        }

        public boolean isActif() {
            return isActif;
        }

        @Override
        public String toString(){
            return LOG_LM+"_"+name();
        }
    }

    /**
     * In-memory store of finished logs, used only on isMyTablette. Each log gets an increasing id
     * in mapKpi, megaMap lists the ids per metric, and valeursPossiblesParKpiMetrics collects the
     * distinct values seen for each context key of each metric.
     */
    public static class ConsulterLogsKpi{
        private static long idKpi = 1;
        private static Map<Long, Log_Kpi> mapKpi = new ConcurrentHashMap<>();
        private static Map<KpiMetrics, List<Long>> megaMap = new ConcurrentHashMap<>();
        private static KpiStacker stacker;
        private static Map<KpiMetrics, Map<String, List>> valeursPossiblesParKpiMetrics = new ConcurrentHashMap<>();

        /**
         * The stacker is created once, and only once a database exists; until then every ajouter
         * call tries again.
         */
        private static void init(){
            if(!DebugHolder.AF.isMyTablette()){
                return;
            }
            if(stacker != null){
                return;
            }
            if(DatabaseMaster.getInstance().getDatabase() == null){
                return;
            }
            stacker = new KpiStacker();
        }

        public static void ajouter(Log_Kpi log){
            if(!DebugHolder.AF.isMyTablette()){
                return;
            }
            init();
            insert(log);
            // The field is read into a local so the null check and the add use the same reference.
            KpiStacker stacker = ConsulterLogsKpi.stacker;
            if(stacker != null){
                stacker.add(log);
            }
        }

        private static void insert(Log_Kpi log) {
            if(!DebugHolder.AF.isMyTablette()){
                return;
            }
            // Ids start at 1 and increase by one per stored log.
            long id = idKpi++;
            mapKpi.put(id, log);
            JSONObject infoSup = log.getInfosSupp();

            addKpi(log.kpiMetrics, id);
            addValeurPossible(log.kpiMetrics, "app_version", Utils.JSONUtils.get(log.resultJSON, "app_version"));

            // Every context key is collected, both device fields and subclass entries;
            // addValeurPossible drops the metric-name key.
            Iterator<String> keys = infoSup.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                addValeurPossible(log.kpiMetrics, key, Utils.JSONUtils.get(infoSup, key));
            }
        }

        private static void addKpi(KpiMetrics kpiMetric, long idKpi){
            synchronized (megaMap) {
                if(!megaMap.containsKey(kpiMetric)){
                    megaMap.put(kpiMetric, new ArrayList<>());
                }
                megaMap.get(kpiMetric).add(idKpi);
            }
        }

        /**
         * Values are deduplicated with List.contains, i.e. equals: two KpiPrint logs with brands
         * "A", "A", "B" leave the brand list as [A, B].
         */
        private static void addValeurPossible(KpiMetrics kpiMetric, String key, Object value){
            if(key.equals(KPIMETRICS)){
                return;
            }
            synchronized (valeursPossiblesParKpiMetrics) {
                if (!valeursPossiblesParKpiMetrics.containsKey(kpiMetric)) {
                    valeursPossiblesParKpiMetrics.put(kpiMetric, new HashMap<>());
                }
                Map<String, List> mapValeursKpiMetric = valeursPossiblesParKpiMetrics.get(kpiMetric);

                if (!mapValeursKpiMetric.containsKey(key)) {
                    mapValeursKpiMetric.put(key, new ArrayList());
                }

                List listValeurPossible = mapValeursKpiMetric.get(key);

                if (listValeurPossible != null && !listValeurPossible.contains(value)) {
                    listValeurPossible.add(value);
                }
            }

        }

        public static List<KpiMetrics> getMetrics(){
            // Returns a copy holding the metrics that have at least one stored log.
            return new ArrayList<>(valeursPossiblesParKpiMetrics.keySet());
        }

        public static Map<String, List> getMapPossibles(KpiMetrics kpiMetric){
            // Returns the live inner map, or null for a metric never recorded.
            return valeursPossiblesParKpiMetrics.get(kpiMetric);
        }

        /**
         * Logs come back in insertion order; an unknown metric gives an empty list, and ids with
         * no stored log are skipped.
         */
        public static List<Log_Kpi> getAllKpi(KpiMetrics kpiMetricsToSearch) {
            if(!megaMap.containsKey(kpiMetricsToSearch)){
                return new ArrayList<>();
            }
            List<Log_Kpi> logsKpi = new ArrayList<>();
            synchronized (megaMap) {
                List<Long> listeIdKpi = megaMap.get(kpiMetricsToSearch);
                for (long idKpi : listeIdKpi) {
                    synchronized (mapKpi) {
                        Log_Kpi log_kpi = mapKpi.get(idKpi);
                        if(log_kpi != null) {
                            logsKpi.add(log_kpi);
                        }
                    }
                }
            }
            return logsKpi;
        }

        private static class KpiStacker extends fr.zalritia.core.utils.Utils.Stacker<Log_Kpi>{

            @Override
            protected void execute(Log_Kpi object) {
                if(!DebugHolder.AF.isMyTablette()){
                    return;
                }
                if(DatabaseMaster.getInstance().getDatabase() == null){
                    return;
                }
            }

        }
    }

    /**
     * Reads "default_level" (default 1) and the per-type "log_types_levels" object from the
     * configuration variable. For example, {"default_level":0,"log_types_levels":{"SQL":1}} makes
     * only SQL active. A JSONException leaves that type out of the map, so getState treats it as
     * inactive.
     */
    private final static HashMap<String, Integer> getLogState() {
        if (logState == null) {
            logState = new HashMap<String, Integer>();
            JSONObject stateFromConfig = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOG_KPI_STATE);
            int defaultState = GetterUtil.getInt(stateFromConfig, "default_level", 1);
            JSONObject statesFromConfig = GetterUtil.getJson(stateFromConfig, "log_types_levels");

            for(LogType type : LogType.values()) {
                try {
                    logState.put(type.name(), statesFromConfig.has(type.name()) ? GetterUtil.getInt(statesFromConfig.get(type.name())) : defaultState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return logState;
    }

    public final static boolean getState(@Nonnull LogType type) {
        HashMap<String, Integer> currentLogState = getLogState();
        // Only a stored value of exactly 1 is active; 0, 2 or a missing entry all count as
        // inactive.
        if (currentLogState != null && currentLogState.containsKey(type.name()) && currentLogState.get(type.name()) == 1)
            return true;
        else
            return false;
    }

    public final static void setState(@Nonnull LogType type, boolean data){
        // The cache is loaded first if needed, then the whole map is written back to the
        // configuration variable.
        getLogState().put(type.name(), data ? 1 : 0);
        saveLogState();
    }

    private static void saveLogState() {
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.LOG_KPI_STATE, new JSONObject(logState));
    }

    /**
     * Builds the state exactly as getLogState does, but always, discarding any cached map.
     */
    public static void resetLogState() {
        logState = new  HashMap<String, Integer>();
        JSONObject stateFromConfig = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOG_KPI_STATE);
        int defaultState = GetterUtil.getInt(stateFromConfig, "default_level", 1);
        JSONObject statesFromConfig = GetterUtil.getJson(stateFromConfig, "log_types_levels");

        for(LogType type : LogType.values()) {
            try {
                logState.put(type.name(), statesFromConfig.has(type.name()) ? GetterUtil.getInt(statesFromConfig.get(type.name())) : defaultState);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<LogType> getLogs() {
        return Arrays.asList(LogType.values());
    }

    /**
     * Print metric whose printer brand, model and order count are added to the context when end()
     * runs.
     */
    public static class KpiPrint extends Log_Kpi{

        private String model;
        private String brand;
        private int ordres;

        public KpiPrint(String brand, String model, int ordres) {
            super(KpiMetrics.IMPRESSION);
            this.brand = brand;
            this.model = model;
            this.ordres = ordres;
        }

        @Override
        protected void setInfosSupp() {
            this.addInfoSupp("brand", brand);
            this.addInfoSupp("model", model);
            this.addInfoSupp("ordres", ordres);
        }
    }

    /**
     * SQL metric: the query text goes into the context and is appended to both the console line
     * and the notifier.
     */
    public static class KpiSQL extends Log_Kpi{

        private String sql;

        public KpiSQL(String sql) {
            super(KpiMetrics.SQL);
            this.sql = sql;
        }

        @Override
        protected void setInfosSupp() {
            addInfoSupp("sql", sql);
        }

        @Override
        protected String generateLogNotifier(long duration) {
            return super.generateLogNotifier(duration) + " [SQL : '"+sql+"']";
        }

        @Override
        protected String generateConsoleLogTrace(long duration) {
            return super.generateConsoleLogTrace(duration) + " ['"+sql+"']";
        }
    }

    /**
     * API metric: the console and notifier suffixes join prefixApi and api directly, so "v1/" and
     * "ping" give 'v1/ping'.
     */
    public static class KpiApi extends Log_Kpi{

        private String url;
        private String prefixApi;
        private String api;

        public KpiApi(String url, String prefixApi, String api) {
            super(KpiMetrics.API);
            this.url = url;
            this.prefixApi = prefixApi;
            this.api = api;
        }

        @Override
        protected void setInfosSupp() {
            addInfoSupp("url", url);
            addInfoSupp("prefixApi", prefixApi);
            addInfoSupp("api", api);
        }

        @Override
        protected String generateLogNotifier(long duration) {
            return super.generateLogNotifier(duration) + " [API : '"+prefixApi+api+"']";
        }

        @Override
        protected String generateConsoleLogTrace(long duration) {
            return super.generateConsoleLogTrace(duration) + " [API : '"+prefixApi+api+"']";
        }
    }

    public static class KpiAjoutArticle extends Log_Kpi{

        private LMBDocLineStandard docLine;

        public KpiAjoutArticle(LMBDocLineStandard pDocLine) {
            super(KpiMetrics.PANIER_AJOUT_ARTICLE);
            docLine = pDocLine;
        }

        @Override
        protected void setInfosSupp() {
            // The article key is read when end() runs, not at construction, so it reflects the
            // line's article at that moment.
            this.addInfoSupp("id_article", docLine.getArticle().getKeyValue());
        }
    }

    /**
     * Variant whose console line ends with the full context JSON.
     */
    public static class KpiWithInfoSuppDisplayed extends Log_Kpi{

        public KpiWithInfoSuppDisplayed(KpiMetrics kpiMetrics){
            super(kpiMetrics);
        }

        @Override
        protected String generateConsoleLogTrace(long duration) {
            return super.generateConsoleLogTrace(duration) + " infos supp : " + getInfosSupp().toString();
        }
    }

    /**
     * Rebuilds a log from a stored record: duration from TIME, context from CONTEXT, and the
     * metric from the name inside the context. start and msg are not restored, and valueOf throws
     * IllegalArgumentException for an unknown name.
     */
    private Log_Kpi(JSONObject resultJSON) {
        this.resultJSON = resultJSON;
        duration = Utils.JSONUtils.getLong(resultJSON, TIME);
        infosSupp = Utils.JSONUtils.getJSONObject(resultJSON, CONTEXT);
        kpiMetrics = KpiMetrics.valueOf(Utils.JSONUtils.getString(infosSupp, KPIMETRICS));
    }
}
