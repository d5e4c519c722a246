/*
 * Attaches string identifiers to Android views by writing them into each view's content
 * description, where tools that find elements by content description can match them. The enum
 * holds a fixed catalogue of lowercase identifier strings, grouped by screen. The setId overloads
 * take one enum constant and optionally join a suffix and/or an index with underscores. Only the
 * overloads that take a suffix pass the joined text through formatStrToContentDescription. All
 * overloads then hand the result to AttributId, which writes it to the view and swallows the
 * failure when the view is null.
 */
package fr.zalritia.airkitchencore;

import android.util.Log;
import android.view.View;

import java.text.Normalizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helper only: no state is shared between calls, so the setId overloads may be called in
 * any order and from any screen.
 */
public class Appium {

    /**
     * Separator used both to join the identifier, suffix and index, and as the replacement for
     * spaces and apostrophes during normalization.
     */
    private static final String UNDERSCORE = "_";

    /**
     * The string given to each constant, not the constant's name, is what reaches the view, so
     * renaming a constant leaves the written identifier unchanged while editing the string changes
     * it. Several strings differ from their constant names, so look up the string itself when
     * matching identifiers.
     */
    public enum AppiumId {
        //ACCUEIL
        ACCUEIL_OPTION("accueil_option"),

        //CATALOGUE
        //     - MENU
        CATALOGUE_FILTRE_TXT_CARTE("catalogue_filtre_txt_carte"),
        CATALOGUE_FILTRE_TXT_MENUS("catalogue_filtre_txt_menus"),
        CATALOGUE_FILTRE_TXT_BOISSONS("catalogue_filtre_txt_boissons"),
        CATALOGUE_FILTRE_BTN_AJOUT("catalogue_filtre_btn_ajout"),
        CATALOGUE_ELEMENT_EDT_SEARCH("catalogue_element_edt_search"),
        CATALOGUE_MENU_LIST_BTN_MODIFIER("catalogue_menu_list_btn_modifier"),

        //--------POP UP CREATION DE MENU
        CATALOGUE_POPUP_CREATION_MENU_IMG_RETOUR("catalogue_popup_ajout_menu_img_retour"),
        CATALOGUE_POPUP_CREATION_MENU_IMG_MENU("catalogue_popup_ajout_menu_img_menu"),
        CATALOGUE_POPUP_CREATION_MENU_BTN_SUPPRIMER("catalogue_popup_ajout_menu_btn_supprimer"),
        CATALOGUE_POPUP_CREATION_MENU_BTN_VALIDER("catalogue_popup_ajout_menu_btn_valider"),
        CATALOGUE_POPUP_CREATION_MENU_BTN_AJOUT_PLAT("catalogue_popup_ajout_menu_btn_ajout_plat"),
        CATALOGUE_POPUP_CREATION_MENU_BTN_AJOUT_SEPARATEUR("catalogue_popup_ajout_menu_btn_ajout_separateur"),
        CATALOGUE_POPUP_CREATION_MENU_EDT_LIBELLE("catalogue_popup_ajout_menu_edt_libelle"),
        CATALOGUE_POPUP_CREATION_MENU_EDT_PRIX("catalogue_popup_ajout_menu_edt_prix"),
        CATALOGUE_POPUP_CREATION_MENU_SPN_TVA("catalogue_popup_ajout_menu_spn_tva"),
        CATALOGUE_POPUP_CREATION_MENU_TXT_AJOUT_IMAGE("catalogue_popup_ajout_menu_txt_ajout_image"),

        //--------POP UP CREATION DE PLAT
        CATALOGUE_POPUP_CREATION_PLAT_IMG_RETOUR("catalogue_popup_ajout_plat_img_retour"),
        /**
         * The string ends in "img_menu" although the constant ends in IMG_PLAT; the "plat" prefix
         * keeps it distinct from the menu popup identifier two groups above.
         */
        CATALOGUE_POPUP_CREATION_PLAT_IMG_PLAT("catalogue_popup_ajout_plat_img_menu"),
        CATALOGUE_POPUP_CREATION_PLAT_BTN_VALIDER("catalogue_popup_ajout_plat_btn_valider"),
        CATALOGUE_POPUP_CREATION_PLAT_SPN_TYPE_PLAT("catalogue_popup_ajout_plat_spn_type_plat"),
        CATALOGUE_POPUP_CREATION_PLAT_SPN_TVA("catalogue_popup_ajout_plat_spn_tva"),
        CATALOGUE_POPUP_CREATION_PLAT_EDT_LIBELLE("catalogue_popup_ajout_plat_edt_libelle"),
        CATALOGUE_POPUP_CREATION_PLAT_EDT_DESC("catalogue_popup_ajout_plat_edt_desc"),
        CATALOGUE_POPUP_CREATION_PLAT_EDT_PRIX("catalogue_popup_ajout_plat_edt_prix"),
        CATALOGUE_POPUP_CREATION_PLAT_TXT_AJOUT_IMAGE("catalogue_popup_ajout_plat_txt_ajout_image"),

