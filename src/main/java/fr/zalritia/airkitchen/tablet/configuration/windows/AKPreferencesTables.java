/*
 * Manages tables and rooms in the preferences: a bloc choosing when the table plan is shown, and a
 * list of active rooms that can be added, opened in SalleEditionActivity or deleted. getView
 * inflates and wires the layout. refreshSalles then re-queries rooms with actif = 1 and installs a
 * fresh adapter; it runs again on resume, on refresh, after an addition and after a deletion.
 * layout and lstViewSalles are assigned only in getView, so getView must run before onResume or
 * refresh reach refreshSalles. For LMB profiles the add and delete actions are hidden, and editing
 * opens the plan read-only.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.tables.ConfigurationExpandableBloc;
import fr.zalritia.airkitchen.tablet.tables.SalleEditionActivity;
import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.ToastPopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.io.Serializable;
import java.util.List;

public class AKPreferencesTables extends ConfigurationVariableBlocWindow implements Serializable {

    private View layout;
    private ListView lstViewSalles;
    /**
     * Rooms from the last refreshSalles query. SallesAdapter reads this field on every call, so it
     * shows the latest result.
     */
    private List<AKSalle> lstSalles;
    /**
     * Drives the plan bloc through NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE. The explicit option stores
     * the variable's default value and the implicit option stores 1. The bloc counts as explicit
     * exactly when the stored value equals the default.
     */
    private final ConfigurationExpandableBloc.IsetActions IActions = new ConfigurationExpandableBloc.IsetActions() {
        public void onClickExplicit() {
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE, RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE.getDefaultValue());
        }

        public void onClickImplicit() {
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE, 1L);
        }

        @Override
        public boolean isExplicit() {
            return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE).equals(RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE.getDefaultValue());
        }

        @Override
        public boolean isInputValid(String input) {
            // Long.valueOf throws NumberFormatException for input that is not a whole number.
            Long value = Long.valueOf(input);
            // Values equal to or above the default pass; anything smaller shows an error toast and
            // is refused.
            if (value < RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE.getDefaultValue()) {
                final String message = CommonsCore.getResourceString(activity, R.string.config_table_erreur_valeur_faible);
                new ToastPopup(getActivity(), message).show();
                return false;
            }
            return true;
        }
    };
    /**
     * On validation the new room is created, saved and sent, and the list is reloaded so it
     * appears at once. The editor then opens on the new room's key.
     */
    private final View.OnClickListener onClickAddSalle = v -> {
        InputPopupNice pInput = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.configuration_salle_set_name));
        pInput.setForceInput(true);
        pInput.setOnValidateListener(value -> {
            AKSalle salle = AKSalle.createNewSalle(value);
            salle.saveAndSend();
            refreshSalles();
            Intent intent = startSalleEditionActivity(salle.getKeyValue());
            // The request code is the same one used when editing an existing room.
            getActivity().startActivityForResult(intent, SalleEditionActivity.EDIT_SALLE_REQUEST_CODE);
        });
        pInput.show(getActivity());
    };
    public AKPreferencesTables(Activity activity, ConfigurationWindowManager windowManager, int index) {
        super(activity, R.string.tables_et_salles, windowManager, index, Appium.AppiumId.CONFIG_PREFERENCES_BTN_PANIER);
    }

    @Override
    public View getView() {
        // Each call inflates a new layout and rebinds the fields to it. Order matters: initView
        // sets lstViewSalles, which refreshSalles then uses.
        layout = inflater.inflate(R.layout.configuration_tables_fragment, null);
        initView();
        initListener();
        refreshSalles();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSalles();
    }

    @Override
    public void refresh(int code) {
        refreshSalles();
    }

    private void initView() {
        ScrollView scrollToUpdate = layout.findViewById(R.id.option_tables_list);
        // A ScrollView accepts only one direct child, so anything the inflated layout placed in it
        // is cleared before the plan bloc is added.
        scrollToUpdate.removeAllViews();

        ConfigurationExpandableBloc minPlxBloc = new ConfigurationExpandableBloc<>(CommonsCore.getResourceString(activity, R.string.config_table_plan), activity,
                MappingManager.getInstance().getVariable("nombre_table_min_direct_affichage"),
                IActions);
        View viewPlx = minPlxBloc.createView();
        scrollToUpdate.addView(viewPlx);
        minPlxBloc.setExplicitLabel(CommonsCore.getResourceString(activity, R.string.config_table_plan_always_option));
        minPlxBloc.setImplicitLabel(CommonsCore.getResourceString(activity, R.string.config_table_plan_a_partir_option));

        lstViewSalles = layout.findViewById(R.id.liste_salles);
    }

    private void initListener() {
        View btnAjouterSalle = layout.findViewById(R.id.configuration_salles_btn_ajout);

        // LMB profiles cannot add rooms, so the button is hidden and gets no listener; the ripple
        // is still applied in both cases.
        if(ProfileHolder.isActiveProfileLMB()){
            btnAjouterSalle.setVisibility(View.GONE);
        }else{
            btnAjouterSalle.setOnClickListener(onClickAddSalle);
        }
        DisplayUtils.addRippleEffect(R.color.gris_clair2, btnAjouterSalle);
    }

    private void refreshSalles() {
        // Only rows with actif = 1 are loaded, so inactive rooms never show. When none match, the
        // whole container is hidden rather than showing an empty list.
        lstSalles = UIFront.getListOf(new LMBSimpleSelect(AKSalle.class, "actif = 1"));
        if (lstSalles.size() > 0) {
            layout.findViewById(R.id.linear_container).setVisibility(View.VISIBLE);
            // A new adapter is installed on each refresh instead of notifying the old one, and it
            // reads the lstSalles just reloaded above.
            SallesAdapter adapter = new SallesAdapter();
            lstViewSalles.setAdapter(adapter);
        } else {
            layout.findViewById(R.id.linear_container).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the intent that opens the room editor for the given room.
     *
     * @param keySalle the key of the room to edit
     * @return the intent to start
     */
    private Intent startSalleEditionActivity(long keySalle) {
        Intent i = new Intent(getActivity(), SalleEditionActivity.class);
        Bundle extras = new Bundle();
        // The room key is passed under "salle_selected"; OnEditSalle adds "is_read_only" to the
        // same intent.
        extras.putLong("salle_selected", keySalle);
        i.putExtras(extras);
        return i;
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        return null;
    }


    /**
     * Shows each room's label and maximum cover count, with edit and delete actions bound to that
     * room. Every item id is 0.
     */
    private class SallesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lstSalles.size();
        }

        @Override
        public Object getItem(int position) {
            return lstSalles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup root) {
            // A recycled row is reused as it is. Its listeners are reassigned on every bind below,
            // so a reused row acts on its new room.
            if (v == null) {
                v = inflater.inflate(R.layout.config_salle_line, null, false);
            }

            AKSalle salle = lstSalles.get(position);
            ((TextView) v.findViewById(R.id.salle_lib)).setText(salle.getLib(activity));
            ((TextView) v.findViewById(R.id.salle_couverts)).setText(CommonsCore.getResourceString(activity, R.string.write_nb_couvert, GetterUtil.getString(salle.getNbCouvertMax())));

            TextView planEdit = ((TextView) v.findViewById(R.id.plan_edit));
            TextView planDel = ((TextView) v.findViewById(R.id.salle_delete));

            // For LMB profiles the edit action is relabelled as viewing the plan and opens it
            // read-only, and delete is hidden.
            if(ProfileHolder.isActiveProfileLMB()){
                planEdit.setText(CommonsCore.getResourceString(activity, R.string.voir_plan));
                planEdit.setOnClickListener(new OnEditSalle(salle, true));
                planDel.setVisibility(View.GONE);
            } else {
                planEdit.setOnClickListener(new OnEditSalle(salle, false));
                planDel.setOnClickListener(new OnDeleteSalle(salle));
            }

            return v;
        }
    }

    /**
     * Deletes the room only after a yes/no confirmation; answering no leaves everything unchanged.
     */
    private class OnDeleteSalle implements View.OnClickListener {
        private final AKSalle salle;

        OnDeleteSalle(AKSalle salle) {
            this.salle = salle;
        }

        @Override
        public void onClick(View v) {
            YesNoPopupNice delConf = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.configuration_delete_salle));
            delConf
                    .setOnValidateListener(result -> {
                        if (result) {
                            salle.delete();
                            // For an LMB active profile, the deletion is also queued as a DELETE
                            // event through MetaFront.
                            if(ProfileHolder.getInstance().getActiveProfile().isLMBProfile()){
                                MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, salle));
                            }
                            refreshSalles();
                        }
                    });
            delConf.show(getActivity());
        }
    }

    /**
     * Opens SalleEditionActivity for the room with the read-only flag chosen by the adapter, which
     * is true for LMB profiles. It uses the same request code as a newly added room.
     */
    private class OnEditSalle implements View.OnClickListener {

        private final AKSalle salle;
        private final boolean isReadOnly;

        OnEditSalle(AKSalle salle, boolean isReadOnly) {
            this.salle = salle;
            this.isReadOnly = isReadOnly;
        }

        @Override
        public void onClick(View v) {
            long id = salle.getKeyValue();
            Intent i = startSalleEditionActivity(id);
            i.putExtra("is_read_only", isReadOnly);
            activity.startActivityForResult(i, SalleEditionActivity.EDIT_SALLE_REQUEST_CODE);
        }
    }
}
