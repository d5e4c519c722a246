/*
 * Describes the on/off choices offered when a sale is finished: printing the ticket, sending it by
 * email, printing a receipt, a gift ticket or a production slip, and generating or sending an
 * invoice. Each nested subclass takes its default, visibility, lock state and title from global
 * holders (the current document, printing settings, licences, active profile, paired printers).
 * The base class only keeps the boolean the user toggles. That boolean is seeded from
 * getDefaultValue() once, at construction, so it reflects the document and settings as they stood
 * at that moment.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.manager.LMBLicences;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.profile.ProfileHolder;

import java.math.BigDecimal;

public abstract class TicketOptionManager {

    /**
     * The user's current choice; it starts as getDefaultValue() and afterwards changes only
     * through setValue or the reset method below.
     */
    private boolean value;

    public TicketOptionManager() {
        // The abstract getDefaultValue() runs while the base constructor is still executing, so
        // the overrides must not rely on subclass fields. None of the subclasses shown declares
        // any.
        this.value = getDefaultValue();
    }

    /**
     * This is an ordinary void method, not a constructor, so it only runs when called. Calling it
     * resets value to getDefaultValue().
     */
    public void TicketOptionManager() {
        this.value = getDefaultValue();
    }

    public abstract boolean isVisible();

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public abstract boolean getDefaultValue();
    public abstract String getTitle(Context context);
    public abstract boolean isLocked();

    public static class PrintTicketOptionManager extends  TicketOptionManager{
        @Override
        public boolean getDefaultValue() {
            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
            // A missing current document counts as an amount of zero, so only the configured
            // default applies.
            int montant = 0;
            // intValue() truncates toward zero, so a total of -3.70 becomes -3 and forces printing
            // on, while -0.50 becomes 0 and leaves the configured default.
            if(doc != null) montant = doc.getMontantTTC().intValue();
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isPrintActiveDefaut() || montant < 0;
        }

        @Override
        public boolean isVisible() {
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isPrintActive();
        }

        @Override
        public boolean isLocked() {
            // Locked whenever no paired printer device is found; the same test is used by the
            // other printing options.
            return !(LMBPrinterUtils.getPairedPrinterDevices().size() > 0);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.printing);
        }
    }

    public static class PrintTicketSansDetailOptionManager extends  TicketOptionManager{
        @Override
        public boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isLocked() {
            return !(LMBPrinterUtils.getPairedPrinterDevices().size() > 0);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.print_ticket_note_frais);
        }
    }

    public static class SendTicketOptionManager extends  TicketOptionManager{
        @Override
        public boolean getDefaultValue() {
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isEmailActiveDefaut();
        }

        @Override
        public boolean isVisible() {
            // All three conditions are needed: the ticketDemat feature, a non-demo profile and
            // email enabled in the printing settings.
            return Fonctionnalites.ticket.ticketDemat.get() && !ProfileHolder.isActiveProfileDemo() && RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isEmailActive();
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public String getTitle(Context context) {
            String justifTitle;
            // The document kinds are tested in this order and the first match picks the title; any
            // other document falls back to the generic send-by-email label.
            if (DocHolder.getInstance().isCommande()) {
                justifTitle = context.getString(R.string.val_justi_ecommande_full);
            } else if (DocHolder.getInstance().isBLC()) {
                justifTitle = context.getString(R.string.val_justi_eblc_full);
            } else if (DocHolder.getInstance().isDevis()) {
                justifTitle = context.getString(R.string.val_justi_edevis_full);
            } else {
                justifTitle = context.getString(R.string.send_email);
            }
            return justifTitle;
        }
    }

    public static class PrintRecuOptionManager extends  TicketOptionManager{
        @Override
        public boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean isVisible() {
            // Visible only while the current document reports that it accepts payments.
            return DocHolder.getInstance().acceptPayments();
        }

        @Override
        public boolean isLocked() {
            return !(LMBPrinterUtils.getPairedPrinterDevices().size() > 0);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.print_receipt);
        }
    }

    public static class PrintTicketCadeauOptionManager extends  TicketOptionManager{
        @Override
        public boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean isVisible() {
            boolean fonctionnalities = Fonctionnalites.ticket.ticketSansPrix.get();
            return DocHolder.getInstance().isVente() && fonctionnalities;
        }

        @Override
        public boolean isLocked() {
            // This flag becomes true as soon as one line has a quantity of zero or more.
            boolean aNonNegativeLine = false;
            // Each call queries the paired printer devices, so the result follows the current
            // Bluetooth state rather than a cached value.
            boolean hasPrinter = LMBPrinterUtils.getPairedPrinterDevices().size() > 0;

            // The scan stops at the first line whose quantity is zero or more. Lines that are all
            // returns, such as quantities -1 and -2, leave the flag false.
            for (LMBDocLineStandard contentLineStandard : DocHolder.getInstance().getContentList()) {
                if(contentLineStandard.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                    aNonNegativeLine = true;
                    break;
                }
            }

            // Unlocked only when there is at least one non-negative line and a printer. An empty
            // content list therefore keeps the option locked.
            return !(aNonNegativeLine && hasPrinter);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.p_print_without_price);
        }
    }

    public static class PrintBonFabricationOptionManager extends  TicketOptionManager{
        @Override
        public boolean getDefaultValue() {
            // The default is on only when the setting is enabled and the current document is an
            // LMBVente; a null document fails the instanceof test and gives false.
            return RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isBonFabricationActiveDefaut()
                    && DocHolder.getInstance().getCurrentDoc() instanceof LMBVente;
        }

        @Override
        public boolean isVisible() {
            return !ProfileHolder.isActiveProfileDemo() && RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isBonFabricationActive();
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public String getTitle(Context context) {
            return CommonsCore.getResourceString(context, R.string.print_bon_fabrication);
        }
    }

    public static class PrintFactureOptionManager extends  TicketOptionManager{
        @Override
        public boolean isVisible() {
            // Requires the GL template, the BoLMB licence and a sale document all at once.
            return ApplicationTemplate.isGL() && LMBLicences.isBoLMB() && DocHolder.getInstance().isVente();
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.generer_facture);
        }

        @Override
        public boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    }

    public static class SendFactureOptionManager extends  TicketOptionManager{
        @Override
        public boolean getDefaultValue() {
            return false;
        }

        @Override
        public boolean isVisible() {
            // Same gate as invoice generation, except that a BLC document also qualifies.
            return ApplicationTemplate.isGL() && LMBLicences.isBoLMB() && (DocHolder.getInstance().isVente() || DocHolder.getInstance().isBLC());
        }

        @Override
        public boolean isLocked() {
            // Stays locked unless the active profile is the LMB one.
            return !ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.send_facture);
        }
    }
}
