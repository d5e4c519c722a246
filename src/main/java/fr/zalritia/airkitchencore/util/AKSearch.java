/*
 * Builds SQL fragments and queries over the commandes table for active orders not targeted by a
 * type-5 link, split into take-away (no positive id_table) and dine-in (positive id_table). The
 * select methods concatenate these fragments into raw SQL. When automatic payment validation is
 * on, the dine-in variant also moves fully paid divisionencour orders to division status as a side
 * effect.
 */
package fr.zalritia.airkitchencore.util;

import android.database.DatabaseUtils;

import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AKSearch {

    /**
     * Commandes sans liaisons.
     */
    public static final String beginWhereClause = " WHERE l.id_cdc_source is null";

    public static final String fromNoLiaisonsClause;

    static {
        // The LEFT JOIN keeps every order; paired with beginWhereClause, only orders with no
        // matching type-5 link row survive.
        fromNoLiaisonsClause = " FROM commandes LEFT JOIN liaisons_cdc_cdc l ON l.id_cdc_cible = id_commande AND l.id_liaison_type = 5";
    }

    /**
     * Active means one of four statuses: encours, ensaisie, apreparer or divisionencour.
     */
    public static final String commandeActiveStatutClause = "(commande_statut = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.encours.toString()) +
            " OR commande_statut = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.ensaisie.toString()) +
            " OR commande_statut = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.apreparer.toString()) +
            " OR commande_statut = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.divisionencour.toString()) +
            ")";

    /**
     * Dine-in orders are active ones with a positive table id; the take-away clause below is its
     * complement among active orders, including a null id_table.
     */
    public static final String surPlaceWhereClause = commandeActiveStatutClause + " AND id_table > 0";

    private static final String aEmporterWhereClause = commandeActiveStatutClause + " AND (id_table IS NULL OR id_table <= 0)";

    public static final String fromWhereVentesEmporter = fromNoLiaisonsClause + beginWhereClause + " AND " + aEmporterWhereClause + " AND" + commandeActiveStatutClause;

    public static final String fromWhereVentesSurPlace = fromNoLiaisonsClause + beginWhereClause + " AND " + surPlaceWhereClause + " AND" + commandeActiveStatutClause;

    public static List<HashMap<String, Object>> selectColsVentesAEmporter(List<String> cols) {
        // List.toString gives "[a, b]", so stripping the brackets leaves "a, b" as the column
        // list.
        String colonnes = cols.toString().replace("[","").replace("]","");

        String whereConclienttext = "commande_statut != '" + LMBCommande.CmdStatus.apreparer + "'";

        // Keeps active take-away orders, except those in apreparer status whose id_livraison_mode
        // is 1.
        String sql = "SELECT " + colonnes + fromNoLiaisonsClause + beginWhereClause + " AND " + aEmporterWhereClause + " AND (" + whereConclienttext + " OR id_livraison_mode != 1 )";
        return QueryExecutor.rawSelect(sql);
    }

    public static List<AKCommande> selectVenteSurPlace() {
        return UIFront.getListOf(new LMBSimpleSelect(AKCommande.class, surPlaceWhereClause));
    }

    /**
     * Sélectionne les commandes sur place. Si la validation automatique de l'encaissement est active et qu'une commande
     * en division a un total des reglements égal à son montant TTC, elle est mise en statut division et retirée du listing.
     */
    public static List<HashMap<String, Object>> selectColsVentesSurPlace(List<String> cols) {
        // The query adds montant_reglements and commande_statut for the check below; the loop also
        // reads montant_ttc and id_commande, which the caller must include in cols.
        String colonnes = StringUtils.join(cols, ",");
        String req = "SELECT " + colonnes + ",montant_reglements,commande_statut " +
                fromNoLiaisonsClause + beginWhereClause + " AND " + surPlaceWhereClause;

        List<HashMap<String, Object>> docs = QueryExecutor.rawSelect(req);
        boolean autoValidate = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ENCAISSEMENT_AUTO_VALIDATE_PAYMENT).booleanValue();
        // Walking backwards lets docs.remove(i) drop a row without shifting the rows still to
        // visit.
        for(int i = docs.size()-1; i>=0; i--){
            try {
                HashMap<String, Object> doc = docs.get(i);
                BigDecimal montantReglements = GetterUtil.getBigDecimal(doc.get("montant_reglements"));
                BigDecimal montantTtc = GetterUtil.getBigDecimal(doc.get("montant_ttc"));
                LMBCommande.CmdStatus status = LMBCommande.CmdStatus.valueOf((String) doc.get("commande_statut"));
                // compareTo ignores scale, so 25.0 paid against 25.00 due counts as equal.
                if(autoValidate && montantReglements.compareTo(montantTtc)==0 && status == LMBCommande.CmdStatus.divisionencour){
                    long id = GetterUtil.getLong(doc.get("id_commande"));
                    String orignalClause = "id_commande = " + id;
                    String clause = "commande_statut = '" + LMBCommande.CmdStatus.division + "'";
                    QueryExecutor.rawQuery("UPDATE commandes SET " + clause + " WHERE " + orignalClause);
                    docs.remove(i);
                }
            } catch (Exception e) {
                // Any failure on one row, such as an unknown status string, is printed and that
                // row stays in the result.
                e.printStackTrace();
            }
        }
        return docs;
    }

    public static String getLibOfArticle(long idArticle) {
        try {
            String requete = "SELECT lib FROM articles WHERE id_article = " + idArticle;
            List<HashMap<String, Object>> values = QueryExecutor.rawSelect(requete);
            // No row, a null lib or any query error all return an empty string.
            return values.get(0).get("lib").toString();
        } catch (Exception e) {
            return "";
        }
    }

}
