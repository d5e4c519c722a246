/*
 * Gives each constant a fixed lowercase identifier string, which is exposed only through toString,
 * so callers can pass a constant wherever that string is expected. Each identifier is either
 * written out as a lowercase literal or built by lowering an uppercase literal during class
 * initialization. The string passed to the constructor is what callers see, so a constant's name()
 * and its identifier do not always match once lowercased. All state is the single immutable field
 * set once per constant.
 */
package fr.zalritia.airkitchencore;

import static org.apache.commons.lang3.StringUtils.lowerCase;

/**
 * Constants are grouped by screen prefix. Their declaration order fixes ordinal() and the order of
 * values(), so inserting a constant mid-list shifts the ordinals of every constant after it.
 * Nothing in the enum checks that two constants carry distinct identifier strings, so a new entry
 * must be compared against the existing ones by hand.
 */
public enum AKAppiumId {
    /**
     * Entries written as plain literals must already be lowercase to match the lowerCase-built
     * entries further down, because no case conversion is applied to them.
     */
    ACCUEIL_BTN_EMPORTER("accueil_btn_emporter"),
    ACCUEIL_BTN_SUR_PLACE("accueil_btn_sur_place"),

    CATALOGUE_FILTRE_TXT_CARTE("catalogue_filtre_txt_carte"),
    CATALOGUE_FILTRE_TXT_MENUS("catalogue_filtre_txt_menus"),
    CATALOGUE_FILTRE_TXT_BOISSONS("catalogue_filtre_txt_boissons"),
    CATALOGUE_FILTRE_BTN_AJOUT("catalogue_filtre_btn_ajout"),

    CATALOGUE_ELEMENT_EDT_SEARCH("catalogue_element_edt_search"),

    CATALOGUE_MENU_LIST_BTN_MODIFIER("catalogue_menu_list_btn_modifier"),
    /**
     * The constant names in this group say CREATION, but the identifiers say ajout, so searching
     * for an identifier by the constant's name will miss these entries.
     */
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

    CATALOGUE_POPUP_CREATION_PLAT_IMG_RETOUR("catalogue_popup_ajout_plat_img_retour"),
    /**
     * Lowercasing this constant's name gives a string ending in img_plat, but the identifier
     * passed here ends in img_menu.
     */
    CATALOGUE_POPUP_CREATION_PLAT_IMG_PLAT("catalogue_popup_ajout_plat_img_menu"),
    CATALOGUE_POPUP_CREATION_PLAT_BTN_VALIDER("catalogue_popup_ajout_plat_btn_valider"),
    CATALOGUE_POPUP_CREATION_PLAT_SPN_TYPE_PLAT("catalogue_popup_ajout_plat_spn_type_plat"),
    CATALOGUE_POPUP_CREATION_PLAT_SPN_TVA("catalogue_popup_ajout_plat_spn_tva"),
    CATALOGUE_POPUP_CREATION_PLAT_EDT_LIBELLE("catalogue_popup_ajout_plat_edt_libelle"),
    CATALOGUE_POPUP_CREATION_PLAT_EDT_DESC("catalogue_popup_ajout_plat_edt_desc"),
    CATALOGUE_POPUP_CREATION_PLAT_EDT_PRIX("catalogue_popup_ajout_plat_edt_prix"),
    CATALOGUE_POPUP_CREATION_PLAT_TXT_AJOUT_IMAGE("catalogue_popup_ajout_plat_txt_ajout_image"),

