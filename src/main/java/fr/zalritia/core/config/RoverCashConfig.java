/*
 * Keeps two till settings that belong to the active profile's database. The demo flag comes
 * straight from ProfileHolder. The favourites list is rewritten as a whole inside one SQLite
 * transaction, and only after that are ListFavorisHolder.resetInstance and sendToLmb called.
 */
package fr.zalritia.core.config;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

/**
 * Settings of the till kept in the profile's database.
 */
public class RoverCashConfig {

    public static boolean isDemoModeActivated() {
        return ProfileHolder.isActiveProfileDemo();
    }

    /**
     * The favourite articles become exactly these, in this order.
     */
    public static void replaceListFavoris(List<? extends LMBArticle> articles) {
        SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
        // Because the delete and the inserts share one transaction, an exception part way through
        // leaves the old favourites in place. endTransaction without setTransactionSuccessful
        // rolls everything back.
        db.beginTransaction();
        try {
            db.delete(LMBFavoris.SQL_TABLE, null, null);
            // ordre follows list position, so [a, b, a] gives rows a/0, b/1, a/2. Duplicates stay
            // as separate rows, and an empty list leaves the table empty.
            int ordre = 0;
            for (LMBArticle article : articles) {
                ContentValues values = new ContentValues();
                values.put(LMBFavoris.ID_ARTICLE, article.getKeyValue());
                values.put(LMBFavoris.ORDRE, ordre++);
                db.insert(LMBFavoris.SQL_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only when the transaction block finished without an exception. An exception
        // propagates and skips both calls.
        ListFavorisHolder.resetInstance();
        ListFavorisHolder.sendToLmb();
    }
}
