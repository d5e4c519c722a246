/*
 * Static entry points of the sale path. open chooses between the home and login screens from the
 * seller in session. abandonVente starts a DocCancellationProcess on the document and answers its
 * callbacks: it asks for an abandon reason in a popup, opens checkout when payments must be
 * refunded, and runs the caller's callback at the end. Each callback posts its work to the UI
 * thread before touching views or starting screens.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.document.DocCancellationProcess;

import java.util.List;

/**
 * Entry points of the basket: opening the sale path and abandoning the current sale.
 */
public class Panier {

    /**
     * Opens the home screen when a seller is logged in, the login screen otherwise.
     */
    public static void open(Activity activity, int flags) {
        Class clazz = VendeurHolder.getCurrentVendeur() != null
                ? ActivityBridge.getInstance().getAccueilActivityClass()
                : ActivityBridge.getInstance().getLoginActivity();
        Intent intent = new Intent(activity, clazz);
        // The flags come from the caller; none are set here.
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /**
     * Cancels the document through DocCancellationProcess. An abandon reason is asked when several
     * are active; when payments remain, the checkout screen opens to refund them.
     */
    public static void abandonVente(final Activity activity, final LMDocument doc, LMBVendeur vendeur, final Runnable onAbandonned) {
        // A null document returns at once, so onAbandonned is never run in that case.
        if (doc == null) {
            return;
        }
        Log_Dev.vente.i(Panier.class, "abandonVente", "Abandon du document " + doc.getKeyValue()
                + (vendeur != null ? " par le vendeur " + vendeur.getKeyValue() : ""));
        new DocCancellationProcess(doc, new DocCancellationProcess.CancellationListener() {
            @Override
            public void onEnd() {
                // Posted to the UI thread so the callback may update views.
                activity.runOnUiThread(onAbandonned);
            }

            @Override
            public void askMotifAbandon(final DocCancellationProcess.ResultMotifAbandon resultMotifAbandon) {
                activity.runOnUiThread(() -> {
                    // Only active reasons are offered.
                    List<LMBVentesMotifsAbandon> motifs = UIFront.getListOf(new LMBSimpleSelect(LMBVentesMotifsAbandon.class, "actif = 1"));
                    final SpinnerPopupNice<LMBVentesMotifsAbandon> popup = new SpinnerPopupNice<>(activity,
                            CommonsCore.getResourceString(activity, R.string.motif_abandon), motifs);
                    // The popup cannot be dismissed, so the process only gets an answer when the
                    // user validates the selected reason.
                    popup.setCancellable(false);
                    popup.setOnValidateListener(() -> resultMotifAbandon.result(popup.getSelectedItem()));
                    popup.show();
                });
            }

            @Override
            public void askRemboursement() {
                // Payments remain on the cancelled document: they are refunded from checkout.
                activity.runOnUiThread(() -> {
                    // The cancelled document becomes the current one so the checkout screen works
                    // on it.
                    DocHolder.getInstance().setCurrentDoc(doc);
                    activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getEncaissementActivity()));
                });
            }
        }).start(activity);
    }
}
