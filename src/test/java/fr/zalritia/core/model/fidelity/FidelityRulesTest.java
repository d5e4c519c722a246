/*
 * Builds loyalty rules from JSON parameter objects and checks them against a single sale. The
 * acquisition rules turn the sale amount into won points. A consumption rule turns a points
 * balance into a ConsoAdvantage, which becomes a Remise on that same sale. Taxes and articles come
 * from the DocumentTotalsTest helpers, called in their required order.
 */
package fr.zalritia.core.model.fidelity;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.model.document.DocumentTotalsTest;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.AcquisitionParEuro;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.AcquisitionSeuil;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionPercent;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules built from their JSON params earn points on a sale and turn points into a discount on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FidelityRulesTest {

    @Test
    public void pointsEarnedThenSpentAsPercentDiscount() throws Exception {
        DocumentTotalsTest.profileWithTaxes();
        LMBVente vente = new LMBVente();
        // The sale is worth 2 × 12.50 = 25.00 TTC.
        vente.addDocLineStdImpl(DocumentTotalsTest.article("Menu", 1), new BigDecimal("12.50"), null, new BigDecimal(2), "", null);

        AcquisitionParEuro parEuro = AcquisitionParEuro.fromParams(new JSONObject("{\"ratio_point_euro\":\"10\",\"nb_points\":\"2\"}"));
        // With 2 points per 10 euros, 25.00 gives 25 / 10 × 2 = 5 points, so fractions of the
        // ratio count.
        assertEquals(0, new BigDecimal("5").compareTo(parEuro.applyFidelityRule(vente).getWonPoints()));
        AcquisitionSeuil seuil = AcquisitionSeuil.fromParams(new JSONObject("{\"seuil_montant\":\"10\",\"nb_points\":\"3\"}"));
        // With 3 points per full 10 euros, 25.00 passes the threshold twice, so 2 × 3 = 6 points.
        assertEquals(0, new BigDecimal("6").compareTo(seuil.applyFidelityRule(vente).getWonPoints()));
        // Without seuil_montant, fromParams gives null rather than a rule.
        assertNull(AcquisitionSeuil.fromParams(new JSONObject("{\"nb_points\":\"3\"}")));

        // 100 points give 5 %; a non-cumulable rule grants one block only when the points suffice
        ConsumptionPercent bloc = ConsumptionPercent.fromParams(new JSONObject("{\"pourcent_remise\":\"5\",\"nb_points\":\"100\",\"cumulable\":0}"));
        // A balance of 99 points is below one block of 100, so the advantage is empty.
        assertTrue(bloc.getConsoAdvantageFor(new BigDecimal(99)).isEmpty());
        ConsoAdvantage advantage = bloc.getConsoAdvantageFor(new BigDecimal(250));
        // A non-cumulable rule uses exactly one block of 100 out of 250 points.
        assertEquals(0, new BigDecimal(100).compareTo(advantage.getPointsUsed()));
        ConsumptionPercent cumul = ConsumptionPercent.fromParams(new JSONObject("{\"pourcent_remise\":\"5\",\"nb_points\":\"100\"}"));
        // Without the cumulable key, the value is 240 × 5 / 100 = 12, so every point counts, not
        // just whole blocks of 100.
        assertEquals(0, new BigDecimal(12).compareTo(cumul.getConsoAdvantageFor(new BigDecimal(240)).getValue()));

        // The one-block 5 % advantage applied to 25.00 gives 25.00 × 0.95 = 23.75.
        vente.addRemise(advantage.toRemise("Fidélité"));
        assertEquals(0, new BigDecimal("23.75").compareTo(vente.getMontantTTC()));
    }
}
