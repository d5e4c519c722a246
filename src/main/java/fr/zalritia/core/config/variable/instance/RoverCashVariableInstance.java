/*
 * Declares the commons' configuration variables as public static constants and finds them again by
 * key through reflection. Each constant fixes a storage key, a scope and a typed default through
 * the small subclasses at the end of the class. Once an ActivityBridge exists,
 * getRoverCashVariableByKey builds a key-to-variable map from this class and the application's
 * class, and getRoverCashGlobalVariables filters that map by scope. Constant names and keys differ
 * in places, and only the key string counts for lookups, so keys must stay exactly as written.
 */
package fr.zalritia.core.config.variable.instance;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.printer.ticket_modele.ConfigImpressionTicketParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The configuration variables of the commons, by key. The application adds its own in the class
 * that its ActivityBridge names (getVariableInstanceChildClass).
 */
public class RoverCashVariableInstance {

    /**
     * Delay for the "newest clients" filter, in days.
     */
    public enum ClientNewestDelay {
        /**
         * getValue gives the day count, so SEMAINE yields 7 and TRIMESTRE 90. The constant itself
         * is stored by its name, not by the number.
         */
        SEMAINE(7),
        QUINZAINE(15),
        MOIS(30),
        TRIMESTRE(90);

        private final int value;

