/*
 * Adds preparation-zone and service-order spinners to the tablet dialog that edits an article
 * category. initContent binds both spinners. initDisplayedDatas fills each one only when its
 * feature flag or license case is on. saveDatas writes the selections back to the category after
 * the base save. Picking a parent category later copies the parent's order into the order spinner,
 * and isInit stops the first callback, fired during set-up, from overriding the category's own
 * order.
 */
package fr.zalritia.airkitchencore.popup;

import android.view.View;
import android.widget.Spinner;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.ui.NiveauOrdreService;
import fr.zalritia.commons.Appium;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.PopupTabletManageCategArticle;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.util.ArrayList;
import java.util.List;

public class AKPopupTabletManageCategArticle extends PopupTabletManageCategArticle {

    private Spinner spinnerZonePreparation;
    private Spinner spinnerOrdreService;

    /**
     * True until the first onCategParentSelected call, which is treated as the one fired while the
     * dialog is being filled.
     */
    private boolean isInit = true;

    public AKPopupTabletManageCategArticle() {
    }

    public AKPopupTabletManageCategArticle(AKArticleCategorie categArticle) {
        super(categArticle);
    }

    @Override
    protected void initContent() {
        super.initContent();
        spinnerZonePreparation = (Spinner) mainLayout.findViewById(R.id.spinner_zone_preparation_gestion_famille);
        spinnerOrdreService = (Spinner) mainLayout.findViewById(fr.zalritia.commons.R.id.spinner_ordre_service_gestion_famille);
    }

    @Override
    protected void initDisplayedDatas() {
        super.initDisplayedDatas();
        if (Fonctionnalites.catalogue.ordrePreparation.get()) {
            initOrdreService();
        }
        if (RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.ZONE_DE_PREPARATION)) {
            initSpinnerZonePreparation();
        }
    }

    @Override
    protected void saveDatas() {
        super.saveDatas();
        // Position 0 is the "direct" entry added ahead of the niveaux, stored as order 0; any
        // other position stores the selected niveau. Left unchanged when the order spinner has no
        // selection (the preparation-order feature is off, so it got no adapter).
        if (spinnerOrdreService.getSelectedItemPosition() == 0)
            categArticle.setOrdrePreparation(0);
        else if (spinnerOrdreService.getSelectedItem() != null)
            categArticle.setOrdrePreparation(((NiveauOrdreService) spinnerOrdreService.getSelectedItem()).getNiveau());
        // There is no selection when the spinner got no adapter (license case off) or the zone
        // list is empty, and in that case the category's zone is kept.
        if (spinnerZonePreparation.getSelectedItem() != null)
            ((AKArticleCategorie) categArticle).setIdPreparationZone(((AKPreparationZone) spinnerZonePreparation.getSelectedItem()).getKeyValue());
    }

    private void initSpinnerZonePreparation() {
        // The spinner and its label are made visible only when there are more than two zones, but
        // the adapter is set either way, so saveDatas still reads a selection.
        if (AKPreparationZone.getZonesByOrdre().size() > 2) {
            spinnerZonePreparation.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.txt_zone_preparation_gestion_famille).setVisibility(View.VISIBLE);
        }
        spinnerZonePreparation.setAdapter(new LMBAdvancedSpinnerAdapter(AKPreparationZone.getZonesByOrdre()));
        AKPreparationZone zone = ((AKArticleCategorie) categArticle).getZonePreparation();
        if (zone == null) {
            // A category without a zone falls back to the favourite zone id from the
            // configuration. If that also resolves to nothing, the spinner stays on its default
            // entry.
            zone = (AKPreparationZone) UIFront.getById(AKPreparationZone.class, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ZONE_PREPARATION_FAVORI).longValue());
        }
        if (zone == null) return;
        AKPreparationZone zoneReperAlink = zone;
        // Matches by key value rather than by object, because the zone comes from a separate
        // lookup and not from the adapter's list.
        for (int i = 0; i < spinnerZonePreparation.getCount(); i++) {
            if (((AKPreparationZone) spinnerZonePreparation.getItemAtPosition(i)).getKeyValue() == (zoneReperAlink.getKeyValue())) {
                spinnerZonePreparation.setSelection(i);
                break;
            }
        }
    }

    private void initOrdreService() {
        mainLayout.findViewById(R.id.txt_ordre_service_gestion_famille).setVisibility(View.VISIBLE);
        spinnerOrdreService.setVisibility(View.VISIBLE);
        List<NiveauOrdreService> lstOdrePrepa = new ArrayList<>();
        // Fixed levels 1 to 10. With the direct entry at position 0, level n sits at position n,
        // so order 4 selects position 4.
        for (int i = 1; i <= 10; i++) {
            lstOdrePrepa.add(new NiveauOrdreService(i));
        }
        spinnerOrdreService.setAdapter(new LMBAdvancedSpinnerAdapter(CommonsCore.getResourceString(context, R.string.direct), lstOdrePrepa));
        // An order of 0 (direct) or below leaves the spinner on its first position, the direct
        // entry.
        if (categArticle.getOrdrePreparation() > 0) {
            spinnerOrdreService.setSelection(categArticle.getOrdrePreparation());
        }
    }

    @Override
    protected void onCategParentSelected() {
        super.onCategParentSelected();
        if (spinnerCategParent.getSelectedItem() instanceof LMBCategArticle && !isInit) {
            LMBCategArticle categParent = (LMBCategArticle) spinnerCategParent.getSelectedItem();
            // A parent order of -1 maps to 0, the direct entry. Any other order is used as the
            // position, so parent order 3 selects level 3.
            int selection = categParent.getOrdrePreparation() != -1 ? categParent.getOrdrePreparation() : 0;
            spinnerOrdreService.setSelection(selection);
        } else {
            // Also reached when the selected parent is not an LMBCategArticle, which clears isInit
            // as well.
            isInit = false;
        }
    }

    @Override
    protected void setAppiumIds() {
        super.setAppiumIds();
        Appium.setId(spinnerOrdreService, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_SPINNER_ORDRE_SERVICE);
    }
}
