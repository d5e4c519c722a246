/*
 * Queries restaurant tables by occupancy and attaches the current document to a table. Occupancy
 * comes from subqueries on commandes, using either status encours or the active-status clause from
 * AKSearch. setCurrentTable converts a current sale into an order before seating it, then saves it
 * and makes it the current document.
 */
package fr.zalritia.airkitchencore.util;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

public class TablesUtil {

    public static List<AKTableObject> getTablesOccupees() {
        // id_table NOT NULL keeps nulls out of the subquery; in getTablesFree a NULL in a NOT IN
        // list would make the test return no rows.
        String requeteTablesOccupees = "SELECT commandes.id_table FROM commandes WHERE commande_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.encours.toString()) + " AND id_table NOT NULL";
        return UIFront.getListOf(new LMBSimpleSelect(AKTableObject.class, "id_table IN (" + requeteTablesOccupees + ")"));
    }

    public static List<AKTableObject> getTablesFree() {
        String requeteTablesOccupees = "SELECT commandes.id_table FROM commandes WHERE commande_statut = " + DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.encours.toString()) + " AND id_table NOT NULL";
        return UIFront.getListOf(new LMBSimpleSelect(AKTableObject.class, "id_table NOT IN (" + requeteTablesOccupees + ") ORDER BY id_salle, lib"));
    }

    public static List<AKTableObject> getListTablesNonOccupees(long id_table, long idSalle){

        String whereTablesOccupees = "tables.id_salle = " + GetterUtil.getLong(idSalle) + " AND id_table NOT IN (SELECT tables.id_table FROM tables, commandes WHERE commandes.id_table = tables.id_table AND " + AKSearch.commandeActiveStatutClause + ")";
        if(id_table > 0){
            // AND binds tighter than OR, so this adds back the given table of the same room even
            // when an active order occupies it.
            whereTablesOccupees += " OR (id_table = " + GetterUtil.getLong(id_table) + " AND id_salle = " + GetterUtil.getLong(idSalle) + ")";
        }

        // Left-padding lib with ten zeros and keeping the last ten characters sorts numeric labels
        // by value: "2" becomes "0000000002" and sorts before "10" ("0000000010").
        whereTablesOccupees += " order by substr('" + "0000000000" + "' || lib, -" + "10" + ", " + "10" + ")";

        return UIFront.getListOf(new LMBSimpleSelect(AKTableObject.class, whereTablesOccupees));
    }

    public static void setCurrentTable(Context context, AKTableObject table){
        LMDocument doc = AKDocHolder.getInstance().getCurrentDoc();
        if(doc instanceof LMBVente) {
            AKCommande commande = AKCommande.createAKCommandeFrom(context, doc);
            doc = commande;

            AKCommande cmdE = commande;
            // Each non-menu line takes its article's preparation order, with negative values
            // stored as 0; menu lines get -1.
            for (LMBDocLineCdc lcdc : cmdE.getContentList()) {
                lcdc.loadFullArticle();
                if (!lcdc.isMenu()) {
                    int ordre = lcdc.getArticle().getOrdrePreparation();
                    if (ordre > -1) {
                        lcdc.setOrdrePreparation(ordre);
                    } else {
                        lcdc.setOrdrePreparation(0);
                    }
                    lcdc.updateRowInDatabase();
                }else{
                    lcdc.setOrdrePreparation(-1);
                }
            }
            cmdE.setSurPlace(table);
            // The sale is cancelled in DocHolder before the new order is set as current at the
            // end.
            DocHolder.getInstance().cancelCurrentDoc();
        } else if(doc instanceof AKCommande){
            ((AKCommande)doc).setSurPlace(table);
        }
        doc.doSaveOrUpdate();
        DocHolder.getInstance().setCurrentDocument(doc);
    }

}
