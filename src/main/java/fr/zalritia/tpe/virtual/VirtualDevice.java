/*
 * Simulated terminal that answers synchronously inside its start methods. A transaction succeeds
 * unless its absolute amount exceeds the stored ceiling, and a check control succeeds for any
 * non-blank CMC7 line. Extras and tickets are written to the handler's current OperationResult
 * before success or error is signalled, so listeners receive them. The ceiling lives in the module
 * preferences and is read again on every transaction.
 */
package fr.zalritia.tpe.virtual;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.Date;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.SharedPrefs;
import fr.zalritia.tpe.utils.Utils;

/**
 * Terminal sans matériel (démonstration, essais) : accepte la transaction pour le montant demandé,
 * sauf au-delà du plafond réglé ("virtual_plafond_c3", en centimes ; aucun par défaut), et rend un
 * ticket construit à partir de la demande.
 */
public class VirtualDevice extends PaymentDevice {

    public static final String PREF_PLAFOND = "virtual_plafond_c3";

    public VirtualDevice() {
        super(PaymentDeviceType.VIRTUAL);
    }

    /**
     * Saved as a Long, matching the Long default used when it is read back; saving Long.MAX_VALUE
     * removes the limit.
     */
    public static void setPlafond(long plafondC3) {
        SharedPrefs.savePref(RCTpe.getContext(), PREF_PLAFOND, plafondC3);
    }

    @Override
    protected void startExecuteTransaction(Activity activity, PayCodes.PaymentOperation operation, long montant, Currency currency, String code, String data, Extra... extras) {
        // With no stored ceiling, the default Long.MAX_VALUE refuses nothing. The sign is ignored:
        // with a ceiling of 5000 and an amount of -6000, |-6000| = 6000 > 5000, so the transaction
        // is refused.
        long plafond = (Long) SharedPrefs.getPref(RCTpe.getContext(), PREF_PLAFOND, Long.MAX_VALUE);
        if (Math.abs(montant) > plafond) {
            getHandler().error(getString(R.string.sys_refused));
            return;
        }
        BigDecimal m = montantFromMontantC3(Math.abs(montant), currency);
        // Six-digit authorisation number built from the reference, the amount and System.nanoTime,
        // so repeats of the same request usually differ. It goes only to the ticket and to the
        // extras.
        String numAuto = String.format("%06d", Math.abs((code + montant + System.nanoTime()).hashCode()) % 1000000);
        StringBuilder ticket = new StringBuilder();
        ticket.append("CARTE BANCAIRE\n");
        ticket.append(getName()).append('\n');
        ticket.append(Utils.dateAndTimeFormatter.format(new Date())).append('\n');
        ticket.append(operation == PayCodes.PaymentOperation.DEBIT ? "DEBIT" : "CREDIT").append('\n');
        ticket.append("MONTANT : ").append(m.toPlainString()).append(' ').append(currency.symbol).append('\n');
        if (!Utils.isBlank(code)) ticket.append("REF : ").append(code).append('\n');
        ticket.append("AUTORISATION : ").append(numAuto).append('\n');
        ticket.append("TRANSACTION ACCEPTEE\n");
        getHandler().getResult().addExtra("cNumAuto", numAuto);
        // The extra keeps the signed amount in cents, while the ticket prints the absolute
        // converted amount.
        getHandler().getResult().addExtra("montant", String.valueOf(montant));
        // Both tickets share the same body and differ only in their last line; each one passes
        // through RCTpe.printTicket.
        getHandler().getResult().setTicketClient(RCTpe.printTicket(ticket + "TICKET CLIENT\n"));
        getHandler().getResult().setTicketMerchant(RCTpe.printTicket(ticket + "TICKET COMMERCANT\n"));
        getHandler().success(Operation.TypeSuccess.TRANSACTION);
    }

    @Override
    protected void startExecuteControleCheque(Activity activity, String cmc7, long montant, Currency currency, String idCaisse) {
        if (Utils.isBlank(cmc7)) {
            // The KO extra is set before error so that OnControleChequeResult reports KO rather
            // than DEGRADE.
            getHandler().getResult().addExtra("controle", "KO");
            getHandler().error(getString(R.string.sys_refused));
            return;
        }
        getHandler().getResult().addExtra("cNumAuto", String.format("%06d", Math.abs(cmc7.hashCode()) % 1000000));
        getHandler().success(Operation.TypeSuccess.CONTROLE_CHEQUE);
    }

    @Override
    public boolean hasControleCheque() {
        return true;
    }
}
