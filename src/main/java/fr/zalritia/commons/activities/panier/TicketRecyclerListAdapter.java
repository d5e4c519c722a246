/*
 * Feeds a RecyclerView with the lines of the document currently held by DocHolder, and lets the
 * user drag, swipe away and expand them. refresh reloads the top-level line IDs from the
 * document's content table, maps them to line objects, appends the info lines, then redraws. Each
 * row delegates drawing and menu actions to a DocLineHolder through TicketLineHolder. A list of
 * selected positions is shared with the rows and rewritten as rows are dragged. Changes that
 * matter to the rest of the screen are reported through OnDataRefresh with LMBRefreshData codes.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.doclineHolder.DocLineHolder;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperViewHolder;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketRecyclerListAdapter extends RecyclerView.Adapter<TicketRecyclerListAdapter.TicketLineHolder> implements ItemTouchHelperAdapter {

    /**
     * Points to the most recently constructed adapter, so other code can reach it without keeping
     * it alive.
     */
    public static WeakReference<TicketRecyclerListAdapter> WEAK_INSTANCE;


    private final Activity activity;
    private final RecyclerView recyclerView;
    private final OnDataRefresh onDataRefresh;
    /**
     * Row positions, not line IDs; notifyMove keeps them in step with drags, and removals replace
     * the list with a new empty one.
     */
    private List<Integer> selectedLines;
    private List<LMBDocLine> docLines;
    private LMDocument document;

    /**
     * Index in docLines of the line whose ID matched the last focusId, or -1 until one matches; a
     * later refresh with no match leaves the old value.
     */
    private int selectedItem = -1;

    public TicketRecyclerListAdapter(Activity activity, List<Integer> selectedOfGroup, RecyclerView recyclerView, OnDataRefresh onDataRefresh) {
        this.activity = activity;
        this.selectedLines = selectedOfGroup;
        this.recyclerView = recyclerView;
        this.onDataRefresh = onDataRefresh;
        WEAK_INSTANCE = new WeakReference<>(this);
        docLines = new ArrayList<>();
    }

    public void refresh(){
        refresh(-1);
    }
    public void refresh(long focusId){
        refreshLines(focusId);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds docLines from scratch, and with no current document it stays empty. Otherwise it
     * selects every content row of this document whose parent key is zero or less, in query order,
     * then appends the document's info lines after them.
     */
    private void refreshLines(long focusId){
        docLines = new ArrayList<>();
        document = DocHolder.getInstance().getCurrentDoc();
        if(document == null) return;
        List<HashMap<String, Object>> rawSelect = QueryExecutor.rawSelect("SELECT " + document.getContentKeyName() + " FROM " + document.getContentTableName() + " WHERE " + document.getKeyName() + " = " + document.getKeyValue() + " AND " + document.getContentParentKeyName() + " <= 0");
        // i tracks the list index, so if the third returned row's ID equals focusId, selectedItem
        // becomes 2.
        int i = 0;
        for(HashMap<String, Object> line : rawSelect){
            long id = GetterUtil.getLong(line.get(document.getContentKeyName()));
            docLines.add(document.getDocLineByID(id));
            if(id == focusId){
                selectedItem = i;
            }
            i++;
        }
        docLines.addAll(document.getInfoLines());
    }


    @Override
    public int getItemCount() {
        // Counts one row per remise on top of docLines, and re-reads the current document into the
        // field that onItemMove and onBindViewHolder use; docLines itself only changes on refresh.
        if(DocHolder.getInstance().isNull()){
            return 0;
        }else {
            document = DocHolder.getInstance().getCurrentDoc();
            return docLines.size() + document.getRemises().size();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log_User.logClick(Log_User.Element.PANIER_LINES_DRAG_MOVED, fromPosition, toPosition);

        // Info lines and remises sit at the end of the list, so a move is applied only when the
        // target falls before them: with 5 items, 1 info line and 1 remise the limit is 3, so only
        // positions 0 to 2 accept a move.
        int windowedItems = document.getInfoLines().size() + document.getRemises().size();

        try{
            if( toPosition < (getItemCount() - windowedItems)){
                notifyMove(fromPosition, toPosition);
            }
        }catch (IndexOutOfBoundsException e){
            e.getMessage();
        }
        return true;
    }

    @Override
    public void onDragStart(int position) {

    }

    @Override
    public void onItemDropped(int position) {
        // A full rebind after the drop makes every row redraw with its new position.
        notifyDataSetChanged();
    }

    /**
     * Keeps selection entries pointing at the same rows: selection [2] with a move 2→3 gives [3];
     * selection [3] with the same move gives [2]. With both selected, [1,3] and move 1→3 first
     * becomes [3,3], then the first 3 is set to 2, giving [2,3]. The list must be mutable, since
     * set is used.
     */
    private void notifyMove(int fromPosition, int toPosition){
        if(selectedLines.contains(fromPosition) && selectedLines.contains(toPosition)){
            selectedLines.set(selectedLines.indexOf(fromPosition), toPosition);
            selectedLines.set(selectedLines.indexOf(toPosition), fromPosition < toPosition ? toPosition -1 : toPosition +1);
        }else if(selectedLines.contains(fromPosition)){
            selectedLines.set(selectedLines.indexOf(fromPosition), toPosition);
        }else if(selectedLines.contains(toPosition)){
            selectedLines.set(selectedLines.indexOf(toPosition), fromPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(final int position) {
        Log_User.logClick(Log_User.Element.PANIER_LINE_DISMISS, position);
        // Removal is delegated to ExpandMenuHolder with the current docLines; its callback reports
        // code 412 and drops the selection by replacing the list rather than clearing it.
        ExpandMenuHolder.remove(activity, document, docLines, position, new Runnable() {
            @Override
            public void run() {
                onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                selectedLines = new ArrayList<>();
            }
        });
    }

    @Override
    public TicketLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout; viewType is not used.
        return new TicketLineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.object_panier_line, parent, false));
    }

    @Override
    public boolean isAnimated(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public void onBindViewHolder(TicketLineHolder holder, int position) {
        // Binds against the document field as last set by refresh or getItemCount.
        holder.onBindViewHolder(position, document);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public List<Integer> getSelectedLines() {
        return selectedLines;
    }

    public void setSelectedLines(List<Integer> selectedLines) {
        this.selectedLines = selectedLines;
    }

    /**
     * Row holder that exposes the adapter's lines, selection, scrolling and change notifications
     * to its DocLineHolder through IDocLineAdapter.
     */
    public class TicketLineHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, DocLineHolder.IDocLineAdapter {


        private final DocLineHolder docLineHolder;

        private TicketLineHolder(View itemView) {
            super(itemView);
            docLineHolder = new DocLineHolder(activity, itemView, this);
        }


        private void onBindViewHolder(int position, LMDocument document){
            docLineHolder.update(position, document);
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
            // Clears the shared list in place, so a caller holding it from getSelectedLines sees
            // it empty, unlike removals, which swap in a new list.
            selectedLines.clear();
        }

        @Override
        public void scrollToPosition(int position) {
            recyclerView.scrollToPosition(position);
        }

        @Override
        public void onItemChanged(int position) {
            notifyItemChanged(position);
        }


        @Override
        public ExpandMenuHolder getExpandMenuHolder(LMDocument document, final LMBDocLineStandard line) {
            // Menus built here answer false to isDisplayOffert and true to isDisplayRetour, open
            // the phone line-editing activity, and route their outcomes to onDataRefresh with the
            // line, its vendeur or its article.
            return new ExpandMenuHolder(activity,document, line) {
                @Override
                protected boolean isDisplayOffert() {
                    return false;
                }


                @Override
                protected void addRemiseLine(LMBVendeur vendeur) {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(6651, new Object[]{line, vendeur}));
                }

                @Override
                protected boolean isDisplayRetour() {
                    return true;
                }

                @Override
                protected Class getClassPhoneEdit() {
                    return AbstractPhoneModifLineActivity.PhoneModifLineActivity.class;
                }



                @Override
                protected void onEndRetour() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(364, line.getArticle()));
                    // After a retour the list is redrawn without reloading docLines.
                    notifyDataSetChanged();
                }

                @Override
                protected void onEndRemoveLine() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(412));
                    selectedLines = new ArrayList<>();
                }

                @Override
                protected void onUpdateQuantity() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(364, line.getArticle()));
                    // A quantity change reloads docLines through refresh(), unlike onEndRetour.
                    refresh();
                }
            };
        }
    }
}
