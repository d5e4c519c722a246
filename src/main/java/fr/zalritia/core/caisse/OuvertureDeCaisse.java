/*
 * Opens the till. If a drawer exists, it is flagged open, then saved and sent. The terminal is
 * then marked open, and the current time, formatted for requests, is stored as the state date.
 * Without a drawer, only the terminal flag and the date change.
 */
package fr.zalritia.core.caisse;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;

import java.util.Date;

/**
 * Ouverture du terminal de caisse : le tiroir courant est marqué ouvert et enregistré.
 */
public class OuvertureDeCaisse {

    public static void ouvrir() {
        TerminalCaisseHolder holder = TerminalCaisseHolder.getInstance();
        if (holder.hasTiroir()) {
            LMBTiroirCaisse tiroir = holder.getTiroirCaisse();
            tiroir.setData(LMBTiroirCaisse.CAISSE_OUVERTE, 1);
            tiroir.saveAndSend();
        }
        holder.setTerminalOpen(true);
        // Read back as the start of the period by CaisseControleUtils.getLastCaisseOpeningDate.
        RoverCashVariableInstance.CAISSE_STATE_DATE.set(LMBDateFormatters.getFormatterForRequest().format(new Date()));
    }
}
