/*
 * Handles the coupon lines at validation time: lines that burn an existing coupon or create a new
 * one. runProcess collects these lines and picks one of three outcomes. With no coupon lines it
 * calls onDone straight away. When offline it calls onNoInternet and waits for the caller. When
 * online it marks the lines "a_envoyer", sends the document, then calls onDone. forceNoInternet
 * finishes the offline path by marking the lines "degrade".
 */
package fr.zalritia.core.process;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupons d'animations du document (consommés ou créés) à la validation : ils se déclarent au
 * back-office, ce qui demande une connexion ; sans connexion le vendeur peut continuer en mode
 * dégradé (les coupons sont alors notés à envoyer plus tard).
 */
public class CouponsManagerProcess {

    public interface ManageCouponsListener {
        void onNoInternet();

        void onDone();
    }

    private final LMDocument document;
    private final ManageCouponsListener listener;
    /**
     * This list is shared between runProcess and forceNoInternet. It is rebuilt on every
     * runProcess call.
     */
    private List<AMDocLine> lignesCoupons = new ArrayList<>();

    public CouponsManagerProcess(LMDocument document, ManageCouponsListener listener) {
        this.document = document;
        this.listener = listener;
    }

    /**
     * The lines are read from doc. The status updates and the send go through the document given
     * to the constructor.
     */
    public void runProcess(LMDocument doc) {
        lignesCoupons = new ArrayList<>();
        // A document that does not manage animations has no coupon lines, so it ends at onDone.
        if (doc.manageAM()) {
            for (Object o : doc.getAMLines(null)) {
                AMDocLine line = (AMDocLine) o;
                if (line.getCouponBurn() != null || line.getCreatedCoupon() != null) {
                    lignesCoupons.add(line);
                }
            }
        }
        if (lignesCoupons.isEmpty()) {
            listener.onDone();
        } else if (!isConnected()) {
            listener.onNoInternet();
        } else {
            // The status is written to the database before the send, so the lines are already
            // marked "a_envoyer" when it starts.
            marquer("a_envoyer");
            document.send();
            listener.onDone();
        }
    }

    /**
     * Le vendeur continue sans connexion : les coupons restent à déclarer.
     */
    public void forceNoInternet() {
        marquer("degrade");
        listener.onDone();
    }

    private void marquer(String statut) {
        for (AMDocLine line : lignesCoupons) {
            // Each line's status detail is overwritten and its database row is updated by its key.
            // The update only targets the animation table of the constructor's document.
            line.addDetail("statut_coupon", statut);
            DatabaseMaster.getInstance().update(document.getAMTableName(), line.getContentValues(), line.getKeyName() + " = " + line.getKeyValue());
        }
    }

    private static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) CommonsCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