    CATALOGUE_DESCRIPTION_PLAT_IMG_RETOUR("catalogue_description_plat_img_retour"),
    CATALOGUE_DESCRIPTION_PLAT_IMG_DEFAUT("catalogue_description_plat_img_defaut"),
    CATALOGUE_DESCRIPTION_PLAT_SLIDER_IMG("catalogue_description_plat_slider_img"),
    CATALOGUE_DESCRIPTION_PLAT_TXT_MODIF("catalogue_description_plat_txt_modif"),
    CATALOGUE_DESCRIPTION_PLAT_TXT_LIBELLE("catalogue_description_plat_txt_libelle"),
    CATALOGUE_DESCRIPTION_PLAT_TXT_DESCRIPTION("catalogue_description_plat_txt_description"),
    CATALOGUE_DESCRIPTION_PLAT_TXT_OPTIONS("catalogue_description_plat_txt_options"),
    CATALOGUE_DESCRIPTION_PLAT_TXT_PRIX("catalogue_description_plat_txt_prix"),
    CATALOGUE_DESCRIPTION_PLAT_TXT_TVA("catalogue_description_plat_txt_tva"),

    ENCAISSEMENT_MENU_TXT_CLIENT("encaissement_menu_txt_client"),
    ENCAISSEMENT_MENU_TXT_PARTAGER("encaissement_menu_txt_partager"),
    ENCAISSEMENT_MENU_TXT_REGLEMENT("encaissement_menu_txt_reglement"),
    ENCAISSEMENT_MENU_TXT_TICKET("encaissement_menu_txt_ticket"),

    ENCAISSEMENT_CLIENT_IMG_PRINT_BILL("encaissement_client_img_print_bill"),
    ENCAISSEMENT_CLIENT_IMG_SELECT_CLIENT("encaissement_client_img_select_client"),
    ENCAISSEMENT_CLIENT_IMG_SEND_BILL("encaissement_client_img_send_bill"),
    ENCAISSEMENT_CLIENT_EDT_NOM_CLIENT("encaissement_client_edt_nom_client"),
    ENCAISSEMENT_CLIENT_EDT_EMAIL("encaissement_client_edt_email"),

    ENCAISSEMENT_REGLEMENT_BTN_VALIDER("encaissement_reglement_btn_valider"),

    /**
     * The constant sits in the TICKET group while its identifier starts with
     * encaissement_reglement, so the prefix of the constant name does not tell which identifier
     * prefix it maps to.
     */
    ENCAISSEMENT_TICKET_TXT_PAYER("encaissement_reglement_txt_payer"),

    TABLES_OPTION_TXT_OUVRIR("tables_option_txt_ouvrir"),
    TABLES_OPTION_TXT_IMPRIMER("tables_option_txt_imprimer"),
    TABLES_OPTION_TXT_FERMER("tables_option_txt_fermer"),

    /**
     * The identifier uses layout where the constant name says GRIDVIEW, and the same holds for the
     * OUVERT variant below.
     */
    TABLES_GRIDVIEW_OBJECT("tables_layout_object"),
    TABLES_GRIDVIEW_OBJECT_OUVERT("tables_layout_object_ouvert"),
    TABLES_POPUP_EDT_NB_COUVERTS("tables_popup_edt_nb_couverts"),
    TABLES_POPUP_BTN_VALIDER("tables_popup_btn_valider"),
    TABLES_POPUP_IMG_MOINS("tables_popup_img_moins"),
    TABLES_POPUP_IMG_PLUS("tables_popup_img_plus"),

