/*
 * Shows the current orders as flag markers on a Google map and keeps the map in step with the host
 * screen's order list. The host pushes a new list or a marker index through refresh, and marker
 * clicks go back through the OnDataRefresh callback with the order's list index. The map is drawn
 * on only after getMapAsync delivers it and its tiles finish loading, which sets mapIsReady; a
 * list pushed before then is kept and drawn at that point. Markers are placed from geocoded
 * delivery addresses, and the camera is fitted to all of them once every lookup has ended.
 */
package fr.zalritia.airkitchen.tablet.commandes;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPays;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommandeMapFragment extends LMBRefreshFragments implements
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Codes sent to the host through OnDataRefresh: the first carries the list index of a clicked
     * marker, the second asks the host to switch to the calendar view.
     */
    public static final int MOVE_LIST_AT_INDEX = 212;
    public static final int GO_TO_CALENDAR = 325;

    private View view;
    private GoogleMap map;
    private List<AKCommande> commandeList;
    /**
     * Markers of the latest drawn list. A new list object replaces it on every redraw, and
     * background geocoding compares against it by identity to drop results that belong to an older
     * list.
     */
    private List<Marker> displayedMarkers;
    private Geocoder geocoder;
    private boolean mapIsReady = false;

    private View.OnClickListener goToCalendar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDataRefresh.onDataRefresh(new LMBRefreshData(GO_TO_CALENDAR));
        }
    };

    public CommandeMapFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, List<AKCommande> commandeList) {
        super(activity, container, onDataRefresh);
        this.commandeList = commandeList;
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }

    @Override
    public View initView() {
        this.view = activity.getLayoutInflater().inflate(R.layout.commande_map_fragment, container, false);
        view.findViewById(R.id.commande_to_calendar).setOnClickListener(goToCalendar);
        this.geocoder = new Geocoder(this.activity);

        // initialize returns a status code. On anything other than SUCCESS the map is hidden, the
        // error text is shown and getMapAsync is never called, so mapIsReady stays false and later
        // lists are only stored.
        int errorCode = MapsInitializer.initialize(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            ((TextView)view.findViewById(R.id.no_result_text)).setText(R.string.service_indispo);
            Log_Dev.general.e(getClass(), "initView", "Le service google map est indisponible: voir ConnectionResult code = "+errorCode);

            view.findViewById(R.id.commande_map).setVisibility(View.GONE);
            view.findViewById(R.id.commande_map_error).setVisibility(View.VISIBLE);
            return this.view;
        }
        // The map fragment is looked up in the activity's support fragment manager, so the
        // activity must be a FragmentActivity and its layout must hold the fragment under this id.
        SupportMapFragment mapFragment = (SupportMapFragment) ((FragmentActivity)activity).getSupportFragmentManager().findFragmentById(R.id.commande_map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        return this.view;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        switch (data.code){
            case CommandeActivity.COMMANDE_LIST :
                commandeList = (List<AKCommande>) data.obj;
                if(mapIsReady)
                    initMap();
                break;
            case CommandeActivity.MOVE_MAP_TO_MARKER :
                // The index is a position in the current order list, which is matched against
                // marker tags.
                int index = (int) data.obj;
                moveToMarkerAtPosition(index);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // Marker clicks and the first draw wait for the loaded callback rather than onMapReady
        // alone, so a list pushed earlier is drawn from the stored field.
        this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapIsReady = true;

                CommandeMapFragment.this.map.setOnMarkerClickListener(CommandeMapFragment.this);
                initMap();
            }
        });
    }

    private void initMap(){
        // commandeList must be non-null by the time the map loads or a list arrives, since isEmpty
        // is called on it.
        if(commandeList.isEmpty()){
            // The markers of the previous list are removed, so none is left for an order no
            // longer listed.
            displayedMarkers = new ArrayList<>();
            map.clear();
            initOnCountry();
        }else
            addMarkers();
    }

    private void initOnCountry(){
        MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY).longValue();
    }

    private void addMarkers(){
        displayedMarkers = new ArrayList<>();
        map.clear();
        // Geocoding is a blocking network lookup, so it runs on a worker thread; each marker is
        // added on the UI thread, and only while this call's list is still the displayed one.
        final List<Marker> markers = displayedMarkers;
        final List<AKCommande> commandes = commandeList;
        new Thread(() -> {
            for (int i = 0; i < commandes.size(); i++) {
                AKCommande commande = commandes.get(i);
                final int position = i;

                try {
                    // One lookup per order; an order whose address fails or returns nothing just
                    // gets no marker.
                    List<Address> addresses = this.geocoder.getFromLocationName(generateCommandeAdresse(commande), 1);
                    if (addresses.size() > 0) {
                        double latitude = addresses.get(0).getLatitude();
                        double longitude = addresses.get(0).getLongitude();
                        activity.runOnUiThread(() -> {
                            if (markers != displayedMarkers) return;
                            Marker m = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(latitude, longitude))
                                    .snippet(commande.getNiceId())
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_flag))
                                    .title(commande.getClientName(getActivity())));
                            // The tag is the order's index in the list, not a marker count, so
                            // orders without a marker leave gaps. With three orders where the
                            // second fails to geocode, the markers carry tags 0 and 2, which still
                            // match the list rows.
                            m.setTag(position);
                            markers.add(m);
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This is posted after all of this run's marker tasks, so the UI thread handles it
            // once they have been added, and the camera fits all of them.
            activity.runOnUiThread(() -> {
                if (markers == displayedMarkers) zoomToAllMarkers();
            });
        }).start();
    }

    private void moveToMarkerAtPosition(int position){
        // Null before the first draw. Markers appear one by one as geocoding finishes, so an index
        // whose marker is not added yet, or whose address failed, is simply not found.
        if(displayedMarkers != null){
            for (Marker m : displayedMarkers) {
                if(position == (Integer) m.getTag()){
                    zoomOnMarker(m);
                    break;
                }
            }
        }
    }


    private void zoomToAllMarkers(){
        // LatLngBounds.Builder.build throws when no point was included, so an empty marker list
        // leaves the camera where it is. The 20 pixel padding keeps edge markers off the border.
        if(!displayedMarkers.isEmpty()){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker m : displayedMarkers) {
                builder.include(m.getPosition());
            }

            CameraUpdate center =
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
            map.animateCamera(center);
        }
    }

    private String generateCommandeAdresse(AKCommande commande) {
        // The country is read from configuration and loaded from the database on each call, once
        // per order, on the geocoding thread. The result is "country address postcode city",
        // joined by single spaces.
        long placeId = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY).longValue();
        LMBPays pays = (LMBPays) UIFront.getById(new LMBSimpleSelectById(LMBPays.class, placeId));
        String adresseCompleteString = pays.getLib() + " " + commande.getLivraisonAdresse();
        adresseCompleteString = adresseCompleteString + " " + commande.getLivraisonCp();
        adresseCompleteString = adresseCompleteString + " " + commande.getLivraisonVille();
        return adresseCompleteString;
    }

    private void zoomOnMarker(Marker m){
        // The info window shows the client title and the order id snippet. The bounds hold only
        // this marker's position, so the camera centres on it.
        m.showInfoWindow();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(m.getPosition());

        CameraUpdate center =
                CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
            map.animateCamera(center);
    }

    @Override
    public boolean onMarkerClick(Marker m) {
        // Returning true consumes the click, so the map skips its default handling, and
        // zoomOnMarker moves the camera and opens the info window itself.
        int position = (int) m.getTag();
        onDataRefresh.onDataRefresh(new LMBRefreshData(MOVE_LIST_AT_INDEX, position));
        zoomOnMarker(m);
        return true;
    }
}
