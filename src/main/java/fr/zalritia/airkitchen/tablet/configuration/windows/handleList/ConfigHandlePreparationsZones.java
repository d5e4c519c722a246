/*
 * Configuration window that lists preparation zones in their stored order and lets the user add,
 * rename, delete, drag to reorder and star one zone as favourite. Every edit works on the
 * inherited elements list and then redraws through the adapter of elementListView. Drag events
 * reach this class through the ItemTouchHelperAdapter interface, because the window registers
 * itself as the handler. Adding, renaming and deleting are written to storage at once. On destroy,
 * the order numbers are reassigned only when needSendUpdate is set, but the whole list is always
 * saved.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows.handleList;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.windows.handleList.holder.PreparationZoneHolder;
import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleElementWindow;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperAdapter;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigHandlePreparationsZones extends ConfigHandleElementWindow<AKPreparationZone, PreparationZoneHolder> implements ItemTouchHelperAdapter {

    /**
     * Set by any change that can shift positions or the favourite: drop, delete, add or star.
     * onDestroy renumbers ordre from 1 only when this is true.
     */
    private boolean needSendUpdate = false;
    /**
     * Index of the favourite zone, refreshed while rows are bound and when a star is clicked.
     */
    private int favoriIndex;
    /**
     * Zone captured by onDragStart, so onItemDropped moves that same object whatever swaps
     * happened during the drag.
     */
    private AKPreparationZone draggedZone;
    public ConfigHandlePreparationsZones(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, windowManager, level, R.string.zone_de_preparation, R.string.add_zone_preparation);
        // Registers this window as the drag handler, so onItemMove, onDragStart and onItemDropped
        // receive the list gestures.
        setOnItemTouchHelper(this);
    }

    @Override
    protected List<AKPreparationZone> selectAll() {
        // Zones sorted by ordre become the first content of elements.
        return AKPreparationZone.getZonesByOrdre();
    }

    @Override
    protected View.OnClickListener getOnClickAddListener() {
        // A null zone makes the popup create a new zone instead of editing one.
        return new OpenInputPopup(null);
    }

    @Override
    protected View.OnClickListener getOnClickEditListener(AKPreparationZone element) {
        return new OpenInputPopup(element);
    }

    @Override
    protected PreparationZoneHolder instanciateHolder(View view) {
        return new PreparationZoneHolder(view);
    }

    @Override
    protected void manageLine(final int index, PreparationZoneHolder viewHolder, final AKPreparationZone elt) {
        // Labels are numbered from the list position, not from the stored ordre, so index 0 shows
        // as "1 " followed by the zone text.
        viewHolder.tvLib.setText((index + 1) + " " + elt.toString());
        if(elt.isFavoris()){
            favoriIndex = index;
        }
        viewHolder.star.setImageDrawable(ContextCompat.getDrawable(getActivity(), elt.isFavoris() ? R.drawable.star_full : R.drawable.star_empty));
        // Only non-favourite rows get a click action. The else branch clears the listener because
        // a reused holder would otherwise keep the listener of its previous row.
        if(!elt.isFavoris()) {
            viewHolder.star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the flag on every loaded zone before setting it on the clicked one,
                    // so at most one of them is favourite.
                    for (AKPreparationZone other : elements) {
                        other.setFavori(0);
                    }
                    elt.setFavori(1);
                    favoriIndex = index;
                    elementListView.getAdapter().notifyDataSetChanged();
                    needSendUpdate = true;
                    // Also stores the chosen zone's key in the favourite preparation zone
                    // variable, so the choice is kept beyond this list.
                    MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ZONE_PREPARATION_FAVORI, elt.getKeyValue());
                }
            });
        } else {
            viewHolder.star.setOnClickListener(null);
        }
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.delete) + " " + elt.getLib());
                yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onPopupValidated(boolean validated) {
                        if (validated) {
                            // The zone is deleted from the database first; for an LMB profile a
                            // DELETE event is also queued through MetaFront.
                            QueryExecutor.delete(elt);
                            if (ProfileHolder.getActive().isLMBProfile()) {
                                MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, elt));
                            }
                            // The zone leaves the shown list only after the user confirms.
                            // needSendUpdate makes the remaining zones get gapless order numbers
                            // on destroy.
                            elements.remove(elt);
                            elementListView.getAdapter().notifyDataSetChanged();
                            needSendUpdate = true;
                        }
                    }
                });
                yesNoPopupNice.show(activity);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Positions become ordre 1, 2, 3 and so on. For example, dropping the third of three zones
        // at position 0 gives it 1 and the other two 2 and 3.
        if(needSendUpdate) {
            int i = 0;
            for (AKPreparationZone elt : elements) {
                i++;
                elt.setOrdre(i);
            }
        }
        // Runs whether or not the list was renumbered.
        AKPreparationZone.savePreparationZones(elements);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps neighbours one step at a time while the row is dragged. The adapter hears only
        // about the move, so row labels keep their old numbers until onItemDropped redraws
        // everything.
        Collections.swap(elements, fromPosition, toPosition);
        elementListView.getAdapter().notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onDragStart(int position) {
        draggedZone = elements.get(position);
    }

    @Override
    public void onItemDropped(int position) {
        // Removing by identity and reinserting at the drop position puts the dragged zone exactly
        // there, even though the swaps may already have moved it.
        elements.remove(draggedZone);
        this.elements.add(position, draggedZone);
        elementListView.getAdapter().notifyDataSetChanged();
        needSendUpdate = true;
    }

    @Override
    public void onItemDismiss(int position) {
        // A dismiss gesture only redraws; nothing is removed from the list.
        elementListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected int getResLayoutLineId() {
        return R.layout.config_handle_preparation_zone_line;
    }

    @Override
    protected boolean isAddElement(){
        return true;
    }

    /**
     * Click listener shared by the add and edit actions: a null zone means a new zone is created,
     * otherwise the given zone is renamed.
     */
    private class OpenInputPopup implements View.OnClickListener{

        AKPreparationZone zone;
        OpenInputPopup(AKPreparationZone zone) {
            this.zone = zone;
        }

        @Override
        public void onClick(View view) {
            InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.lib_zone_preparation));
            if(zone != null){
                // When editing, the current label is prefilled.
                inputPopupNice.setDefaultValue(zone.getLib());
            }
            inputPopupNice.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                @Override
                public void onValidated(String desc) {
                    // Blank or whitespace-only input is ignored and nothing changes.
                    if(StringUtils.isNotBlank(desc)) {
                        AKPreparationZone zone;
                        if(OpenInputPopup.this.zone == null) {
                            zone = AKPreparationZone.createNewPreparationZone(desc);
                        }else{
                            zone = OpenInputPopup.this.zone;
                        }
                        // Both new and renamed zones get the label and go through saveAndSend.
                        zone.setLib(desc);
                        zone.saveAndSend();
                        // Adds a new zone to the shown list and redraws it, keeping unsaved order.
                        if(OpenInputPopup.this.zone == null) {
                            elements.add(zone);
                            needSendUpdate = true;
                        }
                        elementListView.getAdapter().notifyDataSetChanged();
                    }
                }
            });
            inputPopupNice.show(getActivity());
        }
    }

    @Override
    public boolean isAnimated(int fromPosition, int toPosition) {
        // Every drag move is animated, whatever the two positions are.
        return true;
    }
}
