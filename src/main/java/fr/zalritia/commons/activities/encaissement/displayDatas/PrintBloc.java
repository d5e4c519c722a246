/*
 * Abstract block of ticket options. A subclass gives the line list, and may build it from the
 * lazily cached lines offered here: the sale ticket toggle, the mail sending toggle, gift tickets
 * in a chosen quantity, and a receipt line that the subclass supplies. getView draws the lines,
 * folding every one but the sale ticket until the header unfolds them. validate points the block
 * at the validated document, lets each line queue its output and then calls Print once. The doc
 * field is shared by all the lines' callbacks, so they act on whatever document validate last set.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketQuantityFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketToggleFillFieldLine;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checkout block of the ticket options (print, send, gift ticket, receipts...). Each line keeps the
 * user's choice; validate() runs the chosen ones on the validated document.
 */
public abstract class PrintBloc {

    protected final Activity context;
    private final String title;
    private final Drawable icon;
    protected View mLayout;
    protected boolean expanded = false;
    /**
     * Starts as the document current at construction; validate replaces it with the validated one,
     * and the line callbacks read it at that time.
     */
    protected LMDocument doc;
    /**
     * Null until getView or validate builds it, from a copy of getLines with the null entries
     * removed.
     */
    private List<FillFieldLine> lines;
    private PrintTicketLine printTicketLine;
    private TicketToggleFillFieldLine sendTicketLine;
    private TicketQuantityFillFieldLine recuLine;
    private List<FillFieldLine> modeleTicketLines;

    public PrintBloc(Activity activity, String title, Drawable icon) {
        this.context = activity;
        this.title = title;
        this.icon = icon;
        this.doc = DocHolder.getInstance().getCurrentDoc();
    }

    protected abstract List<FillFieldLine> getLines();

    public View getView(ViewGroup parent) {
        mLayout = context.getLayoutInflater().inflate(R.layout.encaissement_print_bloc, parent, false);
        ((TextView) mLayout.findViewById(R.id.encaissement_print_title)).setText(title);
        ((ImageView) mLayout.findViewById(R.id.encaissement_print_icon)).setImageDrawable(icon);
        LinearLayout container = mLayout.findViewById(R.id.encaissement_print_lines);
        // Copied, so removing nulls never touches the list the subclass returned.
        lines = new ArrayList<>(getLines());
        // A subclass may drop a line by returning null for it.
        lines.removeAll(Collections.singleton(null));
        for (FillFieldLine line : lines) {
            container.addView(line.getView(context, container));
            // The secondary lines follow the block: folded until expandAllLines unfolds them.
            if (line != printTicketLine) {
                line.setExpanded(expanded);
            }
        }
        initExpandLine();
        return mLayout;
    }

    /**
     * By default the header toggles the secondary lines.
     */
    protected void initExpandLine() {
        mLayout.findViewById(R.id.encaissement_layout_print_header).setOnClickListener(v -> expandAllLines());
    }

    protected void expandAllLines() {
        expanded = !expanded;
        mLayout.findViewById(R.id.encaissement_img_options).setSelected(expanded);
        // Before getView the arrow state still flips, and the first drawing picks up the new
        // folded state.
        if (lines == null) return;
        for (FillFieldLine line : lines) {
            if (line != printTicketLine) {
                line.setExpanded(expanded);
            }
        }
    }

    /**
     * Runs the chosen options on the validated document.
     */
    public void validate(LMDocument document) {
        this.doc = document;
        if (lines == null) {
            // Lines are built here when the view never was, so the chosen or default options still
            // run.
            lines = new ArrayList<>(getLines());
            lines.removeAll(Collections.singleton(null));
        }
        for (FillFieldLine line : lines) {
            line.validate();
        }
        // Called once, after every line has had its turn to queue documents.
        RCSinglePrinterManager.Print();
    }

    public PrintTicketLine getPrintTicketLine() {
        // Cached so the line drawn and the line validated are the same object, holding the user's
        // choice.
        if (printTicketLine == null) {
            printTicketLine = initPrintTicketLine();
        }
        return printTicketLine;
    }

    protected PrintTicketLine initPrintTicketLine() {
        return new PrintTicketLine();
    }

    public TicketToggleFillFieldLine getSendTicketLine() {
        if (sendTicketLine == null) {
            sendTicketLine = new TicketToggleFillFieldLine(context, new TicketOptionManager.SendTicketOptionManager(), Log_User.Element.ENCAISSEMENT_ENVOYER_TICKET) {
                @Override
                protected void onValidate() {
                    // The mail is read from the document's client when the line validates; with no
                    // client or an empty mail nothing is sent.
                    String mail = doc.getClient() != null ? doc.getClient().getMail() : null;
                    if (mail != null && !mail.isEmpty()) {
                        LMBResendMail.resendMail(context, doc, true, Collections.singletonList(mail));
                    }
                }
            };
        }
        return sendTicketLine;
    }

    /**
     * Other ticket models: the gift ticket (without prices).
     */
    public List<FillFieldLine> getModeleTicketLines() {
        if (modeleTicketLines == null) {
            modeleTicketLines = new ArrayList<>();
            modeleTicketLines.add(new TicketQuantityFillFieldLine(context, new TicketOptionManager.PrintTicketCadeauOptionManager(), Log_User.Element.ENCAISSEMENT_IMPRIMER_TICKET_CADEAU) {
                @Override
                protected void onValidate(LMBImpressionTicketModele model, int quantity) {
                    // One queued document per copy: a quantity of 2 queues two gift tickets and 0
                    // queues none.
                    for (int i = 0; i < quantity; i++) {
                        RCSinglePrinterManager.Queue(DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.impression, false, true, 0, model));
                    }
                }

                @Override
                protected LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType() {
                    return LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau;
                }
            });
        }
        return modeleTicketLines;
    }

    public TicketQuantityFillFieldLine getPrintRecu() {
        if (recuLine == null) {
            recuLine = initRecuLine();
        }
        return recuLine;
    }

    public abstract TicketQuantityFillFieldLine initRecuLine();

    /**
     * Receipt of the sale, printed when the toggle is on.
     */
    public class PrintTicketLine extends TicketToggleFillFieldLine {

        public PrintTicketLine() {
            super(PrintBloc.this.context, new TicketOptionManager.PrintTicketOptionManager(), Log_User.Element.ENCAISSEMENT_IMPRIMER_TICKET);
        }

        /**
         * Switched off, the ticket the validation queued for the legislation is taken out of the
         * queue, so nothing is printed.
         */
        @Override
        public void validate() {
            // Only a visible toggle that is switched off clears the queue; a hidden option leaves
            // any ticket already queued alone.
            if (optionManager.isVisible() && !optionManager.isValue()) {
                fr.zalritia.core.printer.utils.DocQueueBuilder.getInstance().clear(doc);
            }
            super.validate();
        }

        @Override
        protected void onValidate() {
            // the validation may already have queued the ticket (fiscal mode): one copy only
            if (!fr.zalritia.core.printer.utils.DocQueueBuilder.getInstance().containsToPrint(doc)) {
                RCSinglePrinterManager.Queue(DocumentWrapper.createDocumentWrapper(doc, LMBImpression.TypeImpressions.impression));
            }
        }

        @Override
        protected void onToggled(boolean checked) {
            super.onToggled(checked);
        }
    }

    public Context getContext() {
        return context;
    }
}
