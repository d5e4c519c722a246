/*
 * Sends requests to an Elasticsearch server whose address, port and credentials come from the
 * ELK_Datas singleton. Each static helper builds a request for one path, with an anonymous
 * response listener that turns the HTTP result into calls on a small listener interface. It then
 * starts the request with the matching verb. buildRequest adds a Basic Authorization header, and
 * the constructor also accepts 201 as a success code and sets all three timeouts to 15.
 */
package fr.zalritia.core.internet.httpRequest;

import fr.zalritia.core.logger.ELK_Datas;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Interne;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import qz.Base64;

public class ElasticHttpRequest extends HttpRequestNew {

    private ElasticHttpRequest(String path, httpResponseListenerNew responseListener) {
        // The base URL is "url:port" from ELK_Datas, with an empty second argument, so the path is
        // appended directly after the port.
        super(ELK_Datas.getInstance().getUrl() + ":" + ELK_Datas.getInstance().getPort(), "", path, responseListener);
        // 201 Created is added to the accepted codes, so those answers reach onSuccess.
        addAcceptedSuccessCode(201);
        setTimeouts(15, 15, 15);
    }

    @Override
    protected void buildRequest() {
        // The header value is "Basic " followed by the Base64 of "user:password"; for user "a" and
        // password "b" that is "Basic YTpi". getBytes uses the platform default charset.
        addHeader("Authorization", "Basic " + Base64.encodeBytes((ELK_Datas.getInstance().getUser() + ":" + ELK_Datas.getInstance().getPassword()).getBytes()));
    }


    public static void get(httpResponseListenerNew responseListener) {
        new ElasticHttpRequest("", responseListener).executeGet();
    }

    public static void createIndex(String index, CreateIndexListener listener) {
        // The path is File.separator followed by the index name, and the separator is "/" on
        // Android.
        new ElasticHttpRequest(File.separator + index, new httpResponseListenerNew() {
            @Override
            public void onFailed(int responseCode, String message) {
                listener.error();
            }

            @Override
            public void onSuccess(HttpResponseNew hrn) {
                JSONObject jHeader = hrn.body;
                // The server's "acknowledged" field is passed on as the created flag.
                listener.created(GetterUtil.getBoolean(jHeader, ELK_Keys.ACKNOWLEDGE));
            }
        }).executePut("");

    }

    public static void checkIndex(String index, CheckIndexListener listener){
        new ElasticHttpRequest(File.separator + index, new httpResponseListenerNew() {
            @Override
            public void onFailed(int responseCode, String message) {
                Log_Dev.request.i(getClass(), "checkIndex", "Failed "+responseCode+": "+message);
                // A 404 means the index does not exist and is reported as found(false); any other
                // failure is reported as an error.
                if(responseCode == 404){
                    listener.found(false);
                }else{
                    listener.error();
                }
            }

            @Override
            public void onSuccess(HttpResponseNew hrn) {
                Log_Dev.request.i(getClass(), "checkIndex", "Success: index exist: "+index);
                listener.found(true);
            }
        }).executeGet();
    }

    public static void bulk(String data, BulkListener listener){
        // The bulk API needs a body that ends with a newline, so one is appended, after a space,
        // when it is missing.
        if(!data.endsWith("\n")){
            data += " \n";
        }
        ElasticHttpRequest request = new ElasticHttpRequest(ELK_API.BULK, new httpResponseListenerNew() {
            @Override
            public void onFailed(int responseCode, String message) {
                Log_Interne.log.d(ElasticHttpRequest.class, "bulk", "OnFailed : "+responseCode +": "+message);
                // 400, 403 and 500 are treated as a malformed payload; any other failure reports
                // done(false).
                if(responseCode == 400 || responseCode == 403 || responseCode == 500){
                    listener.illegalFormat();
                }else {
                    listener.done(false);
                }
            }

            @Override
            public void onSuccess(HttpResponseNew hrn) {
                JSONObject result = hrn.body;
                // A bulk answer can succeed while carrying errors true when some items failed; a
                // missing field counts as false.
                boolean errors = GetterUtil.getBoolean(result, "errors", false);
                if(errors){
                    logError(result);
                }
                if(errors){
                    listener.doneWithError();
                }else{
                    listener.done(true);
                }
            }

            // Logs only the first item whose index status is not 201, then stops. getJSONArray or
            // getJSONObject throw when "items" or an item's "index" key is missing, and the catch
            // then ends the walk.
            private void logError(JSONObject json){
                try {
                    JSONArray items = json.getJSONArray("items");
                    for(int i = 0; i < items.length(); ++i){
                        JSONObject item = items.getJSONObject(i);
                        item = item.getJSONObject("index");
                        if(GetterUtil.getInt(item, "status") != 201){
                            JSONObject error = GetterUtil.getJson(item, "error");
                            String index = GetterUtil.getString(item, "_index");
                            Log_Interne.log.d(getClass(), "bulk", "Erreur lors de l'envois d'un log d'index "+index+" : "+error.toString());
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        request.executePost(data);
    }

    public static void deleteIndex(String index, DeleteListener listener){
        new ElasticHttpRequest(File.separator + index, new httpResponseListenerNew() {
            @Override
            public void onFailed(int responseCode, String message) {
                Log_Dev.request.d(getClass(), "", "");
                listener.error();
            }

            @Override
            public void onSuccess(HttpResponseNew hrn) {
                JSONObject jHeader = hrn.body;
                // Same acknowledged handling as in createIndex, after a DELETE on the index path.
                listener.deleted(GetterUtil.getBoolean(jHeader, ELK_Keys.ACKNOWLEDGE));
            }
        }).executeDelete();
    }

    /* ****************
            KEYS
     ***************** */

    static class ELK_Keys{
        static final String ACKNOWLEDGE = "acknowledged";
    }

    static class ELK_API{
        static final String BULK = "/_bulk";
    }

    /* ****************
         LISTENERS
     ***************** */

    public interface CreateIndexListener{
        void created(boolean acknowledge);
        void error();
    }

    public interface DeleteListener{
        void deleted(boolean acknowledge);
        void error();
    }

    public interface CheckIndexListener{
        void found(boolean exist);
        void error();
    }

    public interface BulkListener{
        /**
         * createdAll is true only when the bulk answer had no errors flag; false comes from a
         * failure code other than 400, 403 or 500.
         */
        void done(boolean createdAll);
        void doneWithError();
        void illegalFormat();
    }

}
