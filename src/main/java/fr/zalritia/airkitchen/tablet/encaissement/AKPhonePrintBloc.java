/*
 * Variant of AKPrintBloc that hides the print header, expands every line from the start and builds
 * no preparation-bon line.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.view.View;

import fr.zalritia.airkitchen.R;

public class AKPhonePrintBloc extends AKPrintBloc {
    public AKPhonePrintBloc(Activity activity) {
        super(activity);
    }

    @Override
    protected void initExpandLine() {
        mLayout.findViewById(R.id.encaissement_layout_print_header).setVisibility(View.GONE);
        expandAllLines();
    }

    @Override
    protected PrintBonFabricationLine initBonFabricationLine(){
        return null;
    }
}
