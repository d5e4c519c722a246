/*
 * Base adapter for the phone basket list. refresh rebuilds the line list from the current document
 * in DocHolder, keeping only standard lines without a parent, so child lines are never listed on
 * their own. Each row is drawn by a DocLineHolder that calls back into this adapter for the lines
 * and the selection. Its action menu is an ExpandMenuHolder whose callbacks ask the screen to
 * reload through IAskRefresh. Subclasses decide whether the offer and return actions appear and
 * which edit activity opens.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.doclineHolder.DocLineHolder;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone basket list: the top-level lines of the current document; a tap opens the line's actions
 * (quantity, edit, offer, return, delete).
 */
public abstract class PTicketListAdapter extends BaseAdapter implements DocLineHolder.IDocLineAdapter {

    protected final Activity activity;
    /**
     * The screen to reload after a line action such as a quantity change, a return or a removal.
     */
    protected final IAskRefresh iRefreshable;
    /**
     * When false, row amounts are made invisible rather than gone, so the row layout does not
     * change.
     */
    protected boolean isPriceDisplayed = true;
    /**
     * Shared with the caller: it is cleared in place and never replaced, so the caller sees every
     * change.
     */
    private List<Integer> selectedLines;
    /**
     * Empty until refresh is called, so a new adapter shows no rows.
     */
    private List<LMBDocLine> docLines = new ArrayList<>();

    public PTicketListAdapter(Activity activity, List<Integer> itemToSelect, IAskRefresh iRefreshable) {
        this.activity = activity;
        this.selectedLines = itemToSelect;
        this.iRefreshable = iRefreshable;
    }

    protected abstract boolean getIsDisplayOffert();

    protected abstract boolean getIsDisplayRetour();

    protected abstract Class getClassPhoneEditActivity();

    public void changeIsPriceDisplayed(boolean displayed) {
        isPriceDisplayed = displayed;
        notifyDataSetChanged();
    }

    public void refresh() {
        docLines = new ArrayList<>();
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc != null) {
            for (Object o : doc.getContentList()) {
                // A parent line id of zero or less marks a top-level line; lines of any other type
                // are skipped.
                if (o instanceof LMBDocLineStandard && ((LMBDocLineStandard) o).getIdParentLine() <= 0) {
                    docLines.add((LMBDocLine) o);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return docLines.size();
    }

    @Override
    public Object getItem(int position) {
        return docLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the position and not the line after a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call inflates a new row and builds a new DocLineHolder
        // for it.
        View view = activity.getLayoutInflater().inflate(R.layout.object_panier_line, parent, false);
        new DocLineHolder(activity, view, this).update(position, DocHolder.getInstance().getCurrentDoc());
        view.findViewById(R.id.panier_line_montant).setVisibility(isPriceDisplayed ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public List<LMBDocLine> getDocLines() {
        return docLines;
    }

    @Override
    public List<Integer> getSelectedLines() {
        return selectedLines;
    }

    @Override
    public void resetSelectedLines() {
        // Empties the caller's list itself.
        selectedLines.clear();
    }

    @Override
    public void scrollToPosition(int position) {
    }

    @Override
    public void onItemChanged(int position) {
        // Any change to one line redraws the whole list.
        notifyDataSetChanged();
    }

    @Override
    public ExpandMenuHolder getExpandMenuHolder(LMDocument document, final LMBDocLineStandard line) {
        return new ExpandMenuHolder(activity, document, line) {
            @Override
            protected boolean isDisplayOffert() {
                return getIsDisplayOffert();
            }

            @Override
            protected void addRemiseLine(LMBVendeur vendeur) {
                // The seller passed is not used here; after a discount the whole screen is asked
                // to reload.
                iRefreshable.askRefresh();
            }

            @Override
            protected boolean isDisplayRetour() {
                return getIsDisplayRetour();
            }

            @Override
            protected Class getClassPhoneEdit() {
                return getClassPhoneEditActivity();
            }

            @Override
            protected void onEndRetour() {
                iRefreshable.askRefresh();
            }

            @Override
            protected void onEndRemoveLine() {
                // Selected positions would point at other lines once one is removed, so the
                // selection is cleared before the reload.
                selectedLines.clear();
                iRefreshable.askRefresh();
            }

            @Override
            protected void onUpdateQuantity() {
                iRefreshable.askRefresh();
            }
        };
    }
}
