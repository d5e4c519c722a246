/*
 * Immutable value holding what the linking request sends: the back-office address, the linking
 * code typed by the user and the application code. SynchronizeRCDatasTask reads it to build the
 * request body and the target URL.
 */
package fr.zalritia.core.connecteurs.esb2.config;

/** Demande de liaison d'une caisse au back-office : adresse, code de liaison et application. */
public class NewAppData {

    /**
     * Each constant carries the string sent as "code_application" in the init request.
     */
    public enum CODE_APPLICATION {
        CODE_AK("airkitchen"), CODE_RC("rovercash");

        private final String code;

        CODE_APPLICATION(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private final String url;
    private final String code;
    private final CODE_APPLICATION codeApplication;

    public NewAppData(String url, String code, CODE_APPLICATION codeApplication) {
        this.url = url;
        this.code = code;
        this.codeApplication = codeApplication;
    }

    public String getUrl() {
        return url;
    }

    public String getCode() {
        return code;
    }

    public CODE_APPLICATION getCodeApplication() {
        return codeApplication;
    }
}
