/*
 * Binds each marketing-animation condition type to the check object that evaluates it. The checks
 * come from four families: basket-wide checks (store, amounts, coupons, happy days and hours,
 * tariff, payment, counters), article and product checks, client checks, and article-set checks.
 * Each constant builds its check once, when the enum is first used. The same instance then serves
 * every evaluation of that type, so any state a check holds is shared across documents.
 */
package fr.zalritia.core.animationMarketing;

/**
 * Types de conditions d'animation marketing (ref_am_condition_type de am_conditions_types) et le
 * contrôle qui les évalue.
 */
public enum AMConditionsEnum {
    NO_CONDITION(new AMConditionsCheck.NoCondition()),
    ACCORD_CLIENT(new AMConditionsCheck.ConditionAccordClient()),
    MAGASIN(new AMConditionsCheck.ConditionMagasin()),
    /**
     * The same class serves both basket amounts: true is passed for the TTC constant and false for
     * the HT one. The line totals below follow the same flag.
     */
    MONTANT_PANIER_TTC(new AMConditionsCheck.ConditionMontantPanier(true)),
    MONTANT_PANIER_HT(new AMConditionsCheck.ConditionMontantPanier(false)),
    VENTE_CARAC(new AMConditionsCheck.AMConditionsVenteCarac()),
    COUPON(new AMConditionsCheck.ConditionCoupon()),
    CODE_PROMO_MULTIPLE(new AMConditionsCheck.ConditionCodePromoMultiple()),
    AM_COMPTEUR(new AMConditionsCheck.ConditionAmCompteur()),
    HAPPY_DAY(new AMConditionsCheck.ConditionHappyDay()),
    HAPPY_HOUR(new AMConditionsCheck.ConditionHappyHour()),
    TARIF(new AMConditionsCheck.ConditionTarif()),
    PAYMENT_METHOD(new AMConditionsCheck.ConditionPaymentMethod()),
    PAYMENT_CARD_TYPE(new AMConditionsCheck.ConditionPaymentCardType()),
    AM_COMPTEUR_INDIVIDUEL(new AMConditionsCheck.ConditionAmCompteurIndividuel()),
    /**
     * Article and product conditions. Most positive and NOT_ pairs here are separate check classes
     * rather than one class with a flag.
     */
    NOT_PROMO(new ConditionsCheckArticles.ConditionNotPromo()),
    ARTICLE_PROMO(new ConditionsCheckArticles.ConditionArticlePromo()),
    ARTICLE_NOT_OPTION(new ConditionsCheckArticles.ConditionArticleNotOption()),
    ARTICLE_OPTION(new ConditionsCheckArticles.ConditionArticleOption()),
    ARTICLE_NOT_CARAC(new ConditionsCheckArticles.ConditionArticleNotCarac()),
    ARTICLE_CARAC(new ConditionsCheckArticles.ConditionArticleCarac()),
    PRODUIT_NOT_CATEG(new ConditionsCheckArticles.ConditionProduitNotCateg()),
    PRODUIT_CATEGORIE(new ConditionsCheckArticles.ConditionProduitCategorie()),
    PRODUIT_MARQUE(new ConditionsCheckArticles.ConditionProduitMarque()),
    NOT_ARTICLE(new ConditionsCheckArticles.ConditionNotArticle()),
    ARTICLES_SAME(new ConditionsCheckArticles.ConditionArticlesSame()),
    ALL_ARTICLES(new ConditionsCheckArticles.ConditionAllArticles()),
    ARTICLE(new ConditionsCheckArticles.ConditionArticle()),
    LIGNE_ARTICLE_TOTAL_TTC(new ConditionsCheckArticles.ConditionLigneArticleTotal(true)),
    LIGNE_ARTICLE_TOTAL_HT(new ConditionsCheckArticles.ConditionLigneArticleTotal(false)),
    ARTICLE_REF_INTERNE(new ConditionsCheckArticles.ConditionsArticleRefInterne()),
    /**
     * Client conditions. Where one class serves a pair, true is passed for the positive constant
     * and false for its NOT_ counterpart, e.g. CLIENT and NOT_CLIENT.
     */
    CLIENT(new ConditionsCheckClients.ConditionClient(true)),
    NOT_CLIENT(new ConditionsCheckClients.ConditionClient(false)),
    CLIENT_CATEGORIE(new ConditionsCheckClients.ConditionClientCategorie()),
    CLIENT_REF_INTERNE(new ConditionsCheckClients.ConditionClientRefInterne()),
    CLIENT_CARAC(new ConditionsCheckClients.ConditionClientCarac()),
    PROGRAMME_FIDELITE(new ConditionsCheckClients.ConditionProgrammeFidelite(true)),
    NOT_PROGRAMME_FIDELITE(new ConditionsCheckClients.ConditionProgrammeFidelite(false)),
    CLIENT_FIDELISE_GL(new ConditionsCheckClients.ConditionClientFideliseGL(true)),
    CLIENT_NOT_FIDELISE_GL(new ConditionsCheckClients.ConditionClientFideliseGL(false)),
    CLIENT_IDENTIFIE(new ConditionsCheckClients.ConditionClientIdentification(true)),
    CLIENT_NOT_IDENTIFIE(new ConditionsCheckClients.ConditionClientIdentification(false)),
    CLIENT_COMPTEUR(new ConditionsCheckClients.ConditionClientCompteur()),
    CLIENT_COMPTEUR_REF_INTERNE(new ConditionsCheckClients.ConditionClientCompteurRefInterne()),
    CLIENT_COMPTEUR_REF_INTERNE_INDIVIDUEL(new ConditionsCheckClients.ConditionClientCompteurRefInterneIndividuel()),
    CLIENT_PERIODE(new ConditionsCheckClients.ConditionClientPeriode()),
    CLIENT_PERIODE_REF_INTERNE(new ConditionsCheckClients.ConditionClientPeriodeRefInterne()),
    /**
     * One class checks three client fields; the Field value chooses address, telephone or mail.
     */
    CHAMPS_INCOMPLET_ADRESSE(new ConditionsCheckClients.ConditionChampsIncomplet(ConditionsCheckClients.ConditionChampsIncomplet.Field.ADRESSE)),
    CHAMPS_INCOMPLET_TELEPHONE(new ConditionsCheckClients.ConditionChampsIncomplet(ConditionsCheckClients.ConditionChampsIncomplet.Field.TELEPHONE)),
    CHAMPS_INCOMPLET_MAIL(new ConditionsCheckClients.ConditionChampsIncomplet(ConditionsCheckClients.ConditionChampsIncomplet.Field.MAIL)),
    /**
     * Article-set conditions. Their class also holds the EnsembleManager type that
     * IConditions.manageEffetEnsembles returns.
     */
    ARTICLES_MONTANT(new ConditionsCheckEnsembles.ConditionArticleMontant()),
    ENSEMBLE_ARTICLE(new ConditionsCheckEnsembles.ConditionEnsembleArticle()),
    ENSEMBLE_CATEGORIE(new ConditionsCheckEnsembles.ConditionEnsembleCategorie()),
    ENSEMBLE_MARQUE(new ConditionsCheckEnsembles.ConditionEnsembleMarque());

    /**
     * Read straight from the constant. As for any enum, an unknown name given to valueOf throws
     * IllegalArgumentException.
     */
    public final AMConditionsCheck conditionsCheck;

    AMConditionsEnum(AMConditionsCheck conditionsCheck) {
        this.conditionsCheck = conditionsCheck;
    }
}
