/*
 * Lists the serial numbers of a sale line's article that are still free in the current stock, so
 * the line can pick from them. It reads the stock serial table for the line's article and stock,
 * drops every serial already held by another line of the same sale, and wraps each remaining row
 * in an immutable EditSerialHolder whose before and after quantities are equal and whose change is
 * zero, since nothing has moved yet.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Numéros de série des articles suivis en stock (stocks_articles_sn).
 */
public class SerialNumberUtils {

    /**
     * Mouvement d'un numéro de série : quantités avant, du mouvement et après, dans un stock.
     */
    public static class EditSerialHolder {
        /**
         * All values are fixed at construction and the holder has no setters, so a different
         * movement means a new instance.
         */
        private final long idArticle;
        private final BigDecimal qteBefore;
        private final BigDecimal qteChange;
        private final BigDecimal qteAfter;
        private final String sn;
        private final String datePeremption;
        private final long idStock;

        public EditSerialHolder(long idArticle, BigDecimal qteBefore, BigDecimal qteChange, BigDecimal qteAfter, String sn, String datePeremption, long idStock) {
            this.idArticle = idArticle;
            this.qteBefore = qteBefore;
            this.qteChange = qteChange;
            this.qteAfter = qteAfter;
            this.sn = sn;
            this.datePeremption = datePeremption;
            this.idStock = idStock;
        }

        public long getIdArticle() {
            return idArticle;
        }

        public BigDecimal getQteBefore() {
            return qteBefore;
        }

        public BigDecimal getQteChange() {
            return qteChange;
        }

        public BigDecimal getQteAfter() {
            return qteAfter;
        }

        public String getSN() {
            return sn;
        }

        public String getDatePeremption() {
            return datePeremption;
        }

        public long getIdStock() {
            return idStock;
        }
    }

    /**
     * Numéros de série de l'article de la ligne encore disponibles pour elle dans le stock courant :
     * ceux du stock, moins ceux déjà pris par les autres lignes de la vente.
     */
    public static List<EditSerialHolder> getQtySerialsBeforeChangeByStockSNForVente(LMBVente vente, LMBDocLineVente line) {
        // The stock comes from StocksHolder at call time, not from the sale, so the result follows
        // whichever stock is current when the method runs.
        long idStock = StocksHolder.getIdStock();
        Set<String> taken = new HashSet<>();
        if (vente != null) {
            for (Object o : vente.getContentList()) {
                // The line itself is skipped by identity, so serials it already holds stay listed
                // and can be kept; a null sale excludes nothing.
                if (o != line && o instanceof LMBDocLineVente) {
                    for (LMBDocLineVente.VentesContenuSN sn : ((LMBDocLineVente) o).getSerials()) {
                        taken.add(sn.serial);
                    }
                }
            }
        }
        List<EditSerialHolder> holders = new ArrayList<>();
        // One query per call, and every row for the article in that stock is scanned.
        for (HashMap<String, Object> row : QueryExecutor.rawSelect("SELECT * FROM stocks_articles_sn WHERE id_article = " + line.getIdArticle() + " AND id_stock = " + idStock)) {
            String sn = GetterUtil.getString(row, "numero_serie");
            if (taken.contains(sn)) {
                continue;
            }
            // A row without a qte column counts as one unit.
            BigDecimal qte = row.containsKey("qte") ? GetterUtil.getBigDecimal(row, "qte") : BigDecimal.ONE;
            // Before and after both take the stock quantity and the change is zero: a row with qte
            // 3 gives (3, 0, 3).
            holders.add(new EditSerialHolder(line.getIdArticle(), qte, BigDecimal.ZERO, qte, sn, GetterUtil.getString(row, "date_peremption"), idStock));
        }
        return holders;
    }
}
