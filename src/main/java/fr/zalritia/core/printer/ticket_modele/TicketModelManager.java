/*
 * Supplies print models. Each type's models come from the stored impression_tickets_modeles rows
 * that are active; when none exist, a default model is built in code. getModele picks the
 * favourite, otherwise the first one. A process-wide instance, replaceable through setInstance,
 * lets subclasses change the cash ticket type, the header bloc and the default layouts.
 * getAllTicketModel is static but builds defaults through getInstance, so an installed subclass
 * applies there too.
 */
package fr.zalritia.core.printer.ticket_modele;

import fr.zalritia.core.database.UIFront;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Modèles de tickets de l'application : ceux enregistrés (table impression_tickets_modeles), la
 * favorite de chaque type, et un modèle par défaut construit en code pour chaque type.
 * L'application installe sa propre sous-classe (setInstance).
 */
public class TicketModelManager {

    /**
     * Lazily created on first use unless setInstance ran earlier.
     */
    private static TicketModelManager INSTANCE;

    public static TicketModelManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TicketModelManager();
        }
        return INSTANCE;
    }

    /**
     * Should be called before any getInstance use, otherwise the base manager created on first
     * access keeps being used.
     */
    public static void setInstance(TicketModelManager instance) {
        INSTANCE = instance;
    }

    /** Charge les blocs des modèles enregistrés. */
    public void init() {
        // Initializes every stored model, active or not, and of every type.
        for (LMBImpressionTicketModele modele : UIFront.getListOf(LMBImpressionTicketModele.class)) {
            modele.init();
        }
    }

    /**
     * Type treated as the cash ticket. getDefaultModel compares against it to choose
     * getDefaultTicketModel.
     */
    public LMBImpressionTicketModele.ImpressionTicketModelType getCaisseTicketModelType() {
        return LMBImpressionTicketModele.ImpressionTicketModelType.ticket_RC;
    }

    /**
     * Header bloc used by the commande, ticket_cadeau, note_de_frais, fallback and cash ticket
     * defaults; subclasses can return another header.
     */
    public TicketWrapperBloc instanceEnteteBloc() {
        return new RCEnteteTicketWrapperBloc();
    }

    /** Modèles actifs enregistrés d'un type ; le modèle par défaut quand aucun n'est enregistré. */
    public static List<LMBImpressionTicketModele> getAllTicketModel(LMBImpressionTicketModele.ImpressionTicketModelType type) {
        List<LMBImpressionTicketModele> list = new ArrayList<>();
        for (LMBImpressionTicketModele modele : UIFront.getListOf(LMBImpressionTicketModele.class)) {
            // Enum identity comparison; inactive models are never returned even when they are the
            // only ones stored.
            if (modele.isActif() && modele.getModelType() == type) {
                list.add(modele);
            }
        }
        if (list.isEmpty()) {
            // Goes through getInstance so an installed subclass's defaults are used; a new default
            // model is built on every call.
            LMBImpressionTicketModele defaut = getInstance().getDefaultModel(type);
            // Marks the built model as the default one so callers can tell it from stored models.
            defaut.setDefault(true);
            list.add(defaut);
        }
        return list;
    }

    /** Le modèle favori d'un type, sinon le premier actif, sinon celui par défaut. */
    public LMBImpressionTicketModele getModele(LMBImpressionTicketModele.ImpressionTicketModelType type) {
        List<LMBImpressionTicketModele> all = getAllTicketModel(type);
        for (LMBImpressionTicketModele modele : all) {
            if (modele.isFavori()) return modele;
        }
        // Never fails on an empty list, because getAllTicketModel always adds a default when
        // nothing is stored.
        return all.get(0);
    }

    public LMBImpressionTicketModele getTicketModele() {
        return getModele(getCaisseTicketModelType());
    }

    public LMBImpressionTicketModele getCommandeModel() {
        return getModele(LMBImpressionTicketModele.ImpressionTicketModelType.commande);
    }

    public LMBImpressionTicketModele getFactureModele() {
        return getModele(LMBImpressionTicketModele.ImpressionTicketModelType.facture);
    }

    public LMBImpressionTicketModele getNoteDeFraisModel() {
        return getModele(LMBImpressionTicketModele.ImpressionTicketModelType.note_de_frais);
    }

    public LMBImpressionTicketModele getTicketCadeauModel() {
        return getModele(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau);
    }

    public LMBImpressionTicketModele getEnAttenteModel() {
        return getModele(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_en_attente);
    }

    protected LMBImpressionTicketModele getDefaultModel(LMBImpressionTicketModele.ImpressionTicketModelType type) {
        // The cash ticket type gets its own longer layout before the switch; a subclass returning
        // another type moves this case.
        if (type == getCaisseTicketModelType()) {
            return getDefaultTicketModel();
        }
        List<TicketWrapperBloc> blocs;
        switch (type) {
            case facture:
                // Invoice layout: identity near the top, an invoice header and identification,
                // articles, totals, payments, VAT, then the NF525 signature.
                blocs = Arrays.asList(new LogoTicketWrapperBloc(), new RCIdentiteEntrepriseTicketWrapperBloc(), new SautLigneTicketWrapperBloc(),
                        new LibTicketWrapperBloc(), new EnteteFactureWrapperBloc(), new GLFactureInfosWrapperBloc(), new SeparateurTicketWrapperBloc(),
                        new LigneArticleFactureWrapperBloc(), new SeparateurTicketWrapperBloc(), new TotalTicketWrapperBloc(),
                        new ReglementTicketWrapperBloc(), new TVATicketWrapperBloc(), new SautLigneTicketWrapperBloc(), new SignatureNFTicketWrapperBloc());
                break;
            case commande:
            // commande and commande_RC share the same layout through the fall-through.
            case commande_RC:
                blocs = Arrays.asList(new LogoTicketWrapperBloc(), new LibTicketWrapperBloc(), new SautLigneTicketWrapperBloc(), instanceEnteteBloc(),
                        new SeparateurTicketWrapperBloc(), new LigneArticleV1TicketWrapperBloc(), new SeparateurTicketWrapperBloc(),
                        new TotalTicketWrapperBloc(), new TVATicketWrapperBloc(), new SautLigneTicketWrapperBloc(), new SignatureNFTicketWrapperBloc(),
                        new SautLigneTicketWrapperBloc(), new RCIdentiteEntrepriseTicketWrapperBloc());
                break;
            case ticket_cadeau:
                // Gift ticket: gift article lines without prices and the barcode, with no totals,
                // payments or signature.
                blocs = Arrays.asList(new LogoTicketWrapperBloc(), new LibTicketWrapperBloc(), new SautLigneTicketWrapperBloc(), instanceEnteteBloc(),
                        new SeparateurTicketWrapperBloc(), new LigneArticleCadeauWrapperBloc(), new SeparateurTicketWrapperBloc(),
                        new CodeBarreTicketWrapperBloc(), new SautLigneTicketWrapperBloc(), new RCIdentiteEntrepriseTicketWrapperBloc());
                break;
            case note_de_frais:
                // Expense note: totals and VAT only, with no article lines.
                blocs = Arrays.asList(new LogoTicketWrapperBloc(), new LibTicketWrapperBloc(), new SautLigneTicketWrapperBloc(), instanceEnteteBloc(),
                        new SeparateurTicketWrapperBloc(), new TotalTicketWrapperBloc(), new TVATicketWrapperBloc(), new SautLigneTicketWrapperBloc(),
                        new RCIdentiteEntrepriseTicketWrapperBloc());
                break;
            default:
                // Any other type, such as ticket_en_attente, gets a short layout without logo,
                // identity or signature.
                blocs = Arrays.asList(new LibTicketWrapperBloc(), new SautLigneTicketWrapperBloc(), instanceEnteteBloc(), new SeparateurTicketWrapperBloc(),
                        new LigneArticleV1TicketWrapperBloc(), new SeparateurTicketWrapperBloc(), new TotalTicketWrapperBloc(),
                        new SautLigneTicketWrapperBloc(), new CodeBarreTicketWrapperBloc());
                break;
        }
        // The code is "DEFAULT_" plus the upper-cased type name, for example facture gives
        // "DEFAULT_FACTURE". The fixed-size Arrays.asList result is copied into an ArrayList.
        return LMBImpressionTicketModele.instanceDefaultModel("Modèle par défaut", "DEFAULT_" + type.name().toUpperCase(), type, new ArrayList<>(blocs));
    }

    /** Ticket de caisse par défaut. */
    protected LMBImpressionTicketModele getDefaultTicketModel() {
        // Full cash ticket layout: logo, title, header, articles, totals, payments, VAT, barcode,
        // NF525 signature, then company identity, with blank lines and separators between
        // sections.
        List<TicketWrapperBloc> blocs = new ArrayList<>(Arrays.asList(new LogoTicketWrapperBloc(), new SautLigneTicketWrapperBloc(),
                new LibTicketWrapperBloc(), new SautLigneTicketWrapperBloc(), instanceEnteteBloc(), new SeparateurTicketWrapperBloc(),
                new LigneArticleV1TicketWrapperBloc(), new SeparateurTicketWrapperBloc(), new TotalTicketWrapperBloc(), new SautLigneTicketWrapperBloc(),
                new ReglementTicketWrapperBloc(), new SeparateurTicketWrapperBloc(), new TVATicketWrapperBloc(), new SautLigneTicketWrapperBloc(),
                new CodeBarreTicketWrapperBloc(), new SautLigneTicketWrapperBloc(), new SignatureNFTicketWrapperBloc(), new SautLigneTicketWrapperBloc(),
                new RCIdentiteEntrepriseTicketWrapperBloc()));
        // Unlike getDefaultModel, the code here is the fixed "DEFAULT_TICKET_RC", whatever
        // getCaisseTicketModelType returns.
        return LMBImpressionTicketModele.instanceDefaultModel("Ticket par défaut", "DEFAULT_TICKET_RC", getCaisseTicketModelType(), blocs);
    }
}
