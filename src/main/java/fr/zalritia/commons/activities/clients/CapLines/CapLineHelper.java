/*
 * Base for a group of address lines. A subclass builds its FillFieldLine list from the context and
 * client given at construction and says through isOk whether the entries are enough. It reports
 * closed suggestion popups to the PostPopupListener it was handed.
 */
package fr.zalritia.commons.activities.clients.CapLines;

import android.content.Context;

import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.clients.GLClient;

import java.util.List;

/**
 * A group of client form lines checked by the address service (CAP): the lines to show and
 * whether what was entered is enough.
 */
public abstract class CapLineHelper {

    protected final Context context;
    protected final GLClient client;
    protected final PostPopupListener postPopupListener;
    /** Country of the address being entered (chosen on the country line, read by the CAP searches). */
    protected static LMBPays pays;

    public CapLineHelper(Context context, GLClient client, PostPopupListener postPopupListener) {
        this.context = context;
        this.client = client;
        this.postPopupListener = postPopupListener;
    }

    public abstract List<FillFieldLine> getLines();

    public abstract boolean isOk();
}
