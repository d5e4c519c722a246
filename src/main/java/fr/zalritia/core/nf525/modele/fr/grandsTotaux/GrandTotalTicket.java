/*
 * Grand total of a single sale. The constructor splits the sale lines' TTC by VAT rate, takes the
 * sale TTC as the cumul, and adds it to the last perpetual totals of the ticket grand-total file.
 * The period name is the sale timestamp split by underscores, the shape the daily grand total
 * parses back from the ticket rows.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.nf525.ConstantNF;

/** Grand total d'un ticket : son TTC par taux de TVA, cumulé aux totaux perpétuels du fichier. */
public class GrandTotalTicket extends GrandTotalNF {

    public static final String FILE_NAME = "Grand_Total_Ticket";
    public static final String PREFIX = "Ticket";

    private final LMBVente vente;

    public GrandTotalTicket(LMBVente vente) {
        super(vente);
        this.vente = vente;
        for (Object o : vente.getDocLines()) {
            LMBDocLineStandard line = (LMBDocLineStandard) o;
            // Rates are keyed with two decimals rounded half up, so 20 and 20.000 share the key
            // '20.00'. A line with no VAT goes under the key '0'.
            String taux = line.getTva() == null ? "0" : line.getTva().getTvaValue().setScale(2, RoundingMode.HALF_UP).toPlainString();
            BigDecimal old = mapTVAMontant.get(taux);
            mapTVAMontant.put(taux, old == null ? line.getMontantTtc() : old.add(line.getMontantTtc()));
        }
        cumulGrandTotal = vente.getMontantTTC();
        // Perpetual totals chain on the file's last row. With a last real total of 100 and a sale
        // of -30, the real total becomes 70 and the absolute total grows by 30.
        totalPerpetuelReel = dernier(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL).add(cumulGrandTotal);
        totalPerpetuelAbs = dernier(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_ABS).add(cumulGrandTotal.abs());
    }

    private BigDecimal dernier(ConstantNF colonne) {
        String v = getDerniereValeur(colonne.toString());
        // An empty last value, as before the first ticket, counts as zero.
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    @Override
    public String getFormattedTTCTVA() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, BigDecimal> e : mapTVAMontant.entrySet()) {
            if (sb.length() > 0) sb.append('|');
            sb.append(e.getKey()).append(':').append(e.getValue().toPlainString());
        }
        return sb.toString();
    }

    @Override
    public void initContenu() {
        ajouterContenu(ConstantNF.ID.toString(), getIdFichier());
        ajouterContenu(ConstantNF.NUM_IDENTIFICATION.toString(), getIdPeriode());
        ajouterContenu(ConstantNF.NUM_DOC.toString(), vente.getNumDoc());
        super.initContenu();
    }

    @Override
    protected String getPeriodeName() {
        // The GDH must hold at least eight characters: the date digits become year_month_day, and
        // everything after them (the time) follows a last underscore. Fewer than eight characters
        // makes substring throw.
        return getGDH().substring(0, 4) + "_" + getGDH().substring(4, 6) + "_" + getGDH().substring(6, 8) + "_" + getGDH().substring(8);
    }

    @Override
    protected String getPeriodePrefix() {
        return PREFIX;
    }

    @Override
    public String getArchiveName() {
        return getIdPeriode();
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }
}
