/*
 * Packs several string values into the single value held by ModelCarac, joined by a semicolon, and
 * splits them back apart in getValues.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Caractéristique d'article pouvant porter plusieurs valeurs (choix proposés à la vente) ; la
 * valeur enregistrée les joint par ";".
 */
public abstract class ModelArticleCarac extends ModelCarac {

    public static final String SEPARATEUR = ";";

    public ModelArticleCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public ModelArticleCarac(LMBCaracteristique carac, String[] values) {
        this(carac, Arrays.asList(values));
    }

    public ModelArticleCarac(LMBCaracteristique carac, List<String> values) {
        // ["S", "M"] is stored as "S;M"; a value that itself contains the separator comes back as
        // two values.
        super(carac, String.join(SEPARATEUR, values));
    }

    protected ModelArticleCarac(Parcel in) {
        super(in);
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        String value = getValue();
        if (value != null && !value.isEmpty()) {
            // A null or empty value gives an empty list; split drops trailing empty parts, so
            // "S;M;" reads as [S, M].
            values.addAll(Arrays.asList(value.split(SEPARATEUR)));
        }
        return values;
    }
}
