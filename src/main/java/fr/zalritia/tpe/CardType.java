/*
 * Card types read during a pre-read. fromString matches names ignoring case, so "GAX" gives gax,
 * and null or unknown text gives inconnue.
 */
package fr.zalritia.tpe;

/** Type de carte lue par le terminal lors d'une prélecture. */
public enum CardType {
    bancaire,
    gax,
    cofinoga,
    cashless,
    inconnue;

    public static CardType fromString(String value) {
        for (CardType t : values()) {
            if (t.name().equalsIgnoreCase(value)) return t;
        }
        return inconnue;
    }
}
