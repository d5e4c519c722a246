/*
 * Option layout that only narrows the print-bloc parameter to AKPrintBloc and passes every
 * argument unchanged to the parent constructor.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementOptionLayout;
import fr.zalritia.commons.activities.encaissement.displayDatas.TiroirCaisseBloc;

public class AKPrintLayout extends EncaissementOptionLayout {

    public AKPrintLayout(ViewGroup container, Activity activity, AKPrintBloc printBloc, TiroirCaisseBloc tiroirCaisseBloc) {
        super(container, activity, printBloc, tiroirCaisseBloc);
    }


}
