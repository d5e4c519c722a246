/*
 * Holds a line's unit-price detail (tariff price, optional promotional price, tariff id), picks
 * the price that applies, and converts to and from JSON.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Détail du prix unitaire d'une ligne : prix du tarif, prix promotionnel éventuel et tarif
 * d'origine.
 */
public class DetailPuObject {
    private final BigDecimal puTarif;
    private final BigDecimal puPromo;
    private final long idTarif;

    public DetailPuObject(BigDecimal puTarif, BigDecimal puPromo, long idTarif) {
        // A null tariff price becomes zero; a null promotion means there is none.
        this.puTarif = puTarif == null ? BigDecimal.ZERO : puTarif;
        this.puPromo = puPromo;
        this.idTarif = idTarif;
    }

    public BigDecimal getPuTarif() { return puTarif; }
    public BigDecimal getPuPromo() { return puPromo; }
    public long getIdTarif() { return idTarif; }

    public boolean hasPromo() {
        // Only a strictly lower promotion counts: with tariff 10, a promotion of 8 applies, while
        // 10 or 12 leave the price at 10.
        return puPromo != null && puPromo.compareTo(puTarif) < 0;
    }

    /**
     * Prix appliqué : la promotion quand elle est plus basse que le tarif.
     */
    public BigDecimal getPuTtc() {
        return hasPromo() ? puPromo : puTarif;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // toPlainString keeps amounts out of exponent notation in the stored JSON.
            json.put("pu_tarif", puTarif.toPlainString());
            if (puPromo != null) {
                json.put("pu_promo", puPromo.toPlainString());
            }
            json.put("id_tarif", idTarif);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static DetailPuObject fromJSON(JSONObject json) {
        // Without pu_tarif there is no detail and the result is null; pu_promo is read only when
        // present, so a missing promotion stays null after a round trip.
        if (json == null || !json.has("pu_tarif")) {
            return null;
        }
        return new DetailPuObject(GetterUtil.getBigDecimal(json, "pu_tarif"),
                json.has("pu_promo") ? GetterUtil.getBigDecimal(json, "pu_promo") : null, GetterUtil.getLong(json, "id_tarif"));
    }
}
