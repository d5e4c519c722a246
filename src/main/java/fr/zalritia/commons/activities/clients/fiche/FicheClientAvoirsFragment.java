/*
 * Shows the avoirs used by a client in a list, newest first. initView inflates the layout and
 * starts an asynchronous fetch while a progress overlay is shown. The result is handled on the UI
 * thread: the overlay is dismissed, the list is sorted and either the header with the list or a
 * no-result layout is shown. Each row shows the date, barcode, availability and amount of one
 * avoir. refresh does nothing, so the list is only loaded when the view is built.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientAvoir;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Gère l'affichage des avoirs du client
 */
public class FicheClientAvoirsFragment extends LMBRefreshFragments {

    private View layoutHeaderAvoirs;
    /**
     * Shared by all rows; when formatting fails, the row falls back to the avoir's creation date
     * text.
     */
    private SimpleDateFormat dateFormatter = LMBDateFormatters.getFrenchDateAndTimeFormatter(true);

    /**
     * Set in initView and reused by the adapter to inflate rows, so rows can only be built after
     * initView.
     */
    private LayoutInflater inflater;

    private ListView lstViewObjectsAvoirs;
    private LinearLayout layoutNoResult;

    private Client client;

    public FicheClientAvoirsFragment(Activity activity, ViewGroup container, OnDataRefresh dataRefresh, Client client) {
        super(activity,container,dataRefresh);
        this.client = client;
    }

    @Override
    public View initView() {
        this.inflater = getLayoutInflater();

        View rootView = this.inflater.inflate(R.layout.fragment_fiche_client_avoirs, container, false);
        layoutHeaderAvoirs = rootView.findViewById(R.id.layout_header_avoir);
        lstViewObjectsAvoirs = rootView.findViewById(R.id.lst_objects_avoir);
        layoutNoResult = rootView.findViewById(R.id.layout_no_result_avoir);

        initListAvoirs();
        return rootView;
    }

    @Override
    public void refresh(LMBRefreshData refresh) {

    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_AVOIRS_FRAGMENT_ID;
    }

    private void initListAvoirs(){
        // The overlay stays shown until the fetch callback dismisses it.
        final LMBSVProgressHUD loading = new LMBSVProgressHUD(getActivity()).showInView(400);
        LMBClientAvoir.getAvoirsUseFromClient(null, client, new LMBClientAvoir.AvoirsResult() {
            @Override
            public void run(final LMBClientAvoir.ResultAvoirs result) {
                // The result may arrive on another thread, so dismissing and updating the views
                // are moved onto the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        displayListAvoirs(result.avoirs);
                    }
                });
            }
        });
    }

    private void displayListAvoirs(List<LMBClientAvoir> avoirs){
        // An empty list hides the header and the list and shows only the no-result layout.
        if(avoirs.size()>0) {
            class MostRecentDateComparator implements Comparator<LMBClientAvoir> {

                @Override
                public int compare(LMBClientAvoir avoir1, LMBClientAvoir avoir2) {
                    Date date1 = avoir1.getMostRecentDate();
                    Date date2 = avoir2.getMostRecentDate();
                    if(date1!=null && date2!=null){
                        // Dates are sorted newest first. Equal dates return 0.
                        return date2.compareTo(date1);
                    }
                    else{
                        // An avoir without a date is sorted before one that has a date. When both
                        // dates are null, the result is 0.
                        if(date1==null && date2==null){
                            return 0;
                        }else if(date1==null){
                            return -1;
                        }else{
                            return 1;
                        }
                    }
                }
            }
            // Sorts the fetched list in place, and the adapter then shows that same list.
            Collections.sort(avoirs, new MostRecentDateComparator());

            layoutNoResult.setVisibility(View.GONE);

            layoutHeaderAvoirs.setVisibility(View.VISIBLE);
            lstViewObjectsAvoirs.setVisibility(View.VISIBLE);
            lstViewObjectsAvoirs.setAdapter(new AvoirsListAdapter(avoirs));
        }else{
            layoutHeaderAvoirs.setVisibility(View.GONE);
            lstViewObjectsAvoirs.setVisibility(View.GONE);
            layoutNoResult.setVisibility(View.VISIBLE);
        }
    }

    private class AvoirsListAdapter extends BaseAdapter {

        private List<LMBClientAvoir> avoirs;

        private AvoirsListAdapter(List<LMBClientAvoir> avoirs){
            this.avoirs = avoirs;
        }

        @Override
        public int getCount() {
            return avoirs.size();
        }

        @Override
        public Object getItem(int position) {
            return avoirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the avoir's key value as the row id.
            return avoirs.get(position).getKeyValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LMBClientAvoir avoir = avoirs.get(position);
            AvoirHolder holder;
            // A recycled view is reused only when it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if(convertView == null || convertView.getTag() == null){
                convertView = inflater.inflate(R.layout.object_fiche_client_histo_document_line, parent, false);
                holder = new AvoirHolder();
                holder.date = convertView.findViewById(R.id.historique_object_documents_date);
                holder.designation = convertView.findViewById(R.id.historique_object_documents_designation);
                holder.etat = convertView.findViewById(R.id.historique_object_documents_etat);
                holder.montant = convertView.findViewById(R.id.historique_object_documents_montant_ttc);
                convertView.setTag(holder);
            }
            else{
                holder = (AvoirHolder)convertView.getTag();
            }

            // Any exception while reading or formatting the most recent date makes the row show
            // the creation date text instead.
            try {
                Date date = avoir.getMostRecentDate();
                String dateAsString = dateFormatter.format(date);
                holder.date.setText(dateAsString);
            } catch (Exception e) {
                holder.date.setText(avoir.getDateCreationAsString());
            }
            holder.designation.setText(avoir.getCodeBarre());
            // Shows the available label when the avoir can still be used, and the used label
            // otherwise.
            holder.etat.setText(avoir.isDisponible() ?
                    CommonsCore.getResourceString(activity, R.string.avoir_dispo) :
                    CommonsCore.getResourceString(activity, R.string.avoir_used)
            );
            // The amount comes from the avoir's "montant" data and is shown with its currency.
            holder.montant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(avoir.getDataAsBigDecimal("montant")));

            return convertView;
        }

        private class AvoirHolder{
            TextView date;
            TextView designation;
            TextView etat;
            TextView montant;
        }
    }
}