        //     - DESCRIPTION PLAT
        CATALOGUE_DESCRIPTION_PLAT_IMG_RETOUR("catalogue_description_plat_img_retour"),
        CATALOGUE_DESCRIPTION_PLAT_IMG_DEFAUT("catalogue_description_plat_img_defaut"),
        CATALOGUE_DESCRIPTION_PLAT_SLIDER_IMG("catalogue_description_plat_slider_img"),
        CATALOGUE_DESCRIPTION_PLAT_TXT_MODIF("catalogue_description_plat_txt_modif"),
        CATALOGUE_DESCRIPTION_PLAT_TXT_LIBELLE("catalogue_description_plat_txt_libelle"),
        CATALOGUE_DESCRIPTION_PLAT_TXT_DESCRIPTION("catalogue_description_plat_txt_description"),
        CATALOGUE_DESCRIPTION_PLAT_TXT_OPTIONS("catalogue_description_plat_txt_options"),
        CATALOGUE_DESCRIPTION_PLAT_TXT_PRIX("catalogue_description_plat_txt_prix"),
        CATALOGUE_DESCRIPTION_PLAT_TXT_TVA("catalogue_description_plat_txt_tva"),

        //ENCAISSEMENT_ENCAISSEMENT
        ENCAISSEMENT_MENU_TXT_CLIENT("encaissement_menu_txt_client"),
        ENCAISSEMENT_MENU_TXT_PARTAGER("encaissement_menu_txt_partager"),
        ENCAISSEMENT_MENU_TXT_REGLEMENT("encaissement_menu_txt_reglement"),
        ENCAISSEMENT_MENU_TXT_TICKET("encaissement_menu_txt_ticket"),
        /**
         * Constants named TOGGLE produce strings containing "img", e.g.
         * "encaissement_client_img_print_bill".
         */
        ENCAISSEMENT_CLIENT_TOGGLE_PRINT_BILL("encaissement_client_img_print_bill"),
        ENCAISSEMENT_CLIENT_IMG_SELECT_CLIENT("encaissement_client_img_select_client"),
        ENCAISSEMENT_CLIENT_TOGGLE_SEND_BILL("encaissement_client_img_send_bill"),
        ENCAISSEMENT_CLIENT_EDT_NOM_CLIENT("encaissement_client_edt_nom_client"),
        ENCAISSEMENT_CLIENT_EDT_EMAIL("encaissement_client_edt_email"),
        ENCAISSEMENT_REGLEMENT_BTN_VALIDER("encaissement_reglement_btn_valider"),
        /**
         * Named under TICKET, but the string sits under "reglement":
         * "encaissement_reglement_txt_payer".
         */
        ENCAISSEMENT_TICKET_TXT_PAYER("encaissement_reglement_txt_payer"),

        //TABLES
        TABLES_OPTION_TXT_OUVRIR("tables_option_txt_ouvrir"),
        TABLES_OPTION_TXT_IMPRIMER("tables_option_txt_imprimer"),
        TABLES_OPTION_TXT_FERMER("tables_option_txt_fermer"),
        TABLES_GRIDVIEW_OBJECT("tables_layout_object"),
        TABLES_GRIDVIEW_OBJECT_OUVERT("tables_layout_object_ouvert"),
        TABLES_POPUP_EDT_NB_COUVERTS("tables_popup_edt_nb_couverts"),
        TABLES_POPUP_BTN_VALIDER("tables_popup_btn_valider"),
        TABLES_POPUP_IMG_MOINS("tables_popup_img_moins"),
        TABLES_POPUP_IMG_PLUS("tables_popup_img_plus"),

