/*
 * Renders a document's payments onto a ticket. Params choose a text size and a bold flag, which
 * manageParams turns into the style list that every printed line uses; toJson writes the same two
 * keys back. manageJSONWrapper walks the payment list. Gift cheques with an operator are summed
 * per operator and printed after the loop. Other payments go through the credit-note or standard
 * line writers, which end in a label and amount row, followed by card details and cheque numbers.
 * A total for linked payments comes last.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.annotation.SuppressLint;
import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementChequeRendu;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReglementTicketWrapperBloc extends TicketWrapperBloc {

    /**
     * Constant names must match the "size" param values exactly, because they are parsed with
     * Size.valueOf.
     */
    enum Size {size1, size2, size3}

    private static final String SIZE = "size";
    private static final String BOLD = "bold";

    private Size size = Size.size1;
    private boolean isBold = false;
    /**
     * Styles passed with every line this bloc writes; manageParams fills the list, so it must run
     * before manageJSONWrapper for the configured size and bold to apply.
     */
    private List<JsonWrapper.TextStyle> styleList = new ArrayList<>();


    @Override
    public void manageParams() {
        // A value that is not a Size name makes valueOf throw IllegalArgumentException, which
        // falls back to size1.
        try {
            size = Size.valueOf(GetterUtil.getString(params, SIZE));
        } catch (IllegalArgumentException e) {
            size = Size.size1;
        }

        isBold = GetterUtil.getBoolean(params, BOLD);

        // Exactly one size style goes into the list, followed by BOLD when requested; e.g. size2
        // with bold gives [TAILLE2, BOLD].
        switch (size) {
            case size1:
                styleList.add(JsonWrapper.TextStyle.NONE);
                break;
            case size2:
                styleList.add(JsonWrapper.TextStyle.TAILLE2);
                break;
            case size3:
                styleList.add(JsonWrapper.TextStyle.TAILLE3);
                break;
        }

        if (isBold)
            styleList.add(JsonWrapper.TextStyle.BOLD);
    }

    @Override
    public JSONObject toJson() {
        // Serialises the settings under the same keys manageParams reads, storing the enum name so
        // valueOf can parse it back.
        JSONObject formObject = new JSONObject();
        try {
            formObject.put("bold", this.isBold);
            formObject.put("size", this.size.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formObject;
    }

    @Override
    public BlocType getType() {
        return BlocType.Reglements;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper wrapper, LMDocument lmDocument, LMBModelParam modelParam) {
        List<Reglement> reglementList = lmDocument.getReglements().getList();
        // Running total per gift-cheque operator: the first cheque of an operator starts from
        // zero, and later ones add to that operator's sum.
        Map<ReglementChequeCadeau.Operateurs, BigDecimal> chequesDeduits = new HashMap<>();
        for (Reglement reglement : reglementList) {
            if (reglement != null) {
                if (reglement instanceof ReglementChequeCadeau) {
                    ReglementChequeCadeau chequeCadeau = (ReglementChequeCadeau) reglement;
                    if (chequeCadeau.getOperateur() != null) {
                        ReglementChequeCadeau.Operateurs operateur = chequeCadeau.getOperateur();
                        BigDecimal sommeCheques = BigDecimal.ZERO;
                        if (chequesDeduits.containsKey(operateur)) {
                            sommeCheques = chequesDeduits.get(operateur);
                        }
                        sommeCheques = sommeCheques.add(reglement.getAmount());
                        chequesDeduits.put(operateur, sommeCheques);
                        // Skips every later step for this payment, card extras included; a gift
                        // cheque without an operator falls through and prints like any other
                        // payment.
                        continue;
                    }
                }

                String libReglement = reglement.getLibelle();
                final boolean isEspeces = reglement instanceof ReglementEspeces;
                // Cash prints its amount in the tendered currency when that amount is known,
                // otherwise its amount in the main currency.
                BigDecimal montantReglement = isEspeces ? GetterUtil.defaultIfNull(reglement.getAmountDevise(), reglement.getAmount()) : reglement.getAmount();

                boolean show_ligne_reglement = true;
                if (reglement instanceof ReglementCard) {
                    // Zero card payments are hidden. Going through float gives an unscaled
                    // BigDecimal, so 0.00 becomes 0 and matches BigDecimal.ZERO, which equals()
                    // would not do for a scaled zero.
                    BigDecimal bd_montant = new BigDecimal(montantReglement.floatValue());
                    show_ligne_reglement = !BigDecimal.ZERO.equals(bd_montant);
                }

                if (show_ligne_reglement) {
                    List<ColLine> lineValues = new ArrayList<>();
                    if (reglement instanceof ReglementAvoir) {
                        displayAvoirPaymentLine(context, wrapper, montantReglement, lineValues, reglement);
                    } else if (isEspeces) {
                        // Quick change applies only when the cash mode allows overpayment and
                        // names a mode for giving change back; without a mode it stays off.
                        boolean activated = false;
                        ReglementMode mode = reglement.getReglementMode();
                        if (mode != null) {
                            activated = mode.getAutoriserTropPercu() && mode.getRenduRapideTropPercu() != null;
                        }

                        if (activated) {
                            ReglementMode modeTropPercuRapide = mode.getRenduRapideTropPercu();
                            if (modeTropPercuRapide != null) {
                                ReglementEspeces.TropPercuRapide tropPercuRapide = ((ReglementEspeces)reglement).getTropPercuRapide();
                                // Prints the amount received in its own currency, then, when the
                                // change given is not zero, a second row in the change mode's
                                // currency.
                                displayStandardPaymentLine(context, wrapper, libReglement, tropPercuRapide.amtRecu, LMBDevise.getByID(tropPercuRapide.deviseRecu), lineValues, reglement);
                                if (!tropPercuRapide.amtRendu.equals(BigDecimal.ZERO)) {
                                    displayStandardPaymentLine(context, wrapper, modeTropPercuRapide.getLibelle(), tropPercuRapide.amtRendu, LMBDevise.getByID(tropPercuRapide.deviseRendu), lineValues, reglement);
                                }
                            }
                            else {
                                Log_Dev.reglement.w(ReglementTicketWrapperBloc.class, "displayStandardPaymentLine", "Aucun mode pour rendu rapide trop perçu");
                            }
                        } else {
                            displayStandardPaymentLine(context, wrapper, libReglement, montantReglement, lineValues, reglement);
                        }
                    } else {
                        displayStandardPaymentLine(context, wrapper, libReglement, montantReglement, lineValues, reglement);
                    }
                }

                // Card extras: only payments whose cCardType is in this fixed list print an option
                // label and a masked card number.
                if(reglement.hasExtra("cCardType")){
                    List<String> option_libelle_to_show_list = Arrays.asList(new String[]{"l", "j", "J", "T", "f", "m", "e","o"});
                    String cCardType = GetterUtil.getString(reglement.getExtra("cCardType"));
                    if(option_libelle_to_show_list.contains(cCardType)){
                        if(reglement.hasExtra("cOptionLibelle")) {
                            String pCardType = GetterUtil.getString(reglement.getExtra("cOptionLibelle")).trim();
                            if(StringUtils.isNotBlank(pCardType)) {
                                wrapper.addLine(new ColLine(pCardType, JsonWrapperReader.TextAlign.LEFT), styleList);
                            }
                        }

                        if(reglement.hasExtra("cPan")) {
                            String pPan = GetterUtil.getString(reglement.getExtra("cPan")).trim();;
                            if(StringUtils.isNotBlank(pPan)) {
                                String pan = "";

                                // For type "j", incoming payments show the masked number in
                                // parentheses and outgoing ones show the activated-card wording;
                                // other types use the inline mask below.
                                if (cCardType.equals("j")) {
                                    if(reglement.isEntrant()){
                                        pan = "(" + getCarte(pPan) + ")";
                                    }
                                    else {
                                        pan = getCarteActivee(context, pPan);
                                    }
                                }
                                else {
                                    // Keeps the first 6 and the last 4 characters and stars the
                                    // rest; e.g. "1234567812345678" becomes "123456******5678".
                                    try {
                                        pan = pPan.substring(0,6) +
                                                new String(new char[(pPan.length()-10)]).replace("\0", "*") +
                                                pPan.substring(pPan.length()-4, pPan.length());
                                    }
                                    catch (Exception ignored) {
                                        LMBLog.exception("DocumentWrapper", ignored.getMessage(), ignored);
                                        pan = pPan;
                                    }
                                    pan = " (" + pan + ")";
                                }

                                wrapper.addLine(new ColLine(pan, JsonWrapperReader.TextAlign.LEFT), styleList);
                            }
                        }
                    }
                }

                // Returned cheques also print the original cheque number when one is set.
                if (reglement instanceof ReglementChequeRendu) {
                    String numeroChequeOrigine = ((ReglementChequeRendu)reglement).getNumeroChequeOrigine();
                    if (StringUtils.isNotBlank(numeroChequeOrigine)) {
                        wrapper.addLine(new ColLine("N° " + numeroChequeOrigine, JsonWrapperReader.TextAlign.LEFT), styleList);
                    }
                }
            }
        }

        // Per-operator gift-cheque totals print in the map's iteration order, which HashMap does
        // not fix.
        for (Map.Entry<ReglementChequeCadeau.Operateurs, BigDecimal> entrySet : chequesDeduits.entrySet()) {
            addTxtLineReglement(wrapper,
                    entrySet.getKey().toString(),
                    LMBPriceDisplay.getDisplayablePriceWithDevise(entrySet.getValue(), isSpaceBeforeDevise()));
        }

        // Linked payments print as a single total row, and only when that total is non-zero;
        // compareTo ignores scale, so 0.00 counts as zero.
        BigDecimal linkedPaymentAmt = lmDocument.getReglements().getLinkedPaymentsAmt();
        if(linkedPaymentAmt.compareTo(BigDecimal.ZERO) != 0) {
            List<ColLine> linkedLineValues = new ArrayList<>();
            // The label has its accents stripped and is uppercased before printing.
            ColLine labelLine = new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.pay_meth_linked)).toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 60);
            ColLine amountLine = new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(linkedPaymentAmt, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40);
            linkedLineValues.add(labelLine);
            linkedLineValues.add(amountLine);
            wrapper.addLines(linkedLineValues, styleList);
        }



        return wrapper;
    }


    @SuppressLint("StringFormatMatches")
    protected String getCarteActivee(Context c, String numCarte) {
        // Puts the activated-card resource text in front of the masked number.
        return c.getString(R.string.document_wrapper_carte_activee) + getCarte(numCarte);
    }

    /**
     * e.g. "123456789" (9 characters) gives "*********", and a 12-character number keeps 6 and 4
     * with 2 stars between them.
     */
    protected String getCarte(String cardNum) {
        // Same 6+4 mask as above; a number shorter than 10 characters is masked entirely.
        if (cardNum.length() < 10) {
            return StringUtils.repeat('*', cardNum.length());
        }
        return cardNum.substring(0, 6) + StringUtils.repeat('*', cardNum.length() - 10) + cardNum.substring(cardNum.length() - 4, cardNum.length());
    }

    /**
     * Writes one row with a left label at width 60 and a right amount at width 40, styled with
     * styleList; the amount passes through formatString first.
     */
    protected void addTxtLineReglement(JsonWrapper wrapper, String label, String amount) {
        List<ColLine> linesValues = new ArrayList<>();
        ColLine labelLine = new ColLine(label, JsonWrapperReader.TextAlign.LEFT, 60);
        ColLine amountLine = new ColLine(formatString(amount), JsonWrapperReader.TextAlign.RIGHT, 40);

        linesValues.add(labelLine);
        linesValues.add(amountLine);
        wrapper.addLines(linesValues, styleList);
    }

    /**
     * Credit-note payment: prints the label and amount row, then an indented line with the
     * credit-note number. Without a linked credit note, the voucher label is used and the number
     * comes from the code_barre extra. With one, a non-negative amount is labelled as a credit
     * note and a negative one as a voucher, and the number is the note's barcode.
     */
    protected void displayAvoirPaymentLine(Context context, JsonWrapper wrapper, BigDecimal montantReglement,
                                           List<ColLine> lineValues, Reglement reglement) {
        String libReglement;
        ReglementAvoir reglAvoir = (ReglementAvoir) reglement;
        if (reglAvoir.getAvoir() == null) {
            String avoir = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_bon_avoir);
            ColLine labelLine = new ColLine(avoir, JsonWrapperReader.TextAlign.LEFT, 60);
            ColLine amountLine = new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(montantReglement, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40);
            lineValues.add(labelLine);
            lineValues.add(amountLine);
            wrapper.addLines(lineValues, styleList);
            String num_avoir = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_numero_avoir, GetterUtil.getString(reglement.getExtra("code_barre")));
            wrapper.addLine(new ColLine(" " + num_avoir, JsonWrapperReader.TextAlign.LEFT), styleList);
        } else {
            if (montantReglement.compareTo(BigDecimal.ZERO) >= 0) {
                libReglement = CommonsCore.getResourceString(context, R.string.avoir);
                ColLine labelLine = new ColLine(libReglement, JsonWrapperReader.TextAlign.LEFT, 60);
                lineValues.add(labelLine);
            } else {
                libReglement = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_bon_avoir);
                ColLine labelLine = new ColLine(libReglement, JsonWrapperReader.TextAlign.LEFT, 60);
                lineValues.add(labelLine);
            }

            ColLine amountLine = new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(montantReglement, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40);
            lineValues.add(amountLine);

            wrapper.addLines(lineValues, styleList);
            String num_avoir = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_numero_avoir, reglAvoir.getAvoir().getCodeBarre());
            wrapper.addLine(new ColLine(" " + num_avoir, JsonWrapperReader.TextAlign.LEFT), styleList);
        }
    }

    /**
     * Uses the payment's own currency, or the current currency when the payment has none.
     */
    protected void displayStandardPaymentLine(Context context, JsonWrapper writer, String libReglement, BigDecimal amount, List<ColLine> lineValues, Reglement reglement) {
        displayStandardPaymentLine(context, writer, libReglement, amount, GetterUtil.defaultIfNull(reglement.getDevise(), LMBDevise.getCurrentDevise()), lineValues, reglement);
    }

    /**
     * Three layouts: mobile money prints the operator and amount, then its operation number in
     * parentheses; cash in another currency prints both amounts and an exchange-rate row; anything
     * else is one label and amount row.
     */
    private void displayStandardPaymentLine(Context context, JsonWrapper wrapper, String libReglement, BigDecimal amount, LMBDevise devise, List<ColLine> lineValues, Reglement reglement) {
        if (reglement instanceof ReglementMobileMoney) {
            ReglementMobileMoney reglementMobileMoney = (ReglementMobileMoney) reglement;
            String mobileAccountNumber = reglementMobileMoney.getNumeroOperation();
            ColLine labelLine = new ColLine(StringUtils.capitalize(reglementMobileMoney.getOperateur().toString()), JsonWrapperReader.TextAlign.LEFT, 60);
            lineValues.add(labelLine);
            ColLine amountLine = new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(amount, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40);
            lineValues.add(amountLine);

            wrapper.addLines(lineValues, styleList);
            String num_tel = CommonsCore.getResourceString(context, R.string.between_parenthesis, mobileAccountNumber);
            wrapper.addLine(new ColLine(" " + num_tel, JsonWrapperReader.TextAlign.LEFT), styleList);
        } else if (reglement instanceof ReglementEspeces) {
            // The two-currency cash layout needs a currency other than the current one and a
            // non-zero amount in that currency.
            if (devise.getKeyValue() != LMBDevise.getCurrentDevise().getKeyValue()
                    && reglement.getAmountDevise() != null
                    && reglement.getAmountDevise().compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal montantEnceDevise = amount;
                // If the amount equals the stored foreign amount, the stored main-currency amount
                // is reused. Otherwise it is divided by taux_change and rounded half-up to the
                // current currency's decimals; e.g. 30 at a rate of 1.5 with 2 decimals gives
                // 20.00.
                BigDecimal montantEnceDeviseDefaut = amount.compareTo(reglement.getAmountDevise()) == 0 ? reglement.getAmount()
                        : amount.divide(new BigDecimal(devise.getDataAsString("taux_change")), LMBDevise.getCurrentDevise().getNbDecimals(), RoundingMode.HALF_UP);
                addTxtLineReglement(wrapper, libReglement, LMBPriceDisplay.getDisplayablePriceWithDevise(montantEnceDevise,
                        isSpaceBeforeDevise(), devise) + " (" + LMBPriceDisplay.getDisplayablePriceWithDevise(montantEnceDeviseDefaut,
                        isSpaceBeforeDevise(), LMBDevise.getCurrentDevise()) + ")");

                BigDecimal epsilon = new BigDecimal(devise.getDataAsString("taux_change"));
                // Prints the inverse rate. divide with rounding mode 2 (ROUND_CEILING) keeps the
                // 5-decimal scale of 1.00000, so a rate of 3 prints as 0.33334.
                epsilon = BigDecimal.ONE.setScale(5, RoundingMode.CEILING).divide(epsilon, 2);
                String tauxChangeTxt = CommonsCore.getResourceString(context, R.string.taux_change_libelle, devise.getAbrev(), epsilon.toString(), LMBDevise.getCurrentDevise().getAbrev());

                addTxtLineReglement(wrapper, CommonsCore.getResourceString(context, R.string.taux_de_change), tauxChangeTxt);
            } else {
                // Cash in the current currency is formatted with that currency named explicitly.
                addTxtLineReglement(wrapper, libReglement, LMBPriceDisplay.getDisplayablePriceWithDevise(amount, isSpaceBeforeDevise(), LMBDevise.getCurrentDevise()));
            }
        } else {
            addTxtLineReglement(wrapper, libReglement, LMBPriceDisplay.getDisplayablePriceWithDevise(amount, isSpaceBeforeDevise()));
        }
    }

    /**
     * Passed to each price formatting call; it returns false here, and subclasses may override it.
     */
    protected boolean isSpaceBeforeDevise() {
        return false;
    }

    /**
     * Returns the text unchanged here; every amount cell passes through it, so a subclass can
     * reformat amounts in one place.
     */
    protected String formatString(String txt) {
        return txt;
    }
}
