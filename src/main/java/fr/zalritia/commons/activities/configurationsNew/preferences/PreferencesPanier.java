/*
 * Builds the setting blocks of the basket preferences window: how articles are added, whether
 * prices show with or without tax, basket display, search mode, header display and catalogue
 * navigation. Each protected getter returns a ConfigBloc tied to one or more
 * RoverCashVariableInstance variables, and several attach listeners that notify other parts of the
 * app once a value changes. The image and favourites display toggles are kept in fields so that
 * each one's listener can flip the other. Those fields are only set by getPrefPanierConfigLines,
 * which must run before either listener fires. Subclasses supply openConfigFavoris, which is
 * reached through the extra button added by the constructor.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigSpinnerLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableModel;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.SystemRefreshManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.CategArticleUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferencesPanier extends ConfigurationVariableBlocWindow {

    /**
     * Both toggles are assigned by getPrefPanierConfigLines and read by each other's listener.
     * They are null until that method has run, and are replaced each time it runs again.
     */
    private ConfigToggleLine configLineAffichageImage;
    private ConfigToggleLine configLineAffichageFavoris;

    /**
     * Assigned in getPrefSearchMode before the block is returned. The display toggle's listener
     * calls notifyChanged on this field, so it relies on that assignment having already happened.
     */
    private ConfigBloc configBlocSearchMode;

    public PreferencesPanier(Activity activity, ConfigurationWindowManager windowManager, int layout) {
        super(activity, R.string.config_pref_panier, windowManager, layout, Appium.AppiumId.CONFIG_PREFERENCES_BTN_PANIER);
        // Adds an extra button to the window whose click calls the subclass's openConfigFavoris.
        addButton(new fr.zalritia.commons.activities.configurationsNew.WindowManagerButton(
                CommonsCore.getResourceString(activity, R.string.config_panier_gerer_favoris), v -> openConfigFavoris()));
    }

    /**
     * Offers two string options, drag or tap, as one check line each, bound to
     * ROVERCASH_SELLIN_MODE. After a change, article views are notified through
     * SystemRefreshManager.
     */
    protected ConfigBloc getPrefAjout() {
        List<ConfigVariable> params = new ArrayList<>();

        params.add(new ConfigVariableString("rovercash_drag_mode", CommonsCore.getResourceString(activity, R.string.rovercash_mode_drag)));
        params.add(new ConfigVariableString("rovercash_tap_mode", CommonsCore.getResourceString(activity, R.string.rovercash_mode_tap)));
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_pref_mode),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_SELLIN_MODE, params))
                .setRefreshOnChanged()
                .setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
                    @Override
                    public void onConfigUpdated() {
                        SystemRefreshManager.getInstance().notifyArticles();
                    }
                });
    }

    /**
     * The option keys are the names of the TTC and HT MODE_CALCUL constants, so
     * DOCUMENT_BASE_CALCUL stores one of those names. MODE_CALCUL.refresh() is then called after a
     * change.
     */
    protected ConfigBloc getPrefAmount() {
        List<ConfigVariable> params = new ArrayList<>();

        params.add(new ConfigVariableString(LMDocument.MODE_CALCUL.TTC.toString(), CommonsCore.getResourceString(activity, R.string.config_tarif_ttc)));
        params.add(new ConfigVariableString(LMDocument.MODE_CALCUL.HT.toString(), CommonsCore.getResourceString(activity, R.string.config_tarif_ht)));
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_display_tarifs),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.DOCUMENT_BASE_CALCUL, params))
                .setRefreshOnChanged()
                .setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
                    @Override
                    public void onConfigUpdated() {
                        LMDocument.MODE_CALCUL.refresh();
                    }
                });
    }

    protected ConfigBloc getPrefPanierDisplay() {
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_panier_display), getPrefPanierConfigLines());
    }

    /**
     * utilise !
     */
    private List<ConfigLine> getPrefPanierConfigLines() {
        // Creates the two display toggles first, then the default-category spinner, and registers
        // the cross-checking listeners on the toggles.
        List<ConfigLine> configLines = new ArrayList<>();

        configLineAffichageImage = new ConfigToggleLine(CommonsCore.getResourceString(activity, R.string.config_panier_image_activated), RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED);
        configLineAffichageImage.setOnVariableUpdated(onAffichageImageUpdated);
        configLineAffichageFavoris = new ConfigToggleLine(CommonsCore.getResourceString(activity, R.string.config_panier_favoris_activated), RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED);
        configLineAffichageFavoris.setOnVariableUpdated(onAffichageFavorisUpdated);
        configLines.add(configLineAffichageImage);
        configLines.add(configLineAffichageFavoris);

        // The spinner's choices come from getCategList, and the selected category is stored in
        // PANIER_DEFAULT_CATEG.
        configLines.add(new ConfigSpinnerLine(
                R.string.config_panier_default_categ,
                RoverCashVariableInstance.PANIER_DEFAULT_CATEG,
                getCategList()
        ));

        return configLines;
    }

    /**
     * Wraps each low-level category in a ConfigVariableModel, keeping the order in which
     * CategArticleUtils returns them. If there are no categories, the spinner gets an empty list.
     */
    protected List<ConfigVariable> getCategList() {
        List<ConfigVariable> categs = new ArrayList<>();
        for (LMBCategArticle categArticle : CategArticleUtils.getLowLevelCategs(activity)) {
            categs.add(new ConfigVariableModel(categArticle));
        }
        return categs;
    }

    /**
     * Keeps the image and favourites displays exclusive and never lets both be off. Turning image
     * on while favourites is on switches favourites off. Turning image off while favourites is
     * also off shows a toast and switches image back on. Turning image off while favourites is on
     * changes nothing.
     */
    private ConfigVariableLine.OnVariableUpdated onAffichageImageUpdated = new ConfigVariableLine.OnVariableUpdated() {
        @Override
        public void onUpdated(Object value) {
            // The value must be a non-null Boolean, because the cast unboxes it.
            boolean updatedValue = (boolean) value;
            if (updatedValue && MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED)) {
                configLineAffichageFavoris.setToggle(false);
            } else if(!updatedValue){
                if (!MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED)) {
                    RCToast.makeText(getActivity(), PreferencesPanier.this.activity.getResources().getString(R.string.config_pref_activer_au_moins_un_affichage_panier), 0);
                    configLineAffichageImage.setToggle(true);
                }
            }
        }
    };

    /**
     * Mirror of the image listener with the roles swapped. For example, turning favourites off
     * while image is off shows a toast and sets favourites back on.
     */
    private ConfigVariableLine.OnVariableUpdated onAffichageFavorisUpdated = new ConfigVariableLine.OnVariableUpdated() {
        @Override
        public void onUpdated(Object value) {
            boolean updatedValue = (boolean) value;
            if (updatedValue && MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED)) {
                configLineAffichageImage.setToggle(false);
            } else if(!updatedValue){
                if (!MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED)) {
                    RCToast.makeText(getActivity(), PreferencesPanier.this.activity.getResources().getString(R.string.config_pref_activer_au_moins_un_affichage_panier), 0);
                    configLineAffichageFavoris.setToggle(true);
                }
            }
        }
    };

    protected ConfigBloc getPrefSearchMode() {
        List<ConfigLine> configLines = new ArrayList<>();

        // When the display toggle changes, its value is copied into EPC_SEARCH_MODE. The window
        // manager is then notified with code 102, and the search block is refreshed so the EPC
        // line shows the copied value.
        ConfigToggleLine displayLine = new ConfigToggleLine(activity, R.string.config_panier_recherche_mode_display, RoverCashVariableInstance.ACCUEIL_DISPLAY_SEARCH);
        displayLine.setOnVariableUpdated(o -> {
            boolean update = (boolean) o;
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.EPC_SEARCH_MODE, update);
            windowManager.notifyConfigUpdate(102);
            configBlocSearchMode.notifyChanged();
        });

        configLines.add(displayLine);
        // The EPC toggle can still be changed on its own later, until the display toggle
        // overwrites it again.
        configLines.add(new ConfigToggleLine(activity, R.string.config_panier_recherche_epc, RoverCashVariableInstance.EPC_SEARCH_MODE));
        configBlocSearchMode = new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_panier_recherche_mode), configLines);

        return configBlocSearchMode;
    }

    /**
     * Returns a block holding a single toggle bound to SHOW_HEADER_MODE.
     */
    protected ConfigBloc getHeaderMode() {
        List<ConfigLine> configLines = new ArrayList<>();

        configLines.add(new ConfigToggleLine(activity, R.string.config_panier_show_header_contenu, RoverCashVariableInstance.SHOW_HEADER_MODE));
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_panier_show_header), configLines);
    }

    /**
     * Offers three navigation options (categories, icons, favourites) bound to
     * ROVERCASH_CATALOGUE_MODE_NAVIGATION. After a change, the window manager is notified with the
     * same code 102 as the search toggle.
     */
    protected ConfigBloc getNavPref() {
        List<ConfigVariable> params = new ArrayList<>();

        params.add(new ConfigVariableString("rovercash_catalogue_mode_navigation_categs", CommonsCore.getResourceString(activity, R.string.config_catalogue_navigation_categ)));
        params.add(new ConfigVariableString("rovercash_catalogue_mode_navigation_icones", CommonsCore.getResourceString(activity, R.string.config_catalogue_navigation_icones)));
        params.add(new ConfigVariableString("rovercash_catalogue_mode_navigation_favoris", CommonsCore.getResourceString(activity, R.string.config_catalogue_navigation_favoris)));
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_catalogue_mode_navigation),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_CATALOGUE_MODE_NAVIGATION, params))
                .setRefreshOnChanged()
                .setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
                    @Override
                    public void onConfigUpdated() {
                        windowManager.notifyConfigUpdate(102);
                    }
                });
    }

    /**
     * Called by the button added in the constructor.
     */
    protected abstract void openConfigFavoris();

}
