/*
 * Checks promotion conditions against a sale or the database: CheckActiveAMProcess.checkCondition
 * sorts the condition ids of the given promotions into ok and ko lists for one condition type, and
 * the AMConditionsEnum checks apply validations, events and extra updates. Each test seeds the
 * condition tables directly with SQL, builds a sale in memory, then asserts on the returned ids or
 * on the rows left behind. Condition types are found by their ref text, so each test inserts the
 * rows of am_conditions_types it needs before calling a check.
 */
package fr.zalritia.core.animationMarketing;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.DocumentTotalsTest;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Promotion condition rules: basket-amount bounds in TTC and HT (0 as maximum means no maximum), an always-true condition, an unknown type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AMConditionsCheckTest {

    /**
     * Basket 2 × 12,00 + 5,50 = 29,50 TTC: a minimum of 30 fails, a minimum of 20 with maximum 0
     * passes, and a maximum of 25 fails; in HT, 25,21 sits between 25 and 26 and passes.
     */
    @Test
    public void basketAmountBoundsAndNoCondition() throws Exception {
        // Each test starts from this profile database; the INSERTs below go into its promotion
        // tables.
        SQLiteDatabase db = DocumentTotalsTest.profileWithTaxes();
        // checkCondition is called with these refs, so each ref must map to the type id the
        // conditions below use.
        db.execSQL("INSERT INTO am_conditions_types (id_am_condition_type, ref_am_condition_type) VALUES (1, 'MONTANT_PANIER_TTC'), (2, 'MONTANT_PANIER_HT'), (3, 'NO_CONDITION')");
        db.execSQL("INSERT INTO animations_marketing (id_am, actif) VALUES (1, 1)");
        db.execSQL("INSERT INTO am_conditions_groupes (id_am_condition_groupe, id_am) VALUES (1, 1)");
        // The amounts in params are JSON strings, not numbers; conditions 1 to 3 are TTC, 4 is HT
        // and 5 takes an empty object.
        db.execSQL("INSERT INTO am_conditions (id_am_condition, id_am_condition_groupe, id_am_condition_type, params) VALUES"
                + " (1, 1, 1, '{\"amt_min\":\"30\",\"amt_max\":\"0\"}'), (2, 1, 1, '{\"amt_min\":\"20\",\"amt_max\":\"0\"}'),"
                + " (3, 1, 1, '{\"amt_min\":\"0\",\"amt_max\":\"25\"}'), (4, 1, 2, '{\"amt_min\":\"25\",\"amt_max\":\"26\"}'), (5, 1, 3, '{}')");
        LMBVente vente = new LMBVente();
        vente.addDocLineStdImpl(DocumentTotalsTest.article("Entrecôte", 1), new BigDecimal("12.00"), null, new BigDecimal(2), "", null);
        vente.addDocLineStdImpl(DocumentTotalsTest.article("Jus", 2), new BigDecimal("5.50"), null, BigDecimal.ONE, "", null);
        // 29,50 TTC, 25,21 HT
        List<Long> am = Collections.singletonList(1L);

        // Only promotion 1 is asked for, and all five conditions belong to its single group, so
        // every condition of the asked type lands in ok or ko.
        CheckActiveAMProcess.ConditionResult ttc = CheckActiveAMProcess.checkCondition(am, "MONTANT_PANIER_TTC", vente);
        assertEquals(Collections.singletonList(2L), ttc.ok);
        assertEquals(Arrays.asList(1L, 3L), ttc.ko);
        // Only condition 4 has the HT type, so it is alone in ok.
        assertEquals(Collections.singletonList(4L), CheckActiveAMProcess.checkCondition(am, "MONTANT_PANIER_HT", vente).ok);
        // The no-condition type passes with no parameters at all.
        assertEquals(Collections.singletonList(5L), CheckActiveAMProcess.checkCondition(am, "NO_CONDITION", vente).ok);
        // A ref with no matching check gives null, not an empty result, so callers must tell the
        // two apart.
        assertNull(CheckActiveAMProcess.checkCondition(am, "INCONNUE", vente));
    }

    /** A line-amount promotion from 10,00 TTC: a 10,00 line meets it and is the line the effect targets; a 5,50 line is not. */
    @Test
    public void lineAtTheThresholdIsTargeted() throws Exception {
        SQLiteDatabase db = DocumentTotalsTest.profileWithTaxes();
        db.execSQL("INSERT INTO am_conditions_types (id_am_condition_type, ref_am_condition_type) VALUES (1, 'LIGNE_ARTICLE_TOTAL_TTC')");
        db.execSQL("INSERT INTO animations_marketing (id_am, actif) VALUES (1, 1)");
        db.execSQL("INSERT INTO am_conditions_groupes (id_am_condition_groupe, id_am) VALUES (1, 1)");
        // This condition's params are a bare amount, not a JSON object.
        db.execSQL("INSERT INTO am_conditions (id_am_condition, id_am_condition_groupe, id_am_condition_type, params) VALUES (1, 1, 1, '10')");
        LMBVente vente = new LMBVente();
        // The first line costs exactly the threshold, 10,00; it passing shows the bound includes
        // its own value.
        vente.addDocLineStdImpl(DocumentTotalsTest.article("Entrecôte", 1), new BigDecimal("10.00"), null, BigDecimal.ONE, "", null);
        vente.addDocLineStdImpl(DocumentTotalsTest.article("Jus", 2), new BigDecimal("5.50"), null, BigDecimal.ONE, "", null);
        // The sale is saved so its lines have key values, which is what getMatchinLineIds returns
        // and the assertion compares.
        vente.doSaveOrUpdate();

        assertEquals(Collections.singletonList(1L), CheckActiveAMProcess.checkCondition(Collections.singletonList(1L), "LIGNE_ARTICLE_TOTAL_TTC", vente).ok);
        // The line-amount check also implements effectOnLines; the second argument is the
        // condition id.
        List<Long> lines = ((IConditions.effectOnLines) AMConditionsEnum.LIGNE_ARTICLE_TOTAL_TTC.conditionsCheck).getMatchinLineIds(vente, 1);
        // Only the 10,00 line is returned; the 5,50 line stays below 10,00.
        assertEquals(Collections.singletonList(vente.getDocLines().get(0).getKeyValue()), lines);
    }

    /** A trigger counter synced at 0 with a maximum of 2: two validated sales use it up, the third no longer gets the promotion. */
    @Test
    public void triggerCounterStopsAtItsMaximum() throws Exception {
        SQLiteDatabase db = DocumentTotalsTest.profileWithTaxes();
        db.execSQL("INSERT INTO am_conditions_types (id_am_condition_type, ref_am_condition_type) VALUES (1, 'AM_COMPTEUR')");
        db.execSQL("INSERT INTO animations_marketing (id_am, actif) VALUES (1, 1)");
        db.execSQL("INSERT INTO am_conditions_groupes (id_am_condition_groupe, id_am) VALUES (1, 1)");
        // The params value 2 is the trigger maximum; the counter row below starts at 0.
        db.execSQL("INSERT INTO am_conditions (id_am_condition, id_am_condition_groupe, id_am_condition_type, params) VALUES (1, 1, 1, '2')");
        db.execSQL("INSERT INTO am_conditions_types_am_compteur (id_am_condition, compteur) VALUES (1, 0)");
        LMBVente vente = new LMBVente();
        vente.addDocLineStdImpl(DocumentTotalsTest.article("Jus", 2), new BigDecimal("5.50"), null, BigDecimal.ONE, "", null);
        List<Long> am = Collections.singletonList(1L);

        // Counter 0 is below the maximum 2, so the condition passes before any validation.
        assertEquals(Collections.singletonList(1L), CheckActiveAMProcess.checkCondition(am, "AM_COMPTEUR", vente).ok);
        // Each onValidate counts one use: 0 to 1, then 1 to 2.
        AMConditionsEnum.AM_COMPTEUR.conditionsCheck.onValidate(vente, "AM_COMPTEUR", 1);
        AMConditionsEnum.AM_COMPTEUR.conditionsCheck.onValidate(vente, "AM_COMPTEUR", 1);
        // At 2 uses the counter has reached the maximum, so the same check now puts the condition
        // in ko.
        assertEquals(Collections.singletonList(1L), CheckActiveAMProcess.checkCondition(am, "AM_COMPTEUR", vente).ko);
    }

    /** A counter event for one client of an individual counter sets that client's counter and leaves the other client's. */
    @Test
    public void individualCounterEventSetsOnlyItsClient() throws Exception {
        SQLiteDatabase db = DocumentTotalsTest.profileWithTaxes();
        // Two clients of condition 1, each at counter 1 with limit 3.
        db.execSQL("INSERT INTO am_conditions_types_clients_compteur_individuel_ref_interne (id_am_condition, ref_interne_client, compteur, limite)"
                + " VALUES (1, 'C-ANA', 1, 3), (1, 'C-LUIS', 1, 3)");

        // The event names one client and a counter value; C-LUIS ends at 3, not 1 + 3 = 4, so the
        // value replaces the counter.
        AMConditionsEnum.AM_COMPTEUR_INDIVIDUEL.conditionsCheck.manageConditionEvent(1L, new JSONObject("{\"ref_interne_client\":\"C-LUIS\",\"compteur\":3}"));
        // The inner ORDER BY fixes the concatenation order, so the expected text does not depend
        // on row storage order.
        assertEquals("C-ANA 1,C-LUIS 3", QueryExecutor.rawSelectValue("SELECT group_concat(ref_interne_client || ' ' || compteur) FROM"
                + " (SELECT * FROM am_conditions_types_clients_compteur_individuel_ref_interne ORDER BY ref_interne_client)"));
    }

    /** A happy-day condition on Monday updated to Saturday and Sunday then holds both days. */
    @Test
    public void conditionUpdateKeepsEachOfItsRows() throws Exception {
        SQLiteDatabase db = DocumentTotalsTest.profileWithTaxes();
        // A bare condition row is enough for the update below, which only needs its key and params
        // columns.
        db.execSQL("INSERT INTO am_conditions (id_am_condition, params) VALUES (1, '')");
        // Before the update the condition holds only day 2.
        db.execSQL("INSERT INTO am_conditions_types_happy_days (id_am_condition, day) VALUES (1, 2)");
        JSONObject params = new JSONObject("{\"days\":[7,1]}");

        // The anonymous model points QueryExecutor.update at am_conditions and supplies the
        // happy-day check's extra updates built from the new params.
        QueryExecutor.update(new LMBMetaModel(new JSONObject("{\"id_am_condition\":1,\"params\":\"\"}")) {
            @Override public String getSQLTable() { return "am_conditions"; }
            @Override public String getKeyName() { return "id_am_condition"; }
            @Override public String[] getDBModel() { return new String[]{"id_am_condition", "params"}; }
            @Override public List<LMBExtraUpdate> getExtraUpdates() { return AMConditionsEnum.HAPPY_DAY.conditionsCheck.getExtraUpdates(1, params); }
        });
        // Day 2 is no longer there and each of days 1 and 7 has its own row; the inner ORDER BY
        // makes the concatenation "1,7".
        assertEquals("1,7", QueryExecutor.rawSelectValue("SELECT group_concat(day) FROM (SELECT day FROM am_conditions_types_happy_days WHERE id_am_condition = 1 ORDER BY day)"));
    }
}
