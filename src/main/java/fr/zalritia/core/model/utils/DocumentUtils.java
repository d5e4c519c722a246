/*
 * Static helpers around sale documents. The conversion methods share copyDocument, which copies
 * header fields, saves the target locally so it gets a key, adds the lines, and saves again with
 * sending. Only after that is a MultipleLiaison created between the source and target keys. Other
 * helpers build a blank document from a type prefix, refresh a document's parameters, pick the
 * last line for an article, choose the payment-stage label, and check for payments before an
 * action.
 */
package fr.zalritia.core.model.utils;

import android.content.Context;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.query.LMBQuery;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.Reglements;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Passages d'un document à un autre (devis accepté → vente ou commande, commande → vente),
 * document vide d'un type, libellés d'encaissement.
 */
public class DocumentUtils {

    /** Type de liaison devis → commande (liaisons_devis_commandes). */
    public static final int LIAISON_DEVIS_COMMANDE = 3;
    /** Type de liaison devis → vente (liaisons_devis_ventes). */
    public static final int LIAISON_DEVIS_VENTE = 6;
    /** Type de liaison commande → vente (liaisons_commandes_ventes), celui que lisent LMBCommande et LMBVente. */
    public static final int LIAISON_COMMANDE_VENTE = 4;

    /**
     * Document vide du type donné par son préfixe (ve, cdc, dev, fac, blc, en minuscules ou
     * majuscules, suivi ou non d'une référence) ; null pour un type inconnu.
     */
    public static LMDocument docTypeToBlankDocument(String type) {
        // Trims, lower-cases and cuts at the first non-letter. So "VE-123" gives "ve" and
        // "Commande 5" gives "commande". A null type becomes the empty string, falls to default,
        // and returns null.
        String prefix = type == null ? "" : type.trim().toLowerCase().replaceAll("[^a-z].*$", "");
        switch (prefix) {
            case "tic":
            case "ve":
            case "vente":
                return ModelBridge.getInstance().newVente();
            case "cdc":
            case "commande":
                return ModelBridge.getInstance().newCommande();
            case "dev":
            case "devis":
                return new LMBDevis();
            case "fac":
            case "facture":
                return new LMBFacture();
            case "blc":
                return LMBQuery.instantiate(LMBBlc.class);
            default:
                return null;
        }
    }

    /**
     * Document construit depuis un message (LMBVenteFactory) : ses champs (mode de calcul, tarif,
     * remises, règlements) sont relus depuis ses données, puis ses totaux recalculés.
     */
    public static void refreshDocumentWithParams(LMDocument<?> doc) {
        // setDatas receives a fresh HashMap copy rather than the map returned by getAllDatas, and
        // refreshExtraParams runs only after the data is reset.
        doc.setDatas(new HashMap<>(doc.getAllDatas()));
        doc.refreshExtraParams();
    }

    /** Le devis passe au statut accepté et est enregistré puis envoyé. */
    public static void acceptDevis(LMBDevis devis) {
        devis.setAccepted();
        // Passing true stores the accepted status and also sends it.
        devis.doSaveOrUpdate(true);
    }

    /** Accepte le devis et en fait une vente (mêmes client, vendeur, tarif, remises et lignes), liée au devis. */
    public static LMBVente acceptDevisAndDoVente(LMBDevis devis) {
        // The quote is accepted, saved and sent before the sale is built. The link then uses the
        // sale's key, which copyDocument's saves have produced.
        acceptDevis(devis);
        // The sale is whatever concrete document ModelBridge builds, so the app chooses its class.
        LMBVente vente = ModelBridge.getInstance().newVente();
        copyDocument(devis, vente);
        new LMBAbstractDocument.MultipleLiaison<>(vente, "liaisons_devis_ventes", LIAISON_DEVIS_VENTE, "id_devis", "id_vente").create(devis.getKeyValue(), vente.getKeyValue());
        return vente;
    }

    /** Accepte le devis et en fait une commande client, liée au devis. */
    public static LMBCommande acceptDevisAndDoCDC(LMBDevis devis) {
        acceptDevis(devis);
        // Same sequence as acceptDevisAndDoVente, but with a commande, the
        // liaisons_devis_commandes table and LIAISON_DEVIS_COMMANDE.
        LMBCommande commande = ModelBridge.getInstance().newCommande();
        copyDocument(devis, commande);
        new LMBAbstractDocument.MultipleLiaison<>(commande, "liaisons_devis_commandes", LIAISON_DEVIS_COMMANDE, "id_devis", "id_commande").create(devis.getKeyValue(), commande.getKeyValue());
        return commande;
    }

