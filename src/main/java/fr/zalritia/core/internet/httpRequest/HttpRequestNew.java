/*
 * Base for asynchronous okhttp requests. Callers set headers, parameters, extra success codes and
 * timeouts, then call one execute method. execute first lets the subclass add its headers, builds
 * the URL from host, prefix and path, and sends the parameters in the query for GET and DELETE or
 * merges them into the JSON body otherwise. It then queues the call on a client built with the
 * chosen timeouts. Only codes in the accepted set reach onHttpSuccess; every other outcome goes
 * through fail to onHttpFailed. Subclasses may override either hook.
 */
package fr.zalritia.core.internet.httpRequest;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import fr.zalritia.core.logger.Log_Dev;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requête HTTP asynchrone (okhttp) vers host + prefix + path. Les paramètres ajoutés vont dans
 * l'URL pour GET/DELETE et dans le corps JSON sinon ; la réponse arrive au listener sur le fil
 * d'okhttp.
 */
public abstract class HttpRequestNew {

    /**
     * Negative codes, so they cannot be confused with HTTP statuses in onFailed. Any transport
     * failure, including a timeout, is reported as -1. A URL that HttpUrl cannot parse is reported
     * as -3, with the URL appended to the message.
     */
    public enum CustomHttpErrorCode {
        NETWORK_OFFLINE(-1, "Réseau indisponible"),
        MISSING_BODY(-2, "Corps de requête manquant"),
        BAD_URL(-3, "Adresse invalide");

        private final int errorCode;
        private final String message;

        CustomHttpErrorCode(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class HttpRequestException extends Exception {
        private final int code;

        public HttpRequestException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Media type of every POST and PUT body built in execute.
     */
    protected static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String host;
    private final String prefix;
    private final String path;
    private httpResponseListenerNew responseListener;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Starts with 200 and 204, so a 201 Created, for example, goes to onFailed unless
     * addAcceptedSuccessCode(201) was called first.
     */
    private final Set<Integer> acceptedCodes = new HashSet<>();
    /**
     * Values are in seconds and are applied to a new client on every execute.
     */
    private int connectTimeout = 30, readTimeout = 30, writeTimeout = 30;

    public HttpRequestNew(String host, String prefix, String path, httpResponseListenerNew responseListener) {
        // Null parts become empty strings, so getUrl never contains the text "null".
        this.host = host == null ? "" : host;
        this.prefix = prefix == null ? "" : prefix;
        this.path = path == null ? "" : path;
        this.responseListener = responseListener;
        acceptedCodes.add(200);
        acceptedCodes.add(204);
    }

    /** Ajout des en-têtes propres au service, juste avant l'envoi. */
    protected void buildRequest() {
    }

    public void setResponseListener(httpResponseListenerNew responseListener) {
        this.responseListener = responseListener;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParams(String key, Object value) {
        // The insertion order of parameters is kept. Adding the same key twice keeps the later
        // value.
        params.put(key, value);
    }

    public void addAcceptedSuccessCode(int code) {
        acceptedCodes.add(code);
    }

    public void setTimeouts(int connect, int read, int write) {
        this.connectTimeout = connect;
        this.readTimeout = read;
        this.writeTimeout = write;
    }

    public String getUrl() {
        String h = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        if (!h.isEmpty() && !h.startsWith("http")) {
            h = "http://" + h;
        }
        return h + prefix + path;
    }

    public void executeGet() {
        execute("GET", null);
    }

    public void executeDelete() {
        execute("DELETE", null);
    }

    public void executePost(String body) {
        execute("POST", body);
    }

    public void executePost(JSONObject body) {
        execute("POST", body.toString());
    }

    public void executePut(String body) {
        execute("PUT", body);
    }

    /**
     * With no parameters, the body is sent as given, or as "{}" when it is null, so POST and PUT
     * always carry a JSON body. Otherwise each parameter is put into the object that JSONUtils
     * builds from the body.
     */
    private String withParams(String body) {
        if (params.isEmpty()) {
            return body == null ? "{}" : body;
        }
        JSONObject json = fr.zalritia.tpe.utils.Utils.JSONUtils.getJSONObject(body);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            fr.zalritia.tpe.utils.Utils.JSONUtils.put(json, e.getKey(), e.getValue());
        }
        return json.toString();
    }

    protected void execute(final String method, String body) {
        // Runs before the URL and headers are read, so whatever the subclass adds here is part of
        // this request. It runs again on every execute call.
        buildRequest();
        HttpUrl url = HttpUrl.parse(getUrl());
        if (url == null) {
            fail(CustomHttpErrorCode.BAD_URL.getErrorCode(), CustomHttpErrorCode.BAD_URL.getMessage() + " : " + getUrl());
            return;
        }
        Request.Builder builder = new Request.Builder();
        // GET and DELETE send no body. Each parameter becomes a query parameter through
        // String.valueOf, so a null value is sent as the text "null".
        if ("GET".equals(method) || "DELETE".equals(method)) {
            HttpUrl.Builder ub = url.newBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                ub.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
            builder.url(ub.build()).method(method, null);
        } else {
            builder.url(url).method(method, RequestBody.create(withParams(body), JSON));
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            builder.addHeader(h.getKey(), h.getValue());
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        final Request request = builder.build();
        Log_Dev.request.d(getClass(), method, request.url().toString());
        // enqueue returns at once. Both callbacks run on okhttp's dispatcher thread, so listeners
        // that touch views must switch to the main thread themselves.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory; a response without a body gives "".
                String raw = response.body() == null ? "" : response.body().string();
                if (acceptedCodes.contains(response.code())) {
                    onHttpSuccess(new HttpResponseNew(response.code(), raw));
                } else {
                    // The failure message is the response body when there is one, otherwise the
                    // message from the status line.
                    fail(response.code(), raw.isEmpty() ? response.message() : raw);
                }
            }
        });
    }

    private void fail(int code, String message) {
        Log_Dev.request.w(getClass(), "onFailed", code + " : " + message);
        onHttpFailed(code, message);
    }

    /**
     * With no listener set, the result is dropped without notice; the same holds for failures
     * below.
     */
    protected void onHttpSuccess(HttpResponseNew response) {
        if (responseListener != null) {
            responseListener.onSuccess(response);
        }
    }

    protected void onHttpFailed(int code, String message) {
        if (responseListener != null) {
            responseListener.onFailed(code, message);
        }
    }
}
