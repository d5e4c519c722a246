/*
 * Cash payment taken through the cash machine. After each input change, and once the base class
 * has updated its fields, it asks the machine for the change due on the amount given. The amount
 * received is first converted by the current currency. The result is a map from denomination to
 * count, shown as one line headed by the machine's name. When the payment is built, that same map
 * and the machine's name are stored in JSON as extra data on the payment.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.tpe.utils.Utils;

/**
 * Cash payment taken with the cash machine (monnayeur) in the current currency: the amount received
 * is the one the machine counted, and the machine gives the change in its notes and coins, shown
 * here and kept with the payment.
 */
public class PopupPayMonnayeurActivity extends PopupPayEspecesActivity {

    /**
     * Filled by onChanged; buildReglement reads it as it is, so onChanged must have run first.
     */
    private Map<BigDecimal, Integer> coupures;

    @Override
    protected void onChanged() {
        super.onChanged();
        MonnayeurModel monnayeur = MonnayeurModel.get();
        // Example: entries 5 to 2 and 0.50 to 1 are shown as "2 x " and "1 x " followed by each
        // formatted price, joined by a comma.
        coupures = monnayeur.rendreMonnaie(montant, devise.convertir(montantPercu));
        StringBuilder txt = new StringBuilder();
        for (Map.Entry<BigDecimal, Integer> c : coupures.entrySet()) {
            if (txt.length() > 0) txt.append(", ");
            txt.append(c.getValue()).append(" x ").append(LMBPriceDisplay.getDisplayablePriceWithDevise(c.getKey()));
        }
        TextView txtCoupures = findViewById(R.id.popup_especes_coupures);
        txtCoupures.setText(monnayeur.getName() + " : " + txt);
        // Hidden when the machine gives back nothing.
        txtCoupures.setVisibility(coupures.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected ReglementEspeces buildReglement() {
        ReglementEspeces reglement = super.buildReglement();
        JSONObject rendu = new JSONObject();
        for (Map.Entry<BigDecimal, Integer> c : coupures.entrySet()) {
            // toPlainString keeps keys such as "0.50" in plain decimal form, without an exponent.
            Utils.JSONUtils.put(rendu, c.getKey().toPlainString(), c.getValue());
        }
        JSONObject infos = new JSONObject();
        Utils.JSONUtils.put(infos, "monnayeur", MonnayeurModel.get().getName());
        Utils.JSONUtils.put(infos, "coupures_rendues", rendu);
        // The machine's name and the change given both stay with the payment, under "monnayeur"
        // and "coupures_rendues".
        reglement.setInfoSupp(infos);
        return reglement;
    }
}
