/*
 * An abstract cash deposit or withdrawal. The header stamps its date and seller at construction,
 * and subclasses supply the contents table, parent key, uuid key and extras.
 * TiroirCaisseOperationContenu lines hold the amounts and can be built from a TiroirCaisseMove.
 * saveWithContenus saves the header first so its key exists, stamps that key on each line, saves
 * the lines, then sends the header.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;

import java.util.Calendar;

/**
 * Apport ou prélèvement d'argent dans la caisse : l'en-tête (type, infos, date, vendeur) et ses
 * lignes par type de règlement et devise.
 */
public abstract class TiroirCaisseOperation extends LMBMetaModel implements WithLmUuid {

    public enum TiroirCaisseOperationType {
        apport_externe(true), apport_retrait_bancaire(true), apport_transfert_caisse(true),
        prelevement_externe(false), prelevement_remise_bancaire(false), prelevement_achat(false), prelevement_transfert_caisse(false);

        /**
         * Fixed per constant: the three apport_ types are deposits and the four prelevement_ types
         * are withdrawals.
         */
        private final boolean apport;

        TiroirCaisseOperationType(boolean apport) {
            this.apport = apport;
        }

        public boolean isApport() {
            return apport;
        }

        public String getLibelle(Context context) {
            // The label is derived from the constant name with underscores turned into spaces; for
            // example, apport_externe gives "apport externe".
            return name().replace('_', ' ');
        }

        /**
         * Type d'après son nom ; inconnu : le type externe (apport ou prélèvement selon
         * isApport).
         */
        public static TiroirCaisseOperationType get(String name, boolean isApport) {
            try {
                // Any failure, including a null name, falls back to the external type on the side
                // given by isApport. For example, get("inconnu", false) gives prelevement_externe.
                return valueOf(name);
            } catch (Exception e) {
                return isApport ? apport_externe : prelevement_externe;
            }
        }

        /**
         * Type d'après sa référence au back-office ("externe", "retrait_bancaire"...), null si
         * elle ne correspond à aucun type.
         */
        public static TiroirCaisseOperationType getFromLMB(String ref, boolean isApport) {
            try {
                // The prefix comes from isApport. So ref "retrait_bancaire" with isApport true
                // gives apport_retrait_bancaire, while the same ref with false names no constant
                // and yields null.
                return valueOf((isApport ? "apport_" : "prelevement_") + ref);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Informations saisies avec l'opération (références de retrait, de remise, achat).
         */
        public static class Infos {
            /**
             * Every field starts as an empty string rather than null, so callers can read or
             * concatenate them without null checks.
             */
            public String numeroRetrait = "";
            public String numeroRemise = "";
            public String fournisseur = "";
            public String refAchat = "";
            public String commentaire = "";
        }
    }

    /**
     * Ligne d'une opération : un montant pour un type de règlement et une devise.
     */
    public abstract static class TiroirCaisseOperationContenu extends LMBMetaModel {
        public TiroirCaisseOperationContenu() {
            super();
        }

        public TiroirCaisseOperationContenu(TiroirCaisseMove move, long idParent) {
            super();
            // Copies the move's payment type, its amount in the move's own currency
            // (montant_devise, not the converted montant), the currency id and the raw info_supp
            // string.
            setData("id_reglement_type", move.getIdReglementType());
            setData("montant", move.getMontantDevise());
            setData("id_devise", move.getIdDevise());
            setData("infos_supp", move.getDataAsString(TiroirCaisseMove.INFO_SUPP));
            // setParentID is abstract and is called from this constructor. A subclass override
            // therefore runs before that subclass's own field initialisers have run.
            setParentID(idParent);
        }

        protected TiroirCaisseOperationContenu(Parcel in) {
            super(in);
        }

        public abstract void setParentID(long parentID);
    }

    public TiroirCaisseOperation() {
        super();
        // Date and seller are stamped when the object is built, not when it is saved. With no
        // holder or no current seller, id_user is 0.
        setData("date", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        setData("id_user", VendeurHolder.getInstance() == null || VendeurHolder.getInstance().getCurrent() == null ? 0L : VendeurHolder.getInstance().getCurrent().getKeyValue());
    }

    protected TiroirCaisseOperation(Parcel in) {
        // The Parcel constructor skips that stamping and keeps whatever the parcel restores.
        super(in);
    }

    protected abstract void addExtra(String key, Object value);

    protected abstract String getTableContenu();

    protected abstract String getParentKeyName();

    protected abstract String getKeyUUID();

    public void setCommentaire(String commentaire) {
        setData("commentaire", commentaire);
    }

    /**
     * Enregistre l'opération et ses lignes (elles reçoivent la clé de l'opération).
     */
    public void saveWithContenus(java.util.List<? extends TiroirCaisseOperationContenu> contenus) {
        // save runs first so that getKeyValue returns the header's key before each line is linked.
        // send runs only after every line is saved. An empty list saves and sends just the header.
        save();
        for (TiroirCaisseOperationContenu contenu : contenus) {
            contenu.setParentID(getKeyValue());
            contenu.save();
        }
        send();
    }
}
