/*
 * Classifies a scanned LyfPay code by testing it against each Type's regular expression in
 * declaration order. It keeps the trimmed code as the value sent to the server.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

/** Code scanné d'un client LyfPay : jeton de paiement ou identifiant de compte. */
public class LyfPayClientIdentification {

    public enum Type {
        /** Jeton de paiement à usage unique (QR code de l'application), 20 chiffres ou plus. */
        PAYMENT_TOKEN("^[0-9]{20,}$"),
        /** Identifiant lisible du compte, préfixé "LYF". */
        READABLE_ID("^LYF[0-9A-Z]{6,}$");

        private final String pattern;

        Type(String pattern) {
            this.pattern = pattern;
        }
    }

    private final Type type;
    private final String value;

    public LyfPayClientIdentification(String code) {
        // A null code is stored as an empty value and gets no type.
        this.value = code == null ? "" : code.trim();
        this.type = getTypeFromCode(value);
    }

    public static Type getTypeFromCode(String code) {
        if (code == null) {
            return null;
        }
        for (Type t : Type.values()) {
            // Matching uses the upper-cased code, so lyf123456 counts as READABLE_ID while the
            // stored value keeps its original case. A 19-digit code matches nothing and yields
            // null.
            if (code.trim().toUpperCase().matches(t.pattern)) {
                return t;
            }
        }
        return null;
    }

    public String getType() {
        // null when no pattern matched.
        return type == null ? null : type.name();
    }

    public String getValue() {
        return value;
    }
}
