package fr.zalritia.core.caisse;

import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;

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
    }
}
