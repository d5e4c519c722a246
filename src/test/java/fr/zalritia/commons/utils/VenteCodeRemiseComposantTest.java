/*
 * Checks the input component built for a discount code: its default value and whether a typed
 * value passes the code's rule. A helper builds a VenteCodeRemise from a map with a discount type
 * and a list of values, asks getComposant for the matching component, and types a value only when
 * one is given. The tests cover bounded, free, fixed and list types.
 */
package fr.zalritia.commons.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import fr.zalritia.core.model.remise.VenteCodeRemise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The value typed for a discount code is checked against the code's rule. */
@RunWith(RobolectricTestRunner.class)
public class VenteCodeRemiseComposantTest {

    /**
     * With saisie null no value is typed, so getValue returns the component's starting value.
     */
    private static VenteCodeRemiseComposant composant(String type, String valeurs, String saisie) {
        HashMap<String, Object> datas = new HashMap<>();
        datas.put(VenteCodeRemise.TYPE_REMISE, type);
        datas.put(VenteCodeRemise.VALEURS, valeurs);
        VenteCodeRemiseComposant c = VenteCodeRemiseComposant.getComposant(RuntimeEnvironment.getApplication(), new VenteCodeRemise(datas));
        // Values are typed as text with a dot decimal, such as "20.01".
        if (saisie != null) c.setValue(saisie);
        return c;
    }

    @Test
    public void boundsIncludedFreeRateCappedFixedAndListAsGiven() {
        // Bounded code: both bounds pass, outside them fails; it starts at its minimum.
        assertEquals("5", composant("taux_variable", "[5, 20]", null).getValue());
        assertTrue(composant("taux_variable", "[5, 20]", "5").checkValue());
        assertTrue(composant("montant_variable", "[5, 20]", "20").checkValue());
        // 20.01 and 4.99 fall just outside the bounds 5 and 20, which is where the inclusive check
        // stops passing.
        assertFalse(composant("taux_variable", "[5, 20]", "20.01").checkValue());
        assertFalse(composant("taux_variable", "[5, 20]", "4.99").checkValue());
        // Free rate: up to 100 %; free amount: anything.
        assertTrue(composant("taux_libre", "[]", "100").checkValue());
        // 101 is above the 100 % cap that applies to a free rate.
        assertFalse(composant("taux_libre", "[]", "101").checkValue());
        assertTrue(composant("montant_libre", "[]", "250").checkValue());
        // Fixed and list codes take their (first) configured value.
        assertEquals("7.5", composant("montant_fixe", "[7.5]", null).getValue());
        assertEquals("10", composant("taux_liste", "[10, 15]", null).getValue());
    }
}