    VENTE_MENU_LISTVIEW_OBJECT("vente_menu_listview_object"),
    /**
     * The identifier ends in the singular couvert while the constant name ends in COUVERTS.
     */
    VENTE_BTN_NB_COUVERTS("vente_btn_nb_couvert"),
    VENTE_BTN_MENU_DEROULANT("vente_btn_menu_deroulant"),
    VENTE_IMG_PRINTER("vente_img_printer"),
    VENTE_TXT_REGLER("vente_txt_regler"),
    VENTE_TICKET_LISTVIEW_OBJECT("vente_ticket_listview_object"),
    VENTE_TICKET_IMG_PLUS("vente_ticket_img_plus"),
    /**
     * From here on most identifiers are built with lowerCase, which behaves like
     * String.toLowerCase and runs once when the enum class initializes. For example,
     * "VENTE_TICKET_IMG_MOINS" becomes "vente_ticket_img_moins", the same as lowercasing the
     * constant's own name. The argument is a separate literal, so renaming the constant leaves its
     * identifier unchanged.
     */
    VENTE_TICKET_IMG_MOINS(lowerCase("VENTE_TICKET_IMG_MOINS")),
    VENTE_TICKET_IMG_CHEF_HAT(lowerCase("VENTE_TICKET_IMG_CHEF_HAT")),
    VENTE_TICKET_IMG_TRASH(lowerCase("VENTE_TICKET_IMG_TRASH")),
    VENTE_TICKET_TXT_PROMO(lowerCase("VENTE_TICKET_TXT_PROMO")),
    VENTE_DETAIL_TXT_NB_COUVERTS(lowerCase("VENTE_DETAIL_TXT_NB_COUVERTS")),
    VENTE_DETAIL_SPN_TABLE_ASSIGNEE(lowerCase("VENTE_DETAIL_SPN_TABLE_ASSIGNEE")),
    VENTE_DETAIL_EDT_NOM_CLIENT(lowerCase("VENTE_DETAIL_EDT_NOM_CLIENT")),
    VENTE_DETAIL_IMG_SELECT_CLIENT(lowerCase("VENTE_DETAIL_IMG_SELECT_CLIENT")),
    VENTE_DETAIL_BTN_AJOUTER_INFO(lowerCase("VENTE_DETAIL_BTN_AJOUTER_INFO")),
    VENTE_DETAIL_BTN_ANNULER(lowerCase("VENTE_DETAIL_BTN_ANNULER")),
    /**
     * The literal here drops REMISE from the middle, so this constant yields
     * "vente_popup_edt_remise" and not the lowercase form of its own name,
     * "vente_popup_remise_edt_remise".
     */
    VENTE_POPUP_REMISE_EDT_REMISE(lowerCase("VENTE_POPUP_EDT_REMISE")),
    VENTE_POPUP_REMISE_BTN_VALIDER(lowerCase("VENTE_POPUP_REMISE_BTN_VALIDER")),
    VENTE_POPUP_REMISE_IMG_RETOUR(lowerCase("VENTE_POPUP_REMISE_IMG_RETOUR")),
    VENTE_SPINNER_LISTE_TABLE("vente_spinner_liste_table"),

    SELECTION_CLIENT_BTN_RETOUR(lowerCase("SELECTION_CLIENT_BTN_RETOUR")),
    SELECTION_CLIENT_BTN_CREER_CLIENT(lowerCase("SELECTION_CLIENT_BTN_CREER_CLIENT")),
    SELECTION_CLIENT_EDT_NOM_CLIENT(lowerCase("SELECTION_CLIENT_EDT_NOM_CLIENT")),

    CREATION_CLIENT_BTN_RETOUR(lowerCase("CREATION_CLIENT_BTN_RETOUR")),
    CREATION_CLIENT_IMG_CHECK_PARTICULIER(lowerCase("CREATION_CLIENT_IMG_CHECK_PARTICULIER")),
    CREATION_CLIENT_IMG_CHECK_PRO(lowerCase("CREATION_CLIENT_IMG_CHECK_PRO")),
    CREATION_CLIENT_EDT_NOM(lowerCase("CREATION_CLIENT_EDT_NOM")),
    CREATION_CLIENT_EDT_PRENOM(lowerCase("CREATION_CLIENT_EDT_PRENOM")),
    CREATION_CLIENT_EDT_RAISON_SOCIALE(lowerCase("CREATION_CLIENT_EDT_RAISON_SOCIALE")),
    CREATION_CLIENT_EDT_SIREN(lowerCase("CREATION_CLIENT_EDT_SIREN")),
    CREATION_CLIENT_EDT_TEL(lowerCase("CREATION_CLIENT_EDT_TEL")),
    CREATION_CLIENT_EDT_EMAIL(lowerCase("CREATION_CLIENT_EDT_EMAIL")),
    CREATION_CLIENT_TXT_CREER_CLIENT(lowerCase("CREATION_CLIENT_TXT_CREER_CLIENT")),

