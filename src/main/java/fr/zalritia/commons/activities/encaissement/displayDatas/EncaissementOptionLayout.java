/*
 * Fills a container with the checkout options, the print block and then the cash-drawer block,
 * either of which may be null and is then left out. refresh passes the document only to the drawer
 * block. validate opens the drawer, then runs the ticket options, then calls back.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.core.model.document.LMDocument;

/**
 * Options shown at checkout below the client: the ticket options and the cash drawer.
 */
public class EncaissementOptionLayout {

    protected final ViewGroup container;
    protected final Activity activity;
    protected final PrintBloc printBloc;
    protected final TiroirCaisseBloc tiroirCaisseBloc;

    public EncaissementOptionLayout(ViewGroup container, Activity activity, PrintBloc printBloc, TiroirCaisseBloc tiroirCaisseBloc) {
        this.container = container;
        this.activity = activity;
        this.printBloc = printBloc;
        this.tiroirCaisseBloc = tiroirCaisseBloc;
        // Built at once: the container is filled as soon as the layout exists.
        init();
    }

    private void init() {
        // Emptied first, so building again on the same container does not stack duplicate blocks.
        container.removeAllViews();
        if (printBloc != null) container.addView(printBloc.getView(container));
        if (tiroirCaisseBloc != null) container.addView(tiroirCaisseBloc.getView(container));
    }

    public void refresh(LMDocument doc) {
        if (tiroirCaisseBloc != null) tiroirCaisseBloc.refresh(doc);
    }

    /**
     * Prints and opens the drawer as chosen, then goes on.
     */
    public void validate(LMDocument doc, Runnable onEnd) {
        // Drawer first, then the ticket options; the end callback runs right after both, on the
        // same thread.
        if (tiroirCaisseBloc != null) tiroirCaisseBloc.validate(doc);
        if (printBloc != null) printBloc.validate(doc);
        if (onEnd != null) onEnd.run();
    }

    public PrintBloc getPrintBloc() {
        return printBloc;
    }
}