        //VENTE
        VENTE_MENU_LISTVIEW_OBJECT("vente_menu_listview_object"),
        VENTE_BTN_NB_COUVERTS("vente_btn_nb_couvert"),
        VENTE_BTN_MENU_DEROULANT("vente_btn_menu_deroulant"),
        VENTE_IMG_PRINTER("vente_img_printer"),
        VENTE_TXT_REGLER("vente_txt_regler"),
        VENTE_LISTE_ELEMENTS("vente_liste_elements"),
        VENTE_TICKET_LISTVIEW_OBJECT("vente_ticket_listview_object"),
        VENTE_TICKET_IMG_PLUS("vente_ticket_img_plus"),
        /**
         * StringUtils.lowerCase runs once, when the enum is first loaded, so these constants hold
         * plain lowercase strings such as "vente_ticket_img_moins", just like the literal ones
         * above.
         */
        VENTE_TICKET_IMG_MOINS(StringUtils.lowerCase("VENTE_TICKET_IMG_MOINS")),
        VENTE_TICKET_IMG_CHEF_HAT(StringUtils.lowerCase("VENTE_TICKET_IMG_CHEF_HAT")),
        VENTE_TICKET_IMG_TRASH(StringUtils.lowerCase("VENTE_TICKET_IMG_TRASH")),
        VENTE_TICKET_TXT_PROMO(StringUtils.lowerCase("VENTE_TICKET_TXT_PROMO")),
        VENTE_DETAIL_TXT_NB_COUVERTS(StringUtils.lowerCase("VENTE_DETAIL_TXT_NB_COUVERTS")),
        VENTE_DETAIL_SPN_TABLE_ASSIGNEE(StringUtils.lowerCase("VENTE_DETAIL_SPN_TABLE_ASSIGNEE")),
        VENTE_DETAIL_EDT_NOM_CLIENT(StringUtils.lowerCase("VENTE_DETAIL_EDT_NOM_CLIENT")),
        VENTE_DETAIL_IMG_SELECT_CLIENT(StringUtils.lowerCase("VENTE_DETAIL_IMG_SELECT_CLIENT")),
        VENTE_DETAIL_BTN_AJOUTER_INFO(StringUtils.lowerCase("VENTE_DETAIL_BTN_AJOUTER_INFO")),
        VENTE_DETAIL_BTN_ANNULER(StringUtils.lowerCase("VENTE_DETAIL_BTN_ANNULER")),
        VENTE_SPINNER_LISTE_TABLE("vente_spinner_liste_table"),
        BUTTON_VALIDER_CHANGEMENT_TABLE("button_valider_changement_table"),
        /**
         * The string omits REMISE: this constant writes "vente_popup_edt_remise".
         */
        VENTE_POPUP_REMISE_EDT_REMISE(StringUtils.lowerCase("VENTE_POPUP_EDT_REMISE")),
        VENTE_POPUP_REMISE_BTN_VALIDER(StringUtils.lowerCase("VENTE_POPUP_REMISE_BTN_VALIDER")),
        VENTE_POPUP_REMISE_IMG_RETOUR(StringUtils.lowerCase("VENTE_POPUP_REMISE_IMG_RETOUR")),

        //SELECTION CLIENT
        SELECTION_CLIENT_BTN_RETOUR(StringUtils.lowerCase("SELECTION_CLIENT_BTN_RETOUR")),
        SELECTION_CLIENT_BTN_CREER_CLIENT(StringUtils.lowerCase("SELECTION_CLIENT_BTN_CREER_CLIENT")),
        SELECTION_CLIENT_EDT_NOM_CLIENT(StringUtils.lowerCase("SELECTION_CLIENT_EDT_NOM_CLIENT")),

