/*
 * Local directory client: derives display names before saving, resolves category, country, legal
 * form and fidelity account by id lookups, and reads order and sale history from the document
 * tables. The listeners of save and reloadOriginal and the history callbacks are all called before
 * the method returns. LMBClientTiers finds a client through a third-party reference stored in
 * clients_refs_tiers.
 */
package fr.zalritia.core.model.clients;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBFormeJuridique;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Client de l'annuaire local (table clients).
 */
public class LMBClient extends Client {

    public LMBClient() {
        super();
    }

    public LMBClient(HashMap<String, Object> datas) {
        super(datas);
    }

    protected LMBClient(Parcel in) {
        super(in);
    }

    @Override
    public String getLibCateg() {
        // A category id of 0 or less, or a category not found, gives "" rather than null.
        if (id_client_categorie <= 0) {
            return "";
        }
        LMBClientCategorie categ = UIFront.getById(LMBClientCategorie.class, id_client_categorie);
        return categ == null ? "" : categ.getDataAsString("lib");
    }

    /**
     * Le nom complet (nom du ticket, recherche) vient du nom et du prénom quand il n'est pas
     * donné, comme pour un fournisseur ; celui d'une organisation vient de son nom.
     */
    @Override
    public ContentValues getContentValues() {
        // Example: nom "Dupont" and prénom "" give "Dupont" after trim; a full name already set is
        // never replaced. This runs before super.getContentValues so the derived values are
        // included.
        if (StringUtils.isBlank(getNom_complet())) {
            setNom_complet((getNom() + " " + getPrenom()).trim());
        }
        // The organisation full name is derived only when the organisation name has content;
        // otherwise it stays blank.
        if (StringUtils.isBlank(getOrganisation_complet()) && StringUtils.isNotBlank(getNom_organisation())) {
            setOrganisation_complet(getNom_organisation().trim());
        }
        return super.getContentValues();
    }

    /**
     * Achats du client : rien à créer localement, la vente porte déjà son id.
     */
    @Override
    public void createClientAchats(LMDocument doc) {
        // Only stamps this client's key on the document; no local rows are created.
        doc.setData(LMDocument.ID_CLIENT, getKeyValue());
    }

    @Override
    public void save(Context context, boolean sendToLMB, saveListener listener) {
        // sendToLMB picks saveAndSend over a local save; the listener receives this same instance
        // in both cases.
        if (sendToLMB) {
            saveAndSend();
        } else {
            save();
        }
        if (listener != null) {
            listener.onDone(this);
        }
    }

    @Override
    public void reloadOriginal(saveListener listener) {
        // If no row has this key, the current data stays as it is and the listener is still
        // called.
        LMBClient original = UIFront.getById(LMBClient.class, getKeyValue());
        if (original != null) {
            setDatas(original.getAllDatas());
            // Called after setDatas so it works on the reloaded values.
            loadMetaObject();
        }
        if (listener != null) {
            listener.onDone(this);
        }
    }

    /**
     * Queries on every call; getMainFidelityProgram, getNbFidelityPoints and
     * hasActiveFidelityAccount each do their own lookup.
     */
    public LMBFideliteCompteClient getCompteFidelite() {
        return LMBFideliteCompteClient.getForClient(getKeyValue());
    }

    public LMBFideliteProgramme getMainFidelityProgram() {
        LMBFideliteCompteClient compte = getCompteFidelite();
        return compte == null ? null : compte.getProgramme();
    }

    @Override
    public BigDecimal getNbFidelityPoints() {
        LMBFideliteCompteClient compte = getCompteFidelite();
        // No account gives zero points, never null.
        return compte == null ? BigDecimal.ZERO : compte.getNbFidelityPoints();
    }

    @Override
    public boolean hasActiveFidelityAccount() {
        LMBFideliteCompteClient compte = getCompteFidelite();
        return compte != null && compte.isActif();
    }

    @Override
    public LMBPays getPays() {
        return id_pays > 0 ? UIFront.getById(LMBPays.class, id_pays) : null;
    }

    @Override
    public LMBFormeJuridique getFormeJuridique() {
        return id_forme_juridique > 0 ? UIFront.getById(LMBFormeJuridique.class, id_forme_juridique) : null;
    }

    @Override
    public void onSelectedForDoc(LMDocument doc, boolean forceSave) {
        // Without forceSave, selecting the client does not save the document.
        if (forceSave) {
            doc.doSaveOrUpdate();
        }
    }

    @Override
    public boolean isSameAs(Client other) {
        // Identity is decided by the key alone, not by any other field.
        return other != null && other.getKeyValue() == getKeyValue();
    }

    @Override
    public void getHistoriqueCommandes(Date dateDebut, Date dateFin, DocumentListResult resultListener) {
        resultListener.run(getDocuments(LMBCommande.class, LMBCommande.SQL_TABLE, dateDebut, dateFin));
    }

    @Override
    public void getHistoriqueVentes(Date dateDebut, Date dateFin, DocumentListResult resultListener) {
        resultListener.run(getDocuments(LMBVente.class, LMBVente.SQL_TABLE, dateDebut, dateFin));
    }

    private <D extends LMDocument> List<D> getDocuments(Class<D> clazz, String table, Date debut, Date fin) {
        java.text.SimpleDateFormat format = fr.zalritia.core.display.LMBDateFormatters.getFormatterForRequest();
        // Each bound is left out when null; both are inclusive and formatted with the request
        // formatter; results come newest first.
        return UIFront.getListOf(clazz, "SELECT * FROM " + table + " WHERE " + LMDocument.ID_CLIENT + " = " + getKeyValue()
                + (debut != null ? " AND date_saisie >= '" + format.format(debut) + "'" : "")
                + (fin != null ? " AND date_saisie <= '" + format.format(fin) + "'" : "") + " ORDER BY date_saisie DESC", false);
    }

    /**
     * Client retrouvé par sa référence chez un tiers (ex. LyfPay), rangée dans
     * clients_refs_tiers.
     */
    public static class LMBClientTiers {
        public interface ClientResult {
            void onResult(Client client);

            /** Aucun client ne porte cette référence tiers (ou la recherche a échoué). */
            default void onNotFound() {
                onResult(null);
            }
        }

        public static void getClientByRefClientTiers(String tiers, String ref, ClientResult result) {
            // tiers and ref must not be null, since replace is called on them; their single quotes
            // are doubled.
            Long id = QueryExecutor.rawSelectLong("SELECT id_client FROM clients_refs_tiers WHERE tiers = '" + tiers.replace("'", "''")
                    + "' AND ref_client_tiers = '" + ref.replace("'", "''") + "'");
            // A missing or non-positive id is reported as onResult(null); onNotFound is not called
            // here.
            result.onResult(id == null || id <= 0 ? null : UIFront.getById(LMBClient.class, id));
        }
    }
}
