/*
 * Builds the catalogue display preference blocs for a configuration window. Each getter assembles
 * lines for one or a few RoverCashVariable settings and wraps them in a titled bloc through the
 * bloc helper. Every bloc reports any line change to the window manager as configuration update
 * 102.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableInteger;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Catalogue display preferences: references, article tiles (size, images, labels), add button,
 * variants and the article sheet. Each change asks the catalogue to reload (code 102).
 */
public abstract class PreferencesCatalogue extends ConfigurationVariableBlocWindow {

    public PreferencesCatalogue(Activity activity, ConfigurationWindowManager windowManager, int level) {
        // Title string and Appium id identify this window among the preference windows.
        super(activity, R.string.config_pref_catalogue, windowManager, level, Appium.AppiumId.CONFIG_PREFERENCES_BTN_CATALOGUE);
    }

    /**
     * Every bloc built here gets the same listener, so a change on any of its lines sends
     * notifyConfigUpdate(102).
     */
    private <T extends ConfigLine> ConfigBloc<T> bloc(int titleRes, List<T> lines) {
        return new ConfigBloc<>(activity.getString(titleRes), lines).setOnListener(() -> windowManager.notifyConfigUpdate(102));
    }

    protected ConfigBloc getRefDisplay() {
        List<ConfigVariable<String>> params = new ArrayList<>();
        // The string itself is the stored value: picking this line stores
        // "rovercash_affichage_reference_mode" in ROVERCASH_AFFICHAGE_REFERENCE_MODE.
        params.add(new ConfigVariableString("rovercash_affichage_reference_mode", activity.getString(R.string.config_catalogue_ref_afficher)));
        params.add(new ConfigVariableString("rovercash_affichage_reference_none", activity.getString(R.string.config_catalogue_ref_aucune)));
        // Built through the two-argument overload, so a tap on the checked choice stores nothing.
        return bloc(R.string.config_catalogue_ref, ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE, params));
    }

    /**
     * Size of the tiles, stored as the name of CatalogueAffichageParams.CatalogueItemSize.
     */
    protected ConfigBloc getNewArticleDelay() {
        // The stored value is the enum constant's name; picking the small label stores "SMALL".
        List<ConfigVariable<String>> params = new ArrayList<>();
        params.add(new ConfigVariableString(CatalogueAffichageParams.CatalogueItemSize.VERY_SMALL.name(), activity.getString(R.string.config_catalogue_taille_tres_petite)));
        params.add(new ConfigVariableString(CatalogueAffichageParams.CatalogueItemSize.SMALL.name(), activity.getString(R.string.config_catalogue_taille_petite)));
        params.add(new ConfigVariableString(CatalogueAffichageParams.CatalogueItemSize.NORMAL.name(), activity.getString(R.string.config_catalogue_taille_normale)));
        params.add(new ConfigVariableString(CatalogueAffichageParams.CatalogueItemSize.LARGE.name(), activity.getString(R.string.config_catalogue_taille_grande)));
        params.add(new ConfigVariableString(CatalogueAffichageParams.CatalogueItemSize.NO_IMAGE.name(), activity.getString(R.string.config_catalogue_taille_sans_image)));
        // Five radio lines, in the order they were added.
        return bloc(R.string.config_catalogue_taille_vignettes, ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.CATALOGUE_ITEM_SIZE, params));
    }

    protected ConfigBloc getImageDisplay() {
        List<ConfigToggleLine> lines = new ArrayList<>();
        // This constructor resolves the label resource through the activity before binding the
        // variable.
        lines.add(new ConfigToggleLine(activity, R.string.config_catalogue_couleurs, RoverCashVariableInstance.ACTIVE_COULEURS));
        lines.add(new ConfigToggleLine(activity, R.string.config_catalogue_stock, RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE));
        return bloc(R.string.config_catalogue_vignettes, lines);
    }

    protected ConfigBloc getLibelleDisplay() {
        // Typed as ConfigLine so switch and radio lines can share one bloc.
        List<ConfigLine> lines = new ArrayList<>();
        lines.add(new ConfigToggleLine(activity, R.string.config_catalogue_libelles, RoverCashVariableInstance.ACTIVE_LIBELLES));
        List<ConfigVariable<Integer>> nbLignes = new ArrayList<>();
        // Values 1 to 3; each label comes from the plural resource with i as both count and
        // argument, e.g. the form for 2 filled with 2.
        for (int i = 1; i <= 3; i++) {
            nbLignes.add(new ConfigVariableInteger(i, activity.getResources().getQuantityString(R.plurals.config_catalogue_nb_lignes, i, i)));
        }
        // Number-of-lines choices, bound to ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN, follow the labels
        // switch.
        lines.addAll(ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN, nbLignes));
        List<ConfigVariable<String>> truncate = new ArrayList<>();
        truncate.add(new ConfigVariableString("rovercash_article_libelle_truncate_end", activity.getString(R.string.config_catalogue_coupure_fin)));
        truncate.add(new ConfigVariableString("rovercash_article_libelle_truncate_middle", activity.getString(R.string.config_catalogue_coupure_milieu)));
        // Truncation choices come last, stored as their strings in
        // ROVERCASH_ARTICLE_LIBELLE_TRUNCATE.
        lines.addAll(ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE, truncate));
        return bloc(R.string.config_catalogue_libelle, lines);
    }

    protected ConfigBloc getShowAddButton() {
        // A bloc holding a single switch; singletonList gives a fixed one-element list.
        return bloc(R.string.config_catalogue_fiche_article, Collections.singletonList(
                new ConfigToggleLine(activity, R.string.config_catalogue_bouton_ajouter, RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE)));
    }

    protected ConfigBloc getDeclinaisonDisplay() {
        // Two choices, stored as strings in AFFICHAGE_DECLINAISON_ARTICLE.
        List<ConfigVariable<String>> params = new ArrayList<>();
        params.add(new ConfigVariableString("rovercash_affichage_article_parent", activity.getString(R.string.config_catalogue_declinaison_parent)));
        params.add(new ConfigVariableString("rovercash_affichage_articles_enfants", activity.getString(R.string.config_catalogue_declinaison_enfants)));
        return bloc(R.string.config_catalogue_declinaisons, ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.AFFICHAGE_DECLINAISON_ARTICLE, params));
    }

    protected ConfigBloc getPrefFicheArticlePhoto() {
        // A single switch bound to PANIER_IMAGE_ACTIVATED, under the config_catalogue_panier
        // title.
        return bloc(R.string.config_catalogue_panier, Collections.singletonList(
                new ConfigToggleLine(activity, R.string.config_panier_image_activated, RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED)));
    }
}
