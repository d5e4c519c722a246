/*
 * A drawer movement stored as a row of tiroir_caisses_moves, built by create from the current
 * terminal and seller state and saved through LMBMetaModel. Saving a brand-new row also records a
 * TiroirCaisseContenu from it, so the drawer contents only grow when create is followed by save.
 * The getters read back the type, currency, both amounts, the counted breakdown, the source and a
 * free JSON info_supp map. addInfoSupp rewrites that map as a whole string.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.res.Resources;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mouvement du tiroir-caisse (table tiroir_caisses_moves) : ouverture, fermeture, apport,
 * prélèvement, correction ou écart de contrôle, pour un type de règlement et une devise.
 */
public class TiroirCaisseMove extends LMBMetaModel {

    public static final String SQL_TABLE = "tiroir_caisses_moves";
    public static final String PRIMARY = "id_tiroir_caisse_move";
    public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";
    public static final String ID_REGLEMENT = "id_reglement";
    public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
    public static final String ID_DEVISE = "id_devise";
    public static final String MONTANT = "montant";
    public static final String MONTANT_DEVISE = "montant_devise";
    public static final String MOVE_TYPE = "move_type";
    public static final String INFO_SUPP = "info_supp";
    public static final String DETAILS_DEVISE = "details_devise";
    public static final String ID_SOURCE = "id_source";
    public static final String ID_USER = "id_user";
    public static final String DATE = "date";

    public TiroirCaisseMove() {
        super();
    }

    public TiroirCaisseMove(HashMap<String, Object> datas) {
        super(datas);
    }

    /**
     * Mouvement d'un montant (dans la devise donnée) pour le tiroir courant ; la source est le
     * contrôle qui l'a produit, quand il y en a un.
     */
    public static TiroirCaisseMove create(BigDecimal montantDevise, LMBDevise devise, TiroirCaisseMoveType.MOUVEMENT_TYPE type, TiroirCaisseControle source, long idReglementType) {
        TiroirCaisseMove move = new TiroirCaisseMove();
        TerminalCaisseHolder holder = TerminalCaisseHolder.getInstance();
        // With no drawer attached, the row gets -1 as its drawer id instead of failing.
        move.setData(ID_TIROIR_CAISSE, holder.hasTiroir() ? holder.getTiroirCaisse().getKeyValue() : -1L);
        move.setData(ID_REGLEMENT_TYPE, idReglementType);
        move.setData(ID_DEVISE, devise.getKeyValue());
        move.setData(MONTANT_DEVISE, montantDevise);
        // montant_devise keeps the amount as entered in the given currency. montant holds the same
        // amount converted by LMBDevise.Convertir into the current currency, so both values are
        // stored on every move.
        move.setData(MONTANT, LMBDevise.Convertir(montantDevise, devise, LMBDevise.getCurrentDevise()));
        move.setData(MOVE_TYPE, type.name());
        // Zero marks a move with no source control; the next line likewise stores 0 when no seller
        // is current.
        move.setData(ID_SOURCE, source == null ? 0L : source.getKeyValue());
        move.setData(ID_USER, VendeurHolder.getInstance().getCurrent() == null ? 0L : VendeurHolder.getInstance().getCurrent().getKeyValue());
        // The date is taken when the move is created, not when it is saved, and uses the request
        // formatter.
        move.setData(DATE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        // info_supp starts as an empty JSON object string, so getInfoSupp and addInfoSupp find
        // parseable JSON on a fresh move.
        move.setData(INFO_SUPP, new JSONObject().toString());
        return move;
    }

    /**
     * A new move enters the content of its drawer (the theoretical amounts read it).
     */
    @Override
    public LMBEvent.Type save(boolean queued) {
        LMBEvent.Type type = super.save(queued);
        // Only a CREATE result adds a contents row. Saving an existing move again does not insert
        // a second TiroirCaisseContenu, so the same move is not counted twice.
        if (type == LMBEvent.Type.CREATE) {
            new TiroirCaisseContenu(this).save();
        }
        return type;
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
        return new String[]{PRIMARY, ID_TIROIR_CAISSE, ID_REGLEMENT, ID_REGLEMENT_TYPE, ID_DEVISE, MONTANT, MONTANT_DEVISE, MOVE_TYPE, INFO_SUPP,
                DETAILS_DEVISE, ID_SOURCE, ID_USER, DATE};
    }

    public TiroirCaisseMoveType.MOUVEMENT_TYPE getType() {
        try {
            // A stored name that matches no constant is read as vente rather than raising an
            // error.
            return TiroirCaisseMoveType.MOUVEMENT_TYPE.valueOf(getDataAsString(MOVE_TYPE));
        } catch (IllegalArgumentException e) {
            return TiroirCaisseMoveType.MOUVEMENT_TYPE.vente;
        }
    }

    public String getDisplayableType(Resources resources) {
        // Returns the enum constant name as text; for example, a withdrawal shows as
        // "prelevement".
        return getType().name();
    }

    public Long getIdDevise() {
        return getDataAsLong(ID_DEVISE);
    }

    public LMBDevise getDevise() {
        return LMBDevise.getByID(getIdDevise());
    }

    public Long getIdReglementType() {
        return getDataAsLong(ID_REGLEMENT_TYPE);
    }

    public BigDecimal getMontant() {
        return getDataAsBigDecimal(MONTANT);
    }

    public BigDecimal getMontantDevise() {
        return getDataAsBigDecimal(MONTANT_DEVISE);
    }

    /**
     * Détail compté du mouvement (billets, pièces) dans sa devise.
     */
    public DeviseDetail getDeviseDetails() {
        JSONObject details = getDataAsJson(DETAILS_DEVISE);
        // Details count as present only when the stored JSON contains id_devise. Otherwise the
        // result is null, so callers must handle moves recorded without a counted breakdown.
        return details.has("id_devise") ? new DeviseDetail(details) : null;
    }

    /**
     * Mouvement à l'origine d'une correction.
     */
    public Object getSource() {
        long id = getDataAsLong(ID_SOURCE);
        // An id of zero or less, which is what create stores when there is no source, gives null
        // without any lookup. A positive id is fetched through UIFront as a TiroirCaisseMove.
        return id > 0 ? fr.zalritia.core.database.UIFront.getById(TiroirCaisseMove.class, id) : null;
    }

    public Object getInfoSupp(String key) {
        // Parses info_supp on every call. opt returns null for an absent key.
        return GetterUtil.getJson(getData(INFO_SUPP)).opt(key);
    }

    public void addInfoSupp(String key, JSONArray value) {
        // Reads the whole JSON string, puts the key and writes the whole string back, so an
        // existing key is replaced. If put throws, the exception is only printed and the unchanged
        // object is still written.
        JSONObject infos = GetterUtil.getJson(getData(INFO_SUPP));
        try {
            infos.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(INFO_SUPP, infos.toString());
    }
}
