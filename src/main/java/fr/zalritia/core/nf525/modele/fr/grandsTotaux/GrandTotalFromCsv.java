/*
 * Builds a period grand total by re-reading the lower period's CSV file from the ongoing folder.
 * Rows whose identifier date falls inside the period add their per-rate amounts to mapTVAMontant
 * and their TTC to cumulGrandTotal, and reading stops at the first row past the period. Subclasses
 * supply the file name, how a row identifier becomes a date, and the stop and keep tests. The
 * perpetual totals then take the last values of this object's own file and add the new cumul, the
 * absolute one adding its absolute value.
 */
package fr.zalritia.core.nf525.modele.fr.grandsTotaux;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.opencsv.CSVReader;


import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.utils.DateUtils;

/**
 * Grand total d'une période calculé depuis le fichier de la période inférieure
 * (getCalculGttFileName) : ses lignes de la période sont cumulées, par taux de TVA et en total ;
 * les totaux perpétuels reprennent ceux de la dernière ligne de ce fichier-ci.
 */
public abstract class GrandTotalFromCsv extends GrandTotalNF {

    GrandTotalFromCsv() {
        super();
    }

    protected abstract String getCalculGttFileName();

    protected abstract Date getPrecGttDateLine(String line) throws Exception;

    protected abstract boolean isConditionBreak(DateUtils.MyDate date);

    protected abstract boolean isConditionIn(DateUtils.MyDate date);

    /**
     * The stop test relies on the source rows being in chronological order, because a row after
     * the period ends the loop even if later rows would match. For rows dated D-1, D, D and D+1
     * with period D, the two D rows are summed and D+1 breaks. Any read or parse failure is only
     * logged, which keeps the sums built so far, and the perpetual totals are still computed
     * below.
     */
    protected void initCSVDatas() {
        File source = new File(NF_PATH_ENCOURS, getCalculGttFileName() + ".csv");
        if (source.exists()) {
            CSVReader reader = null;
            try {
                reader = ouvrirCsv(source);
                List<String[]> rows = reader.readAll();
                if (!rows.isEmpty()) {
                    // Row 0 is the header, and columns are found by name. A missing column gives
                    // index -1, so the row access throws and ends the read through the catch.
                    List<String> header = Arrays.asList(rows.get(0));
                    int iId = header.indexOf(ConstantNF.NUM_IDENTIFICATION.toString());
                    int iTva = header.indexOf(ConstantNF.MONTANT_TTC_PAR_TVA.toString());
                    int iTtc = header.indexOf(ConstantNF.MONTANT_TTC.toString());
                    for (String[] row : rows.subList(1, rows.size())) {
                        DateUtils.MyDate date = new DateUtils.MyDate(getPrecGttDateLine(row[iId]));
                        if (isConditionBreak(date)) {
                            break;
                        }
                        if (isConditionIn(date)) {
                            addTTCTVA(row[iTva]);
                            // Amounts may be written with a decimal comma, which is turned into a
                            // point before parsing.
                            cumulGrandTotal = cumulGrandTotal.add(new BigDecimal(row[iTtc].replace(',', '.')));
                        }
                    }
                }
            } catch (Exception e) {
                Log_Dev.nf.e(GrandTotalFromCsv.class, "initCSVDatas", e.toString());
            } finally {
                if (reader != null) {
                    closeCsvReader(reader);
                }
            }
        }
        // This runs even when the source file is absent, so the perpetual totals then move only by
        // the cumul as it stands.
        totalPerpetuelReel = lastTotal(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_REEL).add(cumulGrandTotal);
        totalPerpetuelAbs = lastTotal(ConstantNF.CUMUL_GRAND_TOTAL_PERPET_ABS).add(cumulGrandTotal.abs());
    }

    private BigDecimal lastTotal(ConstantNF colonne) {
        String v = getDerniereValeur(colonne.toString());
        // An empty last value, as before the first record, counts as zero.
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.replace(',', '.'));
    }

    /** "taux:montant|taux:montant" */
    protected void addTTCTVA(String formatted) {
        if (formatted == null || formatted.isEmpty()) {
            return;
        }
        // Each 'rate:amount' pair adds to that rate's running sum, and a piece without exactly one
        // colon is skipped. For example, '20.00:12,50|5.50:3' followed by '20.00:2.50' leaves
        // 20.00 at 15.00 and 5.50 at 3.
        for (String part : formatted.split("\\|")) {
            String[] kv = part.split(":");
            if (kv.length == 2) {
                BigDecimal m = new BigDecimal(kv[1].replace(',', '.'));
                BigDecimal old = mapTVAMontant.get(kv[0]);
                mapTVAMontant.put(kv[0], old == null ? m : old.add(m));
            }
        }
    }

    @Override
    public String getFormattedTTCTVA() {
        StringBuilder sb = new StringBuilder();
        // The output uses the same 'rate:amount|...' layout that addTTCTVA reads, in the map's
        // iteration order, with amounts written without an exponent.
        for (Map.Entry<String, BigDecimal> e : mapTVAMontant.entrySet()) {
            if (sb.length() > 0) sb.append('|');
            sb.append(e.getKey()).append(':').append(e.getValue().toPlainString());
        }
        return sb.toString();
    }
}
