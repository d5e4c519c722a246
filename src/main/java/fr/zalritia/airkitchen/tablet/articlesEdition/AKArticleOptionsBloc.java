/*
 * Builds the options section of the article editor. It adds a preparation zone spinner when the
 * license allows it and a service order spinner when the feature is on. Outside the LMB profile it
 * also adds characteristics, stock, and either a menu edit button or a custom characteristics
 * toggle. Category change events come in through manageEvent, which resets both spinners from the
 * category's defaults and, for menu categories, asks the window to open menu editing on save. Both
 * spinners are kept in fields so these later events can update them.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.ui.NiveauOrdreService;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticleOptionsBloc;
import fr.zalritia.commons.graphics.view.fillField.DummyField;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AKArticleOptionsBloc extends ArticleOptionsBloc<AKArticle> {

    /**
     * Stays null when the service order line was not built, which happens when the feature is off
     * or the article is a menu.
     */
    private SpinnerFillFieldLine ordrePreparationField;
    /**
     * Stays null without the zone license, or when there are not at least two zones.
     */
    private SpinnerFillFieldLine zonePreparationField;

    public AKArticleOptionsBloc(AKArticle article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(article, articleEvent, editionMode);
    }

    @Override
    protected void initArticleEditionLines() {
        boolean isMenu = AKArticle.isMenu(article.getKeyValue());
        if (RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.ZONE_DE_PREPARATION)) {
            generateZonePreparationField();
        }
        // Menus never get a service order line, even when the feature is on.
        if (Fonctionnalites.catalogue.ordrePreparation.get() && !isMenu) {
            generateOrdrePreparationField();
        }
        if (!ProfileHolder.isActiveProfileLMB()) {
            generateCaracsSpinner();
            generateStockToggle();
            // A menu gets the menu button in both modes. A non-menu gets the custom
            // characteristics toggle only in edition mode, and nothing in creation mode.
            if(isMenu){
                generateMenuBouton();
            }else if(editionMode) {
                generateOptionsPreparationToggle(activity.getString(R.string.create_article_carac_perso), Log_User.Element.FICHE_ARTICLE_GESTION_CARACS_PERSO, article.getLibelle());
            }
        }
    }

    private void generateMenuBouton() {
        // The line only shows a button that posts GO_EDIT_MENU, which the edition window handles
        // by launching menu editing. It holds no value, so its save is empty.
        DummyField field = new DummyField(null){

            @Override
            protected View initField(LayoutInflater li, ViewGroup parent) {
                View fieldLayout = li.inflate(R.layout.dummy_button_edit_menu, parent, false);
                TextView editText = fieldLayout.findViewById(R.id.edt_text);
                editText.setText(AKArticleOptionsBloc.this.activity.getString(R.string.create_article_editer_menu));
                DisplayUtils.addRippleEffect(editText);
                editText.setOnClickListener(new LMOnClickListener(Log_User.Element.FICHE_ARTICLE_EDITER_MENU) {
                    @Override
                    public void onClickDone(View v) {
                        AKArticleOptionsBloc.this.articleEvent.postEvent(ArticleEditionWindow.Codes.GO_EDIT_MENU, null);
                    }
                });

                return fieldLayout;
            }

            @Override
            public void save(Object o) {

            }
        };
        addFieldFillLine(field);
    }

    @Override
    public void manageEvent(ArticleEditionWindow.Codes code, Object value) {
        if (code == ArticleEditionWindow.Codes.CODE_CATEG) {
            try {
                // A value that is not an AKArticleCategorie is ignored silently, and the options
                // stay as they were.
                onCategChanged((AKArticleCategorie) value);
            } catch (ClassCastException ignored) {

            }
        }
    }

    private void onCategChanged(AKArticleCategorie newCateg) {
        // Choosing a menu category makes the window open menu editing once the article is saved.
        if (newCateg.isMenu()) articleEvent.postEvent(ArticleEditionWindow.Codes.EDIT_MENU_ON_SAVE, null);
        // An order of -1 leaves the spinner alone. Otherwise the order is used as the index,
        // because the list holds levels 0 to 10 in order: order 3 selects index 3, which is level
        // 3.
        if (newCateg.getOrdrePreparation() != -1 && ordrePreparationField != null) {
            ordrePreparationField.setSelection(newCateg.getOrdrePreparation());
        }
        AKPreparationZone zone = newCateg.getZonePreparation();
        // Inactive zones are skipped, so the current zone selection is kept.
        if (zone != null && zone.isActive() && zonePreparationField != null) {
                // Zones are sorted by order and follow the placeholder at index 0, so a zone with
                // order n is at index n. The zone's order is therefore used directly as the spinner
                // index.
                zonePreparationField.setSelection(zone.getOrdre());
        }
    }

    private void generateZonePreparationField() {
        List<AKPreparationZone> list = new ArrayList<>();
        AKPreparationZone empty = new AKPreparationZone();
        empty.setLib(activity.getString(R.string.select));
        empty.setKeyValue(0L);
        // The placeholder with key 0 sits at index 0, ahead of the real zones.
        list.add(empty);
        List<AKPreparationZone> zones = AKPreparationZone.getZonesByOrdre();
        // The spinner is built only when there are at least two zones. With zero or one zone there
        // is no line, and zonePreparationField stays null.
        if(zones.size()>1) {
            list.addAll(zones);
            zonePreparationField = new SpinnerFillFieldLine.ArticleEdition<AKPreparationZone>(activity.getString(R.string.zone_de_preparation), LINE_STYLE.ARTICLE_EDITION, list, article.getPreparationZone(), Log_User.Element.FICHE_ARTICLE_ZONE_PREPARATION) {
                @Override
                public void save(AKPreparationZone field) {
                    // A null selection leaves the article's zone as it was. Choosing the
                    // placeholder saves zone key 0.
                    if(field!=null){
                        article.setIdPreparationZone(field.getKeyValue());
                    }
                }

                @Override
                public boolean checkValue(AKPreparationZone keyValue) {
                    // Every selection is accepted, including the placeholder.
                    return true;
                }
            };

            addFieldFillLine(zonePreparationField);
        }
    }

    private void generateOrdrePreparationField() {
        List<NiveauOrdreService> list = new ArrayList<>();
        int ordrePrepa = article.getOrdrePreparation();
        NiveauOrdreService selected = null;
        // Builds eleven levels, 0 to 10 inclusive. If the article's order is outside that range,
        // selected stays null and the spinner starts with no matching level.
        for (int i = 0; i <= 10; i++) {
            NiveauOrdreService n = new NiveauOrdreService(i);
            list.add(n);
            if (i == ordrePrepa) selected = n;
        }
        ordrePreparationField = new SpinnerFillFieldLine.ArticleEdition<NiveauOrdreService>(activity.getString(R.string.ordre_de_service), LINE_STYLE.ARTICLE_EDITION, list, selected, Log_User.Element.FICHE_ARTICLE_ORDRE_SERVICE) {

            @Override
            public void save(NiveauOrdreService field) {
                article.setOrdrePreparation(field.getNiveau());
            }

            @Override
            protected void initOtherContent() {
                super.initOtherContent();
                // After the base initialisation, the article's order is applied again by index,
                // which relies on index and level being equal.
                ordrePreparationField.setSelection(article.getOrdrePreparation());
            }

            @Override
            public boolean checkValue(NiveauOrdreService keyValue) {
                return true;
            }
        };
        addFieldFillLine(ordrePreparationField);
    }
}
