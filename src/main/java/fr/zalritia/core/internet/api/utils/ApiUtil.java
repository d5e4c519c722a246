/*
 * Enumerations that describe the server endpoints, their base prefixes and the content types used
 * for request bodies. Each APIs constant holds a path. getURL returns that path as is, or, for
 * constants built with glSwitch true, puts "/galerieslafayette" or "/rovercash" in front depending
 * on ApplicationTemplate.isGL() at the time of the call. Every APIs constant gets PrefixApi.WS
 * from its constructor, and MediaTypes wraps parsed okhttp content types.
 */
package fr.zalritia.core.internet.api.utils;

import fr.zalritia.core.appTemplate.ApplicationTemplate;

import okhttp3.MediaType;

public class ApiUtil {



    public enum APIs {

        LOGS("/logs_rc"),
        VERSIONS("/versions"),
        INITV2("/rovercash/esb2/init"),
        GMESSV2("/esb2/messages"),
        /**
         * Same path as GMESSV2, so getURL returns identical strings for both constants.
         */
        PUSHMESSV2("/esb2/messages"),
        ADD_MODULES("/Clients/AddModules"),
        RC_CLIENT_MAIL("/services/mail"),
        NF_SAVES("/nf/sauvegarde"),
        NF_SAVES_FORCE("/nf/sauvegarde/force"),
        SAVES("/Sauvegardes"),
        SAVES_FORCE("/Sauvegardes/force"),
        TERMINAUX("/Terminaux"),
        MATCH_CLIENT("/MatchClient"),
        API_CLIENTS("/Clients"),
        NF_KEY("/nf/key"),
        PARTENAIRE("/Clients/Partenaire"),
        MKP_CATEGS("/Marketplaces/Categories"),
        MKP_MODULES("/Marketplaces/Modules"),
        MKP_CONFIG("/Marketplaces/Modules/Config"),
        CHECK_LOGIN("/Account/Check"),
        PING("/Terminaux/Ping"),
        ROVERCASH_ARTICLE("/rovercash/article"),
        ROVERCASH_PANIER("/rovercash/paniers"),
        ROVERCASH_ARTICLE_PHOTO("/rovercash/article/image"),
        ROVERCASH_PIECE("/rovercash/piece"),
        ROVERCASH_PANIER_GET("/rovercash/paniers/search"),
        SEARCH_GL_CLIENT_RH("/galerieslafayette/client/rh"),
        GET_COUPONS("/animationmarketing/coupon"),
        BURN_COUPON("/animationmarketing/coupon/burn"),
        ROVERCASH_VENTES("/rovercash/ventes"),
        ROVERCASH_COMMANDES("/rovercash/commandes"),
        CREATE_COUPON("/animationmarketing/coupon"),
        PADS("/airkitchen/pads"),
        CAISSE("/comptabilite/tiroircaisses"),
        /**
         * These caisse segments carry no resource in front of them; getURL returns them unchanged,
         * for example "/contenu".
         */
        CAISSE_CONTENU("/contenu"),
        CAISSE_CONTROLE("/controle"),
        CAISSE_PRELEVEMENT("/prelevement"),
        CAISSE_APPORT("/apport"),
        /**
         * With glSwitch true, getURL gives "/galerieslafayette/avoirs" when isGL() is true and
         * "/rovercash/avoirs" otherwise.
         */
        AVOIRS_CLIENT(true,"/avoirs"),
        BURN_AVOIR_CLIENT(true,"/burnAvoir"),
        API_COMMANDES("/rovercash/document/commande_client"),
        UPDATE_LISTE("/rovercash/updateAmListe"),
        UPDATE_COMPTEUR("/rovercash/updateAmCompteur"),
        ANIMATION_MARKETING("/animationmarketing"),
        BURN("/burn"),
        SEARCH_ARTICLE(true,"/articles/search"),
        SEARCH_CLIENT("/rovercash/clients/search"),
        CONTACT("/contact"),
        REGLEMENT_TICKET5("/rovercash/reglement/controle_numero"),
        /**
         * Back-office restocking of an article: GET with "ref_erp", answers
         * {"data":[{"id_stock","qte","date_reappro"}]}.
         */
        ROVERCASH_REAPPROVISIONNEMENTS("/rovercash/reapprovisionnements"),
        ;
        
        static final String GLprefix = "/galerieslafayette";
        static final String RCprefix = "/rovercash";

        private String nomApi;
        private boolean glSwitch;

        /**
         * Only the two-argument constructor assigns it, and always to WS, so getPrefix returns WS
         * for every constant.
         */
        private PrefixApi prefix;

        APIs(boolean glSwitch, String nomApi) {
            this.glSwitch = glSwitch;
            this.nomApi = nomApi;
            this.prefix = PrefixApi.WS;
        }

        APIs(String nomApi) {
            this(false, nomApi);
        }

        /**
         * Returning getURL lets a constant be concatenated straight into a URL string, and the
         * prefix choice is made again on every call.
         */
        @Override
        public String toString() {
            return getURL();
        }

        /**
         * Example: SEARCH_ARTICLE with isGL() false gives "/rovercash/articles/search", while LOGS
         * gives "/logs_rc" whatever isGL() returns.
         */
        public String getURL(){
            return glSwitch ? (
                            ((ApplicationTemplate.isGL()) ? GLprefix : RCprefix) + nomApi
            ) : nomApi;
        }

        public PrefixApi getPrefix() {
            return prefix;
        }

    }

    /**
     * Base path segments whose toString is the raw segment; EMPTY gives "", so nothing is
     * inserted.
     */
    public enum PrefixApi {
        EMPTY(""),
        WS("/ws"),
        API_PHP("/api.php"),
        API("/api"),
        PRESTA("/modules/rovercash/api.php"),
        LYF_PAY("/acceptance/api"),
        ;

        private String nomApi;

        PrefixApi(String nomApi) {
            this.nomApi = nomApi;
        }

        @Override
        public String toString() {
            return nomApi;
        }
    }

    public enum MediaTypes{
        /**
         * Each type is parsed once, when the enum is initialised, and shared by every request.
         */
        JSON(MediaType.parse("application/json")),
        JSON_UTF8(MediaType.parse("application/json; charset=utf-8")),
        TEXT(MediaType.parse("text/plain; charset=utf-8")),
        ZIP(MediaType.parse("application/zip"));
        MediaType mediaType;

        MediaTypes(MediaType mediaType){
            this.mediaType = mediaType;
        }

        public MediaType getMediaType() {
            return mediaType;
        }
    }
}
