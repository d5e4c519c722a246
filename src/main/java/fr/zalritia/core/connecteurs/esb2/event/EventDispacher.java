/*
 * Processes a batch of messages taken from the ESB reception queue and marks each one processed in
 * the esb_reception_queue table. dispachEvents routes each message by its event name.
 * Synchronisation events run a catalogue synchronisation inside a LockableObject task and flag
 * themselves in its completion callback. Marketing and brand events are applied at once,
 * configuration updates are deferred, and any other name is resolved to a factory method called by
 * reflection. The results are gathered into groups of consecutive results with the same type,
 * committed in arrival order, and then the reflectively handled messages are flagged in one
 * update.
 */
package fr.zalritia.core.connecteurs.esb2.event;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.LongSparseArray;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.datas.InformationEnseigne;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.LMBMessage;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryBuilder;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.LMBCatalogueEsclaveEvent;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.images.LMBImageConfigDownloader;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.LogSendingProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.animationMarketing.LMBAMEvent;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.process.animationMarketing.SynchronisationLockResult;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of each batch lives in instance fields that every dispachEvents call resets, so
 * overlapping calls on the shared instance would share the id list, the result groups and the
 * counter.
 */
public class EventDispacher {

    /**
     * Created lazily by getInstance on first use and returned on every later call.
     */
    protected static EventDispacher SINGLETON = null;

    public static EventDispacher getInstance() {
        if (SINGLETON == null) {
            SINGLETON = new EventDispacher();
        }
        return SINGLETON;
    }

    /**
     * Supplies the factory for the prefix of an event name; while it is null, every message that
     * reaches the default branch is ignored and counted as not handled.
     */
    private FactoryBuilder factoryBuilder;
    /**
     * Ids of messages whose factory method returned without throwing; they are flagged together
     * after the results are committed, even when the returned result was null or of an unknown
     * type.
     */
    private List<Long> idMessageToFlag;
    /**
     * Recreated for each batch by initProcess, so results from an earlier batch are never
     * committed again.
     */
    private MessageResultListArray messageResultListArray;
    /**
     * Counts the messages passed to ignoreMessage during the current batch; it is returned by
     * dispachEvents.
     */
    private int notHandled;

    public void setFactoryBuilder(FactoryBuilder factoryBuilder) {
        this.factoryBuilder = factoryBuilder;
    }

    /**
     * Must run before any message of the batch is handled, because addMessageResult and the
     * default branch write into these two fields.
     */
    private void initProcess(){
        idMessageToFlag = new ArrayList<>();
        messageResultListArray = new MessageResultListArray();
    }

    private void addMessageResult(LMBMessageResult lmbMessageResult){
        messageResultListArray.add(lmbMessageResult);
    }

