/*
 * Builds requests for the LyfPay API under the LYF_PAY prefix of the profile's back-office, with
 * no listener given to the parent and 201 accepted as a success. Two static helpers support it.
 * sortJSONObject gives a copy of a body with its keys in sorted order, and getError reads the
 * message out of an error response.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import fr.zalritia.core.R;
import fr.zalritia.core.internet.api.utils.ApiUtil;

/** Requête vers l'API LyfPay, passée par le back-office du profil (/acceptance/api). */
public class LyfPayHttpRequest extends LMBHttpRequestNew {

    public enum CreaditorIdentificationType {
        POS_ID, SHOP_ID
    }

    public LyfPayHttpRequest(String path) {
        super(ApiUtil.PrefixApi.LYF_PAY, path, null);
        addAcceptedSuccessCode(201);
    }

    /** Copie de l'objet avec ses clés triées (LyfPay signe les champs dans l'ordre alphabétique). */
    public static JSONObject sortJSONObject(JSONObject json) {
        // Keys are sorted in natural String order, which is case-sensitive: uppercase sorts before
        // lowercase, e.g. "Z" before "a". Values are copied as they are, so nested objects keep
        // their own key order.
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        JSONObject sorted = new JSONObject();
        for (String k : keys) {
            fr.zalritia.tpe.utils.Utils.JSONUtils.put(sorted, k, json.opt(k));
        }
        return sorted;
    }

    /** Message d'erreur de LyfPay (champ "message" de la réponse), ou message général. */
    public static String getError(Context context, String responseMessage) {
        // Only the body is read, so the code given to HttpResponseNew does not matter here. An
        // absent or empty "message" gives the generic error text without any code.
        String message = new HttpResponseNew(0, responseMessage).body.optString("message");
        return message.isEmpty() ? context.getString(R.string.error_occur) : message;
    }
}
