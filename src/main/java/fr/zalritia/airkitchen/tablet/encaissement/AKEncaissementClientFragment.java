/*
 * Encaissement client fragment that plugs in the AirKitchen print block. It turns off printing
 * without prices and builds its option layout from an AKPrintBloc and the inherited cash-drawer
 * block.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementClientFragment;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementOptionLayout;
import fr.zalritia.commons.activities.encaissement.displayDatas.PrintBloc;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.model.clients.Client;

public class AKEncaissementClientFragment extends EncaissementClientFragment {

    public AKEncaissementClientFragment(Activity activity, ViewGroup container, OnDataRefresh dataRefreshListener, Client client) {
        super(activity, container, dataRefreshListener, client);
    }

    protected boolean isPrintWithoutPriceActive() {
        return false;
    }

    @Override
    protected PrintBloc getPrintBloc(Activity activity) {
        // The activity argument is not used; getActivity() supplies the context instead.
        return new AKPrintBloc(getActivity());
    }
    @Override
    protected EncaissementOptionLayout getPrintLayout(ViewGroup container) {
        // Each call asks getPrintBloc for a new AKPrintBloc. The cast holds because getPrintBloc
        // above always returns one.
        return new EncaissementOptionLayout(container, activity, (AKPrintBloc) getPrintBloc(activity), getTiroirCaisseBloc());
    }
}
