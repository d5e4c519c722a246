/*
 * Prints the total section of a ticket: the total including tax, optionally the total before tax,
 * an amount still to pay for documents that are not validated and can be partially paid, and a
 * breakdown when a non-zero discount applies. manageStyleList turns size and bold into styleList,
 * and setSize, setBold and manageParams all call it so the list matches them; mode and showDevise
 * are read directly when rendering. The style list chooses the layout: with TAILLE2 or TAILLE3 the
 * total label and value take separate lines, otherwise they share one row split 50/50.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalTicketWrapperBloc extends TicketWrapperBloc {

        /**
         * Character size of the total lines, which manageStyleList turns into a text style: size1
         * gives NONE, size2 TAILLE2, size3 TAILLE3.
         */
        public enum Size{
                size1,
                size2,
                size3

        }
        /**
         * ttc prints only the total including tax; ttc_ht adds the total before tax below it.
         */
        public enum Mode {
                ttc,
                ttc_ht
        }

        private static final String SIZE = "size";
        private static final String BOLD = "bold";
        private static final String SHOW_DEVISE = "show_devise";
        private static final String MODE = "mode";


        /**
         * Derived from size and isBold and rebuilt by manageStyleList. It starts empty, so until
         * setSize, setBold or setParams runs it holds neither TAILLE2 nor TAILLE3, and the total
         * uses the one-row layout even though size defaults to size2.
         */
        private List<JsonWrapper.TextStyle> styleList = new ArrayList<>();
        /**
         * Default when only setters are used; manageParams instead falls back to size1 for an
         * unknown value.
         */
        private Size size = Size.size2;
        private boolean showDevise = true;
        private boolean isBold = false;
        private Mode mode = Mode.ttc;

        public void setSize(Size size) {
                this.size = size;
                manageStyleList();
        }

        /**
         * Mode and showDevise are not styles, so unlike setSize and setBold these setters leave
         * styleList alone.
         */
        public void setMode(Mode mode) {
                this.mode = mode;
        }

        public void setBold(boolean bold) {
                isBold = bold;
                manageStyleList();
        }

        public void setShowDevise(boolean showDevise) {
                this.showDevise = showDevise;
        }

        @Override
        public void manageParams() {
                try {
                        // valueOf is case-sensitive and throws IllegalArgumentException for any
                        // string that is not a constant name, such as size4 or SIZE2; the catch
                        // turns that into size1.
                        this.size = Size.valueOf(GetterUtil.getString(params, SIZE));
                } catch (IllegalArgumentException e) {
                        this.size = Size.size1;
                }

                try {
                        // Same rule for the mode: an unrecognised name falls back to ttc.
                        this.mode = Mode.valueOf(GetterUtil.getString(params, MODE));
                } catch (IllegalArgumentException e) {
                        this.mode = Mode.ttc;
                }

                this.isBold = GetterUtil.getBoolean(params, BOLD);
                this.showDevise = GetterUtil.getBoolean(params, SHOW_DEVISE);
                // Runs after both size and isBold are set, since the list depends on both.
                manageStyleList();
        }

        private void manageStyleList() {
                // Cleared first so repeated calls replace the styles instead of piling them up;
                // the size style is always first, followed by BOLD when bold is on.
                styleList.clear();
                switch (size) {
                        case size2:
                                styleList.add(JsonWrapper.TextStyle.TAILLE2);
                                break;
                        case size3:
                                styleList.add(JsonWrapper.TextStyle.TAILLE3);
                                break;
                        // Covers size1, which maps to NONE.
                        default:
                                styleList.add(JsonWrapper.TextStyle.NONE);
                }

                if (isBold) {
                        styleList.add(JsonWrapper.TextStyle.BOLD);
                }
        }


        @Override
        public JSONObject toJson() {
                JSONObject res = new JSONObject();
                try {
                        // Enum toString gives the constant name, which valueOf in manageParams
                        // parses back.
                        res.put(SIZE, size.toString());
                        res.put(MODE, mode.toString());
                        res.put(BOLD, isBold);
                        res.put(SHOW_DEVISE, showDevise);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return res;
        }


        @Override
        public BlocType getType() {
                return BlocType.Total;
        }

        @Override
        public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
                this.modelParam = param;

                addTotalAndRemise(context, jsonWrapper, doc);
                return jsonWrapper;
        }

        /**
         * Appends, in this order, the total including tax, the optional total before tax, the
         * to-pay row and the discount breakdown; only the two totals use styleList.
         */
        protected void addTotalAndRemise(Context context, JsonWrapper jsonWrapper, LMDocument doc) {

                List<ColLine> currentLine = new ArrayList<>();
                List<ColLine> currentLine2 = new ArrayList<>();

                // For example, size2 with bold gives [TAILLE2, BOLD]: the label and the value are
                // each added as their own line with both styles, the value right-aligned.
                if (styleList.contains(JsonWrapper.TextStyle.TAILLE2) || styleList.contains(JsonWrapper.TextStyle.TAILLE3)) { //Pour la taille 2 et 3, afficher label total ttc et la valeur ttc à la ligne.
                        String totalTtcText = CommonsCore.getResourceString(context, R.string.total_ttc, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase();
                        ColLine totalTTC = new ColLine(totalTtcText, JsonWrapperReader.TextAlign.LEFT);
                        jsonWrapper.addLine(totalTTC, styleList);
                        // showDevise is passed only to the two total amounts; the to-pay and
                        // discount rows use getDisplayablePriceWithDevise with a fixed true.
                        ColLine ttcValue = new ColLine(LMBPriceDisplay.getDisplayablePrice(doc.getMontantTTC(), showDevise), JsonWrapperReader.TextAlign.RIGHT);
                        jsonWrapper.addLine(ttcValue, styleList);
                } else {//Sinon c'est total ttc suivie de la valeur alignée à droite.
                        String totalTtcText = CommonsCore.getResourceString(context, R.string.total_ttc, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase();
                        // One row of two cells, 50 + 50 = 100.
                        ColLine totalTTC = new ColLine(totalTtcText, JsonWrapperReader.TextAlign.LEFT, 50);
                        currentLine.add(totalTTC);
                        ColLine ttcValue = new ColLine(LMBPriceDisplay.getDisplayablePrice(doc.getMontantTTC(), showDevise), JsonWrapperReader.TextAlign.RIGHT, 50);
                        currentLine.add(ttcValue);
                        jsonWrapper.addLines(currentLine, styleList);
                }

                // Checked right after the total including tax is added and before any other line,
                // so getLine is read while the TTC lines are the last ones added.
                if (modelParam instanceof InfoNfParam) {
                        ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.MONTANT_TOTAL, jsonWrapper.getLine());
                }

                if (mode.equals(Mode.ttc_ht)) {
                        // Only size3 splits the total before tax over two lines; size2 keeps it on
                        // one 50/50 row, unlike the total including tax above.
                        if (styleList.contains(JsonWrapper.TextStyle.TAILLE3)) {
                                String totalHtText = CommonsCore.getResourceString(context, R.string.total_ht, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase();
                                ColLine totalHT = new ColLine(totalHtText, JsonWrapperReader.TextAlign.LEFT, 50);
                                jsonWrapper.addLine(totalHT, styleList);
                                ColLine htValue = new ColLine(LMBPriceDisplay.getDisplayablePrice(doc.getMontantHT(), showDevise), JsonWrapperReader.TextAlign.RIGHT, 50);
                                jsonWrapper.addLine(htValue, styleList);
                        } else {
                                List<ColLine> currentLine1 = new ArrayList<>();
                                String totalHtText = CommonsCore.getResourceString(context, R.string.total_ht, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase();
                                ColLine totalHT = new ColLine(totalHtText, JsonWrapperReader.TextAlign.LEFT, 50);
                                currentLine1.add(totalHT);
                                ColLine htValue = new ColLine(LMBPriceDisplay.getDisplayablePrice(doc.getMontantHT(), showDevise), JsonWrapperReader.TextAlign.RIGHT, 50);
                                currentLine1.add(htValue);
                                jsonWrapper.addLines(currentLine1, styleList);
                        }
                }

                //Text de ce qu'il reste a payer
                if (!doc.isValidated() && doc.canBePartiallyPaid()) {
                        // Runs only for a document that is not validated and canBePartiallyPaid; a
                        // blank line separates it from the totals, and its row carries no style.
                        jsonWrapper.jumpLine();
                        List<ColLine> currentLine1 = new ArrayList<>();
                        ColLine topeFait = new ColLine(CommonsCore.getResourceString(context, R.string.write_to_pay), JsonWrapperReader.TextAlign.LEFT, 50);
                        currentLine1.add(topeFait);
                        ColLine toPay = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getToPayValue(), true), JsonWrapperReader.TextAlign.RIGHT, 50);
                        currentLine1.add(toPay);
                        jsonWrapper.addLines(currentLine1);
                }

                //Remise
                if (doc.haveRemise()) {
                        // A zero discount prints nothing even when haveRemise is true, because the
                        // compareTo check below skips the whole breakdown.
                        BigDecimal totalRemise = doc.getTotalRemiseApplied();
                        if (totalRemise.compareTo(BigDecimal.ZERO) != 0) {
                                jsonWrapper.jumpLine();
                                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_total_avant), JsonWrapperReader.TextAlign.LEFT));

                                // The lower-cased remise label is used for both the
                                // before-discount row and the discount row, each under its own
                                // heading line.
                                String totalAvantText = CommonsCore.getResourceString(context, R.string.remise).toLowerCase();
                                ColLine totalAvant = new ColLine(totalAvantText, JsonWrapperReader.TextAlign.LEFT, 50);
                                currentLine2.add(totalAvant);
                                // The total before discount is the current total plus the
                                // discount: with a TTC of 90.00 and a discount of 10.00 this
                                // prints 100.00.
                                ColLine totalAvantValue = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC().add(totalRemise), true), JsonWrapperReader.TextAlign.RIGHT, 50);
                                currentLine2.add(totalAvantValue);
                                jsonWrapper.addLines(currentLine2);

                                List<ColLine> currentLine3 = new ArrayList<>();
                                jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_total_avec_remises), JsonWrapperReader.TextAlign.LEFT));
                                String totalApresText = CommonsCore.getResourceString(context, R.string.remise).toLowerCase();
                                ColLine totalApres = new ColLine(totalApresText, JsonWrapperReader.TextAlign.LEFT, 50);
                                currentLine3.add(totalApres);
                                // The discount is printed negated, -10.00 in the same example.
                                ColLine totalApresValue = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(totalRemise.negate(), true), JsonWrapperReader.TextAlign.RIGHT, 50);
                                currentLine3.add(totalApresValue);
                                jsonWrapper.addLines(currentLine3);

                                List<ColLine> currentLine4 = new ArrayList<>();
                                ColLine montantHT = new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_total_net_to_pay), JsonWrapperReader.TextAlign.LEFT, 50);
                                currentLine4.add(montantHT);
                                // Net to pay repeats the total including tax, 90.00 in the
                                // example.
                                ColLine montantHTValue = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC(), true), JsonWrapperReader.TextAlign.RIGHT, 50);
                                currentLine4.add(montantHTValue);
                                jsonWrapper.addLines(currentLine4);
                        }
                }
        }
}