    /**
     * Vente d'une commande : mêmes en-tête, lignes, table et caractéristiques (couverts), liée à la
     * commande ; elle prend les règlements des notes de la commande (les parts d'une addition
     * partagée) et, avec reglements, ceux de la commande ; avec valider, la vente est validée
     * (données NF comprises).
     */
    public static LMBVente validateCommandeAndCreateVente(LMBCommande commande, boolean reglements, boolean valider) {
        LMBVente vente = ModelBridge.getInstance().newVente();
        // The order's table as data, as LMBVente.createVenteFrom sets it (AKVente loads its table fields from its data).
        HashMap<String, Object> table = new HashMap<>();
        // The table fields and characteristics are placed on the new sale before copyDocument, so
        // they are already set when copyDocument's two saves run.
        table.put("id_table", commande.getData("id_table"));
        table.put("lib_table", commande.getData("lib_table"));
        vente.setDatas(table);
        for (ModelCarac carac : commande.getListOfCaracs()) {
            vente.setCaracValue(carac.getCarac(), carac.getValue());
        }
        copyDocument(commande, vente);
        // With reglements, the order's own payments are copied. Otherwise the sale starts with an
        // empty list. In both cases the notes' payments are appended below.
        Reglements payments = reglements ? Reglements.copy(commande, vente) : new Reglements(vente);
        // The same payments (same uuids): the sale's validation moves their rows to it, the till already holds them.
        for (LMBCommande note : commande.getRelatedNotes()) {
            // Notes are added in getRelatedNotes order. A note with no payments adds nothing.
            payments.getList().addAll(Reglements.copy(note, vente).getList());
        }
        vente.setPayments(payments);
        // The link is created after the payments are set and before the optional validation. The
        // final doSaveOrUpdate(true) then saves and sends the sale whether or not it was
        // validated.
        new LMBAbstractDocument.MultipleLiaison<>(vente, "liaisons_commandes_ventes", LIAISON_COMMANDE_VENTE, "id_commande", "id_vente").create(commande.getKeyValue(), vente.getKeyValue());
        if (valider) {
            vente.validate();
        }
        vente.doSaveOrUpdate(true);
        return vente;
    }

    /** Copie l'en-tête (client, vendeur, mode de calcul, tarif, remises) et les lignes, puis enregistre. */
    private static void copyDocument(LMDocument<?> from, LMDocument<?> to) {
        to.setClient(from.getClient());
        to.setVendeur(from.getVendeur());
        to.setModeCalcul(from.getModeCalcul());
        to.setIdTarif(from.getIdTarif());
        to.setRemises(from.getRemises());
        // enableSave comes before the first save. That first save passes false, storing the header
        // without sending, so the target has a key before its lines are added. The second save,
        // with true, sends the complete document.
        to.enableSave(true);
        to.doSaveOrUpdate(false);
        to.addLinesFrom(from);
        to.setDocLineInfos(from.getInfoLines());
        to.doSaveOrUpdate(true);
    }

    /** Dernière ligne du document pour cet article (numéro de ligne le plus grand), ou null. */
    public static LMBDocLineStandard getDocLineVenteWithNumLine(LMDocument<?> doc, LMBArticle article) {
        LMBDocLineStandard found = null;
        for (Object o : doc.getContentList()) {
            LMBDocLineStandard line = (LMBDocLineStandard) o;
            // Only a strictly greater numLine replaces the current match, so among lines with
            // equal numbers the first one met is kept. A null article never matches, and the
            // result is then null.
            if (article != null && line.getIdArticle() == article.getKeyValue() && (found == null || line.getNumLine() > found.getNumLine())) {
                found = line;
            }
        }
        return found;
    }

    public static String getEncaissementLabel(Context context, boolean noReglement, boolean paid, boolean positive, boolean retour) {
        // Delegates with forDisplayer false, so the label keeps the case of its resource.
        return getEncaissementLabel(context, noReglement, paid, positive, retour, false);
    }

    /**
     * Libellé du montant affiché pendant l'encaissement : total à payer (ou à rembourser) tant
     * qu'aucun règlement n'est saisi, puis reste à payer, à rendre, ou soldé. Pour l'afficheur
     * client (forDisplayer) le libellé est en majuscules.
     */
    public static String getEncaissementLabel(Context context, boolean noReglement, boolean paid, boolean positive, boolean retour, boolean forDisplayer) {
        String label;
        // The checks run in order. The first branch needs both no payment and not paid, and paid
        // outranks positive. For example, noReglement false, paid false and positive false give "À
        // rendre", because retour is read only on the total and positive branches.
        if (noReglement && !paid) {
            label = retour ? string(context, "a_rembourser", "À rembourser") : string(context, "total_a_payer", "Total à payer");
        } else if (paid) {
            label = string(context, "solde", "Soldé");
        } else if (positive) {
            label = retour ? string(context, "a_rembourser", "À rembourser") : string(context, "reste_a_payer", "Reste à payer");
        } else {
            label = string(context, "a_rendre", "À rendre");
        }
        // Upper-casing applies to whichever branch was chosen, resource text or default.
        return forDisplayer ? label.toUpperCase() : label;
    }

    private static String string(Context context, String name, String defaut) {
        // Looks up the string resource by name at run time. A name with no resource gives id 0,
        // and the built-in default is used instead.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? defaut : context.getString(id);
    }

    /**
     * Vérifie, avant une action sur le document (mise en attente...), qu'aucun règlement n'y est
     * saisi.
     */
    public static class CheckReglementProcess {

        public interface ICheckReglement {
            void onOkToGo();

            void onReglementPresent();
        }

        private final LMDocument<?> document;
        private final ICheckReglement listener;

        public CheckReglementProcess(LMDocument<?> document, ICheckReglement listener) {
            this.document = document;
            this.listener = listener;
        }

        public void start() {
            // A null document counts as having no payments and proceeds. Exactly one callback is
            // invoked, synchronously, inside start.
            if (document == null || document.getReglements().isEmpty()) {
                listener.onOkToGo();
            } else {
                listener.onReglementPresent();
            }
        }
    }

    /** Ligne de synthèse des règlements : un type et une devise, leur total et leur nombre. */
    public static class ReglementsLine {
        public ReglementType reglementType;
        public LMBDevise devise;
        public String libelle;
        /**
         * montant starts at zero so totals can be added to it directly. nbReglements starts at 0,
         * and the other fields start null until the caller fills them.
         */
        public BigDecimal montant = BigDecimal.ZERO;
        public int nbReglements;
    }
}
