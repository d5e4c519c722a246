/*
 * Sends a finished return sale to the back-office as the JSON of its EDI map, posted to the
 * ROVERCASH_VENTES API under the WS prefix. The outcome is only written to the vente log, and
 * nothing is reported back to the caller. One shared instance is reached through getCurrent.
 */
package fr.zalritia.core.internet.httpRequest;

import android.app.Activity;

import org.json.JSONObject;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.process.DocValidationProcess;

/**
 * Fin d'une vente de retour : la vente (avec le détail du retour) est envoyée au back-office
 * (/rovercash/ventes) ; un échec est seulement journalisé, la vente partant aussi par l'ESB.
 */
public class RetourWebServiceExterneProcess {

    private static final RetourWebServiceExterneProcess CURRENT = new RetourWebServiceExterneProcess();

    public static RetourWebServiceExterneProcess getCurrent() {
        return CURRENT;
    }

    public void processEndVente(Activity activity, DocValidationProcess.OnDocValidation onDocValidation, final LMBVente vente) {
        JSONObject body = new JSONObject(vente.getMapForEDI());
        // The method returns as soon as the post is started. The answer arrives later in this
        // listener, which only logs it.
        new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_VENTES.toString(), new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                Log_Dev.vente.i(RetourWebServiceExterneProcess.class, "processEndVente", "Retour envoyé : " + vente.getLmUuid());
            }

            @Override
            public void onFailed(int responseCode, String message) {
                // A failure is logged as a warning with its code and message, and the sale is not
                // sent again from here.
                Log_Dev.vente.w(RetourWebServiceExterneProcess.class, "processEndVente", responseCode + " : " + message);
            }
        }).executePost(body.toString());
    }
}
