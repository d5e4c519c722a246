/*
 * Prints a fixed-layout total section that reads no options: the total in LARGE style, a to-pay
 * row for documents that are not validated and can be partially paid, and a breakdown when a
 * non-zero discount applies. When the active profile is a demo, the total and the to-pay amount
 * print as zero. Unlike TotalTicketWrapperBloc, it leaves modelParam unset and uses the param
 * argument directly, and it reports BlocType.Total as its type.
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
import fr.zalritia.core.profile.ProfileHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TotalTicketWrapperBlocGL extends TicketWrapperBloc {

        @Override
        public BlocType getType() {
                return BlocType.Total;
        }

        @Override
        public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {

                List<ColLine> currentLine = new ArrayList<>();
                List<ColLine> currentLine1 = new ArrayList<>();

                // The label uses the total string rather than total_ttc, formatted with the
                // currency text and upper-cased.
                ColLine totalTTC = new ColLine(CommonsCore.getResourceString(context, R.string.total, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 50);
                currentLine.add(totalTTC);

                // ProfileHolder.isActiveProfileDemo swaps the amount for zero, so a demo ticket
                // shows 0 whatever the document holds.
                ColLine ttcValue = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(ProfileHolder.isActiveProfileDemo()? BigDecimal.ZERO:doc.getMontantTTC()), JsonWrapperReader.TextAlign.RIGHT, 50);
                currentLine.add(ttcValue);
                // Both cells get the single LARGE style; this bloc has no size or bold option.
                jsonWrapper.addLines(currentLine, JsonWrapper.TextStyle.LARGE);

                // Registered right after the total row, before the to-pay and discount lines are
                // added.
                if(param instanceof InfoNfParam){
                        ((InfoNfParam)param).addinfoArticle(InfoNfParam.TypeLine.MONTANT_TOTAL, jsonWrapper.getLine());
                }

                if (!doc.isValidated() && doc.canBePartiallyPaid()) {
                        jsonWrapper.jumpLine();
                        List<ColLine> line = new ArrayList<>();

                        ColLine topeFait = new ColLine(CommonsCore.getResourceString(context, R.string.write_to_pay), JsonWrapperReader.TextAlign.LEFT, 50);
                        line.add(topeFait);

                        // The to-pay amount comes from doc.getReglements().getToPayValue() rather
                        // than doc.getToPayValue() as in TotalTicketWrapperBloc, and it is also
                        // zeroed in demo mode; this class passes false where the other passes
                        // true.
                        ColLine toPay = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(ProfileHolder.isActiveProfileDemo()? BigDecimal.ZERO: doc.getReglements().getToPayValue(), false), JsonWrapperReader.TextAlign.RIGHT, 50);
                        line.add(toPay);
                        jsonWrapper.addLines(line);
                }

                if(doc.haveRemise()){
                        // The demo check is not applied in the breakdown, so these amounts come
                        // from the document even in a demo profile; a zero discount skips the
                        // breakdown entirely.
                        BigDecimal totalRemise = doc.getTotalRemiseApplied();
                        if(totalRemise.compareTo(BigDecimal.ZERO) != 0){
                                jsonWrapper.jumpLine();

                                String totalAvantText = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_total_avant_remises);
                                // The first breakdown row is split 60/40; the following rows use
                                // 50/50.
                                ColLine totalAvant = new ColLine(totalAvantText, JsonWrapperReader.TextAlign.LEFT, 60);
                                currentLine1.add(totalAvant);
                                // The total before discount is TTC plus the discount: 90.00 and
                                // 10.00 give 100.00. The discount row below then prints -10.00 and
                                // the net row prints 90.00.
                                ColLine totalAvantValue = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC().add(totalRemise), false), JsonWrapperReader.TextAlign.RIGHT, 40);
                                currentLine1.add(totalAvantValue);
                                jsonWrapper.addLines(currentLine1);

                                List<ColLine> currentLine3 = new ArrayList<>();
                                String totalApresText = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_total_remises);
                                ColLine totalApres = new ColLine(totalApresText, JsonWrapperReader.TextAlign.LEFT, 50);
                                currentLine3.add(totalApres);
                                ColLine totalApresValue = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(totalRemise.negate(), false), JsonWrapperReader.TextAlign.RIGHT, 50);
                                currentLine3.add(totalApresValue);
                                jsonWrapper.addLines(currentLine3);

                                List<ColLine> currentLine4 = new ArrayList<>();
                                ColLine montantHT = new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_total_net_to_pay), JsonWrapperReader.TextAlign.LEFT, 50);
                                currentLine4.add(montantHT);
                                ColLine montantHTValue = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC(), false), JsonWrapperReader.TextAlign.RIGHT, 50);
                                currentLine4.add(montantHTValue);
                                jsonWrapper.addLines(currentLine4);
                        }

                }
                return jsonWrapper;
        }
}
