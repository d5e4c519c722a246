/*
 * Preparation order level with a display label: level 0 is labelled direct, and the others use a
 * formatted level string. getLstNiveau builds the levels offered for an order, from its current
 * level up to one past its last.
 */
package fr.zalritia.airkitchencore.ui;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;

import java.util.ArrayList;
import java.util.List;

public class NiveauOrdreService {

    private final Integer niveau;

    public NiveauOrdreService(int niveau){
        this.niveau = niveau;
    }

    public Integer getNiveau() {
        return niveau;
    }

    @Override
    public String toString() {
        if(niveau == 0){
            return CommonsCore.getResourceString(R.string.direct);
        }
        return CommonsCore.getResourceString(R.string.config_niveau, niveau.toString());
    }

    public static List<NiveauOrdreService> getLstNiveau(AKCommande commande){
        int ordrePreparation = commande.getOrdrePreparation();
        // The current level is skipped when it can no longer be edited or has already been delivered
        if(VendeurHolder.getCurrentVendeur().canEditCurrentBdp() && !commande.orderHasBeenDeliver(ordrePreparation)){
        } else {
            // Example: with current level 2 and last level 3, the list is 2, 3, 4; after this
            // increment, it is 3, 4.
            ordrePreparation++;
        }
        List<NiveauOrdreService> lstNiveaux = new ArrayList<>();

        for(int i = ordrePreparation; i <= commande.getLastOrder() + 1; i++) {
            lstNiveaux.add(new NiveauOrdreService(i));
        }

        return lstNiveaux;
    }

    public static List<NiveauOrdreService> getCurrentLstNiveau(){
        // Requires the current document to be an order; any other document fails the cast with a
        // ClassCastException.
        return getLstNiveau((AKCommande) DocHolder.getInstance().getCurrentDoc());
    }

}
