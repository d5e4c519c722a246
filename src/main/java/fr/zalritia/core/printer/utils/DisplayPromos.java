/*
 * Turns one discount into the columns of its ticket line. The TypePromo flags of the discount
 * decide which parts are shown.
 */
package fr.zalritia.core.printer.utils;

import android.content.Context;

import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.TypePromo;

import java.util.ArrayList;
import java.util.List;

/**
 * Ligne imprimée d'une remise : libellé (et pourcentage) à gauche, montant déduit à droite, selon
 * ce que le type de promotion autorise à afficher. Liste vide si rien n'est affichable.
 */
public class DisplayPromos {

    public static List<ColLine> addLines(Context context, Remise remise) {
        List<ColLine> cols = new ArrayList<>();
        TypePromo type = TypePromo.getTypeOfRemise(context, remise);
        String lib = "";
        if (type.isDisplayLibelle()) {
            lib = remise.getLib(context);
        }
        if (type.isDisplayPourcent()) {
            // Joins the label and the displayable value. trim removes the leading space when the
            // label is hidden, so a value of "10 %" alone gives "10 %" and a label "Soldes" gives
            // "Soldes 10 %".
            lib = (lib + " " + remise.getDisplayableValue()).trim();
        }
        if (type.isDisplayMontant()) {
            cols.add(new ColLine(" " + lib, JsonWrapperReader.TextAlign.LEFT, 65f));
            cols.add(new ColLine("-" + LMBPriceDisplay.getDisplayablePriceWithDevise(remise.getMontantTTC(), true), JsonWrapperReader.TextAlign.RIGHT, 35f));
        } else if (!lib.isEmpty()) {
            cols.add(new ColLine(" " + lib, JsonWrapperReader.TextAlign.LEFT));
        }
        return cols;
    }
}
