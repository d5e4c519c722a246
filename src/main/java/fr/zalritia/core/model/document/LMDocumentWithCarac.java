/*
 * Keeps a per-document list of characteristic values that every accessor shares. The list is
 * loaded on first use from a table named by the concrete carac type. Lookups go through findCarac
 * on that list. setCaracValue and removeCarac write to the table at once when the document already
 * has a key, and doSaveOrUpdate writes every held value after the document itself is saved. The
 * class also builds preparation bons from its lines, saving the document first so the bon can
 * refer to it.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Document portant des caractéristiques (table, couverts, type de vente, codes promo...) rangées
 * dans sa table de caractéristiques, et produisant des bons de préparation pour la cuisine.
 */
public abstract class LMDocumentWithCarac<T extends LMBDocLineStandard, C extends ModelCarac> extends LMDocument<T> implements HasCarac<C> {

    /**
     * Null until loaded: the constructors that rebuild from stored data or a Parcel leave it
     * unset, so the first getListOfCaracs call reads it from the table, while the other
     * constructors start with an empty list.
     */
    protected List<C> listOfCaracs;

    public LMDocumentWithCarac() {
        super();
        listOfCaracs = new ArrayList<>();
    }

    public LMDocumentWithCarac(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMDocumentWithCarac(Client client, LMBVendeur vendeur, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, date, modeCalcul, idTarif);
        listOfCaracs = new ArrayList<>();
    }

