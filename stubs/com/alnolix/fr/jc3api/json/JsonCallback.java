// Stand-in for the Alnolix JSON GETSTRING handler: a GETSTRING whose message is a JSON object is
// passed to the extended callback "jsonGetString(StringBuffer out, int max, String json)".
package com.alnolix.fr.jc3api.json;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

public class JsonCallback {

    /** True when the message was a JSON request handled here; jsonResult[0] is then the key code. */
    public static boolean processJsonGetString(StringBuffer out, int strMax, String msg, int[] jsonResult,
                                               JC3ApiInterface.JC3ApiCallbacks callbacks, Logger logger) {
        if (out == null || msg == null || jsonResult == null || jsonResult.length != 1 || callbacks == null) return false;
        String m = msg.trim();
        if (!m.startsWith("{") || !m.endsWith("}")) return false;
        if (!JC3ApiUtils.isCallbacksExtended(callbacks)) return false;
        jsonResult[0] = 65;
        Object ret = JC3ApiUtils.invokeCallbacksExtended((JC3ApiInterface.JC3ApiCallbacksExt) callbacks,
                JC3ApiInterface.JC3ApiCallbacksExtMethods.jsonGetString(), new Object[]{out, strMax, m}, logger);
        if (ret instanceof Integer) jsonResult[0] = (Integer) ret;
        if (out.length() > strMax) out.setLength(strMax);
        return true;
    }
}
