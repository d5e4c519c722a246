/*
 * Tags views for UI test automation by writing a text id into each view's content description.
 * Each id comes from AppiumId and may be followed by an underscore and an index or a free text.
 * Ids that contain free text go through formatStrToContentDescription, which makes them lower-case
 * plain ASCII. Every setter and both findView methods go through attributId, which logs a null
 * view and skips it.
 */
package fr.zalritia.commons;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.text.Normalizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes test-automation ids on views as content descriptions (what an Appium locator matches).
 */
public class Appium {

    private static final String UNDERSCORE = "_";

    /**
     * Each constant's toString gives its id text, and that text is what the setters join; the
     * constant's own name is never used.
     */
    public enum AppiumId {
        //GENERAL
        TITRE_PAGE("titre_page"),
        FERMER("fermer"),
        SUPPRIMER("supprimer"),
        ENREGISTER("enregistrer"),
        SPINNER("spinner"),
        CHAMP_LIBELLE("champ_libelle"),
        POPUP_NOUVELLE("popup_nouvelle"),

        //LOGIN / DEMO
        LOGIN_CHAMP_MDP_OUBLIE("login_champ_mdp_oublie"),
        DEMO_START("demo_start"),
        DEMO_DOWNLOAD("demo_download"),

        //ENCAISSEMENT
        ENCAISSEMENT_VIGNETTE_VENDEUR("encaissement_vignette_vendeur"),
        REGLEMENT_CHEQUE_BUTTON_VALIDER("reglement_cheque_button_valider"),

        //ARTICLE
        ARTICLE_FICHE_BUTTON_EDIT("article_fiche_button_edit"),
        ARTICLE_FICHE_PIECE_JOINTE("article_fiche_piece_jointe"),

        //CLIENTS
        CLIENTS_AFFICHER_FICHE_CLIENT("clients_afficher_fiche_client"),
        CLIENTS_BTN_FILTRER_LA_RECHERCHE("clients_btn_filtrer_la_recherche"),
        CLIENTS_BTN_NOUVEAU_CLIENT("clients_btn_nouveau_client"),
        CLIENTS_CHAMP_RECHERCHE_CLIENT("clients_champ_recherche_client"),
        CLIENTS_CLIENT_ITEM("clients_client_item"),
        CLIENTS_FILTER_BOX_ARCHIVES("clients_filter_box_archives"),
        CLIENTS_FILTER_BOX_NOUVEAUX_CLIENTS("clients_filter_box_nouveaux_clients"),
        CLIENTS_FILTER_BOX_PARTICULIER("clients_filter_box_particulier"),
        CLIENTS_FILTER_BOX_PROFESSIONNELS("clients_filter_box_professionnels"),
        CLIENTS_FILTER_SPINNER_RECHECHE("clients_filter_spinner_recherche"),
        CLIENTS_SELECT_CLIENT("clients_select_client"),
        CLIENT_FICHE_MENU("client_fiche_menu"),
        CLIENT_NOUVEAU_BUTTON_VALIDER("client_nouveau_button_valider"),

        //CONFIGURATION
        CONFIG_CATALOGUE_BTN_VALIDER("config_catalogue_btn_valider"),
        CONFIG_POPUP_GESTION_FAMILLE_SPINNER_ORDRE_SERVICE("config_popup_gestion_famille_spinner_ordre_service"),
        CONFIG_PREFERENCES_BTN_PANIER("config_preferences_btn_panier"),
        CONFIG_PREFERENCES_BTN_TARIFICATION("config_preferences_btn_tarification"),
        CONFIG_PREFERENCES_BTN_CATALOGUE("config_preferences_btn_catalogue"),
        CONFIG_PREFERENCES_BTN_CLIENTS("config_preferences_btn_clients"),
        CONFIG_PREFERENCES_BTN_DIVERS("config_preferences_btn_divers"),
        CONFIG_PREFERENCES_BTN_ENCAISSEMENT("config_preferences_btn_encaissement"),
        CONFIG_PREFERENCES_BTN_LANGUES("config_preferences_btn_langues"),
        CONFIG_PREFERENCES_BTN_STATISTIQUES("config_preferences_btn_statistiques"),

        //STATISTIQUES
        STATISTIQUES_ONGLET("statistiques_onglet");

        private final String id;

        AppiumId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static void setId(View view, AppiumId appiumId) {
        attributId(view, appiumId.toString());
    }

    public static void setId(View view, AppiumId appiumId, int index) {
        // An indexed id for repeated views: CLIENTS_CLIENT_ITEM with 3 gives
        // "clients_client_item_3". No formatting is applied here, unlike the String variants.
        attributId(view, appiumId.toString() + UNDERSCORE + index);
    }

    public static void setId(View view, AppiumId appiumId, String suffix) {
        // The whole id is formatted, not only the suffix. For example, CHAMP_LIBELLE with "Café
        // Crème" gives "champ_libelle_cafe_creme".
        attributId(view, formatStrToContentDescription(appiumId.toString() + UNDERSCORE + suffix));
    }

    /**
     * Id made of a prefix, a free text (e.g. the edited object's name) and the element's own id:
     * "popup_nouvelle_<text>_fermer".
     */
    public static void setId(View view, AppiumId prefix, String text, AppiumId appiumId) {
        // For example, POPUP_NOUVELLE with "Famille" and FERMER gives
        // "popup_nouvelle_famille_fermer".
        attributId(view, formatStrToContentDescription(prefix.toString() + UNDERSCORE + text + UNDERSCORE + appiumId.toString()));
    }

    /**
     * Finds the view and sets its id in one go.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int resId, AppiumId appiumId) {
        // A missing view passes through: setId only logs it and null is returned, so the caller
        // still has to check.
        View view = activity.findViewById(resId);
        setId(view, appiumId);
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) view;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int resId, AppiumId appiumId) {
        View view = parent.findViewById(resId);
        setId(view, appiumId);
        return (T) view;
    }

    private static void attributId(View view, String id) {
        if (view == null) {
            Log.i("Appium", "L'id pour Appium: " + id + " n'a pas pu être set car la vue n'existe pas !");
            return;
        }
        view.setContentDescription(id);
    }

    /**
     * lowercase, spaces to "_", accents stripped, "," to ".", "'" to "_".
     */
    public static String formatStrToContentDescription(String str) {
        // Lower-casing comes before accent removal, so an upper-case accented letter ends as
        // lower-case ASCII: "É" becomes "é", then "e".
        String contentDescription = StringUtils.lowerCase(str).replaceAll(" ", UNDERSCORE);
        // NFD splits each accented letter into its base letter and a mark, and dropping every
        // non-ASCII character removes the marks. Non-ASCII characters that have no ASCII base
        // letter are dropped entirely.
        contentDescription = Normalizer.normalize(contentDescription, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        // For example, "prix 1,5 l'unité" gives "prix_1.5_l_unite".
        return contentDescription.replaceAll(",", ".").replaceAll("'", UNDERSCORE);
    }
}
