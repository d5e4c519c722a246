/*
 * Builds a fresh profile database through LMBDatabase.createNewEntreprise and checks its schema
 * version and a few migrated columns. It then makes that database active, so models saved with
 * save() and read through UIFront, QueryExecutor and SearchEngine filters all hit the same file.
 * Categories exercise parent links, filtered and OR-combined selects, update in place, a Parcel
 * round trip and delete. The local Salle class checks plain fields mapped to columns.
 * setActiveDatabase must come before any save or query, and forget() runs after each test.
 */
package fr.zalritia.core.database;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import fr.zalritia.airkitchencore.migration.AK_DBMigrationManager;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBMetaObject;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.query.*;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A profile database made by LMBDatabase.createNewEntreprise from the asset and the app's migrations, models saved and read back through the query layer. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * A minimal model whose three overrides give the column names, the key column and the table
     * that its fields are mapped to.
     */
    public static class Salle extends LMBMetaObject {
        private long id_salle;
        private String lib;
        private int actif;
        public Salle() {}
        public String[] getDBModel() { return new String[]{"id_salle", "lib", "actif", "ordre"}; }
        public String getKeyName() { return "id_salle"; }
        public String getSQLTable() { return "tables_salles"; }
        public String getLib() { return lib; }
        public void setLib(String l) { lib = l; }
        public void setActif(int a) { actif = a; }
    }

    /**
     * createNewEntreprise hands the database to the listener, and the one-element array lets the
     * callback store it. open() returns it only if that callback has already run when
     * createNewEntreprise returns; otherwise it returns null.
     */
    private SQLiteDatabase open() {
        final SQLiteDatabase[] created = new SQLiteDatabase[1];
        LMBDatabase.createNewEntreprise(RuntimeEnvironment.getApplication(),
                new RoverCashProfile("test_data_layer", "Test", "", 0), new LMBDatabase.DatabaseOpenOrCreateListener() {
                    @Override
                    public void onDatabaseReady(SQLiteDatabase bdd) {
                        created[0] = bdd;
                    }
                });
        return created[0];
    }

    private boolean hasColumn(SQLiteDatabase db, String table, String col) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try { while (c.moveToNext()) if (col.equals(c.getString(1))) return true; return false; } finally { c.close(); }
    }

    @org.junit.After
    public void forget() throws Exception {
        fr.zalritia.airkitchen.DemoProfile.forget();
    }

    @Test
    public void migrationsThenSaveAndRead() throws Exception {
        SQLiteDatabase db = open();
        assertEquals(98, db.getVersion());
        assertTrue(hasColumn(db, "tables", "uuid_lm"));
        assertTrue(hasColumn(db, "preparations_zones", "uuid_imprimantes"));
        // Running the migrations again on a database already at this version must leave it usable,
        // since every later step works on it.
        new AK_DBMigrationManager().migrate(db); // idempotent
        DatabaseMaster.getInstance().setActiveDatabase(db);

        LMBCategArticle boissons = new LMBCategArticle();
        boissons.setLibelle("Boissons");
        boissons.setActif(true);
        boissons.save();
        // save() on a new object fills in a positive key, which vins then uses as its parent id.
        assertTrue(boissons.getKeyValue() > 0);
        LMBCategArticle vins = new LMBCategArticle();
        vins.setLibelle("Vins d'Alsace");
        vins.setCategParent(boissons.getKeyValue());
        vins.setActif(true);
        vins.save();
        LMBCategArticle old = new LMBCategArticle();
        old.setLibelle("Archive");
        old.setActif(false);
        old.save();

        LMBCategArticle back = UIFront.getById(new LMBSimpleSelectById<>(LMBCategArticle.class, vins.getKeyValue()));
        assertEquals("Vins d'Alsace", back.getLibelle());
        assertEquals(boissons.getKeyValue(), back.getCategParentId());
        // getDirectParent resolves the parent from vins's parent id, so the label comes from the
        // boissons row.
        assertEquals("Boissons", back.getDirectParent().getLibelle());
        assertEquals(3, QueryExecutor.getCountOf("catalogue_categories", ""));
        assertEquals("Vins d'Alsace", QueryExecutor.rawSelectValue("SELECT lib FROM catalogue_categories WHERE id_catalogue_categorie = " + vins.getKeyValue()));

        // Only vins is active and has d'Al in its label: boissons lacks the text and Archive was
        // saved inactive, so one row comes back.
        SearchEngine se = new SearchEngine();
        se.addFilter(new ColumnFilter("catalogue_categories", "actif", new UnlikeValuable(0L)));
        se.addFilter(new ColumnFilter("catalogue_categories", "lib", new AlikeValuable("d'Al")));
        List<LMBCategArticle> found = UIFront.getListOf(new LMBSimpleSelect<>(LMBCategArticle.class, se.generateWhereClause()));
        assertEquals(1, found.size());
        assertEquals(vins.getKeyValue(), found.get(0).getKeyValue());

        // Two filters on the same id column, one by a single value and one by a list. The expected
        // count of 2 shows that a row matching either filter is returned, so boissons and Archive
        // both come back.
        MultiAbstractFilter or = new MultiAbstractFilter();
        or.addFilter(new ColumnFilter("catalogue_categories", "id_catalogue_categorie", new UniqueValuable(boissons.getKeyValue())));
        or.addFilter(new ColumnFilter("catalogue_categories", "id_catalogue_categorie", new MultipleValuable(new Long[]{old.getKeyValue()})));
        assertEquals(2, UIFront.getListOf(new LMBSimpleSelect<>(LMBCategArticle.class, new SearchEngine().addFilter(or).generateWhereClause())).size());

        vins.setLibelle("Vins");
        // A second save of an object that already has a key updates its row: the label changes and
        // the count stays at 3.
        vins.save();
        assertEquals("Vins", UIFront.getById(LMBCategArticle.class, vins.getKeyValue()).getLibelle());
        assertEquals(3, QueryExecutor.getCountOf("catalogue_categories", ""));

        // parcel round trip
        Parcel p = Parcel.obtain();
        vins.writeToParcel(p, 0);
        // The read position is rewound to 0 before CREATOR reads back what writeToParcel wrote.
        p.setDataPosition(0);
        LMBCategArticle fromParcel = LMBCategArticle.CREATOR.createFromParcel(p);
        assertEquals("Vins", fromParcel.getLibelle());
        assertEquals(vins.getKeyValue(), fromParcel.getKeyValue());

        // delete removes the Archive row, leaving boissons and vins.
        old.delete();
        assertEquals(2, QueryExecutor.getCountOf("catalogue_categories", ""));

        // fields mapped to columns
        Salle salle = new Salle();
        salle.setLib("Terrasse");
        salle.setActif(1);
        salle.save();
        assertTrue(salle.getKeyValue() > 0);
        Salle s2 = UIFront.getById(Salle.class, salle.getKeyValue());
        assertEquals("Terrasse", s2.getLib());
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT * FROM tables_salles");
        assertEquals(1, rows.size());
        // rawSelect returns integer columns as Long, so the int field actif set to 1 reads back as
        // 1L.
        assertEquals(1L, rows.get(0).get("actif"));

        // permissions seeded
        assertTrue(QueryExecutor.getCountOf("permissions", "") > 40);
        // These rows come with the new database itself, since nothing in this test saves to
        // permissions or code_barre_index.
        assertEquals(Long.valueOf(0), QueryExecutor.rawSelectLong("SELECT last_index FROM code_barre_index WHERE ref_cab_type = 'fac'"));
    }
}