        //CREATION CLIENT
        CREATION_CLIENT_BTN_RETOUR(StringUtils.lowerCase("CREATION_CLIENT_BTN_RETOUR")),
        CREATION_CLIENT_IMG_CHECK_PARTICULIER(StringUtils.lowerCase("CREATION_CLIENT_IMG_CHECK_PARTICULIER")),
        CREATION_CLIENT_IMG_CHECK_PRO(StringUtils.lowerCase("CREATION_CLIENT_IMG_CHECK_PRO")),
        CREATION_CLIENT_EDT_NOM(StringUtils.lowerCase("CREATION_CLIENT_EDT_NOM")),
        CREATION_CLIENT_EDT_PRENOM(StringUtils.lowerCase("CREATION_CLIENT_EDT_PRENOM")),
        CREATION_CLIENT_EDT_RAISON_SOCIALE(StringUtils.lowerCase("CREATION_CLIENT_EDT_RAISON_SOCIALE")),
        CREATION_CLIENT_EDT_SIREN(StringUtils.lowerCase("CREATION_CLIENT_EDT_SIREN")),
        CREATION_CLIENT_EDT_TEL(StringUtils.lowerCase("CREATION_CLIENT_EDT_TEL")),
        CREATION_CLIENT_EDT_EMAIL(StringUtils.lowerCase("CREATION_CLIENT_EDT_EMAIL")),
        CREATION_CLIENT_TXT_CREER_CLIENT(StringUtils.lowerCase("CREATION_CLIENT_TXT_CREER_CLIENT")),

        //ANNUAIRE CLIENT
        ANNUAIRE_CLIENT_TXT_PARTICULIER(StringUtils.lowerCase("ANNUAIRE_CLIENT_TXT_PARTICULIER")),
        ANNUAIRE_CLIENT_TXT_PRO(StringUtils.lowerCase("ANNUAIRE_CLIENT_TXT_PRO")),
        ANNUAIRE_CLIENT_TXT_COORDONNEES(StringUtils.lowerCase("ANNUAIRE_CLIENT_TXT_COORDONNEES")),
        ANNUAIRE_CLIENT_TXT_HISTORIQUE(StringUtils.lowerCase("ANNUAIRE_CLIENT_TXT_HISTORIQUE")),

        //ANNUAIRE CLIENT PANEL GAUCHE
        ANNUAIRE_CLIENT_TXT_AVOIRS(StringUtils.lowerCase("ANNUAIRE_CLIENT_TXT_AVOIRS")),
        ANNUAIRE_CLIENT_BTN_ARCHIVE(StringUtils.lowerCase("ANNUAIRE_CLIENT_BTN_ARCHIVE")),
        ANNUAIRE_CLIENT_BTN_MODIFIER(StringUtils.lowerCase("ANNUAIRE_CLIENT_BTN_MODIFIER")),
        ANNUAIRE_CLIENT_BTN_VALIDER(StringUtils.lowerCase("ANNUAIRE_CLIENT_BTN_VALIDER")),

