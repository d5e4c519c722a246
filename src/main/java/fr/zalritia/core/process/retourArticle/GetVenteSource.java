/*
 * Finds a validated sale by its barcode, both in the local database and through the remote sales
 * web service, and tells a listener which sale an item return should use. Each call to start runs
 * the lookup on a new thread. run calls searchLocal and then searchLMB; each one blocks through
 * LockableObject until its asynchronous loading releases a sale or nothing. When both sales exist,
 * their returnable quantities decide which one is used, and the listener is called on that worker
 * thread.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.connecteurs.esb2.factory.vente.LMBVenteFactory;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.VenteExterne;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.LockableObject;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVenteSource extends Thread {

    interface IGetVente {
        /**
         * The second argument is always the local sale, which may be null. lmbSaleNotFound is true
         * only when the remote lookup released no sale.
         */
        void onResult(LMBVente sale, LMBVente localSale, boolean lmbSaleNotFound);
    }

    /**
     * Creates a new thread for each call, so onResult never runs on the caller's thread.
     */
    public static void start(String codeBarre, IGetVente listener) {
        new GetVenteSource(codeBarre, listener).start();
    }

    private String codeBarreVente;
    private IGetVente listener;

    private GetVenteSource(String codeBarreVente, IGetVente listener) {
        this.codeBarreVente = codeBarreVente;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The local search finishes before the remote one starts, because each call blocks until
        // its lock is released.
        final LMBVente localVente = searchLocal();
        final LMBVente lmbVente = searchLMB();

        if (lmbVente != null) {
            if (localVente != null) {
                // Copies the local characteristics onto the remote sale before the quantities are
                // compared, so the remote sale carries them if it is chosen.
                lmbVente.setListCaracs(localVente.getListOfCaracs());

                BigDecimal qteRetournableLocal = localVente.getQteCanBeReturned();
                BigDecimal qteRetournableLmb = lmbVente.getQteCanBeReturned();

                Log_Dev.retourArticle.i(GetVenteSource.class, "run", "Qte pouvant être retournée par la vente locale : " + qteRetournableLocal.toPlainString());
                Log_Dev.retourArticle.i(GetVenteSource.class, "run", "Qte pouvant être retournée par la vente LMB : " + qteRetournableLmb.toPlainString());

                // Example: local 1 and remote 3 gives a negative compareTo, so the local sale is
                // used. With 3 and 3 the result is zero and the remote sale is used.
                if (qteRetournableLocal.compareTo(qteRetournableLmb) < 0) {
                    Log_Dev.retourArticle.i(GetVenteSource.class, "run", "La vente en local est utilisé pour le retour car plus récente que la vente LMB");
                    listener.onResult(localVente, localVente, false);
                    return;
                }
            }
            Log_Dev.retourArticle.i(GetVenteSource.class, "run", "La vente en LMB est utilisé pour le retour car plus récente que la vente local");
            listener.onResult(lmbVente, localVente, false);
        } else {
            Log_Dev.retourArticle.i(GetVenteSource.class, "run", "La vente en local est utilisé pour le retour car pas de vente trouvé sur LMB");
            // Here both arguments can be null, when neither search found a sale.
            listener.onResult(localVente, localVente, true);
        }
    }

    /**
     * Returns null when no validated row matches. Otherwise only the first matching row is used.
     */
    private LMBVente searchLocal() {

        // apostrophes doublées pour ne pas casser la chaîne SQL
        String condition = "code_barre = '" + StringUtils.replace(codeBarreVente, "'", "''") + "' AND vente_statut = '" + LMBVente.VenteStatus.validee.name() + "'";

        Log_Dev.retourArticle.i(GetVenteSource.class, "searchLocal", "Recherche de la vente en local...\n" + condition);
        final List<LMBVente> ventes = UIFront.getListOf(new LMBSimpleSelect(LMBVente.class, condition));
        if (!ventes.isEmpty()) {
            Log_Dev.retourArticle.i(GetVenteSource.class, "searchLocal", "Vente trouvée en local");

            // start blocks until lockTask.release is called, and the value passed to release is
            // what gets cast and returned.
            return (LMBVente) LockableObject.start(new LockableObject.ILocked() {
                @Override
                public void run(final LockableObject lockTask) {
                    // The demo profile returns the row as it is, without a client uuid or full
                    // article loading.
                    if (ProfileHolder.isActiveProfileDemo()) {
                        lockTask.release(ventes.get(0));
                    } else if (ProfileHolder.isActiveProfileLMB()) {
                        LMBVente sale = ventes.get(0);

                        // The client uuid is stored on the sale only when the client id is
                        // positive and the uuid lookup gives a non-blank value.
                        if (sale.getIdClient() > 0) {
                            String uuidClient = UIFront.getUuidById(LMBClient.class, sale.getIdClient());
                            if (StringUtils.isNotBlank(uuidClient)) {
                                sale.setData("client_uuid_lm", uuidClient);
                            }
                        }

                        // Release waits for this callback so that the caller gets a sale whose
                        // articles are fully loaded.
                        sale.loadFullArticleWithExterne(new Runnable() {
                            @Override
                            public void run() {
                                lockTask.release(sale);
                            }
                        });
                    } else {
                        lockTask.release();
                    }
                }
            });
        }
        return null;
    }

    /**
     * Only the LMB profile sends a request. Any other profile releases at once with no sale.
     */
    private LMBVente searchLMB() {
        Log_Dev.retourArticle.i(GetVenteSource.class, "searchLMB", "Recherche de la vente en sur LMB...");
        return (LMBVente) LockableObject.start(new LockableObject.ILocked() {
            @Override
            public void run(final LockableObject lockTask) {
                if (ProfileHolder.isActiveProfileLMB()) {
                    LMBHttpRequestNew lmbhrn = new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.ROVERCASH_VENTES.toString(), new httpResponseListenerNew() {
                        @Override
                        public void onFailed(int errorCode, String message) {
                            // A failed request releases with no sale, so run falls back to the
                            // local sale with lmbSaleNotFound set to true.
                            lockTask.release();
                        }

                        @Override
                        public void onSuccess(HttpResponseNew response) {
                            try {
                                JSONObject body = response.body;
                                Log_Dev.retourArticle.i(GetVenteSource.class, "searchLMB", "Vente trouvée sur LMB body : " + body.toString());

                                // Only the first element of the data array is used. An empty array
                                // makes getJSONObject throw JSONException.
                                final LMBVente vente = LMBVenteFactory.createAndFillFromJSON(VenteExterne.class, GetterUtil.getJsonArray(body, "data").getJSONObject(0));
                                vente.loadFullArticleWithExterne(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockTask.release(vente);
                                    }
                                });
                            } catch (JSONException e) {
                                // A malformed body or an empty data array ends here, and the
                                // remote sale counts as not found.
                                lockTask.release();
                            }

                        }
                    });
                    // These filters match the local query: the same barcode and the validated
                    // status.
                    lmbhrn.addParams("code_barre", codeBarreVente);
                    lmbhrn.addParams("vente_statut", LMBVente.VenteStatus.validee.name());
                    // The lock is released only from the onFailed or onSuccess callbacks.
                    lmbhrn.executeGet();

                } else {
                    lockTask.release();
                }
            }
        });
    }
}
