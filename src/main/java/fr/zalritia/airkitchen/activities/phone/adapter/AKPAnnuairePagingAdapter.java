/*
 * Client directory paging adapter whose selection attaches the chosen client to the current sale
 * through ListenerUtils, then moves AKPhoneAccueilActivity to page 2.
 */
package fr.zalritia.airkitchen.activities.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import fr.zalritia.airkitchen.AKPhoneAccueilActivity;
import fr.zalritia.commons.activities.phone.adapter.PAnnuairePagingAdapter;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;

public class AKPAnnuairePagingAdapter extends PAnnuairePagingAdapter {

    public AKPAnnuairePagingAdapter(Activity activity, AbsListView view, View emptyView, String filtre) {
        super(activity, view, emptyView, filtre);
    }

    @Override
    protected void initSelectClientListener(LMBClient clientToSelected){
        // Success and error both go to page 2, so the user leaves the directory even when
        // attaching the client fails; the ResultSetClient on error is not read.
        ListenerUtils.setClientForCurrentVente(activity, clientToSelected, new ListenerUtils.SelectClientListener(){
            @Override
            public void onSuccess() {
                AKPhoneAccueilActivity.goToPage(activity, 2);
            }

            @Override
            public void onError(LMDocument.ResultSetClient resultSetClient) {
                AKPhoneAccueilActivity.goToPage(activity, 2);
            }
        });
    }
}
