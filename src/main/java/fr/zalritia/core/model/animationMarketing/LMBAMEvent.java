/*
 * Handles animation condition updates in both directions. notifyAmConditionUpdate posts the
 * condition uuid and its params to the web service tied to an AMEvent. If the call fails, it
 * queues a custom LMBEvent with the same body, under that AMEvent's event name, through
 * MetaFront.queueSaveOperation. manageAmConditionUpdate takes an incoming message, looks up the
 * condition's type reference and id by uuid, and hands the id and the message to the matching
 * AMConditionsEnum handler.
 */
package fr.zalritia.core.model.animationMarketing;

import android.database.DatabaseUtils;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBAMEvent {

    private final static String UUID_AM_CONDITION = "uuid_am_condition";
    private final static String PARAMS = "params";

    public static void notifyAmConditionUpdate(final AMEvent amEvent, String uuid, JSONObject params) {
        // This is final so the failure callback can reuse the exact same body when it builds the
        // fallback event.
        final JSONObject body = new JSONObject();
        try {
            body.put(UUID_AM_CONDITION, uuid);
            body.put(PARAMS, params);

            LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, amEvent.ws, new httpResponseListenerNew() {
                @Override
                public void onFailed(int error_code, String error_message) {
                    Log_Dev.client.d(LMBAMEvent.class, "notifyAmConditionUpdate.onFailed", "Echec de l'appel de l'api " + amEvent.ws + " code " + error_code + " message " + error_message);

                    MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.CUSTOM, new LMBEventMaker() {

                        @Override
                        public String getEvtModelName() {
                            return amEvent.eventName;
                        }

                        @Override
                        public Map<String, Object> getParams() {
                            return JsonUtils.jsonToMap(body);
                        }

                        @Override
                        public Map<String, Object> getMapForEDI() {
                            // The EDI export gets the same map as the params, and both are built
                            // from the request body.
                            return getParams();
                        }

                        @Override
                        public int getIdRefType() {
                            // The fallback event reports reference type 0 and a null LMB
                            // reference, which ties it to no record.
                            return 0;
                        }

                        @Override
                        public String getRefLmb() {
                            return null;
                        }
                    }));
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    Log_Dev.client.d(LMBAMEvent.class, "notifyAmConditionUpdate.onSuccess", "Retour de l'appel de l'api " + amEvent.ws + " : " + response.string);
                }
            });

            request.executePost(body.toString(), false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void manageAmConditionUpdate(JSONObject msgParams) {
        String uuid = GetterUtil.getString(msgParams, UUID_AM_CONDITION);
        String request = "SELECT amct.ref_am_condition_type FROM am_conditions_types amct" +
                " JOIN am_conditions amc ON amct.id_am_condition_type = amc.id_am_condition_type";
        // DatabaseUtils.sqlEscapeString escapes and quotes the uuid before it goes into both
        // queries.
        request += " AND amc.uuid = " + DatabaseUtils.sqlEscapeString(uuid);
        String refType = QueryExecutor.rawSelectValue(request);

        String request2 = "SELECT id_am_condition FROM am_conditions" +
                " WHERE uuid = " + DatabaseUtils.sqlEscapeString(uuid);
        Long idAmCondition = QueryExecutor.rawSelectLong(request2);

        try {
            // refType must equal an AMConditionsEnum constant name. A null or unknown type, or any
            // exception from the handler, is caught here, so nothing is handled and nothing is
            // logged.
            AMConditionsEnum.valueOf(refType).conditionsCheck.manageConditionEvent(idAmCondition, msgParams);
        } catch (Exception e) {
        }
    }



    /**
     * Pairs each kind of update with the API it is posted to and the event name used for the
     * queued fallback; both counter kinds share UPDATE_COMPTEUR and differ only by event name.
     */
    public enum AMEvent{
        COMPTEUR_INDIVIDUEL(ApiUtil.APIs.UPDATE_COMPTEUR.toString(), "update_am_compteur_individuel"),
        COMPTEUR(ApiUtil.APIs.UPDATE_COMPTEUR.toString(), "update_am_compteur"),
        LISTE(ApiUtil.APIs.UPDATE_LISTE.toString(), "update_am_liste")
        ;

        String ws, eventName;
        AMEvent(String api, String eventName){
            this.ws = api;
            this.eventName = eventName;
        }

    }

}
