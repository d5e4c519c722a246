/*
 * Records order-related actions in the historique_commandes table under the event type "COMMANDE",
 * linked to AKCommande through id_commande. trace builds an entry from an action and hands it to
 * the shared vendor history holder. The nested EventTypeCommande ties the "COMMANDE" reference
 * back to this class, so the holder can resolve stored entries.
 */
package fr.zalritia.airkitchencore.modele;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoEventType;
import fr.zalritia.core.model.LMBMetaModel;

public class AKHistoCommande extends LMBHistoAbstract<AKCommande> {


    public static final String SQL_TABLE = "historique_commandes";
    public static final String ID_COMMANDE = "id_commande";


    public AKHistoCommande() {
        super(new EventTypeCommande());
    }

    public AKHistoCommande(HistoriqueVendeurAction action) {
        super(new EventTypeCommande(), action);
    }

    @Override
    public int getIdRefType() {
        // The numeric type id is looked up from the registered event types using a fresh
        // EventTypeCommande, not stored on this object.
        return (int) LMBHistoEventType.getID(new EventTypeCommande());
    }

    public static class EventTypeCommande extends LMBHistoEventType.EventsType {

        public static final String REF = "COMMANDE";

        @Override
        public String name() {
            return REF;
        }

        @Override
        public Class getEventClass() {
            return AKHistoCommande.class;
        }
    }

    @Override
    public Class<AKCommande> getMetaModelClass() {
        return AKCommande.class;
    }

    @Override
    public String getElementName(LMBMetaModel obj) {
        AKCommande commande = (AKCommande) obj;
        // A null order gives the "deleted order" label. An order with a table id above 0 gives the
        // table label followed by the table name. Any other order gives its ref_commande.
        return commande != null ? commande.getIdTable() > 0 ? CommonsCore.getContext().getString(R.string.table_and_number) + commande.getLibTable() : commande.getDataAsString("ref_commande") : CommonsCore.getContext().getString(R.string.cmd_supprimee);
    }

    public static void trace(HistoriqueVendeurAction action) {
        // An action is recorded only when it carries JSON parameters and its model has a key above
        // 0, meaning it has been saved. Other actions are dropped silently.
        if (action.jsonParams != null && action.model.getKeyValue() > 0) {
            LMBHistoAbstract.LMBHistoriqueVendeurHolder.addHistorique(new AKHistoCommande(action));
        }
    }

    //region Base métier
    @Override
    public String getKeyObject() {
        return ID_COMMANDE;
    }

    @Override
    public String getMetaModelContentPrimary() {
        return "id_commande_contenu";
    }

    @Override
    public String getMetaModelPrimary() {
        return ID_COMMANDE;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }
    //endregion
}
