/*
 * Builds the printed report of a cash drawer control (closing, opening or free control) as a
 * sequence of formatted lines in the inherited jsonWrapper. initJsonWrapper drives the whole
 * build. It writes a title chosen by control type, then the terminal and cashier block, then cash
 * counts per currency, then the non-cash payment types that were counted, then the types that only
 * exist in the theoretical details. The cash section reads the idDevise field to print either
 * every currency or a single one. The list of types returned by the counted non-cash step is
 * passed to the last step, which skips those types so they are not printed twice.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.caisseControle.MouvementDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class RCCaisseControleWrapper extends LMBWrapper {


    /**
     * Version number handed to the JsonWrapper constructor together with the control id and the
     * "CTRL" document code.
     */
    private static final int idVersion = 1;

    private final TiroirCaisseControle controle;
    /**
     * Sentinel -1 means every currency with cash is printed in the cash section; any other value
     * limits that section to this one currency id.
     */
    private Long idDevise = -1L;

    /**
     * Keeps idDevise at -1, so the cash section covers every currency whose theoretical or counted
     * cash total is non-zero.
     */
    public RCCaisseControleWrapper(TiroirCaisseControle controle){
        this.controle = controle;
    }



    /**
     * Only the cash section is filtered by this currency; the non-cash sections still print every
     * currency found in the control details.
     */
    public RCCaisseControleWrapper(TiroirCaisseControle controle, Long idDevise){
        this.controle = controle;
        this.idDevise = idDevise;
    }

    /**
     * Rebuilds jsonWrapper from scratch and must run before the wrapper is printed. A control type
     * other than the three handled cases gets no title line but the rest of the report is still
     * produced. addDetailControleNonEspeces must run before addDetailNonControle because it
     * produces the list of types the latter skips.
     */
    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(idVersion, controle.getKeyValue(), "CTRL");
        jsonWrapper.jumpLine();
        // Title text is upper-cased and centred in bold.
        switch (controle.getControleType()) {
            case fermeture:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_de_cloture).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case ouverture:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_ouverture).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case controle:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_controle_libre).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
        }
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        addTerminalCaisse(context);
        addVendeurInfo(context);

        jsonWrapper.addDashLines();
        addDetailControleEspeces(context);
        // The same counted details object is shared by both non-cash steps.
        CaisseDetails detailsControlled = controle.getDetailsControlled();
        List<Long> typesControlled = addDetailControleNonEspeces(context, detailsControlled);
        addDetailNonControle(context, detailsControlled, typesControlled);
        jsonWrapper.jumpLine();
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    protected Long getIdTiroirCaisse() {
        // Read from the control's raw data under the id_tiroir_caisse key.
        return controle.getDataAsLong("id_tiroir_caisse");
    }

    /**
     * Linear scan that returns the first detail with the same payment type and currency, ignoring
     * the operator, or null when none matches. The Long fields are unboxed to compare with the
     * primitive arguments.
     */
    private MouvementDetail getInGroupMouvementDetail(List<MouvementDetail> group, long idTypeReglement, long idDevise){
        for (MouvementDetail mouvDet : group) {
            if(mouvDet.idReglementType == idTypeReglement && mouvDet.idDevise == idDevise){
                return mouvDet;
            }
        }
        return null;
    }

    @Override
    public LMBWrapper.WrapperType getTypeObjet() {
        return LMBWrapper.WrapperType.CaisseControl;
    }

    @Override
    public long getIdObjet() {
        return controle.getKeyValue();
    }

    /**
     * Prints the cashier pseudo, the readable control number and the control date, in that order.
     */
    private void addVendeurInfo(Context context){
        // The pseudo is fetched by a direct query on the vendeurs table, using the control's
        // id_user value concatenated into the SQL text.
        String pseudo = QueryExecutor.rawSelectValue("SELECT pseudo FROM vendeurs WHERE id_vendeur = "+controle.getDataAsLong("id_user"));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.caissier_pp, pseudo), JsonWrapperReader.TextAlign.LEFT));
        String controleId = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle_num_controle, TiroirCaisseControle.generateNiceId(controle.getKeyValue()));
        jsonWrapper.addLine(new ColLine(controleId, JsonWrapperReader.TextAlign.LEFT));
        SimpleDateFormat sdf = LMBDateFormatters.getFormatterForRequest();
        // Default to the current time, so a date_controle value that fails to parse prints the
        // moment of printing instead of aborting the report.
        Date d = new Date();
        try {
            d = sdf.parse(controle.getDataAsString("date_controle"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.date_pp, LMBDateDisplay.getDisplayableDateAndTime(d, false)), JsonWrapperReader.TextAlign.LEFT));
    }

    /**
     * Writes one block per currency through addDeviseDetails, then a single closing dash line for
     * the whole cash section.
     */
    private void addDetailControleEspeces(Context context){

        if(idDevise == -1){
            CaisseDetails detailsTheoriques = controle.getDetailsTheoriques();
            CaisseDetails detailsControlled = controle.getDetailsControlled();

            // Union of currencies keeping theoretical order first, then adding counted-only ones.
            // For example, theoretical ids [1, 2] and counted ids [1, 3] give [1, 2, 3].
            List<Long> devises = new ArrayList<>(detailsTheoriques.getDevises());
            for (Long idDevise : detailsControlled.getDevises()) {
                if(!devises.contains(idDevise)){
                    devises.add(idDevise);
                }
            }
            for (Long idDevise : devises) {
                // A currency is skipped only when both its theoretical and its counted cash totals
                // compare equal to zero; compareTo ignores scale, so 0.00 counts as zero.
                if(detailsTheoriques.getTotalEspece(idDevise).compareTo(BigDecimal.ZERO)!= 0 || detailsControlled.getTotalEspece(idDevise).compareTo(BigDecimal.ZERO )!= 0) {
                    addDeviseDetails(context, idDevise);
                }
            }
        }
        else{
            // In single-currency mode the block is printed even when both totals are zero.
            addDeviseDetails(context, idDevise);
        }
        jsonWrapper.addDashLines();
    }

    /**
     * Prints the counted non-cash payment types and returns every type printed or counted, except
     * the ignored ones. Details are split into runs: a new group starts when the current detail's
     * type and currency are not already in the current group, so only adjacent details of the same
     * type and currency share a block. Details that also share the operator are merged into one
     * line.
     */
    private List<Long> addDetailControleNonEspeces(Context context, CaisseDetails detailsControlled){
        List<Long> typesVus = new ArrayList<>();
        List<MouvementDetail> mvtDetails = detailsControlled.getAllNonEspeceMouvementDetails();
        List<Long> typesIgnores = detailsControlled.getIgnoredTypes();
        List<List<MouvementDetail>> groupsMvtDetails = new ArrayList<>();
        List<MouvementDetail> group = new ArrayList<>();
        for (MouvementDetail mvtDetail : mvtDetails) {
            // Ignored types are left out of both the printed groups and the returned list.
            if(typesIgnores.contains(mvtDetail.idReglementType)){
                continue;
            }
            if(!typesVus.contains(mvtDetail.idReglementType)){
                typesVus.add(mvtDetail.idReglementType);
            }
            // Closes the current group when this detail belongs to another type or currency; the
            // isEmpty test stops an empty group from being stored on the first detail.
            if(getInGroupMouvementDetail(group, mvtDetail.idReglementType, mvtDetail.idDevise) == null && !group.isEmpty()){
                groupsMvtDetails.add(group);
                group = new ArrayList<>();
            }
            // Same type, currency and operator: merge quantities and average the unit amount
            boolean mergeNeeded = false;
            for (MouvementDetail mvtDetailInGroup : group) {
                if(mvtDetailInGroup.idReglementType.equals(mvtDetail.idReglementType) && mvtDetailInGroup.idDevise.equals(mvtDetail.idDevise) && Objects.equals(mvtDetailInGroup.operateurReglement, mvtDetail.operateurReglement)){
                    BigDecimal total = mvtDetailInGroup.getTotal().add(mvtDetail.getTotal());
                    mvtDetailInGroup.qte += mvtDetail.qte;
                    // The merged unit amount is the combined total divided by the new quantity at
                    // 10 decimals. For example, totals 20 and 15 with quantities 2 and 1 give qte
                    // 3 and amt 35/3 = 11.6666666667. This changes the fields of the detail object
                    // already in the group.
                    mvtDetailInGroup.amt = total.divide(new BigDecimal(mvtDetailInGroup.qte), 10, RoundingMode.HALF_UP);
                    mergeNeeded = true;
                    break;
                }
            }
            if(!mergeNeeded){
                group.add(mvtDetail);
            }
        }
        // The last group is always stored; with no details at all it is empty, and
        // addDetailControle then only writes a blank line.
        groupsMvtDetails.add(group);

        for (List<MouvementDetail> grp : groupsMvtDetails) {
            addDetailControle(context, grp, false);
        }

        // Second pass over the per-type totals of the counted currencies. It picks up types that
        // have a total entry but no counted movement detail, skipping cash in, cash out, ignored
        // types and types already handled.
        for (DeviseDetail devise : detailsControlled.getDeviseDetails()) {
            for (Map.Entry<Long, BigDecimal> valThByType : devise.getTotals().entrySet()) {
                long idType = valThByType.getKey();
                if(ReglementType.getEspeceEntrantID() == idType || ReglementType.getEspeceSortantID() == idType || typesVus.contains(idType) || typesIgnores.contains(idType)){
                    continue;
                }
                // Only a non-zero theoretical total for this currency and type gets a block,
                // backed by a single detail with quantity 0 and amount 0.
                BigDecimal total = controle.getDetailsTheoriques().getTotal(devise.getIdDevise(), idType);
                if(total.compareTo(BigDecimal.ZERO) != 0){
                    if(!typesVus.contains(idType)) {
                        // Once a type is added here, the check above skips it for every later
                        // currency, so such a type is printed for the first currency where its
                        // theoretical total is non-zero.
                        typesVus.add(idType);
                    }
                    List<MouvementDetail> detailsUnique = new ArrayList<>();
                    detailsUnique.add(new MouvementDetail(devise.getIdDevise(), idType, 0, BigDecimal.ZERO));
                    addDetailControle(context, detailsUnique, false);
                }
            }
        }

        return typesVus;
    }

    /**
     * Prints theoretical non-cash details whose type was not seen in the counted step, using the
     * same run grouping and operator merge as addDetailControleNonEspeces. The blocks are flagged
     * as not counted, so they show no counted total and no error line.
     */
    private void addDetailNonControle(Context context, CaisseDetails detailsControlled, List<Long> typesVus){
        List<List<MouvementDetail>> groupsMvtDetails = new ArrayList<>();
        List<MouvementDetail> group = new ArrayList<>();
        List<MouvementDetail> mvtDetails = controle.getDetailsTheoriques().getAllNonEspeceMouvementDetails();
        for (MouvementDetail mvtDetail : mvtDetails) {
            // Ignored types are not in typesVus, so they can reach here; addDetailControle then
            // prints only the ignore notice for them.
            if(typesVus.contains(mvtDetail.idReglementType)){
                continue;
            }
            if(getInGroupMouvementDetail(group, mvtDetail.idReglementType, mvtDetail.idDevise) == null && !group.isEmpty()){
                groupsMvtDetails.add(group);
                group = new ArrayList<>();
            }
            // Same type, currency and operator: merge quantities and average the unit amount
            boolean mergeNeeded = false;
            for (MouvementDetail mvtDetailInGroup : group) {
                if(mvtDetailInGroup.idReglementType.equals(mvtDetail.idReglementType) && mvtDetailInGroup.idDevise.equals(mvtDetail.idDevise) && Objects.equals(mvtDetailInGroup.operateurReglement, mvtDetail.operateurReglement)){
                    BigDecimal total = mvtDetailInGroup.getTotal().add(mvtDetail.getTotal());
                    mvtDetailInGroup.qte += mvtDetail.qte;
                    mvtDetailInGroup.amt = total.divide(new BigDecimal(mvtDetailInGroup.qte), 10, RoundingMode.HALF_UP);
                    mergeNeeded = true;
                    break;
                }
            }
            if(!mergeNeeded){
                group.add(mvtDetail);
            }
        }
        groupsMvtDetails.add(group);

        for (List<MouvementDetail> grp : groupsMvtDetails) {
            addDetailControle(context, grp, true);
        }
    }

    /**
     * Writes one block for a group whose details share a payment type and currency, as the
     * grouping guarantees. The first detail supplies the type label, the currency symbol and the
     * keys for the theoretical total, the error and the reason text. An empty group produces only
     * a blank line.
     */
    private void addDetailControle(Context context, List<MouvementDetail> group, boolean nonControle){
        jsonWrapper.jumpLine();
        if (group.size()>0) {
            MouvementDetail controlledMvtDet = group.get(0);
            BigDecimal total = BigDecimal.ZERO;
            ReglementType reglementType = (ReglementType) UIFront.getById(new LMBSimpleSelectById(ReglementType.class, controlledMvtDet.idReglementType));
            LMBDevise deviseC = (LMBDevise) LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, controlledMvtDet.idDevise.longValue());
            String rtLib = reglementType.getLibelle();
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, nonControle ? R.string.lmb_caisse_non_controle : R.string.lmb_caisse_controle, rtLib.toUpperCase()), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
            // For an ignored type the block stops after the ignore notice, without amounts or a
            // closing dash line.
            if (controle.getDetailsControlled().getIgnoredTypes().contains(controlledMvtDet.idReglementType)) {
                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.lmb_caisse_ignore), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT);
                Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Controle ignoré pour le type : " + controlledMvtDet.idReglementType);
                return;
            }
            for (MouvementDetail mvtControle : group) {
                List<ColLine> detailLine = new ArrayList<>();
                // One line per detail in the group, so details of the same type with different
                // operators appear on separate lines; a null operator is printed as an empty
                // string.
                detailLine.add(new ColLine(CommonsCore.getResourceString(context, R.string.qte_x_type_reglement, mvtControle.qte, reglementType.getLibelle().toUpperCase(), mvtControle.operateurReglement != null ? mvtControle.operateurReglement : ""), JsonWrapperReader.TextAlign.LEFT, 70));
                detailLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(mvtControle.getTotal()) + " " + deviseC.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
                // The counted total is the sum of the printed line totals for this group.
                total = total.add(mvtControle.getTotal());
                jsonWrapper.addLines(detailLine);
            }
            jsonWrapper.addDashLines();

            List<ColLine> totalControleLine = new ArrayList<>();
            // Blocks that were not counted show no counted total, since there is nothing counted
            // to sum.
            if(!nonControle) {

                totalControleLine.add(new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_controlled)), JsonWrapperReader.TextAlign.LEFT, 50));
                totalControleLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(total) + " " + deviseC.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 50));
                jsonWrapper.addLines(totalControleLine);
                Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDetailControle", "Ticket - Total controlé : " + LMBPriceDisplay.getDisplayablePrice(total));
            }

            // Theoretical and error amounts are shown only when the current seller has the right
            // to see cash amounts; the counted figures above are printed regardless.
            if (VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse()) {
                List<ColLine> totalTheoriqueLine = new ArrayList<>();
                totalTheoriqueLine.add(new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_theorique)), JsonWrapperReader.TextAlign.LEFT, 70));
                String theoriqueStr = LMBPriceDisplay.getDisplayablePrice(controle.getDetailsTheoriques().getTotal(controlledMvtDet.idDevise, controlledMvtDet.idReglementType));
                totalTheoriqueLine.add(new ColLine(theoriqueStr + " " + deviseC.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
                jsonWrapper.addLines(totalTheoriqueLine);
                Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDetailControle", "Ticket - Total theorique : " + theoriqueStr);

                if (!nonControle) {

                    List<ColLine> totalEcartLine = new ArrayList<>();
                    totalEcartLine.add(new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_erreur)), JsonWrapperReader.TextAlign.LEFT, 70));
                    // The error amount comes from the control itself for this currency and type,
                    // not from the difference of the two printed totals.
                    String ecartStr = LMBPriceDisplay.getDisplayablePrice(controle.getErrorAmt(controlledMvtDet.idDevise, controlledMvtDet.idReglementType));
                    totalEcartLine.add(new ColLine(ecartStr + " " + deviseC.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
                    jsonWrapper.addLines(totalEcartLine);
                    Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDetailControle", "Ticket - Ecart : " + ecartStr);
                }
            }
            // Reason text is looked up by type and currency and printed only when it is not blank,
            // whatever the seller's rights.
            String motifEcart = controle.getMotifEcart(controlledMvtDet.idReglementType, deviseC.getKeyValue());
            if (StringUtils.isNotBlank(motifEcart)) {
                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.motif_erreur, motifEcart), JsonWrapperReader.TextAlign.LEFT));
            }
            jsonWrapper.addDashLines();
        }
    }

    /**
     * Writes the cash block of one currency: one line per counted denomination, then the counted,
     * theoretical and error totals and the error reason. Unlike addDetailControle, it prints a
     * section title even if no denomination line follows.
     */
    private void addDeviseDetails(Context context, Long idDevise){

        CaisseDetails detailsControlled = controle.getDetailsControlled();
        List<MouvementDetail> especesControle = detailsControlled.getEspecesMouvs(idDevise);

        LMBDevise devise = (LMBDevise) LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, idDevise);
        jsonWrapper.jumpLine();
        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.lmb_caisse_controle, devise.getLib(context).toUpperCase()), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);

        // If either the cash-in or the cash-out type is ignored, the whole currency block is
        // reduced to the ignore notice.
        if (controle.getDetailsControlled().getIgnoredTypes().contains(ReglementType.getEspeceEntrantID()) || controle.getDetailsControlled().getIgnoredTypes().contains(ReglementType.getEspeceSortantID())) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.lmb_caisse_ignore), JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT);
            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Controle ignoré pour les espèces");
            return;
        }

        for (MouvementDetail mvtDetailControle : especesControle) {
            // The unit value is rounded half-up to the printed currency's decimals and the
            // quantity to a whole number. The line total is rounded to the current device
            // currency's decimals. For example, 0.505 with 2 decimals becomes 0.51, and times
            // quantity 3 gives 1.53.
            BigDecimal price = mvtDetailControle.amt.setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
            BigDecimal qte = new BigDecimal(mvtDetailControle.qte).setScale(0, RoundingMode.HALF_UP);
            BigDecimal totalLine = price.multiply(qte).setScale(LMBDevise.getCurrentDevise().getNbDecimals(), RoundingMode.HALF_UP);
            // Denominations with a zero rounded quantity or zero rounded value are left off the
            // report.
            if (qte.compareTo(BigDecimal.ZERO) != 0 && price.compareTo(BigDecimal.ZERO) != 0) {
                List<ColLine> detailLine = new ArrayList<>();
                detailLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(price) + " " + devise.getSymbole() + " x " + qte.toPlainString(), JsonWrapperReader.TextAlign.LEFT, 50));
                detailLine.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(totalLine) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 50));
                jsonWrapper.addLines(detailLine);
            }
        }

        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        List<ColLine> totalControleLine = new ArrayList<>();
        totalControleLine.add(new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_controlled)), JsonWrapperReader.TextAlign.LEFT, 50));
        // The counted total is taken from the control details rather than summed from the printed
        // lines, so rounded lines need not add up to it exactly.
        String controleStr = LMBPriceDisplay.getDisplayablePrice(controle.getDetailsControlled().getTotalEspece(devise.getKeyValue())) + " " + devise.getSymbole();
        totalControleLine.add(new ColLine(controleStr, JsonWrapperReader.TextAlign.RIGHT, 50));
        jsonWrapper.addLines(totalControleLine);
        Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Ticket - Total controle : " + controleStr);

        // Same rights check as in addDetailControle: theoretical and error cash totals are hidden
        // from sellers who cannot view cash amounts.
        if (VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse()) {
            List<ColLine> totalTheoriqueLine = new ArrayList<>();
            totalTheoriqueLine.add(new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_theorique)), JsonWrapperReader.TextAlign.LEFT, 70));
            String theoriqueStr = LMBPriceDisplay.getDisplayablePrice(controle.getDetailsTheoriques().getTotalEspece(devise.getKeyValue())) + " " + devise.getSymbole();
            totalTheoriqueLine.add(new ColLine(theoriqueStr, JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(totalTheoriqueLine);

            List<ColLine> totalEcartLine = new ArrayList<>();
            totalEcartLine.add(new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_erreur)), JsonWrapperReader.TextAlign.LEFT, 70));
            String ecartStr = LMBPriceDisplay.getDisplayablePrice(controle.getErrorAmtEspece(devise.getKeyValue())) + " " + devise.getSymbole();
            totalEcartLine.add(new ColLine(ecartStr, JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(totalEcartLine);

            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Ticket - Total theorique : " + theoriqueStr);
            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Ticket - Ecart : " + ecartStr);
        }

        // The cash reason is looked up under the cash-in type only, for this currency.
        String motifEcart = controle.getMotifEcart(ReglementType.getEspeceEntrantID(), devise.getKeyValue());
        if (StringUtils.isNotBlank(motifEcart)) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.motif_erreur, motifEcart), JsonWrapperReader.TextAlign.LEFT));
        }
    }

}
