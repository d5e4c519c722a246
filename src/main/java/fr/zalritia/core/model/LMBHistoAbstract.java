/*
 * Builds rows of seller action history. An action object captures the model, the optional line,
 * the current seller, a timestamp and JSON values, and the LMBHistoAbstract constructor copies it
 * into columns. The subclass names the column holding the object key. Entries wait in
 * LMBHistoriqueVendeurHolder until saveInDatabase writes them in one batch. The event type id is
 * not set as data; getParams adds it, so it reaches both the database write and the back-office
 * message.
 */
package fr.zalritia.core.model;

import android.os.Parcel;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entrée de l'historique des actions des vendeurs sur un objet (vente, commande, article,
 * vendeur) : qui a fait quelle action, quand, sur quelle ligne, avec quelles valeurs.
 * Chaque type d'objet a sa table (historique_ventes...) où la colonne getKeyObject() porte la clé
 * de l'objet.
 */
public abstract class LMBHistoAbstract<T extends LMBMetaModel> extends LMBMetaModel {

    public static final String PRIMARY = "id_historique";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String ID_HISTO_EVENT_TYPE = "id_histo_event_type";
    public static final String ID_HISTO_EVENT_ACTION = "id_histo_event_action";
    public static final String ID_CONTENU = "id_contenu";
    public static final String DATE = "date";
    public static final String PARAMS = "params";

    /**
     * Held only in memory: it is neither a column nor parcelled.
     */
    private final LMBHistoEventType.EventsType eventType;

    public LMBHistoAbstract(LMBHistoEventType.EventsType eventType) {
        this.eventType = eventType;
    }

    /**
     * Copies the action into columns. The model's key goes under getKeyObject(), the action as its
     * id from LMBHistoEventAction, and the params as JSON text. ID_HISTO_EVENT_TYPE is left to
     * getParams.
     */
    public LMBHistoAbstract(LMBHistoEventType.EventsType eventType, HistoriqueVendeurAction action) {
        this(eventType);
        setData(getKeyObject(), action.model.getKeyValue());
        setData(ID_VENDEUR, action.idVendeur);
        setData(ID_HISTO_EVENT_ACTION, LMBHistoEventAction.getID(action.action));
        setData(ID_CONTENU, action.idContenu);
        setData(DATE, action.date);
        setData(PARAMS, action.jsonParams.toString());
    }

    /**
     * eventType is not restored from the parcel, so a row read this way has a null event type;
     * only the column map comes back.
     */
    protected LMBHistoAbstract(Parcel in) {
        super(in);
        eventType = null;
    }

    /** Colonne de la table d'historique qui porte la clé de l'objet. */
    public abstract String getKeyObject();

    public abstract Class<T> getMetaModelClass();

    /** Libellé de l'objet pour l'écran d'historique. */
    public abstract String getElementName(LMBMetaModel model);

    public abstract String getMetaModelPrimary();

    public abstract String getMetaModelContentPrimary();

    public LMBHistoEventType.EventsType getEventType() {
        return eventType;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // Column list used for persistence: the table's primary key, the subclass key column, then
        // the shared history columns.
        return new String[]{PRIMARY, getKeyObject(), ID_VENDEUR, ID_HISTO_EVENT_TYPE, ID_HISTO_EVENT_ACTION, ID_CONTENU, DATE, PARAMS};
    }

    @Override
    public Map<String, Object> getParams() {
        // The event type is added here even though it is never set as data. Since it is in
        // getDBModel, getContentValues writes it too. Its value comes from getIdRefType().
        Map<String, Object> params = super.getParams();
        params.put(ID_HISTO_EVENT_TYPE, getIdRefType());
        return params;
    }

    @Override
    public String getEvtModelName() {
        // Every history subclass shares one event model name whatever its table.
        return "historique";
    }

    public long getIdObject() {
        return getDataAsLong(getKeyObject());
    }

    public long getIdVendeur() {
        return getDataAsLong(ID_VENDEUR);
    }

    public String getRefEventAction() {
        // Turns the stored numeric action id back into its reference through LMBHistoEventAction.
        return LMBHistoEventAction.getRef(getDataAsLong(ID_HISTO_EVENT_ACTION));
    }

    public JSONObject getJsonParams() {
        // PARAMS is stored as JSON text, and turning it back into an object is left to GetterUtil.
        return getDataAsJson(PARAMS);
    }

    // ------------------------------------------------------------------ actions

    /**
     * Action d'un vendeur sur un objet : l'objet, la ligne concernée (0 pour tout l'objet), le
     * vendeur courant, la date et les valeurs de l'action en JSON.
     */
    public static abstract class HistoriqueVendeurAction {
        public final LMBHistoEventAction.EVENTS_ACTION action;
        public final LMBMetaModel model;
        public final long idContenu;
        public final long idVendeur;
        public final String date;
        /**
         * Mutable: put() fills it from the subclass constructors, and the LMBHistoAbstract
         * constructor stores its text.
         */
        public JSONObject jsonParams = new JSONObject();

