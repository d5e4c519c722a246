/*
 * Shows an editable list of characteristics together with their values. Subclasses choose which
 * list through getUsage(). The inherited list machinery loads rows through selectAll() and builds
 * each row through instanciateHolder() and manageLine(). All edits go through popups: adding,
 * editing or removing a characteristic, and adding, renaming or removing one of its values. Each
 * confirmed change is persisted, either with saveAndSend() or, for whole characteristics, with
 * QueryExecutor.delete(), and is then followed by refreshList(). connectedToBO is fixed at
 * construction. When it is true, the add button does nothing and manageLine hides every per-row
 * add, edit and remove control.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ConfigHandleCaracsV2 extends ConfigHandleElementWindow<LMBCaracteristique, ConfigHandleHolder.CaracHolder> {

    /**
     * Shared add-button listener. It opens the creation popup only when connectedToBO is false.
     * The popup receives getUsage(), so a characteristic created here also matches the selectAll()
     * query and appears once refreshList() runs on validation.
     */
    private PerformedClickListener onClickAddCarac = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View view) {
            if(!connectedToBO) {
                PopupCreateOrEditCarac pop = new PopupCreateOrEditCarac(activity.getResources().getString(R.string.lib_carac), getUsage());
                pop.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                    @Override
                    public void onValidated() {
                        refreshList();
                    }
                });
                pop.show(ConfigHandleCaracsV2.this.getActivity());
            }
        }
    };

    /**
     * Set only in the constructor from ProfileHolder.isActiveProfileLMB(). A profile switch after
     * this window exists does not change the buttons it shows.
     */
    private boolean connectedToBO;

    /**
     * Used both to load the list and to create new characteristics. Keeping the two consistent is
     * what makes new entries show up in this window.
     */
    protected abstract LMBCaracteristique.Usages getUsage();

    public ConfigHandleCaracsV2(Activity activity, ConfigurationWindowManager windowManager, int title, int description, int type_config) {
        super(activity, windowManager, title, description, type_config);
        connectedToBO = ProfileHolder.isActiveProfileLMB();
    }

    @Override
    protected int getResLayoutLineId() {
        // Chooses the tablet or phone line layout. Both layouts are expected to provide the views
        // that CaracHolder and manageLine look up.
        if(CommonsCore.isTabMode()){
            return R.layout.config_handle_caracs_line;
        }else{
            return R.layout.p_config_handle_caracs_line;
        }
    }

    @Override
    protected View.OnClickListener getOnClickEditListener(final LMBCaracteristique element) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit popup is built from the existing element instead of a usage. Validating
                // it reloads the whole list, so the row reflects the saved changes.
                PopupCreateOrEditCarac pop = new PopupCreateOrEditCarac(activity.getResources().getString(R.string.lib_carac), element);
                pop.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                    @Override
                    public void onValidated() {
                        refreshList();
                    }
                });
                pop.show(activity);
            }
        };
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        // Runs after the base refresh has rebuilt the rows, so the base class cannot redraw the
        // contours and dividers that this hides.
        hideContourAndDividers();
    }

    @Override
    protected boolean isAddElement() {
        return true;
    }

    @Override
    protected void manageUtilisations() {
        super.manageUtilisations();
        // With no characteristics for this usage, the complementary text is shown with an
        // explanation instead of an empty list.
        if (elements.size() == 0) {
            txtComplementaire.setVisibility(View.VISIBLE);
            txtComplementaire.setText(activity.getResources().getString(R.string.config_carac_empty));
        }
    }

    @Override
    protected List<LMBCaracteristique> selectAll() {
        return LMBCaracteristique.getListOfCaracs(getUsage());
    }

    @Override
    protected View.OnClickListener getOnClickAddListener() {
        return onClickAddCarac;
    }

    @Override
    protected ConfigHandleHolder.CaracHolder instanciateHolder(View root) {
        return new ConfigHandleHolder.CaracHolder(root);
    }

    @Override
    protected void manageLine(final int position, ConfigHandleHolder.CaracHolder holder, final LMBCaracteristique carac) {
        // In the LMB profile the row becomes read-only. The add, edit and remove controls are
        // hidden, not disabled, so no listener is attached to them in this branch.
        if(connectedToBO){
            holder.ajouter.setVisibility(View.GONE);
            holder.tvEdt.setVisibility(View.GONE);
            holder.remove.setVisibility(View.GONE);
        }else {
            // INPUT_SIMPLE characteristics take free input and get no add-value button. A
            // characteristic with a null type falls into the else branch, so it does get one.
            if (carac.getTypeCarac() != null && carac.getTypeCarac() == LMBCaracteristique.Type.INPUT_SIMPLE) {
                holder.ajouter.setVisibility(View.GONE);
            } else {
                holder.ajouter.setVisibility(View.VISIBLE);
                holder.ajouter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askAddValueTo(carac);
                    }
                });
            }
            // The listener goes on the inner bouton_remove view, not on the holder.remove
            // container that is hidden above.
            holder.remove.findViewById(R.id.bouton_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askRemoveCarac(carac);
                }
            });
        }
        // The mandatory label always appears in the suffix. The type label, followed by ", ", is
        // put before it only when a type exists, giving " (<type>, <mandatory>)" or "
        // (<mandatory>)".
        final String obligatoire;
        if(carac.isObligatoire()){
            obligatoire = activity.getResources().getString(R.string.obligatoire);
        }else {
            obligatoire = activity.getResources().getString(R.string.non_obligatoire);
        }
        // A characteristic with no type shows only whether it is mandatory.
        holder.caracType.setText(" (" + (carac.getTypeCarac() != null ? carac.getTypeCarac().getLib(activity) + ", " : "") + obligatoire + ")");

        // Holders can be rebound to another characteristic. Clearing the child rows first keeps
        // values from a previous bind from piling up under this one.
        holder.childList.removeAllViews();
        holder.childList.setVisibility(carac.getValues().isEmpty() ? View.GONE : View.VISIBLE);
        if (!carac.getValues().isEmpty()) {
            List<String> valuesSelected = carac.getValues();
            String venteContenuCaracChild;
            for (int j = 0; j < valuesSelected.size(); j++) {
                // Each value is captured in its own final variable. Each row's edit button
                // therefore opens the update popup for exactly that string, even after the loop
                // moves on.
                final String value = venteContenuCaracChild = valuesSelected.get(j);
                View v = generateChildView(holder.childList, venteContenuCaracChild, j);
                v.findViewById(R.id.element_line_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPopUpUpdate(carac, value);
                    }
                });
                holder.childList.addView(v);
            }
        }
    }

    /**
     * The popup offers two exits. Validating replaces the value. Deleting goes through a yes/no
     * confirmation first, using the model the popup returns, cast back to a characteristic.
     */
    private void openPopUpUpdate(final LMBCaracteristique carac, final String value) {
        PopUpGestionConfig popUpGestionConfig = new PopUpGestionConfig(activity, activity.getResources().getString(R.string.option), carac, value);
        popUpGestionConfig.setLibellePrefix(activity.getResources().getString(R.string.config_gestion_popup_lib_fem_apostrophe));
        popUpGestionConfig.setOnValidateListener(new PopUpGestionConfig.OnPopupGestionConfigValidatedListener() {
            @Override
            public void onValidated(String newValue) {
                updateValue(carac, value, newValue);
            }
        });
        popUpGestionConfig.setOnDeletedListener(new PopUpGestionConfig.OnPopupGestionConfigDeletedListener() {
            @Override
            public void onDeleted(LMBMetaModel model) {
                askRemoveValueFrom((LMBCaracteristique) model, value);
            }
        });
        popUpGestionConfig.show();
    }

    /**
     * The value is replaced as a remove followed by an add on the model. A single saveAndSend()
     * then persists both steps before the list is reloaded.
     */
    private void updateValue(LMBCaracteristique carac, String oldValue, String newValue) {
        carac.removeValue(oldValue);
        carac.addValue(newValue);
        carac.saveAndSend();
        refreshList();
    }

    /**
     * The value is removed and saved only when the user confirms. Cancelling leaves the
     * characteristic untouched and does not refresh.
     */
    private void askRemoveValueFrom(final LMBCaracteristique carac, final String value){
        YesNoPopupNice pop = new YesNoPopupNice(activity.getResources().getString(R.string.config_remove, value));
        pop.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean isValidated) {
                if(isValidated){
                    carac.removeValue(value);
                    carac.saveAndSend();
                    refreshList();
                }
            }
        });
        pop.show(getActivity());
    }

    /**
     * The row is inflated without being attached, and the caller adds it. Only rows after the
     * first show the top separator, so three values get separators on rows 1 and 2, one between
     * each pair.
     */
    private View generateChildView(ViewGroup parent, Object objet, int position) {
        View line = inflater.inflate(R.layout.config_handle_element_line, parent, false);
        if (position > 0) {
            line.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
        }
        TextView title = line.findViewById(R.id.element_line_lib);
        title.setText(objet.toString());
        return line;
    }

    /**
     * The prompt includes the characteristic label in lower case. A null, empty or whitespace-only
     * input is ignored: no value is added, nothing is saved and the list is not refreshed.
     */
    private void askAddValueTo(final LMBCaracteristique carac) {
        InputPopupNice inputPopupNice = new InputPopupNice(
                CommonsCore.getResourceString(activity, R.string.config_add_variante, carac.getLib().toLowerCase()),
                CommonsCore.getResourceString(activity, R.string.add));
        inputPopupNice.setLargeInput(true);

        inputPopupNice.setOnValidateListener( new InputPopupNice.OnInputPopupValidatedListener() {
            @Override
            public void onValidated(String input) {
                if (StringUtils.isNotBlank(input)) {
                    carac.addValue(input);
                    carac.saveAndSend();
                    refreshList();
                }
            }
        });

        inputPopupNice.show(activity);
    }

    /**
     * Removing a characteristic deletes its database row directly with QueryExecutor.delete(),
     * after confirmation. Unlike value edits, this path does not call saveAndSend().
     */
    private void askRemoveCarac(final LMBCaracteristique carac) {
        YesNoPopupNice pop = new YesNoPopupNice(activity.getResources().getString(R.string.config_remove, carac.getLib()));
        pop.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean isValidated) {
                if(isValidated){
                    QueryExecutor.delete(carac);
                    refreshList();
                }
            }
        });
        pop.show(getActivity());
    }
}
