/*
 * Works with the details JSON that a document line holds for one effect: the effect kind, a total
 * quantity and a map from content line id to quantity. It is built either from stored details or
 * from plain values, and toJson writes the same shape back. toJson also adds a coupon_burn entry
 * when a coupon code is set. Extra application data and an ensemble manager can be attached to the
 * object, but they are never written to JSON.
 */
package fr.zalritia.core.model.animationMarketing;

import android.util.LongSparseArray;

import fr.zalritia.core.animationMarketing.ConditionsCheckEnsembles;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.process.AMApplicationExtraData;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

//model pour manipuler les details d'une ligne comptenant les conditions d'un effets
public class AMLineDetailObject {
    public AMEffetType.EFFETS effet;
    /**
     * Maps each content line id to the quantity tied to that line.
     */
    private LongSparseArray<Integer> linesAndQte;
    private int qte = 0;
    private static final String QTE = "qte";
    private Long idEffet;
    public static final String LINES = "lines";
    private static final String EFFET = "effet";
    /**
     * Same key as AMDocLine.COUPON_BURN, so a line whose details come from toJson exposes this
     * coupon through getCouponBurn.
     */
    private static final String COUPON = "coupon_burn";
    private static final String ID_EFFET = "id_effet";
    private String coupon;
    private AMApplicationExtraData extras;
    private ConditionsCheckEnsembles.EnsembleManager ensembleManager;


    public AMLineDetailObject(Long idEffet, JSONObject detailsObj){
        this.qte = GetterUtil.getInt(detailsObj, QTE);
        try{
            // An effet text that is not an EFFETS name falls back to COUPON.
            this.effet = AMEffetType.EFFETS.valueOf(GetterUtil.getString(detailsObj, EFFET));
        } catch (IllegalArgumentException e){
            this.effet = AMEffetType.EFFETS.COUPON;
        }

        this.idEffet = idEffet;

        linesAndQte = new LongSparseArray<>();
        JSONObject linesObj = GetterUtil.getJson(detailsObj, LINES);
        Iterator<String> iterator = linesObj.keys();
        while (iterator.hasNext()){
            String s = iterator.next();
            try {
                // JSON keys are strings, so each key is parsed back to a long id. append accepts
                // keys in any order but is fastest when they arrive ascending.
                linesAndQte.append(GetterUtil.getLong(s), GetterUtil.getInt(linesObj.get(s)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public AMLineDetailObject(Long idEffet, AMEffetType.EFFETS effet, int qte){
        // Starts with an empty line map.
        this(idEffet, effet, qte, new LongSparseArray<Integer>());
    }

    public AMLineDetailObject(Long idEffet, AMEffetType.EFFETS effet, int qte, LongSparseArray<Integer> linesAndQte){
        this.idEffet = idEffet;
        this.effet = effet;
        this.qte = qte;
        this.linesAndQte = linesAndQte;
    }

    public JSONObject toJson(){

        JSONObject details = new JSONObject();
        try {
            details.put(EFFET, effet);
            details.put(QTE, qte);
            JSONObject linesAndQteJson = new JSONObject();
            // Writes each line under a string key: id 12 with quantity 2 becomes "12":2, the form
            // the JSON constructor reads back.
            for(int c = 0 ; c < linesAndQte.size() ; c++){
                Long idLine = linesAndQte.keyAt(c);
                linesAndQteJson.put("" + idLine, linesAndQte.get(idLine));
            }
            details.put(LINES, linesAndQteJson);
            Log_Dev.am.d(getClass(), "toJSON", "Coupon : " + coupon);
            // The coupon is wrapped in a Coupon with no statut and a null error, so only its code
            // is stored, for example {"code":"ABC"}.
            if(StringUtils.isNotBlank(coupon)) {
                AMDocLine.Coupon newCoupon = new AMDocLine.Coupon(coupon);
                details.put(COUPON, newCoupon.toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }

    public void put(AMApplicationExtraData extra){
        this.extras = extra;
    }

    public AMApplicationExtraData getExtra(){
        return extras;
    }

    public void setCoupon(String coupon){
        Log_Dev.am.d(getClass(), "setCoupon", "Coupon : " + coupon);
        this.coupon = coupon;
    }

    public ConditionsCheckEnsembles.EnsembleManager getEnsembleManager(){
        return this.ensembleManager;
    }

    public void setEnsembleManager(ConditionsCheckEnsembles.EnsembleManager manager){
        this.ensembleManager = manager;
    }

    public void setQte(int qte){
        this.qte = qte;
    }

    /**
     * The array is kept by reference, and getLines returns the same array, so later changes made
     * through either show up in toJson.
     */
    public void setLines(LongSparseArray<Integer> linesAndQte){
        this.linesAndQte = linesAndQte;
    }

    public int getQte(){
        return this.qte;
    }

    public LongSparseArray<Integer> getLines(){
        return this.linesAndQte;
    }
}
