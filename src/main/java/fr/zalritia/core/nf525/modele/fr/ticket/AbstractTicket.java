/*
 * Common base for the per-ticket NF parts, parameterised on a document that is both an LMDocument
 * and a NormeNFBehavior. It reads the profit-centre code at construction and holds the map of
 * starting line numbers that subclasses read in getFirstNumLine. ITEM and ITEM_NOTE label the
 * ticket and note variants.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;

import java.util.HashMap;

public abstract class AbstractTicket<T extends LMDocument & NormeNFBehavior> extends ModelNF<T> {

    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_details);
        }
    };

    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note";
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_details);
        }
    };

    protected String codeCentreProfit;

    /**
     * Starting line number per line type. It is assigned only through setMapNumLine, so it must be
     * set before any subclass calls getFirstNumLine, which dereferences it.
     */
    protected HashMap<InfoNfParam.TypeLine, Integer> mapNumLine;

    public void setMapNumLine(HashMap<InfoNfParam.TypeLine, Integer> mapNumLine) {
        this.mapNumLine = mapNumLine;
    }

    public AbstractTicket(T doc){
        super(doc);
        codeCentreProfit = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CODE_CENTRE_PROFIT);
    }

    @Override
    public String getTypeOperation() {
        return "";
    }
}
