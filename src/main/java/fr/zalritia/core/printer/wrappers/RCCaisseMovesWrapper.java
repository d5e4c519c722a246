/*
 * Builds the printable ticket for a cash-drawer deposit, correction or withdrawal as a sequence of
 * lines in a JsonWrapper. initJsonWrapper is the single entry point and writes the sections in a
 * fixed order: a title, the operation type, drawer and cashier, then one block per cash currency,
 * then one block per run of non-cash moves, then operation-specific references and a cut. Each
 * block prints the individual moves, an initial balance, the moved amount and a final balance. The
 * initial balance comes from the control amounts, from the supplied per-currency totals or from
 * the theoretical totals, depending on the constructor used and on whether totals were supplied.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.caisse.CaisseReglementDeviseTotal;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.caisseControle.MouvementDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RCCaisseMovesWrapper extends LMBWrapper {

    /**
     * Version number passed to the JsonWrapper header so the ticket reader can identify the
     * layout.
     */
    private final static int idVersion = 1;
    private final OperationsDeCaisse.OperationType operationType;
    private final TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType;
    private final TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos;
    /**
     * Control whose currency list and control or theoretical totals supply the initial balances.
     */
    private final ControleDeCaisse controle;
    /**
     * The moves to print; the first element supplies the cashier ID and the date, so the list must
     * not be empty.
     */
    private final List<TiroirCaisseMove> moves;
    /**
     * Move that identifies the printed object and supplies the drawer ID for the base wrapper.
     */
    private final TiroirCaisseMove baseTiroirCaisseMove;
    private final String numControle;
    /**
     * Per-payment-type and per-currency starting totals; when empty, balances fall back to the
     * control's theoretical totals.
     */
    private final List<CaisseReglementDeviseTotal> totalDevisesMoves;
    /**
     * Set only by the correction-aware constructor; when true, initial balances are read from the
     * control amounts instead of the supplied totals or the theoretical totals.
     */
    private boolean useMontantControle = false;

    /**
     * Main constructor; the others delegate here, passing an empty control number so that no
     * control-number line is printed.
     */
    public RCCaisseMovesWrapper(ControleDeCaisse controle, OperationsDeCaisse.OperationType operationType, TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType,
                                TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos, List<CaisseReglementDeviseTotal> totalDevisesMoves, List<TiroirCaisseMove> moves, TiroirCaisseMove baseTiroirCaisseMove, String numControle) {
        super();
        this.controle = controle;
        this.operationType = operationType;
        this.tiroirCaisseOperationType = tiroirCaisseOperationType;
        this.tiroirCaisseOperationInfos = tiroirCaisseOperationInfos;
        this.totalDevisesMoves = totalDevisesMoves;
        this.moves = moves;
        this.baseTiroirCaisseMove = baseTiroirCaisseMove;
        this.numControle = numControle;
    }

    /**
     * Used for operations without a drawer operation type or its infos, so the type line and the
     * infos section are both skipped; correctionOperation switches the initial balance to the
     * control amounts.
     */
    public RCCaisseMovesWrapper(ControleDeCaisse controle, OperationsDeCaisse.OperationType operationType, List<CaisseReglementDeviseTotal> totalDevisesMoves, List<TiroirCaisseMove> moves, TiroirCaisseMove baseTiroirCaisseMove, boolean correctionOperation) {

        this(controle, operationType, null, null, totalDevisesMoves, moves, baseTiroirCaisseMove, "");
        useMontantControle = correctionOperation;
    }


    /**
     * Same as the main constructor but with an empty control number.
     */
    public RCCaisseMovesWrapper(ControleDeCaisse controle, OperationsDeCaisse.OperationType operationType, TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType,
                                TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos, List<CaisseReglementDeviseTotal> totalDevisesMoves, List<TiroirCaisseMove> moves, TiroirCaisseMove baseTiroirCaisseMove) {
        this(controle, operationType, tiroirCaisseOperationType, tiroirCaisseOperationInfos, totalDevisesMoves, moves, baseTiroirCaisseMove, "");
    }

    /**
     * Builds the whole ticket in print order; end() is called last, so any line added afterwards
     * would fall outside the finished wrapper.
     */
    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(idVersion, -1L, "CTRL");
        jsonWrapper.jumpLine();

        // Only the three listed operation types get a bold centred title; any other type leaves
        // the title out and goes straight to the separators.
        switch (operationType) {
            case apport:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_apport).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case correction:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_correction).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case prelevement:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_prelevement).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
        }
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        // The type line needs a drawer operation type, which the correction-aware constructor
        // never provides.
        if (tiroirCaisseOperationType != null) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.caisse_operation_type, tiroirCaisseOperationType.getLibelle(context)), JsonWrapperReader.TextAlign.LEFT));
        }

        addTerminalCaisse(context);
        addVendeurInfo(context);

        jsonWrapper.addDashLines();

        // Cash is printed before the other payment types, and each part filters the same moves
        // list on its own.
        addDetailControleEspeces(context);
        addDetailControleNonEspeces(context);


        jsonWrapper.jumpLine();
        // The infos section reads fields of tiroirCaisseOperationInfos, so it runs only when both
        // the type and its infos are present.
        if (tiroirCaisseOperationType != null && tiroirCaisseOperationInfos != null) {
            addInfosTypeOperation(context);
            jsonWrapper.jumpLine();
        }
        jsonWrapper.addCut();
        jsonWrapper.end();
    }


    /**
     * Prints the cashier, the optional control number and the operation date, all taken from the
     * first move.
     */
    private void addVendeurInfo(Context context) {
        Long vendeurId = moves.get(0).getDataAsLong("id_user");
        // The pseudo is looked up from the id_user value of the first move; the caissier_pp
        // resource formats the result.
        String mVendeur = QueryExecutor.rawSelectValue("SELECT pseudo FROM vendeurs WHERE id_vendeur = " + vendeurId);
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.caissier_pp, mVendeur), JsonWrapperReader.TextAlign.LEFT));
        if (!numControle.isEmpty()) {
            String ctrlStr = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle_num_controle, numControle);
            jsonWrapper.addLine(new ColLine(ctrlStr, JsonWrapperReader.TextAlign.LEFT));
        }

        // The date is parsed with the request formatter; if parsing fails, the stack trace is
        // printed and the current time is shown instead.
        SimpleDateFormat sdf = LMBDateFormatters.getFormatterForRequest();
        Date theDate = new Date();
        try {
            String date = moves.get(0).getDataAsString("date");
            theDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.date_pp, LMBDateDisplay.getDisplayableDateAndTime(theDate, false)), JsonWrapperReader.TextAlign.LEFT));
    }

    /**
     * Prints one block per currency known to the control for the incoming-cash payment type, using
     * only the cash moves in that currency; a currency with no moves prints nothing, because
     * addDeviseDetails skips empty lists.
     */
    private void addDetailControleEspeces(Context context) {
        List<Long> devisesIds = controle.getAllDevisesID(ReglementType.getEspeceEntrantID());

        // Cash moves include both incoming and outgoing cash types, while the currency list comes
        // only from the incoming-cash type.
        List<TiroirCaisseMove> moveEspeces = getEspecesMouvs();
        for (Long idDevise : devisesIds) {
            LMBDevise devise = (LMBDevise) LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, idDevise.longValue());
            String libControle;
            // The heading names the operation and, through the _esp resources, the currency label
            // in upper case; a type outside the three cases gets the generic control heading.
            switch (operationType) {
                case apport:
                    if (devisesIds.size() > 0) {
                        libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_apport_esp, devise.getLib(context).toUpperCase());
                    } else {
                        libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_apport);
                    }
                    break;
                case correction:
                    if (devisesIds.size() > 0) {
                        libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_correction_esp, devise.getLib(context).toUpperCase());
                    } else {
                        libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_correction);
                    }
                    break;
                case prelevement:
                    if (devisesIds.size() > 0) {
                        libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_prelevement_esp, devise.getLib(context).toUpperCase());
                    } else {
                        libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_prelevement);
                    }
                    break;
                default:
                    libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle, devise.getLib(context).toUpperCase());
            }
            addDeviseDetails(context, getMouvsByDevise(moveEspeces, idDevise), libControle);

        }
    }

    /**
     * Splits the non-cash moves into runs of consecutive moves that share both payment type and
     * currency, then prints one block per run. For example, moves CB/EUR, CB/EUR, cheque/EUR,
     * CB/EUR give three groups: [CB, CB], [cheque] and [CB]. A repeat that is not adjacent starts
     * a new group, because only the current group is searched.
     */
    private void addDetailControleNonEspeces(Context context) {
        List<TiroirCaisseMove> movesNonEspeces = getNonEspecesMouvs();

        List<List<TiroirCaisseMove>> movesGroupes = new ArrayList<>();

        List<TiroirCaisseMove> currentGroup = new ArrayList<>();
        for (TiroirCaisseMove mouv : movesNonEspeces) {
            // A non-null result means the move matches the current group's payment type and
            // currency, so it joins that group.
            TiroirCaisseMove inList = getInGroupMouvementDetail(currentGroup, mouv.getIdReglementType(), mouv.getIdDevise());
            if (inList != null) {
                currentGroup.add(mouv);
            } else {
                if (!currentGroup.isEmpty()) {
                    movesGroupes.add(currentGroup);
                    currentGroup = new ArrayList<>();
                }
                currentGroup.add(mouv);
            }
        }
        // The last group is always added, even when empty because there were no non-cash moves;
        // addDetailControle then only adds a blank line.
        movesGroupes.add(currentGroup);

        for (List<TiroirCaisseMove> movesGroup : movesGroupes) {
            addDetailControle(context, movesGroup);
        }

    }

    /**
     * Returns the first move in the list with the given payment type and currency, or null; it is
     * used only to test group membership.
     */
    private TiroirCaisseMove getInGroupMouvementDetail(List<TiroirCaisseMove> list, long idReglementType, long idDevise) {
        for (TiroirCaisseMove mouvRegroupe : list) {
            //recherche dans la meme devise
            if (mouvRegroupe.getIdReglementType() == idReglementType && mouvRegroupe.getIdDevise() == idDevise) {
                return mouvRegroupe;
            }
        }
        return null;
    }

    /**
     * Prints a cash block: the move's denomination lines, then initial balance, moved total and
     * final balance. It does nothing for an empty list, and the first move supplies the display
     * currency.
     */
    private void addDeviseDetails(Context context, List<TiroirCaisseMove> mouvs, String libControle) {
        if (mouvs.size() > 0) {
            LMBDevise devise = mouvs.get(0).getDevise();

            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(libControle, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);

            for (TiroirCaisseMove mouv : mouvs) {
                DeviseDetail details = mouv.getDeviseDetails();
                printDetailsEspeces(mouv, details);
            }

            jsonWrapper.addDashLines();

            // Each summary line is a label column plus an amount column; widths are 50/50 here and
            // 70/30 for the final balance.
            List<ColLine> soldeInitiale = new ArrayList<>();
            soldeInitiale.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_initial), JsonWrapperReader.TextAlign.LEFT, 50));
            // The moved total is a sum of absolute amounts; the operation type decides whether it
            // is added or subtracted in getSoldeBeforeAfter.
            BigDecimal totalMouv = getMouvsTotal(mouvs);
            Pair<BigDecimal, BigDecimal> soldeFromTo = getSoldeBeforeAfter(devise, totalMouv);
            soldeInitiale.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(soldeFromTo.first, devise), JsonWrapperReader.TextAlign.RIGHT, 50));
            jsonWrapper.addLines(soldeInitiale);


            List<ColLine> apport = new ArrayList<>();
            apport.add(new ColLine(getLibMontant(context), JsonWrapperReader.TextAlign.LEFT, 50));
            String amountDisplay = LMBPriceDisplay.getDisplayablePriceWithDevise(totalMouv, devise);
            apport.add(new ColLine(amountDisplay, JsonWrapperReader.TextAlign.RIGHT, 50));
            jsonWrapper.addLines(apport);

            List<ColLine> solde = new ArrayList<>();
            solde.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_final), JsonWrapperReader.TextAlign.LEFT, 70));
            String amountDisplaypWithDevise = LMBPriceDisplay.getDisplayablePriceWithDevise(soldeFromTo.second, devise);
            solde.add(new ColLine(amountDisplaypWithDevise, JsonWrapperReader.TextAlign.RIGHT, 30));

            Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde initiale : " + soldeFromTo.first);
            Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - " + getLibMontant(context) + " : " + amountDisplay);
            Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde final : " + soldeFromTo.second);

            jsonWrapper.addLines(solde);
        }
    }

    /**
     * Returns the cash balance before and after the operation for one currency, always using the
     * incoming-cash payment type. Example: a starting total of 100 with moves totalling 30 gives
     * 130 for a deposit and 70 for a withdrawal. For corrections and other types, the final
     * balance is the drawer's theoretical cash for that currency and is not computed from the
     * starting total.
     */
    private Pair<BigDecimal, BigDecimal> getSoldeBeforeAfter(LMBDevise devise, BigDecimal totalMouv) {
        BigDecimal soldeFrom = BigDecimal.ZERO;
        // Source of the starting total, in priority order: the control amounts when
        // useMontantControle is set, then the supplied totals list when it is non-empty, then the
        // control's theoretical totals.
        if (useMontantControle) {
            soldeFrom = controle.getControleReglementType(ReglementType.getEspeceEntrantID()).getTotalByDevise(devise.getKeyValue());
        } else {
            if (totalDevisesMoves.size() > 0) {
                CaisseReglementDeviseTotal details = CaisseReglementDeviseTotal.getElementInList(totalDevisesMoves, devise.getKeyValue(), ReglementType.getEspeceEntrantID());
                soldeFrom = details.getTotal();
            } else {
                soldeFrom = controle.getTheoriqueReglementType(ReglementType.getEspeceEntrantID()).getTotalByDevise(devise.getKeyValue());
            }
        }
        BigDecimal soldeAFter = BigDecimal.ZERO;
        switch (operationType) {
            case apport:
                soldeAFter = soldeFrom.add(totalMouv);
                break;
            case prelevement:
                soldeAFter = soldeFrom.subtract(totalMouv);
                break;
            default:
                soldeAFter = TiroirCaisseContenu.getEspecesTheo(devise.getKeyValue());
        }

        return new Pair<>(soldeFrom, soldeAFter);
    }

    /**
     * Prints a non-cash block for one group. The first move defines the payment type and currency
     * shared by the whole group, and each move prints as one line with a quantity of 1. An empty
     * group only adds a blank line.
     */
    private void addDetailControle(Context context, List<TiroirCaisseMove> mouvsGroupes) {
        jsonWrapper.jumpLine();
        if (mouvsGroupes.size() <= 0) {
            return;
        }

        TiroirCaisseMove mouv = mouvsGroupes.get(0);
        // The payment type is loaded from the database and the currency from the model cache, both
        // using IDs taken from the first move.
        ReglementType reglementType = (ReglementType) UIFront.getById(new LMBSimpleSelectById(ReglementType.class, mouv.getIdReglementType().longValue()));
        LMBDevise devise = (LMBDevise) LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, mouv.getIdDevise().longValue());

        String libControle;
        switch (operationType) {
            case apport:
                libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_apport, reglementType.getLibelle().toUpperCase());
                break;
            case correction:
                libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_correction, reglementType.getLibelle().toUpperCase());
                break;
            case prelevement:
                libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_prelevement, reglementType.getLibelle().toUpperCase());
                break;
            default:
                libControle = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle, reglementType.getLibelle().toUpperCase());
        }

        jsonWrapper.addLine(new ColLine(libControle, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);

        BigDecimal montantTotal = BigDecimal.ZERO;

        for (TiroirCaisseMove mouvDetails : mouvsGroupes) {
            List<ColLine> line = new ArrayList<>();
            montantTotal = montantTotal.add(mouvDetails.getMontant());
            // The operator_reglement info is printed beside the payment type label; it defaults to
            // an empty string when absent.
            String info = GetterUtil.getString(mouvDetails.getInfoSupp("operateur_reglement"), "");
            line.add(new ColLine(CommonsCore.getResourceString(context, R.string.qte_x_type_reglement, 1, reglementType.getLibelle().toUpperCase(), info), JsonWrapperReader.TextAlign.LEFT, 70));
            // The amount is shown as an absolute value in the move's own currency, with the symbol
            // of the group's currency appended.
            line.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(mouvDetails.getMontantDevise().abs()) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(line);
        }

        jsonWrapper.addDashLines();

        List<ColLine> soldeInitiale = new ArrayList<>();
        soldeInitiale.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_initial), JsonWrapperReader.TextAlign.LEFT, 50));

        BigDecimal soldeInitialeVal = BigDecimal.ZERO;
        // Same priority as in getSoldeBeforeAfter, but keyed on this group's payment type instead
        // of incoming cash.
        if (useMontantControle) {
            soldeInitialeVal = controle.getControleReglementType(mouv.getIdReglementType()).getTotalByDevise(devise.getKeyValue());
        } else {
            if (totalDevisesMoves.size() > 0) {
                CaisseReglementDeviseTotal details = CaisseReglementDeviseTotal.getElementInList(totalDevisesMoves, devise.getKeyValue(), mouv.getIdReglementType());
                soldeInitialeVal = details.getTotal();
            } else {
                soldeInitialeVal = controle.getTheoriqueReglementType(mouv.getIdReglementType()).getTotalByDevise(devise.getKeyValue());
            }
        }

        soldeInitiale.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(soldeInitialeVal, devise), JsonWrapperReader.TextAlign.RIGHT, 50));
        jsonWrapper.addLines(soldeInitiale);

        List<ColLine> apport = new ArrayList<>();
        apport.add(new ColLine(getLibMontant(context), JsonWrapperReader.TextAlign.LEFT, 50));
        String amountDisplay = LMBPriceDisplay.getDisplayablePriceWithDevise(getMouvsTotal(mouvsGroupes), devise);
        apport.add(new ColLine(amountDisplay, JsonWrapperReader.TextAlign.RIGHT, 50));
        jsonWrapper.addLines(apport);

        List<ColLine> solde = new ArrayList<>();
        solde.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_final), JsonWrapperReader.TextAlign.LEFT, 70));

        // The final balance is always the drawer's theoretical total for this currency and payment
        // type, whatever the operation type, unlike the cash block, which computes deposits and
        // withdrawals.
        BigDecimal theorique = TiroirCaisseContenu.getTheo(mouv.getIdDevise(), mouv.getIdReglementType());
        String amountDisplaypWithDevise = LMBPriceDisplay.getDisplayablePriceWithDevise(theorique, devise);
        solde.add(new ColLine(amountDisplaypWithDevise, JsonWrapperReader.TextAlign.RIGHT, 30));

        Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde initiale : " + soldeInitialeVal);
        Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - " + getLibMontant(context) + " : " + amountDisplay);
        Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde final : " + amountDisplaypWithDevise);
        jsonWrapper.addLines(solde);
    }

    /**
     * Returns the upper-case label of the amount line for the current operation type, falling back
     * to the control label for other types.
     */
    private String getLibMontant(Context context) {
        String libControle;
        switch (operationType) {
            case apport:
                libControle = CommonsCore.getResourceString(context, R.string.montant_apport).toUpperCase();
                break;
            case correction:
                libControle = CommonsCore.getResourceString(context, R.string.montant_correction).toUpperCase();
                break;
            case prelevement:
                libControle = CommonsCore.getResourceString(context, R.string.montant_preleve).toUpperCase();
                break;
            default:
                libControle = CommonsCore.getResourceString(context, R.string.montant_controle).toUpperCase();
        }
        return libControle;
    }

    /**
     * Sums the absolute currency amounts, so signs are ignored; for example, moves of -20 and -10
     * give 30. An empty list gives zero.
     */
    private BigDecimal getMouvsTotal(List<TiroirCaisseMove> mouvements) {
        BigDecimal init = BigDecimal.ZERO;
        for (TiroirCaisseMove mouv : mouvements) {
            init = init.add(mouv.getMontantDevise().abs());
        }
        return init;
    }

    /**
     * Prints one line per denomination with a positive quantity, for example "3 x" the unit value
     * on the left and the line total on the right. Zero quantities and a null detail print
     * nothing.
     */
    private void printDetailsEspeces(TiroirCaisseMove mouv, DeviseDetail details) {
        if (details != null) {
            for (MouvementDetail mouvDetails : details.getAllMouvs()) {
                if (mouvDetails.qte > 0) {
                    List<ColLine> line = new ArrayList<>();
                    String valueFormatted = mouvDetails.qte + " x " + LMBPriceDisplay.getDisplayablePriceWithDevise(mouvDetails.amt.abs(), mouv.getDevise());
                    line.add(new ColLine(valueFormatted, JsonWrapperReader.TextAlign.LEFT, 50));
                    line.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(mouvDetails.getTotal(), mouv.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 50));
                    jsonWrapper.addLines(line);
                }
            }
        }
    }

    /**
     * Keeps the moves whose payment type is incoming or outgoing cash; getNonEspecesMouvs below is
     * its exact complement, so every move lands in exactly one of the two lists.
     */
    private List<TiroirCaisseMove> getEspecesMouvs() {
        List<TiroirCaisseMove> list = new ArrayList<>();
        for (TiroirCaisseMove mouv : moves) {
            if (ReglementType.getEspeceEntrantID() == mouv.getIdReglementType() || ReglementType.getEspeceSortantID() == mouv.getIdReglementType()) {
                list.add(mouv);
            }
        }
        return list;
    }

    private List<TiroirCaisseMove> getNonEspecesMouvs() {
        List<TiroirCaisseMove> list = new ArrayList<>();
        for (TiroirCaisseMove mouv : moves) {
            if (ReglementType.getEspeceEntrantID() != mouv.getIdReglementType() && ReglementType.getEspeceSortantID() != mouv.getIdReglementType()) {
                list.add(mouv);
            }
        }
        return list;
    }

    /**
     * Filters moves to the given currency; equals is called on idDevise, so the move's currency ID
     * may be null but idDevise may not.
     */
    private List<TiroirCaisseMove> getMouvsByDevise(List<TiroirCaisseMove> movesEspeces, Long idDevise) {
        List<TiroirCaisseMove> result = new ArrayList<>();
        for (TiroirCaisseMove mouv : movesEspeces) {
            if (idDevise.equals(mouv.getIdDevise())) {
                result.add(mouv);
            }
        }

        return result;
    }

    /**
     * The drawer ID comes from the base move's id_tiroir_caisse data, not from the printed moves.
     */
    @Override
    protected Long getIdTiroirCaisse() {
        return baseTiroirCaisseMove.getDataAsLong("id_tiroir_caisse");
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.OPERATION;
    }

    /**
     * The printed object is identified by the key of the base move, under the OPERATION wrapper
     * type.
     */
    @Override
    public long getIdObjet() {
        return baseTiroirCaisseMove.getKeyValue();
    }

    /**
     * Adds the reference lines for the drawer operation type: bank withdrawal or remittance
     * number, transfer destination and origin, supplier and purchase reference, or an external
     * comment. Other types add nothing.
     */
    private void addInfosTypeOperation(Context context) {
        StringBuilder infosBuilder = new StringBuilder();
        if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.apport_retrait_bancaire) {
            infosBuilder.append(CommonsCore.getResourceString(context, R.string.reference_retrait)).append(" : ").append(tiroirCaisseOperationInfos.numeroRetrait);
            jsonWrapper.addLine(new ColLine(infosBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_remise_bancaire) {
            infosBuilder.append(CommonsCore.getResourceString(context, R.string.reference_remise)).append(" : ").append(tiroirCaisseOperationInfos.numeroRemise);
            jsonWrapper.addLine(new ColLine(infosBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse || tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse) {
            // For a transfer, the destination label depends on direction: withdrawals use the
            // drawer's withdrawal destination and deposits its deposit destination, while the
            // origin is always the current drawer.
            String nomCaisse = operationType == OperationsDeCaisse.OperationType.prelevement ? TerminalCaisseHolder.getInstance().getTiroirCaisse().getLibCaissePrelevementDestination() : TerminalCaisseHolder.getInstance().getTiroirCaisse().getLibCaisseApportDestination();

            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.destinataire_value, nomCaisse), JsonWrapperReader.TextAlign.LEFT));
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.provenance_value, TerminalCaisseHolder.getInstance().getTiroirCaisse().getLib()), JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_achat) {
            infosBuilder.append(CommonsCore.getResourceString(context, R.string.fournisseur)).append(" : ").append(tiroirCaisseOperationInfos.fournisseur);
            jsonWrapper.addLine(new ColLine(infosBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));

            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.reference) + " : " + tiroirCaisseOperationInfos.refAchat, JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.apport_externe || tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_externe) {
            String commentaire = tiroirCaisseOperationInfos.commentaire;
            // The comment line is printed only when the comment has non-whitespace text.
            if (StringUtils.isNotBlank(commentaire)) {
                infosBuilder.append(CommonsCore.getResourceString(context, R.string.commentaire)).append(" : ").append(commentaire);
                jsonWrapper.addLine(new ColLine(infosBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
            }
        }
    }
}
