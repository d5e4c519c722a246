/*
 * Enumerates web-service endpoint paths, each paired with an ApiUtil prefix; toString returns the
 * path, so a constant can be concatenated directly into a URL.
 */
package fr.zalritia.airkitchencore.util;

import fr.zalritia.core.internet.api.utils.ApiUtil;

public class AKApiUtil {

    public enum APIs {
        GET_PAD("/airkitchen/pads")
        ;

        private String nomApi;
        private ApiUtil.PrefixApi prefix;

        APIs(String apiName) {
            this.nomApi = apiName;
            // Every constant uses the WS prefix.
            this.prefix = ApiUtil.PrefixApi.WS;
        }

        @Override
        public String toString(){
            return getURL();
        }

        public String getURL() {
            return nomApi;
        }

        public ApiUtil.PrefixApi getPrefix() {
            return prefix;
        }
    }
}