    ANNUAIRE_CLIENT_TXT_PARTICULIER(lowerCase("ANNUAIRE_CLIENT_TXT_PARTICULIER")),
    ANNUAIRE_CLIENT_TXT_PRO(lowerCase("ANNUAIRE_CLIENT_TXT_PRO")),
    ANNUAIRE_CLIENT_TXT_COORDONNEES(lowerCase("ANNUAIRE_CLIENT_TXT_COORDONNEES")),
    ANNUAIRE_CLIENT_TXT_HISTORIQUE(lowerCase("ANNUAIRE_CLIENT_TXT_HISTORIQUE")),
    ANNUAIRE_CLIENT_TXT_AVOIRS(lowerCase("ANNUAIRE_CLIENT_TXT_AVOIRS")),
    ANNUAIRE_CLIENT_BTN_ARCHIVE(lowerCase("ANNUAIRE_CLIENT_BTN_ARCHIVE")),
    ANNUAIRE_CLIENT_BTN_MODIFIER(lowerCase("ANNUAIRE_CLIENT_BTN_MODIFIER")),
    ANNUAIRE_CLIENT_BTN_VALIDER(lowerCase("ANNUAIRE_CLIENT_BTN_VALIDER")),

    ANNUAIRE_CREATION_CLIENT_SPINNER_CIVILITE(lowerCase("ANNUAIRE_CREATION_CLIENT_SPINNER_CIVILITE")),
    ANNUAIRE_CREATION_CLIENT_EDT_NOM(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_NOM")),
    ANNUAIRE_CREATION_CLIENT_EDT_PRENOM(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_PRENOM")),
    ANNUAIRE_CREATION_CLIENT_SPINNER_FORME_JURIDIQUE(lowerCase("ANNUAIRE_CREATION_CLIENT_SPINNER_FORME_JURIDIQUE")),
    ANNUAIRE_CREATION_CLIENT_EDT_RAISON_SOCIALE(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_RAISON_SOCIALE")),
    ANNUAIRE_CREATION_CLIENT_EDT_SIREN(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_SIREN")),
    ANNUAIRE_CREATION_CLIENT_EDT_TEL(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_TEL")),
    ANNUAIRE_CREATION_CLIENT_EDT_EMAIL(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_EMAIL")),
    ANNUAIRE_CREATION_CLIENT_EDT_ADRESSE(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_ADRESSE")),
    ANNUAIRE_CREATION_CLIENT_EDT_CP(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_CP")),
    ANNUAIRE_CREATION_CLIENT_EDT_VILLE(lowerCase("ANNUAIRE_CREATION_CLIENT_EDT_VILLE")),
    ANNUAIRE_CREATION_CLIENT_SPINNER_PAYS(lowerCase("ANNUAIRE_CREATION_CLIENT_SPINNER_PAYS")),

    ANNUAIRE_CLIENT_EDT_TEL(lowerCase("ANNUAIRE_CLIENT_EDT_TEL")),
    ANNUAIRE_CLIENT_EDT_EMAIL(lowerCase("ANNUAIRE_CLIENT_EDT_EMAIL")),
    ANNUAIRE_CLIENT_EDT_ADRESSE(lowerCase("ANNUAIRE_CLIENT_EDT_ADRESSE")),
    ANNUAIRE_CLIENT_EDT_CP(lowerCase("ANNUAIRE_CLIENT_EDT_CP")),
    ANNUAIRE_CLIENT_EDT_VILLE(lowerCase("ANNUAIRE_CLIENT_EDT_VILLE")),
    ANNUAIRE_CLIENT_SPINNER_PAYS(lowerCase("ANNUAIRE_CLIENT_SPINNER_PAYS")),

    ANNUAIRE_CLIENT_HISTORIQUE_IMG_LOUPE(lowerCase("ANNUAIRE_CLIENT_HISTORIQUE_IMG_LOUPE")),
    ANNUAIRE_CLIENT_HISTORIQUE_IMG_PRINTER(lowerCase("ANNUAIRE_CLIENT_HISTORIQUE_IMG_PRINTER")),
    ANNUAIRE_CLIENT_HISTORIQUE_IMG_AVION(lowerCase("ANNUAIRE_CLIENT_HISTORIQUE_IMG_AVION")),

    ANNUAIRE_RECHERCHE_EDT_RECHERCHE(lowerCase("ANNUAIRE_RECHERCHE_EDT_RECHERCHE")),
    ANNUAIRE_RECHERCHE_TXT_CONSULTER_ARCHIVES(lowerCase("ANNUAIRE_RECHERCHE_TXT_CONSULTER_ARCHIVES")),
    ANNUAIRE_RECHERCHE_TXT_CREER_CLIENT(lowerCase("ANNUAIRE_RECHERCHE_TXT_CREER_CLIENT")),
    ANNUAIRE_RECHERCHE_IMG_LOUPE(lowerCase("ANNUAIRE_RECHERCHE_IMG_LOUPE")),
    ANNUAIRE_RECHERCHE_IMG_PANIER(lowerCase("ANNUAIRE_RECHERCHE_IMG_PANIER")),

    /**
     * As with the next entry, the literal leaves out LST, giving
     * "configuration_option_img_poubelle" and "configuration_option_img_plus".
     */
    CONFIGURATION_OPTION_LST_IMG_POUBELLE(lowerCase("CONFIGURATION_OPTION_IMG_POUBELLE")),
    CONFIGURATION_OPTION_LST_IMG_PLUS(lowerCase("CONFIGURATION_OPTION_IMG_PLUS")),
    CONFIGURATION_OPTION_POPUP_EDT_NOUVELLE_OPTION(lowerCase("CONFIGURATION_OPTION_POPUP_EDT_NOUVELLE_OPTION")),
    CONFIGURATION_OPTION_POPUP_BTN_ANNULER(lowerCase("CONFIGURATION_OPTION_POPUP_BTN_ANNULER")),
    CONFIGURATION_OPTION_POPUP_BTN_VALIDER(lowerCase("CONFIGURATION_OPTION_POPUP_BTN_VALIDER")),

    /**
     * This group uses the shorter CONFIG prefix, and its literals repeat the constant names
     * exactly, so each identifier equals the lowercased name.
     */
    CONFIG_CARTE_MENUS_BTN_CATEGORIES_PRODUIT(lowerCase("CONFIG_CARTE_MENUS_BTN_CATEGORIES_PRODUIT")),
    CONFIG_CARTE_MENUS_BTN_OPTIONS_CUISSON(lowerCase("CONFIG_CARTE_MENUS_BTN_OPTIONS_CUISSON")),
    CONFIG_CARTE_MENUS_BTN_OPTIONS_ACCOMPAGNEMENTS(lowerCase("CONFIG_CARTE_MENUS_BTN_OPTIONS_ACCOMPAGNEMENTS")),
    CONFIG_CARTE_MENUS_BTN_OPTIONS_ALLERGENES(lowerCase("CONFIG_CARTE_MENUS_BTN_OPTIONS_ALLERGENES")),
    /**
     * The lone semicolon closes the constant list. It is required because the field and
     * constructor come after the constants.
     */
    ;

    /**
     * Set once in the constructor and never reassigned, so each constant's identifier stays the
     * same for the lifetime of the class.
     */
    private final String id;

    /**
     * Enum constructors are implicitly private, so the only identifiers that exist are the ones
     * listed above. A null argument would be stored as is, and none of the shown constants passes
     * one.
     */
    AKAppiumId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored identifier instead of the default constant name. String concatenation and
     * String.valueOf therefore produce values like "tables_popup_btn_valider", while name() still
     * returns "TABLES_POPUP_BTN_VALIDER".
     */
    @Override
    public String toString() {
        return id;
    }
}
