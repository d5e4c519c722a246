/*
 * execute checks its preconditions synchronously, then sends a GET with the ref_erp parameter and
 * turns the answer into a single listener call. Early outcomes, either no LMB profile or reference
 * or no network, call the listener directly on the calling thread. Every outcome of the request
 * itself is posted to the activity's UI thread. The body's "data" array is converted element by
 * element into LMBReapproObject.
 */
package fr.zalritia.commons.stock;

import android.app.Activity;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the back office the restockings announced for an article (by its ERP reference).
 */
class LMBGetReapprovisionnementStock {

    interface OnGetReapprovisionnementStockListener {
        void onFailNoConnection();

        void onUnauthorized();

        void onFailRequest();

        void onAPINonDispo();

        void onTaskAccomplished(List<LMBReapproObject> listReappro);
    }

    private final Activity activity;
    private final String refErp;
    private final OnGetReapprovisionnementStockListener listener;

    LMBGetReapprovisionnementStock(Activity activity, String refErp, OnGetReapprovisionnementStockListener listener) {
        this.activity = activity;
        this.refErp = refErp;
        this.listener = listener;
    }

    void execute() {
        // A null or empty reference is reported as the API being unavailable, just like a non-LMB
        // profile, and no request is sent.
        if (!ProfileHolder.isActiveProfileLMB() || refErp == null || refErp.isEmpty()) {
            listener.onAPINonDispo();
            return;
        }
        if (!CommonsCore.isNetworkAvailable(activity)) {
            listener.onFailNoConnection();
            return;
        }
        LMBHttpRequestNew request = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_REAPPROVISIONNEMENTS.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int errorCode, String message) {
                activity.runOnUiThread(() -> {
                    // HTTP 401 and 403 are both reported as unauthorized; every other error code
                    // goes to onFailRequest.
                    if (errorCode == 401 || errorCode == 403) {
                        listener.onUnauthorized();
                    } else {
                        listener.onFailRequest();
                    }
                });
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                List<LMBReapproObject> reappros = new ArrayList<>();
                // If any element fails to parse, the partial list is dropped and only
                // onFailRequest is sent.
                try {
                    JSONArray data = GetterUtil.getJsonArray(response.body, "data");
                    for (int i = 0; i < data.length(); i++) {
                        reappros.add(new LMBReapproObject(data.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    activity.runOnUiThread(listener::onFailRequest);
                    return;
                }
                // An empty data array still counts as success, with an empty list.
                activity.runOnUiThread(() -> listener.onTaskAccomplished(reappros));
            }
        });
        // The article reference travels as the ref_erp query parameter of the GET.
        request.addParams("ref_erp", refErp);
        request.executeGet();
    }
}
