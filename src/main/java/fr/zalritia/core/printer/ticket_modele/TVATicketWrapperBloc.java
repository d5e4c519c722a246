/*
 * Prints a VAT summary table into the ticket: one header row, then one row for each entry that
 * Maths.getTvaResume returns for the document, each row being a list of ColLine cells with
 * percentage-style widths. The show_code option decides whether a leading code column is present;
 * manageParams reads it when setParams runs, and toJson writes it back. manageJSONWrapper stores
 * the model param before building rows, because each row is also registered as TOTAL_TVA when that
 * param is an InfoNfParam.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TVATicketWrapperBloc extends TicketWrapperBloc {

        private static final String SHOW_CODE = "show_code";

        /**
         * Stays true until setParams runs; after that it holds whatever GetterUtil.getBoolean
         * returns for show_code.
         */
        protected boolean showCode = true;

        @Override
        public void manageParams() {
                this.showCode = GetterUtil.getBoolean(params, SHOW_CODE);
        }

        @Override
        public JSONObject toJson() {
                JSONObject res = new JSONObject();
                try {
                        res.put(SHOW_CODE, showCode);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return res;
        }

        @Override
        public BlocType getType() {
                return BlocType.TVA;
        }

        @Override
        public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam param) {
                this.modelParam = param;

                addTvaResumeLines(context, jsonWrapper, doc);
                return jsonWrapper;
        }

        protected void addTvaResumeLines(Context context, JsonWrapper jsonWrapper, LMDocument doc) {
                List<ColLine> header = new ArrayList<>();
                // Header widths add up to 100 either way: with the code column 25+20+40+15,
                // without it 20+55+25, where 55 comes from 100-25-20.
                if (showCode) header.add(new ColLine(CommonsCore.getResourceString(context, R.string.code), JsonWrapperReader.TextAlign.LEFT, 25));
                header.add(new ColLine(CommonsCore.getResourceString(context, R.string.taux), JsonWrapperReader.TextAlign.LEFT, 20));
                header.add(new ColLine(CommonsCore.getResourceString(context, R.string.amt_ht), JsonWrapperReader.TextAlign.RIGHT, showCode ? 40 : 100 - 25 - 20));
                header.add(new ColLine(CommonsCore.getResourceString(context, R.string.wrapper_amt_tva), JsonWrapperReader.TextAlign.RIGHT, showCode ? 15 : 25));
                jsonWrapper.addLines(header);

                List<TVAResume> tvas = Maths.getTvaResume(doc);
                for (TVAResume tva : tvas) {
                        List<ColLine> currentTvaLine = new ArrayList<>();
                        if (showCode) currentTvaLine.add(new ColLine(tva.getCode(), JsonWrapperReader.TextAlign.LEFT, 25));
                        // stripTrailingZeros drops the extra scale and toPlainString avoids
                        // exponent notation, so a rate of 20.00 prints as 20% rather than 2E+1%,
                        // and 5.50 prints as 5.5%.
                        currentTvaLine.add(new ColLine(tva.getTva().getTvaValue().stripTrailingZeros().toPlainString() + "%", JsonWrapperReader.TextAlign.LEFT, 25));
                        // Row widths also total 100: 25+25+25+25 with the code, 25+40+35 without
                        // it, where 40 is 100-25-25-10.
                        currentTvaLine.add(new ColLine(" " + LMBPriceDisplay.getDisplayableSimplePrice(tva.getBaseHT()), JsonWrapperReader.TextAlign.RIGHT, showCode ? 25 : 100 - 25 - 25 - 10));
                        currentTvaLine.add(new ColLine(LMBPriceDisplay.getDisplayableSimplePrice(tva.getTvaAmt()), JsonWrapperReader.TextAlign.RIGHT, showCode ? 25 : 35));
                        jsonWrapper.addLines(currentTvaLine);

                        // Checked once per row, so an InfoNfParam receives one TOTAL_TVA entry for
                        // each summary row, taken from getLine right after that row was added.
                        if (modelParam instanceof InfoNfParam) {
                                ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.TOTAL_TVA, jsonWrapper.getLine());
                        }
                }
        }
}
