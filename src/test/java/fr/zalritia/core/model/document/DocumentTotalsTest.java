/*
 * Robolectric tests that save articles against two tax rows inserted into the profile database,
 * add them as lines of a sale, and check line and document amounts as line and global discounts
 * are added; they also check that an inactive client is refused by a sale. Each test calls
 * profileWithTaxes first, so that article() can find its tax by id.
 */
package fr.zalritia.core.model.document;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.database.ProfileDb;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Lines with their VAT, a line discount and a global discount give the document's HT/TTC totals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentTotalsTest {

    /**
     * Looks the tax up by id through UIFront and saves the article, so the tax row must already be
     * in the database or the article gets no VAT.
     */
    public static LMBArticle article(String lib, long idTaxe) {
        LMBArticle a = new LMBArticle();
        a.setLibelle(lib);
        a.upsertTVA(UIFront.getById(LMBTaxe.class, idTaxe));
        a.save();
        return a;
    }

    public static SQLiteDatabase profileWithTaxes() throws Exception {
        SQLiteDatabase db = ProfileDb.open();
        // Ids 1 and 2 are the values the tests pass to article(): 1 for the main dish and the
        // return line, 2 for the drink.
        db.execSQL("INSERT INTO taxes (id_taxe, ref_taxe, lib, famille, active) VALUES (1, 'TVA20', 'TVA 20', 'TVA', 1), (2, 'TVA5.5', 'TVA 5,5', 'TVA', 1)");
        return db;
    }

    @Test
    public void linesDiscountsAndTotals() throws Exception {
        profileWithTaxes();
        LMBVente vente = new LMBVente();
        // Unit prices are given TTC: 2 × 12.00 + 1 × 5.50 gives the 29.50 checked below.
        vente.addDocLineStdImpl(article("Entrecôte", 1), new BigDecimal("12.00"), null, new BigDecimal(2), "", null);
        vente.addDocLineStdImpl(article("Jus", 2), new BigDecimal("5.50"), null, BigDecimal.ONE, "", null);
        assertEquals(0, new BigDecimal("29.50").compareTo(vente.getMontantTTC()));
        // The expected HT equals 24.00 / 1.20 + 5.50 / 1.055, that is 20.00 + 5.21.
        assertEquals(0, new BigDecimal("25.21").compareTo(vente.getMontantHT()));

        LMBDocLineStandard viande = (LMBDocLineStandard) vente.getDocLines().get(0);
        // Ten percent off the 24.00 line leaves 21.60 TTC, or 18.00 HT at 1.20. The document drops
        // to 21.60 + 5.50 = 27.10.
        vente.addRemiseToLine(viande, new Remise(Remise.Type.TAUX, BigDecimal.TEN, "-10%", null));
        assertEquals(0, new BigDecimal("21.60").compareTo(viande.getMontantTtc()));
        assertEquals(0, new BigDecimal("18.00").compareTo(viande.getMontantHt()));
        assertEquals(0, new BigDecimal("27.10").compareTo(vente.getMontantTTC()));

        // A fixed 2.00 off the whole document gives 27.10 − 2.00 = 25.10. The discount total adds
        // the 2.40 line discount to it: 4.40.
        vente.addRemise(new Remise(Remise.Type.MONTANT, new BigDecimal("2.00"), "geste", null));
        assertEquals(0, new BigDecimal("25.10").compareTo(vente.getMontantTTC()));
        assertEquals(0, new BigDecimal("4.40").compareTo(vente.getTotalRemiseApplied()));

    }

    @Test
    public void inactiveClientIsRefused() throws Exception {
        profileWithTaxes();
        LMBClient client = new LMBClient();
        client.setNom("Ortega");
        client.setActif(false);
        client.save();
        LMBVente vente = new LMBVente();
        // The client is refused with CLIENT_NOT_ACTIF, and the sale keeps client id 0.
        assertEquals(LMDocument.ResultSetClient.CLIENT_NOT_ACTIF, vente.setClient(client, true));
        assertEquals(0, vente.getIdClient());
    }

    @Test
    public void cappedBestDiscountOnReturnLine() throws Exception {
        profileWithTaxes();
        LMBVente vente = new LMBVente();
        // A quantity of −1 makes a return line worth −10.00, so its discount amounts are negative
        // too.
        vente.addDocLineStdImpl(article("Retour", 1), new BigDecimal("10.00"), null, BigDecimal.ONE.negate(), "", null);
        LMBDocLineStandard retour = (LMBDocLineStandard) vente.getDocLines().get(0);
        // Fifty percent would take −5.00 off this line. The expected −2.00 equals 20 percent of
        // −10.00, and the line and the discount object must both report it.
        Remise remise = new Remise(Remise.Type.TAUX, new BigDecimal(50), "-50%", null, Remise.RegleApplication.MEILLEUR, new BigDecimal(20), null);
        vente.addRemiseToLine(retour, remise);
        assertEquals(0, new BigDecimal("-2.00").compareTo(retour.getTotalRemiseAmtTTC()));
        assertEquals(0, new BigDecimal("-2.00").compareTo(remise.getMontantTTC()));
    }
}