        //ANNUAIRE CLIENT CREATION CLIENT
        ANNUAIRE_CREATION_CLIENT_SPINNER_CIVILITE(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_SPINNER_CIVILITE")),
        ANNUAIRE_CREATION_CLIENT_EDT_NOM(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_NOM")),
        ANNUAIRE_CREATION_CLIENT_EDT_PRENOM(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_PRENOM")),
        /**
         * The constant is abbreviated (FORME_JURI) but the string is the full
         * "annuaire_creation_client_spinner_forme_juridique".
         */
        ANNUAIRE_CREATION_CLIENT_SPINNER_FORME_JURI(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_SPINNER_FORME_JURIDIQUE")),
        ANNUAIRE_CREATION_CLIENT_EDT_RAISON_SOCIALE(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_RAISON_SOCIALE")),
        ANNUAIRE_CREATION_CLIENT_EDT_SIREN(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_SIREN")),
        ANNUAIRE_CREATION_CLIENT_EDT_TEL(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_TEL")),
        ANNUAIRE_CREATION_CLIENT_EDT_EMAIL(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_EMAIL")),
        ANNUAIRE_CREATION_CLIENT_EDT_ADRESSE(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_ADRESSE")),
        ANNUAIRE_CREATION_CLIENT_EDT_CP(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_CP")),
        ANNUAIRE_CREATION_CLIENT_EDT_VILLE(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_VILLE")),
        ANNUAIRE_CREATION_CLIENT_SPINNER_PAYS(StringUtils.lowerCase("ANNUAIRE_CREATION_CLIENT_SPINNER_PAYS")),

        //ANNUAIRE CLIENT COORDONNEES
        ANNUAIRE_CLIENT_EDT_TEL(StringUtils.lowerCase("ANNUAIRE_CLIENT_EDT_TEL")),
        ANNUAIRE_CLIENT_EDT_EMAIL(StringUtils.lowerCase("ANNUAIRE_CLIENT_EDT_EMAIL")),
        ANNUAIRE_CLIENT_EDT_ADRESSE(StringUtils.lowerCase("ANNUAIRE_CLIENT_EDT_ADRESSE")),
        ANNUAIRE_CLIENT_EDT_CP(StringUtils.lowerCase("ANNUAIRE_CLIENT_EDT_CP")),
        ANNUAIRE_CLIENT_EDT_VILLE(StringUtils.lowerCase("ANNUAIRE_CLIENT_EDT_VILLE")),
        ANNUAIRE_CLIENT_SPINNER_PAYS(StringUtils.lowerCase("ANNUAIRE_CLIENT_SPINNER_PAYS")),

        //ANNUAIRE CLIENT HISTORIQUE
        ANNUAIRE_CLIENT_HISTORIQUE_IMG_LOUPE(StringUtils.lowerCase("ANNUAIRE_CLIENT_HISTORIQUE_IMG_LOUPE")),
        ANNUAIRE_CLIENT_HISTORIQUE_IMG_PRINTER(StringUtils.lowerCase("ANNUAIRE_CLIENT_HISTORIQUE_IMG_PRINTER")),
        ANNUAIRE_CLIENT_HISTORIQUE_IMG_AVION(StringUtils.lowerCase("ANNUAIRE_CLIENT_HISTORIQUE_IMG_AVION")),

        //ANNUAIRE CLIENT ANNUAIRE A DROITE
        ANNUAIRE_RECHERCHE_EDT_RECHERCHE(StringUtils.lowerCase("ANNUAIRE_RECHERCHE_EDT_RECHERCHE")),
        ANNUAIRE_RECHERCHE_TXT_CONSULTER_ARCHIVES(StringUtils.lowerCase("ANNUAIRE_RECHERCHE_TXT_CONSULTER_ARCHIVES")),
        ANNUAIRE_RECHERCHE_TXT_CREER_CLIENT(StringUtils.lowerCase("ANNUAIRE_RECHERCHE_TXT_CREER_CLIENT")),
        ANNUAIRE_RECHERCHE_IMG_LOUPE(StringUtils.lowerCase("ANNUAIRE_RECHERCHE_IMG_LOUPE")),
        ANNUAIRE_RECHERCHE_IMG_PANIER(StringUtils.lowerCase("ANNUAIRE_RECHERCHE_IMG_PANIER")),

        //PANIER
        PANIER_OPTION_PROMO(StringUtils.lowerCase("PANIER_OPTION_PROMO")),
        PANIER_OPTION_PLUS(StringUtils.lowerCase("PANIER_OPTION_PLUS")),
        PANIER_OPTION_MOINS(StringUtils.lowerCase("PANIER_OPTION_MOINS")),
        PANIER_OPTION_PREFERENCES(StringUtils.lowerCase("PANIER_OPTION_PREFERENCES")),
        PANIER_OPTION_SUPPRIMER(StringUtils.lowerCase("PANIER_OPTION_SUPPRIMER")),

        //CONFIGURATION
        CONFIGURATION_OPTION_LST_IMG_POUBELLE(StringUtils.lowerCase("CONFIGURATION_OPTION_IMG_POUBELLE")),
        CONFIGURATION_OPTION_LST_IMG_PLUS(StringUtils.lowerCase("CONFIGURATION_OPTION_IMG_PLUS")),
        CONFIGURATION_OPTION_POPUP_EDT_NOUVELLE_OPTION(StringUtils.lowerCase("CONFIGURATION_OPTION_POPUP_EDT_NOUVELLE_OPTION")),
        CONFIGURATION_OPTION_POPUP_BTN_ANNULER(StringUtils.lowerCase("CONFIGURATION_OPTION_POPUP_BTN_ANNULER")),
        CONFIGURATION_OPTION_POPUP_BTN_VALIDER(StringUtils.lowerCase("CONFIGURATION_OPTION_POPUP_BTN_VALIDER")),

        //CONFIG CARTE/MENUS
        //GENERAL
        CONFIG_CARTE_MENUS_BTN_CATEGORIES_PRODUIT(StringUtils.lowerCase("CONFIG_CARTE_MENUS_BTN_CATEGORIES_PRODUIT")),
        CONFIG_CARTE_MENUS_BTN_OPTIONS_CUISSON(StringUtils.lowerCase("CONFIG_CARTE_MENUS_BTN_OPTIONS_CUISSON")),
        CONFIG_CARTE_MENUS_BTN_OPTIONS_ACCOMPAGNEMENTS(StringUtils.lowerCase("CONFIG_CARTE_MENUS_BTN_OPTIONS_ACCOMPAGNEMENTS")),
        CONFIG_CARTE_MENUS_BTN_OPTIONS_ALLERGENES(StringUtils.lowerCase("CONFIG_CARTE_MENUS_BTN_OPTIONS_ALLERGENES"));

        /**
         * Set once in the constructor and never changed; toString exposes it to the setId
         * overloads.
         */
        private final String id;

        private AppiumId(String id) {
            this.id = id;
        }

        /**
         * Returns the raw identifier, so string concatenation and the setId overloads receive the
         * stored id, not the constant name.
         */
        @Override
        public String toString() {
            return id;
        }
    }

    /**
     * Writes the identifier as stored, with no normalization.
     */
    public static void setId(View view, AppiumId appiumId){
        AttributId(view, appiumId.toString());
    }

    /**
     * The index is appended without normalization, e.g. TABLES_GRIDVIEW_OBJECT with index 3 gives
     * "tables_layout_object_3"; a negative index gives "tables_layout_object_-3".
     */
    public static void setId(View view, AppiumId appiumId, int index){
        AttributId(view, appiumId.toString()+UNDERSCORE+index);
    }

    /**
     * The suffix is free text, so the whole joined string is normalized. Example:
     * VENTE_MENU_LISTVIEW_OBJECT with suffix "Café crème" joins to
     * "vente_menu_listview_object_Café crème" and becomes "vente_menu_listview_object_cafe_creme".
     * A null suffix is concatenated as the text "null".
     */
    public static void setId(View view, AppiumId appiumId, String suffix){
        AttributId(view, formatStrToContentDescription(appiumId.toString()+UNDERSCORE+suffix));
    }

    /**
     * The index is joined before normalization, but its digits and minus sign pass through
     * unchanged. Example: CATALOGUE_MENU_LIST_BTN_MODIFIER, suffix "Plat du jour", index 2 gives
     * "catalogue_menu_list_btn_modifier_plat_du_jour_2".
     */
    public static void setId(View view, AppiumId appiumId, String suffix, int index){
        AttributId(view, formatStrToContentDescription(appiumId.toString()+UNDERSCORE+suffix+UNDERSCORE+index));
    }

    /**
     * Every setId overload ends here. A null view raises NullPointerException on
     * setContentDescription; it is caught and logged at info level under the tag "Appium" and is
     * not rethrown, so the caller continues as if the id had been set.
     */
    private static void AttributId(View view, String id){
        try {
            view.setContentDescription(id);
        }catch (java.lang.NullPointerException e){
            Log.i("Appium", "L'id pour Appium: "+id+" n'à pas pu être set car la vue n'existe pas !");
        }
    }

    /**
     * Normalizes text so it can serve as an identifier. The steps are: lowercase, spaces to
     * underscores, accents stripped, commas to periods, apostrophes to underscores.
     * StringUtils.lowerCase returns null for null, so a null argument fails with
     * NullPointerException at the next replaceAll; the setId overloads never pass null because
     * concatenation always yields a string.
     */
    public static String formatStrToContentDescription(String str){
        String content_description = StringUtils.lowerCase(str);
        // Only the ASCII space is replaced; tabs are kept, and a non-breaking space is non-ASCII,
        // so the stripping step below deletes it instead of turning it into an underscore.
        content_description = content_description.replaceAll(" ", UNDERSCORE);

        // NFD splits each accented letter into its base letter plus a combining mark, e.g. "é"
        // becomes "e" followed by a separate accent character, so the next line can drop the mark
        // and keep the letter.
        String str_tild_replace = Normalizer.normalize(content_description, Normalizer.Form.NFD);
        // Removes every character outside ASCII. This deletes the combining marks left by NFD, and
        // also deletes characters with no ASCII base, such as "€" or "œ".
        content_description =  str_tild_replace.replaceAll("[^\\p{ASCII}]","");

        // This runs after stripping, so only the ASCII comma and apostrophe are affected. A
        // typographic apostrophe was already deleted above and does not become an underscore.
        // Example: "prix 12,50" becomes "prix_12.50", and "l'entrée" becomes "l_entree".
        content_description = content_description.replaceAll(",", ".");
        content_description = content_description.replaceAll("'",UNDERSCORE);

        return content_description;
    }

}
