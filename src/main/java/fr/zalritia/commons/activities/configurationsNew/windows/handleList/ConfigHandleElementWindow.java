/*
 * Shows a list of objects supplied by a subclass in a RecyclerView, with one inflated row per
 * element. A tap on the row, or on its edit view, goes to the subclass's edit listener. Subclasses
 * supply the query (selectAll), the row layout, the holder and per-row decoration (manageLine).
 * refreshList reloads the whole list from selectAll and redraws every row, and it runs on getView
 * and on every onResume. Dragging works only if setOnItemTouchHelper was called before getView,
 * because the helper is attached while the view is built. Whether the add button exists is decided
 * once, in the constructor.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration list of objects (categories, characteristics, preparation zones...): one row per
 * object, a tap edits it, an "add" button when adding is allowed, and an optional drag to reorder.
 */
public abstract class ConfigHandleElementWindow<T, HOLDER extends ConfigHandleHolder.ElementListHolder> extends ConfigurationWindow {

    /**
     * Replaced as a whole by each refreshList. It starts empty, so getItemCount is 0 before the
     * first load.
     */
    protected List<T> elements = new ArrayList<>();
    protected RecyclerView elementListView;
    protected TextView txtComplementaire;
    private ItemTouchHelperAdapter itemTouchHelperAdapter;
    private View layout;

    public ConfigHandleElementWindow(Activity activity, ConfigurationWindowManager windowManager, int level, int titleResId, int btnResId) {
        super(activity, titleResId, windowManager, level);
        // This runs before the subclass constructor body, so isAddElement must not rely on fields
        // the subclass sets there.
        if (isAddElement()) {
            addButton(new WindowManagerButton(activity.getString(btnResId), v -> {
                // The add listener is fetched at click time, not at construction, so it may depend
                // on state set later. A null listener makes the button do nothing.
                View.OnClickListener listener = getOnClickAddListener();
                if (listener != null) listener.onClick(v);
            }));
        }
    }

    protected abstract int getResLayoutLineId();

    protected abstract List<T> selectAll();

    protected abstract boolean isAddElement();

    protected abstract View.OnClickListener getOnClickAddListener();

    protected abstract View.OnClickListener getOnClickEditListener(T element);

    protected abstract HOLDER instanciateHolder(View root);

    protected abstract void manageLine(int position, HOLDER holder, T element);

    public void setOnItemTouchHelper(ItemTouchHelperAdapter adapter) {
        this.itemTouchHelperAdapter = adapter;
    }

    @Override
    public View getView() {
        // Each call inflates a fresh layout and replaces the view fields, so the window always
        // works on the view returned last.
        layout = inflater.inflate(R.layout.config_handle_element_window, null);
        txtComplementaire = layout.findViewById(R.id.txt_complementaire);
        elementListView = layout.findViewById(R.id.element_list);
        elementListView.setLayoutManager(new LinearLayoutManager(activity));
        elementListView.setAdapter(new ElementsAdapter());
        // Drag is attached only when an adapter was set beforehand; setting one after getView has
        // no effect until the next getView.
        if (itemTouchHelperAdapter != null) {
            new ItemTouchHelper(new SimpleItemTouchHelperCallback(itemTouchHelperAdapter)).attachToRecyclerView(elementListView);
        }
        // Loads the elements at once so the first display isn't empty. elementListView is already
        // set at this point, so the adapter is notified.
        refreshList();
        return layout;
    }

    /**
     * Same as refreshList() (name used by the category window after a substitution).
     */
    protected void refreshListElements() {
        refreshList();
    }

    protected void refreshList() {
        // selectAll runs on every refresh. The adapter reads the elements field directly, so the
        // field must be swapped before the adapter is notified.
        elements = selectAll();
        // Before getView there is no view, so the list is only reloaded and nothing is redrawn.
        if (elementListView != null) {
            elementListView.getAdapter().notifyDataSetChanged();
        }
        // Runs after the reload, so an override can decide about the supplementary line from the
        // new elements.
        manageUtilisations();
    }

    /**
     * The line under the list: hidden by default, subclasses explain why the list is empty or
     * read-only.
     */
    protected void manageUtilisations() {
        if (txtComplementaire != null) {
            txtComplementaire.setVisibility(View.GONE);
        }
    }

    protected void hideContourAndDividers() {
        // Does nothing before getView, since layout is still null.
        if (layout != null) {
            layout.findViewById(R.id.element_list_contour).setBackground(null);
        }
    }

    @Override
    public void onResume() {
        refreshList();
    }

    private class ElementsAdapter extends RecyclerView.Adapter<HOLDER> {
        @Override
        public HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
            return instanciateHolder(inflater.inflate(getResLayoutLineId(), parent, false));
        }

        @Override
        public void onBindViewHolder(HOLDER holder, int position) {
            // The label is the element's toString. The same edit listener goes on the whole row
            // and, when the row layout has one, on the edit view. manageLine runs last, so it can
            // override either.
            T element = elements.get(position);
            holder.tvLib.setText(element.toString());
            View.OnClickListener edit = getOnClickEditListener(element);
            if (holder.tvEdt != null) holder.tvEdt.setOnClickListener(edit);
            holder.itemView.setOnClickListener(edit);
            manageLine(position, holder, element);
        }

        @Override
        public int getItemCount() {
            return elements.size();
        }
    }
}
