/*
 * Maps a payment mode row and reads its settings from the params JSON column, each getter falling
 * back to a default when a key is absent. The static get methods load modes through UIFront:
 * active ones ordered by ordre, optionally filtered through a join on the direction of their
 * payment type. The payment type is loaded once, cached, and then drives the direction,
 * overpayment and customer-account checks. montantMaxOnCurrentVente is per-sale state that callers
 * set and that is held only in memory.
 */
package fr.zalritia.core.model.payment;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mode de règlement proposé à l'encaissement (un type de règlement avec ses réglages : devises,
 * trop-perçu, contrôle des chèques, modes de remboursement...). Table reglements_modes ; les
 * réglages sont dans la colonne params (JSON).
 */
public class ReglementMode extends LMBMetaModel {

    public static final String SQL_TABLE = "reglements_modes";
    public static final String PRIMARY = "id_reglement_mode";
    public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
    public static final String LIB = "lib";
    public static final String ORDRE = "ordre";
    public static final String GROUPE = "groupe";
    public static final String GROUPE_RC = "groupe_rc";
    public static final String ACTIF = "actif";
    public static final String PARAMS = "params";

    /**
     * Not a column: it lives only on this instance and stays null until
     * setMontantMaxOnCurrentVente is called.
     */
    private BigDecimal montantMaxOnCurrentVente;
    /**
     * Cache filled on the first getReglementType call; changing id_reglement_type afterwards does
     * not refresh it.
     */
    private ReglementType reglementType;

    public ReglementMode() {
        super();
    }

