/*
 * Reads stock data with raw SQL on the DatabaseMaster database. getIdStock finds the shop's stock
 * on every call. getStockArticle and getVisibleStocksLMB then run the same joined query with
 * opposite filters: one for that stock, the other for the remaining active stocks. A missing
 * database gives defaults or empty lists.
 */
package fr.zalritia.core.holder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Stock of the shop (the one of magasins.id_stock for MAGASIN_ID, stock 1 by default) and the
 * quantities of an article in the stocks.
 */
public class StocksHolder {

    public static class LMBStockArticle {
        public final long idStock;
        private final String lib;
        private final BigDecimal qte;

        public LMBStockArticle(long idStock, String lib, BigDecimal qte) {
            this.idStock = idStock;
            this.lib = lib;
            this.qte = qte;
        }

        public long getIdStock() {
            return idStock;
        }

        public String getLib() {
            return lib;
        }

        public BigDecimal getQte() {
            return qte;
        }
    }

    public static long getIdStock() {
        SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
        if (db != null) {
            try (Cursor c = db.rawQuery("SELECT id_stock FROM magasins WHERE id_magasin = ?",
                    new String[]{String.valueOf(RoverCashVariableInstance.MAGASIN_ID.get())})) {
                // No row, a NULL id_stock, no database or any query error all lead to stock 1.
                if (c.moveToFirst() && !c.isNull(0)) {
                    return c.getLong(0);
                }
            } catch (Exception ignored) {
            }
        }
        return 1;
    }

    /**
     * The article in the shop's stock (quantity 0 when it has no row there).
     */
    public static LMBStockArticle getStockArticle(long idArticle) {
        long idStock = getIdStock();
        List<LMBStockArticle> list = query(idArticle, "s.id_stock = ?", String.valueOf(idStock));
        // Only the first row is used.
        if (!list.isEmpty()) {
            return list.get(0);
        }
        // When the stock itself has no row, the label is empty as well.
        return new LMBStockArticle(idStock, "", BigDecimal.ZERO);
    }

    /**
     * The article in the other active stocks.
     */
    public static List<LMBStockArticle> getVisibleStocksLMB(long idArticle) {
        // Leaves out the shop's own stock and inactive ones. Stocks holding none of the article
        // are still listed with quantity 0.
        return query(idArticle, "s.id_stock != ? AND s.actif = 1", String.valueOf(getIdStock()));
    }

    private static List<LMBStockArticle> query(long idArticle, String where, String arg) {
        List<LMBStockArticle> list = new ArrayList<>();
        SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
        if (db == null) {
            return list;
        }
        // The article id sits in the join condition, not in WHERE, so stocks without a
        // stocks_articles row survive the LEFT JOIN and COALESCE turns their quantity into 0. The
        // where fragment is spliced in as text; its single "?" takes arg, bound second after
        // idArticle.
        try (Cursor c = db.rawQuery("SELECT s.id_stock, s.lib, COALESCE(sa.qte, 0) FROM stocks s"
                + " LEFT JOIN stocks_articles sa ON sa.id_stock = s.id_stock AND sa.id_article = ?"
                + " WHERE " + where + " ORDER BY s.id_stock", new String[]{String.valueOf(idArticle), arg})) {
            while (c.moveToNext()) {
                // The quantity is read as text so BigDecimal is built without going through a
                // double. Unlike getIdStock, a query error here propagates to the caller.
                list.add(new LMBStockArticle(c.getLong(0), c.getString(1), new BigDecimal(c.getString(2))));
            }
        }
        return list;
    }
}
