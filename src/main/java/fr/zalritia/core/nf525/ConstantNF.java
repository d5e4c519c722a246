/*
 * Names the columns of the NF525 CSV files and of the documents' "norme" JSON, so every writer and
 * reader uses the same spelling. Each constant holds its column name and toString() returns it,
 * which is why callers write ConstantNF.X.toString() as map keys.
 */
package fr.zalritia.core.nf525;

/**
 * Colonnes des fichiers NF525 ; toString() donne le nom de colonne écrit dans les CSV et dans le
 * JSON "norme" des documents.
 */
public enum ConstantNF {
    /**
     * Declaration order is not a file's column order: each model sets columns in the order it
     * fills its LinkedHashMap, and the first row written fixes the header.
     */
    ID("id"),
    NUM_DOC("num_doc"),
    NUM_LIGNE("num_ligne"),
    NUM_IDENTIFICATION("num_identification"),
    VERSION_LOGICIEL("version_logiciel"),
    NB_IMPRESSION("nb_impression"),
    NB_REIMPRESSION("nb_reimpression"),
    NOM_SOCIETE("nom_societe"),
    ADRESSE("adresse"),
    CP("cp"),
    VILLE("ville"),
    PAYS("pays"),
    SIRET("siret"),
    APE("ape"),
    NUM_TVA("num_tva"),
    CODE_VENDEUR("code_vendeur"),
    NOM_VENDEUR("nom_vendeur"),
    CODE_OPERATEUR("code_operateur"),
    NOM_OPERATEUR("nom_operateur"),
    CODE_CAISSE("code_caisse"),
    CODE_CENTRE_PROFIT("code_centre_profit"),
    CODE_TARIF("code_tarif"),
    NB_CLIENTS("nb_clients"),
    GDH("gdh"),
    TYPE_OP("type_operation"),
    CODE_OP("code_operation"),
    TYPE_DOC("type_document"),
    NB_LIGNES("nb_lignes"),
    STATUT_TICKET("statut_ticket"),
    DESC_PRODUIT("desc_produit"),
    CODE_PRODUIT("code_produit"),
    ORIGINE_DONNEES("origine_donnees"),
    /**
     * Some column names differ from the constant, such as QTE writing quantite and TYPE_OP writing
     * type_operation, so search files by the string rather than the constant name.
     */
    QTE("quantite"),
    CODE_TVA("code_tva"),
    TAUX_TVA("taux_tva"),
    PU_HT("pu_ht"),
    PU_TTC("pu_ttc"),
    MONTANT_REMISE("montant_remise"),
    MONTANT_HT("montant_ht"),
    MONTANT_TTC("montant_ttc"),
    MONTANT_TTC_PAR_TVA("montant_ttc_par_tva"),
    NUM_COMPTE_CLIENT("num_compte_client"),
    CUMUL_FIDELITE("cumul_fidelite"),
    SOLDE_FIDELITE("solde_fidelite"),
    CUMUL_GRAND_TOTAL("cumul_grand_total"),
    CUMUL_GRAND_TOTAL_PERPET_REEL("cumul_grand_total_perpetuel_reel"),
    CUMUL_GRAND_TOTAL_PERPET_ABS("cumul_grand_total_perpetuel_abs"),
    GRAND_TOTAL_PERIODE_ARCHIVE("grand_total_periode_archive"),
    CODE_TICKET("code_ticket"),
    CODE_EVENEMENT("code_evenement"),
    LIB_EVENEMENT("lib_evenement"),
    INFO_EVENEMENT("info_evenement"),
    NORME("norme"),
    SIGNATURE("signature");

    private final String colonne;

    ConstantNF(String colonne) {
        this.colonne = colonne;
    }

    @Override
    public String toString() {
        return colonne;
    }
}
