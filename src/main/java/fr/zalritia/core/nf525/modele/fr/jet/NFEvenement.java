/*
 * Lists the technical-journal events with their numeric code and French label. The codes are not
 * contiguous, so ordinal() does not give them and callers must use getCode.
 */
package fr.zalritia.core.nf525.modele.fr.jet;

/** Événements du journal technique (JET) et leur code. */
public enum NFEvenement {
    OUVERTURE(10, "Ouverture de la caisse"),
    ABANDON_VENTE(40, "Abandon de vente"),
    MODE_DEMO(60, "Démarrage du mode démonstration"),
    SAUVEGARDE(70, "Sauvegarde des données"),
    DEBUT_HORS_CONNEXION(80, "Début de fonctionnement hors connexion"),
    FIN_HORS_CONNEXION(81, "Fin de fonctionnement hors connexion"),
    ARCHIVAGE(90, "Archivage"),
    CLOTURE_EXERCICE(110, "Clôture d'exercice");

    private final int code;
    private final String libelle;

    NFEvenement(int code, String libelle) {
        this.code = code;
        this.libelle = libelle;
    }

    public int getCode() {
        return code;
    }

    public String getLibelle() {
        return libelle;
    }
}