        protected HistoriqueVendeurAction(LMBHistoEventAction.EVENTS_ACTION action, LMBMetaModel model, LMBMetaContent line) {
            this.action = action;
            this.model = model;
            // 0 marks an action on the whole object, such as a basket discount, rather than on one
            // line.
            this.idContenu = line == null ? 0 : line.getKeyValue();
            LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
            // 0 when no seller is logged in, so the entry is still recorded without an author.
            this.idVendeur = vendeur == null ? 0 : vendeur.getKeyValue();
            // Stamped when the action is built, not when it is saved, so a delay before
            // saveInDatabase doesn't shift it.
            this.date = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        }

        protected HistoriqueVendeurAction put(String key, Object value) {
            try {
                // A BigDecimal goes in as plain text, so 1E+3 is stored as 1000 with no exponent
                // or float rounding. null becomes JSON null, so the key is still present. If
                // JSONObject rejects the value, the JSONException is ignored and the key is
                // missing.
                jsonParams.put(key, value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : (value == null ? JSONObject.NULL : value));
            } catch (JSONException ignored) {
            }
            // Returns this so constructors can chain several puts.
            return this;
        }
    }

    public static class UPDATE_QUANTITY_LINE extends HistoriqueVendeurAction {
        /**
         * Records the new line quantity under qte.
         */
        public UPDATE_QUANTITY_LINE(LMBMetaModel doc, LMBMetaContent line, BigDecimal newQty) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_QUANTITY_LINE, doc, line);
            put("qte", newQty);
        }
    }

    public static class UPDATE_TARIF_LINE extends HistoriqueVendeurAction {
        public UPDATE_TARIF_LINE(LMBMetaModel doc, LMBMetaContent line, long idTarif) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_TARIF_LINE, doc, line);
            put("id_tarif", idTarif);
        }
    }

    public static class UPDATE_PUTTC_TVA_LINE extends HistoriqueVendeurAction {
        /**
         * Either value may be null, and only the one given is recorded. A price-only change stores
         * pu_ttc alone; a VAT change stores the VAT model's key as id_tva.
         */
        public UPDATE_PUTTC_TVA_LINE(LMBMetaModel doc, LMBMetaContent line, BigDecimal puTtc, LMBMetaModel tva) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_PUTTC_TVA_LINE, doc, line);
            if (puTtc != null) {
                put("pu_ttc", puTtc);
            }
            if (tva != null) {
                put("id_tva", tva.getKeyValue());
            }
        }
    }

    public static class UPDATE_REMISE_LINE extends HistoriqueVendeurAction {
        public UPDATE_REMISE_LINE(LMBMetaModel doc, LMBMetaContent line, BigDecimal remise) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_REMISE_LINE, doc, line);
            put("remise", remise);
        }
    }

    public static class DELETE_LINE extends HistoriqueVendeurAction {
        public DELETE_LINE(LMBMetaModel doc, LMBMetaContent line) {
            super(LMBHistoEventAction.EVENTS_ACTION.DELETE_LINE, doc, line);
        }
    }

    public static class UPDATE_REMISE_PANIER extends HistoriqueVendeurAction {
        /**
         * Basket-wide actions pass no line, so idContenu is 0.
         */
        public UPDATE_REMISE_PANIER(LMBMetaModel doc, BigDecimal remise) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_REMISE_PANIER, doc, null);
            put("remise", remise);
        }
    }

    public static class UPDATE_ATTENTE_REPRISE_PANIER extends HistoriqueVendeurAction {
        public UPDATE_ATTENTE_REPRISE_PANIER(LMBMetaModel doc, String statut) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_ATTENTE_REPRISE_PANIER, doc, null);
            put("statut", statut);
        }
    }

    public static class UPDATE_TARIF_PANIER extends HistoriqueVendeurAction {
        public UPDATE_TARIF_PANIER(LMBMetaModel doc, long idTarif) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_TARIF_PANIER, doc, null);
            put("id_tarif", idTarif);
        }
    }

    public static class DELETE_PANIER extends HistoriqueVendeurAction {
        public DELETE_PANIER(LMBMetaModel doc) {
            super(LMBHistoEventAction.EVENTS_ACTION.DELETE_PANIER, doc, null);
        }
    }

    public static class UPDATE_PUTTC_ARTICLE extends HistoriqueVendeurAction {
        public UPDATE_PUTTC_ARTICLE(LMBMetaModel article, BigDecimal puTtc) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_PUTTC_ARTICLE, article, null);
            put("pu_ttc", puTtc);
        }
    }

    public static class UPDATE_PUHT_ARTICLE extends HistoriqueVendeurAction {
        public UPDATE_PUHT_ARTICLE(LMBMetaModel article, BigDecimal puHt) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_PUHT_ARTICLE, article, null);
            put("pu_ht", puHt);
        }
    }

    public static class UPDATE_TRANSFERT_TABLE extends HistoriqueVendeurAction {
        /**
         * Records the source and target table ids in a single entry.
         */
        public UPDATE_TRANSFERT_TABLE(LMBMetaModel doc, long idTableFrom, long idTableTo) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_TRANSFERT_TABLE, doc, null);
            put("id_table_from", idTableFrom);
            put("id_table_to", idTableTo);
        }
    }

    public static class UPDATE_VENDEUR_LINE extends HistoriqueVendeurAction {
        /**
         * id_vendeur_ligne is the seller given to the line, distinct from idVendeur, which is the
         * seller making the change.
         */
        public UPDATE_VENDEUR_LINE(LMBMetaModel doc, LMBMetaContent line, long idVendeur) {
            super(LMBHistoEventAction.EVENTS_ACTION.UPDATE_VENDEUR_LINE, doc, line);
            put("id_vendeur_ligne", idVendeur);
        }
    }

    public static class VENDEUR_ANNULATION_REGLEMENT extends HistoriqueVendeurAction {
        /**
         * Here the model is the seller rather than a document, and montant is kept as plain text.
         */
        public VENDEUR_ANNULATION_REGLEMENT(LMBMetaModel vendeur, BigDecimal montant) {
            super(LMBHistoEventAction.EVENTS_ACTION.VENDEUR_ANNULATION_REGLEMENT, vendeur, null);
            put("montant", montant);
        }
    }

    /**
     * Records the permission string. The model is the document for VENTE_INTERVENTION_SUPERVISEUR
     * and the supervisor for VENDEUR_INTERVENTION_SUPERVISEUR.
     */
    public static class VENTE_INTERVENTION_SUPERVISEUR extends HistoriqueVendeurAction {
        public VENTE_INTERVENTION_SUPERVISEUR(LMBMetaModel doc, String permission) {
            super(LMBHistoEventAction.EVENTS_ACTION.VENTE_INTERVENTION_SUPERVISEUR, doc, null);
            put("permission", permission);
        }
    }

    public static class VENDEUR_INTERVENTION_SUPERVISEUR extends HistoriqueVendeurAction {
        public VENDEUR_INTERVENTION_SUPERVISEUR(LMBMetaModel superviseur, String permission) {
            super(LMBHistoEventAction.EVENTS_ACTION.VENDEUR_INTERVENTION_SUPERVISEUR, superviseur, null);
            put("permission", permission);
        }
    }

    // ------------------------------------------------------------------ holders

    /**
     * Registre des types d'événements de l'application (l'application peut en ajouter) et des
     * entrées d'historique en attente d'écriture.
     */
    public static class HistoriqueVendeurHolder {

        /**
         * Protected so a subclass can set its own holder before the first getInstance; otherwise
         * the default LMBHistoriqueVendeurHolder is created on first use.
         */
        protected static HistoriqueVendeurHolder SINGLETON;

        public static HistoriqueVendeurHolder getInstance() {
            if (SINGLETON == null) {
                SINGLETON = new LMBHistoriqueVendeurHolder();
            }
            return SINGLETON;
        }

        public LMBHistoEventType.EventsType getEventTypeByRef(String ref) {
            // Returns a new event type object on each call for the four built-in refs, and null
            // for any other. ref must not be null, since a switch on a null String throws
            // NullPointerException.
            switch (ref) {
                case LMBHistoVente.EventTypeVente.REF:
                    return new LMBHistoVente.EventTypeVente();
                case LMBHistoCommande.EventTypeCommande.REF:
                    return new LMBHistoCommande.EventTypeCommande();
                case LMBHistoArticle.EventTypeArticle.REF:
                    return new LMBHistoArticle.EventTypeArticle();
                case LMBHistoVendeur.EventTypeVendeur.REF:
                    return new LMBHistoVendeur.EventTypeVendeur();
                default:
                    return null;
            }
        }
    }

    public static class LMBHistoriqueVendeurHolder extends HistoriqueVendeurHolder {

        /**
         * Static, so pending entries are shared across all holder instances; access is guarded by
         * synchronizing on the list itself.
         */
        private static final List<LMBHistoAbstract<?>> pending = new ArrayList<>();

        /**
         * A static method hiding the parent's, so it returns the same shared singleton.
         */
        public static HistoriqueVendeurHolder getInstance() {
            return HistoriqueVendeurHolder.getInstance();
        }

        public static void addHistorique(LMBHistoAbstract<?> histo) {
            synchronized (pending) {
                pending.add(histo);
            }
        }

        /** Écrit en base les entrées en attente. */
        public static void saveInDatabase() {
            List<LMBHistoAbstract<?>> toSave;
            synchronized (pending) {
                // The list is copied and cleared under the lock, then saved outside it, so
                // addHistorique never waits on database writes. Entries added during the loop wait
                // for the next call.
                toSave = new ArrayList<>(pending);
                pending.clear();
            }
            for (LMBHistoAbstract<?> histo : toSave) {
                // save() takes the unqueued path of LMBMetaModel.save, calling QueryExecutor
                // directly rather than queuing on MetaFront.
                histo.save();
            }
        }
    }
}