    /**
     * Handles the messages in list order and returns how many were ignored. Factory results and
     * deferred configuration updates are only applied in commitMessageResults, after the whole
     * list has been walked. Synchronisation messages are flagged from their own callbacks.
     */
    public final Integer dispachEvents(final List<LMBMessage> lmbMessages) {
        notHandled = 0;
        initProcess();
        int nbMesages = lmbMessages.size();
        // The message is effectively final, so the anonymous Runnable created for
        // configuration.update can capture it.
        for (int i = 0, lmbMessagesSize = nbMesages; i < lmbMessagesSize; i++) {
            LMBMessage message = lmbMessages.get(i);
            Log_Dev.edi.i(EventDispacher.class, "dispatchEvents", "Traitement du message : " + message.getEventName() +" ("+(i+1)+"/"+nbMesages+")");
            switch (message.getEventName()){
                /** GESTION DES SYNCHRO **/
                case "sync.init_data":{
                    // Runs the full synchronisation directly and then marks the synchroniser as
                    // finished.
                    launchSynchroInitiale(message);
                    break;
                }
                // These events are flagged only in the completion callback passed to
                // launchSynchro, not when this switch returns.
                case "annuaire_esclave.init_annuaire":
                case "annuaire_esclave.update_annuaire":{
                    launchSynchro(message);
                    break;
                }
                // Only this event also posts the synchronisation lock message around the work and
                // pauses log sending.
                case "catalogue_esclave.update_catalogue":{
                    launchSynchroLocked(message);
                    break;
                }
                case "catalogue_esclave.init_catalogue":
                case "article.bulk_update_stock":{
                    launchSynchro(message);
                    break;
                }
                case "licences_esclave.update_licences":
                case "licences_esclave.init_licences":{
                    launchSynchro(message);
                    break;
                }
                case "animation_marketing.update_prerequisites":{
                    launchSynchro(message);
                    break;
                }
                // Each of these events is applied immediately, before any factory result of the
                // batch is committed, and is flagged on its own.
                case "update_am_liste":
                case "update_am_compteur":
                case "update_am_compteur_individuel":
                case "am_coupon.update":
                case "am_compteur.update":
                case "am_client_periode.update":{
                    LMBAMEvent.manageAmConditionUpdate(message.getMessage());
                    flagAsTraited(message);
                    break;
                }
                case "enseigne.update":{
                    InformationEnseigne.update(message.getMessage());
                    flagAsTraited(message);
                    break;
                }
                // The handler is wrapped in a Runnable of type OTHER, so it runs at commit time in
                // the order of its group. It is neither added to idMessageToFlag nor flagged here;
                // handleConfigEvent flags or ignores the message itself.
                case "configuration.update":{
                    LMBMessageResult lmbMessageResult = new LMBMessageResult(LMBMessageResult.MessageResultType.OTHER, null);
                    lmbMessageResult.setMessageTraited(new Runnable() {
                        @Override
                        public void run() {
                            handleConfigEvent(message);
                        }
                    });
                    addMessageResult(lmbMessageResult);
                    break;
                }
                /** GESTION DES MESSAGES DE BASE **/
                default: {
                    // The part of the name before the first dot selects the factory, and the part
                    // after it names the method. For example, "article.insert" calls
                    // insert(JSONObject) on the factory for "article", and "a.b.c" uses only "a"
                    // and "b".
                    final String[] event = message.getEventName().split(Pattern.quote("."));
                    // A null return means getLmbFactory has already ignored the message, so
                    // nothing more is done for it.
                    LMBFactory<? extends LMBMetaModel> factory = getLmbFactory(event[0], message);
                    if (factory != null) {
                        try {
                            // The method is looked up by name with a single JSONObject parameter.
                            // If the name has no dot, event[1] throws inside this try, so such a
                            // message is ignored rather than stopping the batch.
                            LMBMessageResult result = (LMBMessageResult) factory.getClass().getMethod(event[1], JSONObject.class).invoke(factory, message.getMessage());
                            // The id is recorded only after the invocation returns, so a message
                            // whose method throws is flagged through ignoreMessage instead.
                            idMessageToFlag.add(message.getId_message());
                            dispatchMessageResult(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log_Dev.edi.w(EventDispacher.class, "dispachEvents", "Erreur lors du traitement du message : " + message.getEventName() + " => " + message.getMessage().toString());
                            Log_Dev.edi.e(EventDispacher.class, "dispachEvents", GetterUtil.defaultIfNull(e.getMessage(), e.getCause() == null ? "" : e.getCause().getMessage()), e.getStackTrace());
                            // Any failure, including a missing method or an exception thrown by
                            // the factory, marks the message as processed and increases
                            // notHandled; it is not retried.
                            ignoreMessage(message);
                        }
                    }
                    break;
                }
            }
        }
        Log_Dev.edi.d(EventDispacher.class, "dispatchEvents", "Fin traitement de tous les messages ("+lmbMessages.size()+")");
        // The groups are committed first and the collected ids are flagged afterwards.
        commitMessageResults();

        return notHandled;
    }

    /**
     * The complete synchronisation runs directly on the current thread, so the message is flagged
     * and the synchroniser is told it is finished only after launchSynchroComplete returns.
     */
    private void launchSynchroInitiale(LMBMessage message){
        new LMBCatalogueEsclaveEvent().launchSynchroComplete(message.getMessage());
        flagAsTraited(message);
        Log_Dev.init.d(EventDispacher.class, "dispatchEvent", "Le message de synchronisation est terminé.");
        LMBSynchronisator.getInstance().setSynchroFinished();
    }

    private void launchSynchroLocked(final LMBMessage message){
        // Posts a SYNCHRO_LOCK message carrying true on the main looper before the work starts;
        // the completion callback posts the same message with false.
        Message msgSynchro = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.SYNCHRO_LOCK, new SynchronisationLockResult(true));
        RoverCashMessageService.getInstance().post(msgSynchro);
        // Log sending is stopped for the length of the synchronisation and restarted in the
        // completion callback.
        LogSendingProcess.getInstance().stop();
        // The synchronisation runs only when LockableObject calls onUnlocked. Every step after it,
        // including flagging, happens in the Runnable given to launchSynchro.
        LockableObject.start(new LockableObject.OnUnlockedListener() {
            @Override
            public void onUnlocked(final LockableObject.LockableObjectTask lockableObjectTask) {
                new LMBCatalogueEsclaveEvent().launchSynchro(message.getMessage(), new Runnable() {
                    @Override
                    public void run() {
                        Message msgSynchro = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.SYNCHRO_LOCK, new SynchronisationLockResult(false));
                        RoverCashMessageService.getInstance().post(msgSynchro);
                        LogSendingProcess.getInstance().start();
                        flagAsTraited(message);
                        Log_Dev.edi.d(EventDispacher.class, "launchSynchro", "Fin du traitement du message " + message.getEventName());
                        // The task is released as the last step, after the lock has been lifted,
                        // log sending restarted and the message flagged.
                        lockableObjectTask.release();
                    }
                });
            }
        });
    }

    /**
     * Same as launchSynchroLocked, but without the lock message and without pausing log sending;
     * the message is flagged and the task released only when the synchronisation callback runs.
     */
    private void launchSynchro(final LMBMessage message){
        LockableObject.start(new LockableObject.OnUnlockedListener() {
            @Override
            public void onUnlocked(final LockableObject.LockableObjectTask lockableObjectTask) {
                new LMBCatalogueEsclaveEvent().launchSynchro(message.getMessage(), new Runnable() {
                    @Override
                    public void run() {
                        flagAsTraited(message);
                        Log_Dev.edi.d(EventDispacher.class, "launchSynchro", "Fin du traitement du message " + message.getEventName());
                        lockableObjectTask.release();
                    }
                });
            }
        });
    }

    /**
     * Wraps the id in a one-element list so that a single message and a batch go through the same
     * update.
     */
    private void flagAsTraited(LMBMessage message){
        flagAsTraited(Arrays.asList(message.getId_message()));
    }

    /**
     * Sets statut to 1 and stamps date_traitement with the current time for every listed id. For
     * example, ids 12 and 15 give "WHERE id IN (12,15)".
     */
    private void flagAsTraited(List<Long> id_messages){
        QueryExecutor.rawQuery("UPDATE esb_reception_queue"
                +" SET statut = 1, "
                +"date_traitement = '"+LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime())+"' "
                +"WHERE id IN ("+ StringUtils.join(id_messages, ",") +")");
    }

    /**
     * Returns the factory registered for the prefix of the event name. When there is no builder or
     * no matching factory, it logs the message, ignores it (so it counts in notHandled) and
     * returns null.
     */
    private LMBFactory<? extends LMBMetaModel> getLmbFactory(String event, LMBMessage message){
        LMBFactory<? extends LMBMetaModel> factory = factoryBuilder != null ? factoryBuilder.getFactory(event) : null;
        if (factory != null) {
            return factory;
        }

        Log_Dev.edi.w(EventDispacher.class, "dispachEvents", "Erreur lors de l'insertion du message " + message.getEventName() + " => type de message inconnu");
        ignoreMessage(message);
        return null;
    }


    /**
     * Ignoring still flags the row as processed, so the message leaves the queue; only the counter
     * records that it was not handled.
     */
    private void ignoreMessage(LMBMessage message){
        notHandled++;
        flagAsTraited(message);
    }

    /**
     * Order matters here. The grouped inserts, deletes and deferred Runnables are applied first,
     * and only then are the ids of the reflectively handled messages marked processed.
     */
    private void commitMessageResults() {
        messageResultListArray.commitMessages();
        flagAsTraited(idMessageToFlag);
    }

    /**
     * Null results and results of an unlisted type are not queued, and the false return is not
     * used by dispachEvents.
     */
    private boolean dispatchMessageResult(LMBMessageResult lmbMessageResult) {
        if (lmbMessageResult != null) {
            // INSERT_OR_UPDATE, DELETED and OTHER are all queued alike; the grouping by type
            // happens in MessageResultListArray.add.
            switch (lmbMessageResult.getMessageResultType()) {
                case INSERT_OR_UPDATE:
                case DELETED: {
                    addMessageResult(lmbMessageResult);
                    break;
                }
                case OTHER:{
                    addMessageResult(lmbMessageResult);
                    break;
                }
                default:
                    Log_Dev.edi.w(EventDispacher.class, "dispatchMessageResult", "Type de resultat " + lmbMessageResult.getMessageResultType() + " inconnu");
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies every entry of datas.configurations in order. Any exception, such as a missing
     * "datas", "configurations", "cle" or "valeur" field, ignores the whole message, while the
     * entries already applied stay applied.
     */
    private void handleConfigEvent(LMBMessage message){
        try {
            MappingManager mappingManager = MappingManager.getInstance();

                JSONObject data = message.getMessage().getJSONObject("datas");
                // The reboot flag defaults to false when absent and is stored before any
                // configuration entry is read.
                boolean appRequireReboot = data.optBoolean("reboot", false);
                mappingManager.setVariableValue(RoverCashVariableInstance.APP_NEED_CONFIG_REBOOT, appRequireReboot);
                JSONArray confs = data.getJSONArray("configurations");
                for (int index = 0; index < confs.length(); index++) {
                    JSONObject conf = confs.getJSONObject(index);
                    Object cle = conf.get("cle");
                    Object valeur = conf.get("valeur");

                    // Each comparison below uses the received key as a regular expression matched
                    // against the literal name, so a plain key is matched only when it is equal to
                    // that name.
                    String strCle = cle.toString();
                    // The favourite printer and the favourite payment terminal bypass the variable
                    // lookup and skip the rest of the loop for this entry.
                    if("imprimante_fav".matches(strCle)) {
                        LMBPrinterUtils.setFavori(GetterUtil.getString(valeur));
                        continue;
                    }else if("terminal_paiement_fav".matches(strCle)) {
                        RCPaymentDevice.Utils.setFavori(GetterUtil.getString(valeur));
                        continue;
                    }else if(cle == null || valeur == null){
                        continue;
                    }

                    // Keys with no matching variable fall through to the uuid_lm_tarif check in
                    // the else branch.
                    RoverCashVariable variable = RoverCashVariableInstance.getRoverCashVariableByKey(String.valueOf(cle));

                    if (variable != null) {
                        boolean updated;
                        // A value that is empty erases the variable. A value made only of blanks
                        // that contains a space, such as " ", is blank but contains a space, so it
                        // is stored as is.
                        if(StringUtils.isBlank(String.valueOf(valeur)) && !valeur.toString().contains(" ")){
                            updated = mappingManager.eraseVariableValue(variable);
                        }else{
                            updated = mappingManager.setVariableValue(variable, valeur);
                        }
                        // The side effects below run only when the mapping manager reports that
                        // the value was written or erased.
                        if(updated) {
                            // The new company name is copied only into the profile that matches
                            // the active profile, and then all profiles are saved.
                            if ("informations_entreprise_nom".matches(strCle)) {
                                List<RoverCashProfile> profiles = RoverCashProfiles.getAllProfiles(false);
                                for (RoverCashProfile profile : profiles) {
                                    if (profile.isSameAs(ProfileHolder.getActive()))
                                        profile.setEntrepriseName(valeur.toString());
                                }
                                RoverCashProfiles.saveProfiles(profiles);
                            } else if ("informations_entreprise_logo".matches(strCle) || "informations_magasin_logo".matches(strCle)) {
                                // The logo key selects which stored image variable to refresh.
                                // Before the download, its current value is copied into the
                                // matching _HTTP variable.
                                RoverCashVariable<String> type_image;
                                if ("informations_entreprise_logo".matches(strCle)) {
                                    type_image = RoverCashVariableInstance.COMPANY_LOGO;
                                    mappingManager.setVariableValue(RoverCashVariableInstance.COMPANY_LOGO_HTTP, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_LOGO));
                                } else {
                                    type_image = RoverCashVariableInstance.MAGASIN_LOGO;
                                    mappingManager.setVariableValue(RoverCashVariableInstance.MAGASIN_LOGO_HTTP, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_LOGO));
                                }
                                String url = MappingManager.getInstance().getVariableValue(type_image);
                                // Only a value that starts with "http" triggers a download; any
                                // other value leaves the stored logo untouched.
                                if(url != null && url.startsWith("http")) {
                                    LMBImageConfigDownloader lmbImageConfigDownloader = new LMBImageConfigDownloader(type_image, new LMBImageConfigDownloader.ImageLoadedListener() {
                                        @Override
                                        public void onImageLoaded(Bitmap bitmap) {

                                        }
                                    });
                                    lmbImageConfigDownloader.execute();
                                }
                            } else if ("afficheur_client".matches(strCle)) {
                                // Both customer display images are refreshed from URLs read inside
                                // the AFFICHEUR_CLIENT JSON value, so a change to that single key
                                // reloads both sizes.
                                downloadImageAfficheurClient(RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_LARGE, "afficheur_client_logo_large", "url_image_large");
                                downloadImageAfficheurClient(RoverCashVariableInstance.AFFICHEUR_CLIENT_LOGO_SMALL, "afficheur_client_logo_small", "url_image_small");
                            } else if ("panier_image_fond".matches(strCle)) {
                                downloadImageConstante(RoverCashVariableInstance.PANIER_IMAGE_FOND, "panier_image_fond");
                            } else if ("config_apk".matches(strCle)) {
                                // The cached APK configuration is reset first, so the "diagnostic"
                                // level is read from the newly stored value; a blank level starts
                                // no diagnostic.
                                ConfigAPK.reset();
                                String diag_level = GetterUtil.getString(Utils.JSONUtils.search(RoverCashVariableInstance.CONFIG_APK.get(), "diagnostic"));
                                if (StringUtils.isNotBlank(diag_level)) {
                                    fr.zalritia.core.utils.Utils.Diagnostic.start(diag_level);
                                }
                            } else if ("panier_scan_rapide".matches(strCle)) {
                                UniversalSearchFunction.load();
                            } else if("log_dev_priority_level".matches(strCle)){
                                Log_Dev.configuration.d(EventDispacher.class, "handleConfigEvent", "Refresh des logs dev");
                                Log_Dev.resetLogPriorities();
                            } else if("log_kpi_priority_level".matches(strCle)){
                                Log_Dev.configuration.d(EventDispacher.class, "handleConfigEvent", "Refresh des logs dev");
                                Log_Kpi.resetLogState();
                            } else if("log_user_priority_level".matches(strCle)){
                                Log_Dev.configuration.d(EventDispacher.class, "handleConfigEvent", "Refresh des logs dev");
                                Log_User.resetLogState();
                            }
                        }
                    } else if(String.valueOf(cle).matches("uuid_lm_tarif")){
                        // The uuid is escaped and quoted by DatabaseUtils.sqlEscapeString before
                        // it is put into the where clause. When no tariff matches, the default
                        // tariff is left unchanged.
                        String uuidEscaped = DatabaseUtils.sqlEscapeString(valeur.toString());
                        LMBTarifs tarif = UIFront.get(LMBTarifs.class, "uuid_lm = " + uuidEscaped, false);
                        if(tarif != null){
                            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.DEFAUT_ID_TARIF, tarif.getKeyValue());
                            DocHolder.getInstance().setIdTarif(tarif.getKeyValue());
                        }
                    }
                }

            // This point is reached only when every entry was processed without an exception.
            flagAsTraited(message);
        } catch (Exception e){
            Log_Dev.configuration.w(EventDispacher.class, "handleConfigEvent", "Impossible de traité l'evenement "+ message.getEventName() +" : "+ e.getMessage());
            ignoreMessage(message);
        }
    }

    /**
     * Reads the URL under keyInJSON from the AFFICHEUR_CLIENT JSON variable. If that key is
     * absent, the JSONException is only printed and the stored image is neither downloaded nor
     * cleared.
     */
    private void downloadImageAfficheurClient(RoverCashVariable<String> type_image, String shftKey, String keyInJSON){
        try {
            downloadImage(type_image, shftKey, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AFFICHEUR_CLIENT).getString(keyInJSON));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the variable's own stored value as the URL to download.
     */
    private void downloadImageConstante(RoverCashVariable<String> type_image, String shftKey){
        downloadImage(type_image, shftKey, MappingManager.getInstance().getVariableValue(type_image));
    }

    /**
     * Starts a download for a non-blank URL that starts with "http". Any other URL, null included,
     * clears the variable to an empty string.
     */
    private void downloadImage(RoverCashVariable<String> type_image, String shftKey, String url){
        if(!StringUtils.isBlank(url) && url.startsWith("http")) {
            LMBImageConfigDownloader lmbImageConfigDownloader = new LMBImageConfigDownloader(type_image, url, shftKey, new LMBImageConfigDownloader.ImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {

                }
            });
            lmbImageConfigDownloader.execute();
        } else {
            MappingManager.getInstance().setVariableValue(type_image, "");
        }
    }

    /**
     * Keeps the arrival order across result types. Consecutive results of the same type share one
     * group, and a change of type opens a new group with the next key.
     */
    private static class MessageResultListArray {
        /**
         * Groupes successifs de résultats de même type, indexés par leur ordre d'arrivée.
         */
        private LongSparseArray<MessageResultList> messageResultListArray;

        public MessageResultListArray() {
            messageResultListArray = new LongSparseArray<>();
        }

        public void add(LMBMessageResult lmbMessageResult) {
            // New groups always take the next consecutive key starting at 0, so the last group
            // sits at size() - 1 and commitMessages can read the groups back with get(i).
            int idx = messageResultListArray.isEmpty() ? 0 : messageResultListArray.size() - 1;
            MessageResultList messageResultList = messageResultListArray.get(idx);
            if (messageResultList == null) {
                messageResultList = new MessageResultList();
            } else {
                // For example, the sequence INSERT, INSERT, DELETED, INSERT gives the groups
                // 0:[INSERT, INSERT], 1:[DELETED] and 2:[INSERT]. The later insert therefore runs
                // after the delete instead of being merged with the first group.
                if (lmbMessageResult.getMessageResultType() != messageResultList.messageResultType) {
                    idx++;
                    messageResultList = new MessageResultList();
                }
            }
            messageResultList.add(lmbMessageResult);
            // When the key already exists, append replaces the entry with the same group, which
            // has just been extended; when the key is new, it adds a group at the end.
            messageResultListArray.append(idx, messageResultList);
        }

        public void commitMessages() {
            // The groups are applied in key order, so database writes and deferred handlers run in
            // the order in which their results arrived.
            for (int i = 0; i < messageResultListArray.size(); i++) {
                MessageResultList messageResultList = messageResultListArray.get(i);
                if (messageResultList != null) {
                    switch (messageResultList.messageResultType) {
                        case INSERT_OR_UPDATE: {
                            Log_Dev.edi.d(EventDispacher.class, "commitMessageResults", "updating objects ("+ messageResultList.messageResultList.size()+")");
                            QueryExecutor.bulkInsertOrUpdate(messageResultList.messageResultList);
                            break;
                        }
                        case DELETED: {
                            Log_Dev.edi.d(EventDispacher.class, "commitMessageResults", "deleting objects ("+ messageResultList.messageResultList.size()+")");
                            QueryExecutor.bulkDelete(messageResultList.messageResultList);
                            break;
                        }
                        // OTHER results have no bulk operation; each result's onMessageTraited is
                        // called in turn, which is where configuration updates are applied.
                        case OTHER: {
                            for (int idx = 0; idx < messageResultList.messageResultList.size(); idx++) {
                                LMBMessageResult lmbMessageResult = messageResultList.messageResultList.get(idx);
                                lmbMessageResult.onMessageTraited();
                            }
                            break;
                        }
                        default: {
                            Log_Dev.edi.w(EventDispacher.class, "commitMessageResults", "type inconnu ("+ messageResultList.messageResultType +")");
                        }
                    }
                }
            }
        }

        /**
         * The type of a group is set by the first result added to it; the check in add ensures
         * that later results have the same type.
         */
        private static class MessageResultList {
            private LMBMessageResult.MessageResultType messageResultType;
            private List<LMBMessageResult> messageResultList;
            MessageResultList() {
                messageResultList = new ArrayList<>();
            }

            void add(LMBMessageResult lmbMessageResult) {
                messageResultType = lmbMessageResult.getMessageResultType();
                messageResultList.add(lmbMessageResult);
            }
        }
    }
}