        ClientNewestDelay(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final RoverCashVariable<Boolean> ACCUEIL_DISPLAY_SEARCH = new RoverCashVariableBoolean("accueil_display_search", RoverCashScope.ENTREPRISE, true);
    /**
     * The key carries a "catalogue_" prefix that the constant name lacks; lookups by key use the
     * prefixed form.
     */
    public static final RoverCashVariable<Boolean> ACTIVE_COULEURS = new RoverCashVariableBoolean("catalogue_active_couleurs", RoverCashScope.ENTREPRISE, true);
    /**
     * Uses the same prefixed-key pattern as ACTIVE_COULEURS.
     */
    public static final RoverCashVariable<Boolean> ACTIVE_LIBELLES = new RoverCashVariableBoolean("catalogue_active_libelles", RoverCashScope.ENTREPRISE, true);
    /**
     * GLOBAL, so it is among the variables getRoverCashGlobalVariables returns. It is written as
     * "1" or "0", and "true" is also read as true.
     */
    public static final RoverCashVariable<Boolean> ACTIVE_SOUNDS = new RoverCashVariableBoolean("active_sounds", RoverCashScope.GLOBAL, true);
    /**
     * Free text with a default of "rovercash_affichage_article_parent". parse does not check the
     * value against any list.
     */
    public static final RoverCashVariable<String> AFFICHAGE_DECLINAISON_ARTICLE = new RoverCashVariableString("rovercash_affichage_declinaison_article", RoverCashScope.ENTREPRISE, "rovercash_affichage_article_parent");
    /**
     * A JSONObject variable: parse needs JSON object text, and getDefaultValue builds a new empty
     * object on each call.
     */
    public static final RoverCashVariable<JSONObject> AFFICHEUR_CLIENT = new RoverCashVariableJSONObject("afficheur_client", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<String> AFFICHEUR_CLIENT_LOGO_LARGE = new RoverCashVariableString("afficheur_client_logo_large", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> AFFICHEUR_CLIENT_LOGO_SMALL = new RoverCashVariableString("afficheur_client_logo_small", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<Boolean> ALLOW_CREATE_CLIENT_RAPID = new RoverCashVariableBoolean("allow_create_client_rapid", RoverCashScope.ENTREPRISE, true);
    /**
     * A JSONArray variable: text that is not a JSON array makes castValue throw. The default is a
     * fresh empty array.
     */
    public static final RoverCashVariable<JSONArray> AM_SORT_BY = new RoverCashVariableJSONArray("am_sort_by", RoverCashScope.ENTREPRISE);
    /**
     * A GLOBAL flag shared by every profile, false by default.
     */
    public static final RoverCashVariable<Boolean> APP_NEED_CONFIG_REBOOT = new RoverCashVariableBoolean("app_need_config_reboot", RoverCashScope.GLOBAL, false);
    public static final RoverCashVariable<String> AVOIR_NOTE = new RoverCashVariableString("avoir_note", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<Boolean> CAISSE_ENCAISSEMENT_LIBRE_ACTIVE = new RoverCashVariableBoolean("caisse_encaissement_libre_active", RoverCashScope.ENTREPRISE, true);
    /**
     * Size of the catalogue tiles (a CatalogueAffichageParams.CatalogueItemSize name).
     */
    public static final RoverCashVariable<String> CATALOGUE_ITEM_SIZE = new RoverCashVariableString("catalogue_item_size", RoverCashScope.ENTREPRISE, "NORMAL");
    /**
     * Kept as text even though CURRENT_CAISSE_ID is a Long; the two live under different keys.
     */
    public static final RoverCashVariable<String> CAISSE_ID = new RoverCashVariableString("caisse_id", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> CAISSE_LIBELLE = new RoverCashVariableString("caisse_libelle", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> CAISSE_REF_INTERNE = new RoverCashVariableString("caisse_ref_interne", RoverCashScope.ENTREPRISE, "");
    /**
     * A String whose default is the text "0", so no numeric parsing is ever applied to it.
     */
    public static final RoverCashVariable<String> CAISSE_STATE = new RoverCashVariableString("caisse_state", RoverCashScope.ENTREPRISE, "0");
    public static final RoverCashVariable<String> CAISSE_STATE_DATE = new RoverCashVariableString("caisse_state_date", RoverCashScope.ENTREPRISE, "");
    /**
     * An anonymous subclass, because no ready-made subclass exists for enums. parse reaches it
     * through the isEnum branch, so stored text must be a constant name such as "MOIS".
     */
    public static final RoverCashVariable<ClientNewestDelay> CLIENT_NEWEST_DELAY = new RoverCashVariable<ClientNewestDelay>("client_newest_delay", RoverCashScope.ENTREPRISE, ClientNewestDelay.class) {
        @Override
        public ClientNewestDelay getDefaultValue() {
            // MOIS corresponds to 30 days through getValue.
            return ClientNewestDelay.MOIS;
        }
    };
    /**
     * The company identity texts share the informations_entreprise_ prefix in their keys, and each
     * defaults to empty text.
     */
    public static final RoverCashVariable<String> COMPANY_ADDRESS = new RoverCashVariableString("informations_entreprise_adresse", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_APE = new RoverCashVariableString("informations_entreprise_ape", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_CITY = new RoverCashVariableString("informations_entreprise_ville", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_CODE_CENTRE_PROFIT = new RoverCashVariableString("informations_entreprise_code_centre_profit", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_COUNTRY = new RoverCashVariableString("informations_entreprise_pays", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_CP = new RoverCashVariableString("informations_entreprise_cp", RoverCashScope.ENTREPRISE, "");
    /**
     * Holds a file path that RoverCashProfiles.getCompanyLogo decodes; an empty path or a missing
     * file gives no logo.
     */
    public static final RoverCashVariable<String> COMPANY_LOGO = new RoverCashVariableString("informations_entreprise_logo", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_LOGO_HTTP = new RoverCashVariableString("informations_entreprise_logo_http", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_NAME = new RoverCashVariableString("informations_entreprise_nom", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_SIRET = new RoverCashVariableString("informations_entreprise_siret", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> COMPANY_TVA = new RoverCashVariableString("informations_entreprise_tva_intra", RoverCashScope.ENTREPRISE, "");
    /**
     * Read and cached by ConfigAPK. After a new value is set, ConfigAPK.reset is needed before
     * ConfigAPK.get sees it.
     */
    public static final RoverCashVariable<JSONObject> CONFIG_APK = new RoverCashVariableJSONObject("config_apk", RoverCashScope.ENTREPRISE);
    /**
     * A Long parsed through BigDecimal, so stored "1.0" reads as 1. The default is 1.
     */
    public static final RoverCashVariable<Long> CURRENT_CAISSE_DEVISE_ID = new RoverCashVariableLong("current_caisse_devise_id", RoverCashScope.ENTREPRISE, 1L);
    public static final RoverCashVariable<Long> CURRENT_CAISSE_ID = new RoverCashVariableLong("current_caisse_id", RoverCashScope.ENTREPRISE, 0L);
    /**
     * GLOBAL text, empty by default; parse enforces no date format.
     */
    public static final RoverCashVariable<String> DATE_LAST_OPEN = new RoverCashVariableString("date_last_open", RoverCashScope.GLOBAL, "");
    public static final RoverCashVariable<Long> DEFAUT_ID_TARIF = new RoverCashVariableLong("defaut_id_tarif", RoverCashScope.ENTREPRISE, 1L);
    public static final RoverCashVariable<String> DEFAUT_TVA = new RoverCashVariableString("defaut_tva", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<Boolean> DEMANDER_SIGNATURE_CLIENT = new RoverCashVariableBoolean("demander_signature_client", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<String> DISPLAY_CATALOGUE_NAVIGATION = new RoverCashVariableString("display_catalogue_navigation", RoverCashScope.ENTREPRISE, "active_icones");
    /**
     * The Integer constant from RoverCashConfigConstants is unboxed into the int parameter when
     * the class loads. DISPLAY_TARIF_PAR_DEFAUT is 0, so the default is 0.
     */
    public static final RoverCashVariable<Integer> DISPLAY_TARIF_CATALOGUE = new RoverCashVariableInteger("display_tarif_catalogue", RoverCashScope.ENTREPRISE, RoverCashConfigConstants.DISPLAY_TARIF_PAR_DEFAUT);
    public static final RoverCashVariable<String> DOCUMENT_BASE_CALCUL = new RoverCashVariableString("document_base_calcul", RoverCashScope.ENTREPRISE, "TTC");
    public static final RoverCashVariable<Boolean> ENCAISSEMENT_AUTO_VALIDATE_PAYMENT = new RoverCashVariableBoolean("encaissement_auto_validate_payment", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Boolean> ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS = new RoverCashVariableBoolean("enregistrer_nouvelle_commandes_clients", RoverCashScope.ENTREPRISE, false);
    /**
     * An Integer starting at 0 in each profile's database, kept separately from the GLOBAL_UPDATES
     * counter.
     */
    public static final RoverCashVariable<Integer> ENTREPRISE_UPDATES = new RoverCashVariableInteger("entreprise_update_level", RoverCashScope.ENTREPRISE, 0);
    public static final RoverCashVariable<Boolean> EPC_SEARCH_MODE = new RoverCashVariableBoolean("epc_search_mode", RoverCashScope.ENTREPRISE, false);
    /**
     * A GLOBAL Integer. parse goes through BigDecimal.intValue, so "2.0" reads as 2.
     */
    public static final RoverCashVariable<Integer> GLOBAL_UPDATES = new RoverCashVariableInteger("global_update_level", RoverCashScope.GLOBAL, 0);
    /**
     * The GOAL_* amounts are BigDecimal with default BigDecimal.ZERO. format writes them with
     * toPlainString and parse reads them back with their scale, so "1500.50" stays 1500.50. Their
     * keys keep the "dayly" and "mensual" spellings.
     */
    public static final RoverCashVariable<BigDecimal> GOAL_CA_HT_DAYLY = new RoverCashVariableBigDecimal("goal_ca_ht_dayly", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_CA_HT_MENSUAL = new RoverCashVariableBigDecimal("goal_ca_ht_mensual", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_CA_TTC_DAYLY = new RoverCashVariableBigDecimal("goal_ca_ttc_dayly", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_CA_TTC_MENSUAL = new RoverCashVariableBigDecimal("goal_ca_ttc_mensual", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_MARGES_DAYLY = new RoverCashVariableBigDecimal("goal_marges_dayly", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_MARGES_MENSUAL = new RoverCashVariableBigDecimal("goal_marges_mensual", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_NB_CLIENTS_DAYLY = new RoverCashVariableBigDecimal("goal_nb_clients_dayly", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_NB_CLIENTS_MENSUAL = new RoverCashVariableBigDecimal("goal_nb_clients_mensual", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_NB_TIC_DAYLY = new RoverCashVariableBigDecimal("goal_nb_tic_dayly", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> GOAL_NB_TIC_MENSUAL = new RoverCashVariableBigDecimal("goal_nb_tic_mensual", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<JSONArray> IDENTIFICATION_CLIENT_GAX_BIN = new RoverCashVariableJSONArray("identification_client_gax_bin", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<String> ID_TERMINAL = new RoverCashVariableString("id_terminal", RoverCashScope.ENTREPRISE, "");
    /**
     * An anonymous subclass for a type with its own parse branch. Stored text must be a JSON
     * object, which is handed to ConfigImpressionTicketParams; format writes whatever that
     * object's toString gives.
     */
    public static final RoverCashVariable<ConfigImpressionTicketParams> IMPRESSION_TICKET_PARAMS = new RoverCashVariable<ConfigImpressionTicketParams>("impression_ticket_params", RoverCashScope.ENTREPRISE, ConfigImpressionTicketParams.class) {
        @Override
        public ConfigImpressionTicketParams getDefaultValue() {
            // Builds a new instance with the no-argument constructor on each call.
            return new ConfigImpressionTicketParams();
        }
    };
    /**
     * Defaults to the text "quantieme"; any string is accepted.
     */
    public static final RoverCashVariable<String> INFO_REGLE_NUMEROTATION = new RoverCashVariableString("info_regle_numerotation", RoverCashScope.ENTREPRISE, "quantieme");
    /**
     * The default is taken from the device's default locale when this class is loaded, for example
     * "," under a French locale and "." under an English one. GLOBAL, so every profile shares it.
     */
    public static final RoverCashVariable<String> LOCAL_DECIMAL_SEPARATOR = new RoverCashVariableString("local_decimal_separator", RoverCashScope.GLOBAL, String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
    public static final RoverCashVariable<JSONObject> LOCK_PLAN_TABLE = new RoverCashVariableJSONObject("lock_plan_table", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<JSONObject> LOGIN_PISTE_GL = new RoverCashVariableJSONObject("login_piste_gl", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<Boolean> LOGS_SAUVEGARDE = new RoverCashVariableBoolean("logs_sauvegarde", RoverCashScope.GLOBAL, true);
    /**
     * A GLOBAL JSON object whose default is a fresh empty object.
     */
    public static final RoverCashVariable<JSONObject> LOG_KPI_STATE = new RoverCashVariableJSONObject("log_kpi_state", RoverCashScope.GLOBAL);
    public static final RoverCashVariable<Boolean> LYFPAY_ACCEPT_ALIPAY = new RoverCashVariableBoolean("lyfpay_accept_alipay", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Boolean> LYFPAY_ACCEPT_TRD = new RoverCashVariableBoolean("lyfpay_accept_trd", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Boolean> LYFPAY_ACTIF = new RoverCashVariableBoolean("lyfpay_actif", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Boolean> LYFPAY_GESTION_CLIENT = new RoverCashVariableBoolean("lyfpay_gestion_client", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<String> LYFPAY_SHARED_KEY = new RoverCashVariableString("lyfpay_shared_key", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> LYFPAY_UUID = new RoverCashVariableString("lyfpay_uuid", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> MAGASIN_CITY = new RoverCashVariableString("informations_magasin_ville", RoverCashScope.ENTREPRISE, "");
    /**
     * A Long read from text through BigDecimal; default 0.
     */
    public static final RoverCashVariable<Long> MAGASIN_ID = new RoverCashVariableLong("informations_magasin_id", RoverCashScope.ENTREPRISE, 0L);
    /**
     * The shop logo path, decoded by RoverCashProfiles.getMagasinLogo, which falls back to
     * COMPANY_LOGO when this path gives no image.
     */
    public static final RoverCashVariable<String> MAGASIN_LOGO = new RoverCashVariableString("informations_magasin_logo", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> MAGASIN_LOGO_HTTP = new RoverCashVariableString("informations_magasin_logo_http", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> MAGASIN_NAME = new RoverCashVariableString("informations_magasin_nom", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<String> MAGASIN_REF_INTERNE = new RoverCashVariableString("informations_magasin_ref_interne", RoverCashScope.ENTREPRISE, "");
    /**
     * A Long with default 10; a stored decimal such as "10.9" is truncated to 10.
     */
    public static final RoverCashVariable<Long> NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE = new RoverCashVariableLong("nombre_table_min_direct_affichage", RoverCashScope.ENTREPRISE, 10L);
    /**
     * The key and the default keep their own spellings ("chasier", "chaiser"), and lookups must
     * use them exactly.
     */
    public static final RoverCashVariable<String> OPEN_CHASIER_PARAM = new RoverCashVariableString("open_chasier_param", RoverCashScope.ENTREPRISE, "open_chaiser_on_especes");
    public static final RoverCashVariable<Boolean> OPTION_PREPA_2_COLONNES = new RoverCashVariableBoolean("option_prepa_2_colonnes", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Boolean> PANIER_AK_DISPLAY_CATEG_CONDENSE = new RoverCashVariableBoolean("panier_ak_display_categ_condense", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Long> PANIER_DEFAULT_CATEG = new RoverCashVariableLong("panier_default_categ", RoverCashScope.ENTREPRISE, 0L);
    public static final RoverCashVariable<Boolean> PANIER_FAVORIS_ACTIVATED = new RoverCashVariableBoolean("panier_favoris_activated", RoverCashScope.ENTREPRISE, true);
    public static final RoverCashVariable<Boolean> PANIER_IMAGE_ACTIVATED = new RoverCashVariableBoolean("panier_image_activated", RoverCashScope.ENTREPRISE, true);
    /**
     * Fields a code typed or scanned in the basket is looked up in (UniversalSearchFunction).
     */
    public static final RoverCashVariable<JSONObject> PANIER_SCAN_RAPIDE = new RoverCashVariableJSONObject("panier_scan_rapide", RoverCashScope.ENTREPRISE);
    /**
     * The brand's information as the back office last sent it (InformationEnseigne).
     */
    public static final RoverCashVariable<JSONObject> INFORMATIONS_ENSEIGNE = new RoverCashVariableJSONObject("informations_enseigne", RoverCashScope.ENTREPRISE);
    public static final RoverCashVariable<String> PANIER_IMAGE_FOND = new RoverCashVariableString("panier_image_fond", RoverCashScope.ENTREPRISE, "");
    public static final RoverCashVariable<Boolean> PORTE_MONNAIE_ACTIF = new RoverCashVariableBoolean("porte_monnaie_actif", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<BigDecimal> PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_CREDIT = new RoverCashVariableBigDecimal("porte_monnaie_montant_maximum_transaction_credit", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> PORTE_MONNAIE_MONTANT_MAXIMUM_TRANSACTION_DEBIT = new RoverCashVariableBigDecimal("porte_monnaie_montant_maximum_transaction_debit", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<BigDecimal> PORTE_MONNAIE_SOLDE_MAXIMUM = new RoverCashVariableBigDecimal("porte_monnaie_solde_maximum", RoverCashScope.ENTREPRISE, BigDecimal.ZERO);
    public static final RoverCashVariable<Boolean> READ_CLIENT_CARD_COFINOGA = new RoverCashVariableBoolean("read_client_card_cofinoga", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<String> ROVERCASH_AFFICHAGE_REFERENCE_MODE = new RoverCashVariableString("rovercash_affichage_reference_mode", RoverCashScope.ENTREPRISE, "rovercash_affichage_reference_none");
    public static final RoverCashVariable<Boolean> ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE = new RoverCashVariableBoolean("rovercash_article_display_add_to_cart_active", RoverCashScope.ENTREPRISE, true);
    public static final RoverCashVariable<Boolean> ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE = new RoverCashVariableBoolean("rovercash_article_display_stock_active", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Integer> ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN = new RoverCashVariableInteger("rovercash_article_libelle_num_lign", RoverCashScope.ENTREPRISE, 2);
    public static final RoverCashVariable<String> ROVERCASH_ARTICLE_LIBELLE_TRUNCATE = new RoverCashVariableString("rovercash_article_libelle_truncate", RoverCashScope.ENTREPRISE, "rovercash_article_libelle_truncate_end");
    public static final RoverCashVariable<String> ROVERCASH_CATALOGUE_MODE_NAVIGATION = new RoverCashVariableString("rovercash_catalogue_mode_navigation", RoverCashScope.ENTREPRISE, "rovercash_catalogue_mode_navigation_categs");
    public static final RoverCashVariable<Long> ROVERCASH_ID_COUNTRY = new RoverCashVariableLong("rovercash_id_country", RoverCashScope.ENTREPRISE, 1L);
    /**
     * An Integer with default 50; a stored "75.5" reads as 75.
     */
    public static final RoverCashVariable<Integer> ROVERCASH_MAX_RESULTS_TO_DISPLAY = new RoverCashVariableInteger("rovercash_max_results_to_display", RoverCashScope.ENTREPRISE, 50);
    public static final RoverCashVariable<String> ROVERCASH_SELLIN_MODE = new RoverCashVariableString("rovercash_sellin_mode", RoverCashScope.ENTREPRISE, "rovercash_tap_mode");
    /**
     * Address of the application's own server (accounts, licences); empty: none reachable.
     */
    public static final RoverCashVariable<String> ROVERCASH_SERVER_URL = new RoverCashVariableString("rovercash_server_url", RoverCashScope.GLOBAL, "");
    /**
     * The default is computed once from CommonsCore.getRoverCashVersion when the class is
     * initialised; GLOBAL.
     */
    public static final RoverCashVariable<String> ROVERCASH_VERSION = new RoverCashVariableString("rovercash_version", RoverCashScope.GLOBAL, CommonsCore.getRoverCashVersion());
    public static final RoverCashVariable<Boolean> SHOW_HEADER_MODE = new RoverCashVariableBoolean("show_header_mode", RoverCashScope.ENTREPRISE, true);
    public static final RoverCashVariable<Boolean> SYNCHRO_LIB_ASCII = new RoverCashVariableBoolean("synchro_lib_ascii", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Boolean> VENDEUR_POPUP_SEARCH_ACTIVATED = new RoverCashVariableBoolean("vendeur_popup_search_activated", RoverCashScope.ENTREPRISE, false);
    public static final RoverCashVariable<Long> ZONE_PREPARATION_FAVORI = new RoverCashVariableLong("zone_preparation_favori", RoverCashScope.ENTREPRISE, 0L);

    /**
     * Set once an ActivityBridge exists. LinkedHashMap keeps the order in which collect met the
     * fields.
     */
    private static Map<String, RoverCashVariable> variablesByKey;

    /**
     * The variable stored under that key, among those of this class and of the application's
     * class; null when there is none.
     */
    public static synchronized RoverCashVariable getRoverCashVariableByKey(String key) {
        // Built lazily under the class lock. Once set, later changes to the bridge's child class
        // are not seen.
        if (variablesByKey == null) {
            Map<String, RoverCashVariable> map = new LinkedHashMap<>();
            // This class is collected first, then the application's class. A variable there whose
            // key is already used here replaces the entry, because put keeps the last value.
            collect(RoverCashVariableInstance.class, map);
            ActivityBridge bridge = ActivityBridge.getInstance();
            // Until a bridge exists, every call rescans this class by reflection, and keys
            // declared only by the application return null.
            if (bridge == null) {
                // the application's variables are not known yet: nothing is kept
                return map.get(key);
            }
            // A bridge without a child class still fixes the map, holding the commons variables
            // only.
            if (bridge.getVariableInstanceChildClass() != null) {
                collect(bridge.getVariableInstanceChildClass(), map);
            }
            variablesByKey = map;
        }
        return variablesByKey.get(key);
    }

    public static synchronized List<RoverCashVariable> getRoverCashGlobalVariables() {
        // Called only to build variablesByKey; the result for the empty key is ignored.
        getRoverCashVariableByKey("");
        Map<String, RoverCashVariable> all = variablesByKey;
        // Still null when no ActivityBridge exists. In that case only this class's variables are
        // scanned, and nothing is cached.
        if (all == null) {
            all = new LinkedHashMap<>();
            collect(RoverCashVariableInstance.class, all);
        }
        List<RoverCashVariable> list = new ArrayList<>();
        for (RoverCashVariable v : all.values()) {
            // For example, ACTIVE_SOUNDS, DATE_LAST_OPEN and ROVERCASH_VERSION are returned;
            // ENTREPRISE variables such as CAISSE_ID are not.
            if (v.getScope() == RoverCashScope.GLOBAL) {
                list.add(v);
            }
        }
        return list;
    }

    private static void collect(Class<?> clazz, Map<String, RoverCashVariable> map) {
        // getFields lists public fields only, including inherited ones, so a non-public static
        // variable is never found by key. Reflection does not fix the order of the fields.
        for (Field field : clazz.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && RoverCashVariable.class.isAssignableFrom(field.getType())) {
                try {
                    // The receiver is null because the fields are static. A field whose value is
                    // still null is skipped.
                    RoverCashVariable v = (RoverCashVariable) field.get(null);
                    if (v != null) {
                        map.put(v.getKey(), v);
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    /**
     * Each typed subclass below passes its matching class to the parent;
     * VariableValueManager.parse chooses its conversion from that class.
     */
    public static class RoverCashVariableBoolean extends RoverCashVariable<Boolean> {
        private final boolean defaultValue;

        /**
         * Without a default argument, the flag defaults to false.
         */
        public RoverCashVariableBoolean(String key, RoverCashScope scope) {
            this(key, scope, false);
        }

        public RoverCashVariableBoolean(String key, RoverCashScope scope, boolean defaultValue) {
            super(key, scope, Boolean.class);
            this.defaultValue = defaultValue;
        }

        @Override
        public Boolean getDefaultValue() {
            return defaultValue;
        }
    }

    public static class RoverCashVariableLong extends RoverCashVariable<Long> {
        /**
         * A primitive field, so getDefaultValue boxes it on each call and the default can never be
         * null.
         */
        private final long defaultValue;

        public RoverCashVariableLong(String key, RoverCashScope scope, long defaultValue) {
            super(key, scope, Long.class);
            this.defaultValue = defaultValue;
        }

        @Override
        public Long getDefaultValue() {
            return defaultValue;
        }
    }

    public static class RoverCashVariableInteger extends RoverCashVariable<Integer> {
        /**
         * A primitive int default, boxed on each call. A stored value beyond int range wraps
         * through intValue instead of failing.
         */
        private final int defaultValue;

        public RoverCashVariableInteger(String key, RoverCashScope scope, int defaultValue) {
            super(key, scope, Integer.class);
            this.defaultValue = defaultValue;
        }

        @Override
        public Integer getDefaultValue() {
            return defaultValue;
        }
    }

    public static class RoverCashVariableString extends RoverCashVariable<String> {
        /**
         * Returned exactly as given, so a default passed as null stays null.
         */
        private final String defaultValue;

        public RoverCashVariableString(String key, RoverCashScope scope, String defaultValue) {
            super(key, scope, String.class);
            this.defaultValue = defaultValue;
        }

        @Override
        public String getDefaultValue() {
            return defaultValue;
        }
    }

    public static class RoverCashVariableBigDecimal extends RoverCashVariable<BigDecimal> {
        /**
         * The same instance is returned each time; BigDecimal values cannot be changed, so callers
         * cannot alter it.
         */
        private final BigDecimal defaultValue;

        public RoverCashVariableBigDecimal(String key, RoverCashScope scope, BigDecimal defaultValue) {
            super(key, scope, BigDecimal.class);
            this.defaultValue = defaultValue;
        }

        @Override
        public BigDecimal getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Defaults to a new empty object each time, so callers may fill it.
     */
    public static class RoverCashVariableJSONObject extends RoverCashVariable<JSONObject> {
        public RoverCashVariableJSONObject(String key, RoverCashScope scope) {
            super(key, scope, JSONObject.class);
        }

        @Override
        public JSONObject getDefaultValue() {
            return new JSONObject();
        }
    }

    /**
     * Like the JSONObject variant, it returns a new empty array per call, so filling one does not
     * change the next default.
     */
    public static class RoverCashVariableJSONArray extends RoverCashVariable<JSONArray> {
        public RoverCashVariableJSONArray(String key, RoverCashScope scope) {
            super(key, scope, JSONArray.class);
        }

        @Override
        public JSONArray getDefaultValue() {
            return new JSONArray();
        }
    }
}
