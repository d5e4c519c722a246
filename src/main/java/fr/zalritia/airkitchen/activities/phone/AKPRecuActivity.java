/*
 * Phone receipt screen that uses the tablet's AKPrintBloc and AKPrintLayout for its print options.
 * Documents are validated through AKActions_Bridge.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.encaissement.AKPrintBloc;
import fr.zalritia.airkitchen.tablet.encaissement.AKPrintLayout;
import fr.zalritia.airkitchencore.AKActions_Bridge;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementOptionLayout;
import fr.zalritia.commons.activities.encaissement.displayDatas.PrintBloc;
import fr.zalritia.commons.activities.phone.PRecuActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.model.document.LMDocument;

public class AKPRecuActivity extends PRecuActivity {

    @Override
    protected EncaissementOptionLayout getPrintLayout(ViewGroup parent) {
        // The cast holds because getPrintBloc in this class returns an AKPrintBloc. Each call
        // creates a new bloc.
        return new AKPrintLayout(parent, this, (AKPrintBloc) getPrintBloc(), getTiroirCaisseBloc());
    }

    @Override
    protected PrintBloc getPrintBloc() {
        return new AKPrintBloc(this);
    }

    @Override
    protected void launchValidationProcess(LMDocument lmDocument) {
        // The keyboard is hidden from layout_2 before validation starts. OnDocValidationProcess
        // receives the outcome.
        KeyboardUtils.hideKeyboard(getActivity(), layout_2);
        AKActions_Bridge.validateDoc(this, lmDocument, new OnDocValidationProcess(this));
    }
}