    public ReglementMode(HashMap<String, Object> datas) {
        super(datas);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, ID_REGLEMENT_TYPE, LIB, ORDRE, GROUPE, GROUPE_RC, ACTIF, PARAMS};
    }

    // ----- lecture

    public static ReglementMode get(Long id) {
        // A null id returns null without any lookup.
        return id == null ? null : UIFront.getById(ReglementMode.class, id);
    }

    /**
     * Modes actifs, dans leur ordre d'affichage.
     */
    public static List<ReglementMode> get() {
        // Only rows with actif = 1 are returned, while isActifLMB also treats a missing flag as
        // active.
        return UIFront.getListOf(ReglementMode.class, "SELECT * FROM " + SQL_TABLE + " WHERE " + ACTIF + " = 1 ORDER BY " + ORDRE, false);
    }

    public static List<ReglementMode> get(ReglementType.Direction direction) {
        // The direction enum's name is compared with the type's direction column, so stored values
        // must match the enum constant names, such as sortant.
        return UIFront.getListOf(ReglementMode.class, "SELECT m.* FROM " + SQL_TABLE + " m JOIN " + ReglementType.SQL_TABLE + " t ON t."
                + ReglementType.PRIMARY + " = m." + ID_REGLEMENT_TYPE + " WHERE m." + ACTIF + " = 1 AND t." + ReglementType.DIRECTION
                + " = '" + direction.name() + "' ORDER BY m." + ORDRE, false);
    }

    /**
     * Premier mode actif d'un type de règlement (ex. le mode espèces entrant).
     */
    public static ReglementMode getFirstOfType(long idReglementType) {
        return UIFront.get(ReglementMode.class, ID_REGLEMENT_TYPE + " = " + idReglementType + " AND " + ACTIF + " = 1");
    }

    private JSONObject getParamsJson() {
        return getDataAsJson(PARAMS);
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    public int getOrdre() {
        return getDataAsInt(ORDRE);
    }

    public String getGroup() {
        return getDataAsString(GROUPE);
    }

    public String getGroupRC() {
        return getDataAsString(GROUPE_RC);
    }

    public boolean isActifLMB() {
        return !hasData(ACTIF) || getDataAsBoolean(ACTIF);
    }

    public ReglementType getReglementType() {
        if (reglementType == null) {
            reglementType = ReglementType.get(getDataAsLong(ID_REGLEMENT_TYPE));
        }
        return reglementType;
    }

    public boolean isEntrant() {
        // With no resolvable type, the mode counts as entrant.
        ReglementType type = getReglementType();
        return type == null || type.isEntrant();
    }

    // ----- réglages

    /**
     * Un mode espèces rend la monnaie par défaut ; les autres refusent le trop-perçu sauf réglage.
     */
    public boolean getAutoriserTropPercu() {
        JSONObject params = getParamsJson();
        // An explicit autoriser_trop_percu setting wins; otherwise only an espèces type allows
        // overpayment, and a mode without a type refuses it.
        if (params.has("autoriser_trop_percu")) {
            return GetterUtil.getBoolean(params, "autoriser_trop_percu");
        }
        ReglementType type = getReglementType();
        return type != null && type.isEspeces();
    }

    /**
     * Mode proposé pour rendre rapidement le trop-perçu (ex. espèces sortant), ou null.
     */
    public ReglementMode getRenduRapideTropPercu() {
        // A missing or non-positive id means no quick-change mode; otherwise the mode is loaded by
        // id and can still be null if no row matches.
        long id = GetterUtil.getLong(getParamsJson(), "id_mode_rendu_rapide");
        return id > 0 ? get(id) : null;
    }

    public boolean getAcceptDeconnecte() {
        // Defaults to true when the key is absent, unlike the cheque settings below, which default
        // to false.
        return GetterUtil.getBoolean(getParamsJson(), "accept_deconnecte", true);
    }

    public boolean getControleValiditeCheque() {
        return GetterUtil.getBoolean(getParamsJson(), "controle_validite_cheque", false);
    }

    public boolean getDemanderInfosCheque() {
        return GetterUtil.getBoolean(getParamsJson(), "demander_infos_cheque", false);
    }

    public boolean getDemanderEcheance() {
        return GetterUtil.getBoolean(getParamsJson(), "demander_echeance", false);
    }

    public String getMessageControleImpossible() {
        return GetterUtil.getString(getParamsJson(), "message_controle_impossible");
    }

    public String getMessageForcageCheque() {
        return GetterUtil.getString(getParamsJson(), "message_forcage_cheque");
    }

    public boolean isAllDevisesAutorisees() {
        // An empty or missing devises_autorisees list means every currency is allowed, not none.
        return getIdsDevisesAutorisees().isEmpty();
    }

    private List<Long> getIdsDevisesAutorisees() {
        List<Long> ids = new ArrayList<>();
        JSONArray array = GetterUtil.getJsonArray(getParamsJson(), "devises_autorisees");
        for (int i = 0; i < array.length(); i++) {
            // optLong yields 0 for entries that are not numbers, so such entries become id 0.
            ids.add(array.optLong(i));
        }
        return ids;
    }

    public List<LMBDevise> getDevisesAutorisees() {
        List<LMBDevise> devises = new ArrayList<>();
        for (Long id : getIdsDevisesAutorisees()) {
            // Ids with no matching currency are dropped, so the result can be shorter than the
            // configured list.
            LMBDevise devise = UIFront.getById(LMBDevise.class, id);
            if (devise != null) {
                devises.add(devise);
            }
        }
        return devises;
    }

    private List<ReglementMode> getModes(String key) {
        List<ReglementMode> modes = new ArrayList<>();
        JSONArray array = GetterUtil.getJsonArray(getParamsJson(), key);
        for (int i = 0; i < array.length(); i++) {
            // Ids that match no mode are dropped; an inactive mode is still returned, because
            // get(Long) does not filter on actif.
            ReglementMode mode = get(array.optLong(i));
            if (mode != null) {
                modes.add(mode);
            }
        }
        return modes;
    }

    /**
     * Modes autorisés pour rembourser un retour payé avec ce mode (par défaut, lui-même s'il peut
     * sortir, sinon les modes sortants).
     */
    public List<ReglementMode> getModesRemboursementRetour() {
        // With no configured list, every active outgoing mode is offered, whatever this mode's own
        // direction.
        List<ReglementMode> modes = getModes("modes_remboursement_retour");
        return modes.isEmpty() ? get(ReglementType.Direction.sortant) : modes;
    }

    public List<ReglementMode> getModesRemboursementTropPercu() {
        List<ReglementMode> modes = getModes("modes_remboursement_trop_percu");
        // The same fallback to all active outgoing modes applies when
        // modes_remboursement_trop_percu is empty.
        return modes.isEmpty() ? get(ReglementType.Direction.sortant) : modes;
    }

    // ----- plafond du mode pour la vente en cours (remboursements)

    public BigDecimal getMontantMaxForCurrentVente() {
        return montantMaxOnCurrentVente;
    }

    public void setMontantMaxOnCurrentVente(BigDecimal montant) {
        this.montantMaxOnCurrentVente = montant;
    }

    /**
     * Visibilité et disponibilité du mode pour le document : un mode entrant sert aux
     * encaissements (reste à payer positif), un mode sortant aux rendus et remboursements.
     */
    public ReglementsTypes.StatutForVente getStatutForVente(LMDocument doc, boolean isEntrant) {
        // A mode whose direction differs from the one requested is hidden: an entrant mode asked
        // for with isEntrant false returns HIDDEN.
        if (isEntrant() != isEntrant) {
            return ReglementsTypes.StatutForVente.HIDDEN;
        }
        ReglementType type = getReglementType();
        // Customer account, credit note and loyalty types need a client on the document, so with
        // no document or no client they are shown but disabled.
        if (type != null && (ReglementType.REF_COMPTE_CLIENT.equals(type.getRef()) || ReglementType.REF_AVOIR.equals(type.getRef()) || ReglementType.REF_FIDELITE.equals(type.getRef()))
                && (doc == null || doc.getClient() == null)) {
            return ReglementsTypes.StatutForVente.DISABLED;
        }
        return ReglementsTypes.StatutForVente.OK;
    }

    @Override
    public String toString() {
        // Returns the label, so converting a mode to a string shows its lib.
        return getLibelle();
    }
}