    public LMDocumentWithCarac(Client client, LMBVendeur vendeur, RemisesInstanceObject remises, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, remises, date, modeCalcul, idTarif);
        listOfCaracs = new ArrayList<>();
    }

    protected LMDocumentWithCarac(Parcel in) {
        super(in);
    }

    /**
     * Valeur de caractéristique propre au type de document (VenteCarac, CommandeCarac).
     */
    protected abstract C newCarac(LMBCaracteristique carac, String value);

    /**
     * Builds one carac value from a row of its table; only the lazy load in getListOfCaracs calls
     * it.
     */
    protected abstract C caracFromRow(HashMap<String, Object> row);

    @Override
    public List<C> getListOfCaracs() {
        // Loads only once, so later calls return the cached list even if the table changes. An
        // unsaved document (key 0 or less) gets an empty list without any query.
        if (listOfCaracs == null) {
            listOfCaracs = new ArrayList<>();
            if (getKeyValue() > 0) {
                // A throwaway value, built only to learn the table name and the column that holds
                // the document key.
                C model = newCarac(null, "");
                for (HashMap<String, Object> row : QueryExecutor.rawSelect("SELECT * FROM " + model.getSqlTable() + " WHERE " + model.getModelKeyName() + " = " + getKeyValue())) {
                    listOfCaracs.add(caracFromRow(row));
                }
            }
        }
        return listOfCaracs;
    }

    @Override
    public java.util.Map<String, Object> getMapForEDI() {
        java.util.Map<String, Object> map = super.getMapForEDI();
        List<java.util.Map<String, Object>> caracs = new ArrayList<>();
        // Goes through the getter, so exporting may trigger the lazy load; each value becomes an
        // {id_carac, valeur} map, and the list goes under the key caracs.
        for (C carac : getListOfCaracs()) {
            java.util.Map<String, Object> c = new HashMap<>();
            c.put("id_carac", carac.getIdCarac());
            c.put("valeur", carac.getValue());
            caracs.add(c);
        }
        map.put("caracs", caracs);
        return map;
    }

    @Override
    public String getCaracTableName() {
        return newCarac(null, "").getSqlTable();
    }

    /**
     * Copies the given list, so later changes to the caller's list don't reach the document;
     * nothing is written here, only at the next doSaveOrUpdate.
     */
    public void setListCaracs(List<C> caracs) {
        this.listOfCaracs = new ArrayList<>(caracs);
    }

    /**
     * Linear scan that returns the first value with that id, or null; it triggers the lazy load if
     * the list is not loaded yet.
     */
    private C findCarac(long idCarac) {
        for (C carac : getListOfCaracs()) {
            if (carac.getIdCarac() == idCarac) {
                return carac;
            }
        }
        return null;
    }

    /**
     * A null id gives null, as does an id with no value on this document.
     */
    public String getDocCaracValue(Long idCarac) {
        if (idCarac == null) {
            return null;
        }
        C carac = findCarac(idCarac);
        return carac == null ? null : carac.getValue();
    }

    public String getDocCaracValue(LMBCaracteristique carac) {
        return carac == null ? null : getDocCaracValue(carac.getKeyValue());
    }

    public boolean hasValueFor(LMBCaracteristique carac) {
        return carac != null && findCarac(carac.getKeyValue()) != null;
    }

    /**
     * Pose (ou remplace) la valeur d'une caractéristique et l'enregistre si le document l'est.
     */
    public void setCaracValue(C carac) {
        // Dropping the old entry before appending keeps one value per characteristic id. An
        // unsaved document only holds the value in memory until doSaveOrUpdate writes it with the
        // new key.
        C existing = findCarac(carac.getIdCarac());
        if (existing != null) {
            getListOfCaracs().remove(existing);
        }
        getListOfCaracs().add(carac);
        if (getKeyValue() > 0 && isSaveEnabled()) {
            carac.save(getKeyValue());
        }
    }

    public void setCaracValue(LMBCaracteristique carac, String value) {
        if (carac != null) {
            setCaracValue(newCarac(carac, value));
        }
    }

    /**
     * Removes every in-memory entry with that id and, for a saved document, deletes the matching
     * row by document key and id_carac.
     */
    public void removeCarac(LMBCaracteristique carac) {
        Iterator<C> it = getListOfCaracs().iterator();
        while (it.hasNext()) {
            C c = it.next();
            if (c.getIdCarac() == carac.getKeyValue()) {
                it.remove();
                if (getKeyValue() > 0) {
                    DatabaseMaster.getInstance().getDatabase().delete(c.getSqlTable(), c.getModelKeyName() + " = ? AND " + ModelCarac.ID_CARAC + " = ?",
                            new String[]{String.valueOf(getKeyValue()), String.valueOf(c.getIdCarac())});
                }
            }
        }
    }

    /**
     * Enregistre aussi les caractéristiques (elles ont besoin de la clé du document).
     */
    @Override
    public boolean doSaveOrUpdate(boolean send) {
        // The parent save comes first because each carac save needs the document key. Reading the
        // field rather than the getter means a list that was never loaded stays unloaded and
        // nothing is rewritten.
        boolean done = super.doSaveOrUpdate(send);
        if (done && getKeyValue() > 0 && listOfCaracs != null) {
            for (C carac : listOfCaracs) {
                carac.save(getKeyValue());
            }
        }
        return done;
    }

    /**
     * Codes promo saisis sur le document (caractéristique ref "codes_promo", liste JSON).
     */
    public JSONArray getAMCodesPromo() {
        // Finds the characteristic by its ref, then has GetterUtil parse its stored text as a JSON
        // array; getAMCoupon below works the same way with another ref.
        return GetterUtil.getJsonArray(getDocCaracValue(LMBCaracteristique.getIdCaracByRef("codes_promo")));
    }

    /**
     * Coupons d'animation présentés sur le document (caractéristique ref "coupons_am").
     */
    public JSONArray getAMCoupon() {
        return GetterUtil.getJsonArray(getDocCaracValue(LMBCaracteristique.getIdCaracByRef("coupons_am")));
    }

    // ------------------------------------------------------------------ bons de préparation

    public LMBBonPreparation getBdpForOrdre(int ordre) {
        // An unsaved document can have no bon, so this returns null without a query.
        if (getKeyValue() <= 0) {
            return null;
        }
        // Matches on document type, document id and preparation order, sorted by primary key
        // descending so that the most recent bon for that order comes first.
        return UIFront.get(LMBBonPreparation.class, LMBBonPreparation.SOURCE_KEY + " = '" + getDocTypeString() + "' AND "
                + LMBBonPreparation.SOURCE_ID + " = " + getKeyValue() + " AND " + LMBBonPreparation.ORDRE_PREPARATION + " = " + ordre
                + " ORDER BY " + LMBBonPreparation.PRIMARY + " DESC");
    }

    public LMBBonPreparation.BDPStatus getBdpStatutForOrdre(int ordre) {
        LMBBonPreparation bdp = getBdpForOrdre(ordre);
        return bdp == null ? null : bdp.getStatus();
    }

    /**
     * Bon de préparation de tout le document (ordre -1) : une ligne par ligne d'article.
     */
    public LMBBonPreparation generateFullBDP() {
        return generateBDP(-1, getContentList());
    }

    protected LMBBonPreparation generateBDP(int ordre, List<T> lines) {
        // An empty list returns null before anything is saved.
        if (lines.isEmpty()) {
            return null;
        }
        // Saves the document first so the new bon refers to a real document key.
        doSaveOrUpdate();
        LMBBonPreparation bdp = new LMBBonPreparation(this, ordre);
        // Maps each document line key to the key of its bon line, so that child lines can point to
        // their parent's bon line.
        HashMap<Long, Long> idsBdp = new HashMap<>();
        for (T line : lines) {
            LMBDocLineBdp bdpLine = new LMBDocLineBdp(0, line, line.getQuantity(), line.getOrdrePreparation(), line.getComment(),
                    line.getIdParentLine() > 0 && idsBdp.containsKey(line.getIdParentLine()) ? idsBdp.get(line.getIdParentLine()) : -1, line.getLmUuid());
            bdp.addLine(bdpLine);
            // Saving inside the loop is what gives bdpLine its key before it is recorded in
            // idsBdp.
            bdp.save(false);
            idsBdp.put(line.getKeyValue(), bdpLine.getKeyValue());
        }
        bdp.save(false);
        return bdp;
    }
}
