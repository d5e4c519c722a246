/*
 * Wraps the inventory detail screen for a host activity. The host calls getContentLayout to
 * inflate the layout, wire the camera button to its own listener and show an
 * InventaireDetailFragment. That fragment shows the inventory whose id came in the intent. The
 * host then forwards scan results to onScanSucces, which adds the scanned code to that same
 * fragment.
 */
package fr.zalritia.commons.activities.inventaire;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.zalritia.commons.R;

/**
 * Content of the inventory detail screen: the camera button (barcode scan) and the lines of the
 * inventory whose id the screen received.
 */
public class InventaireDetailActivity {

    public static final String EXTRA_ID_INVENTAIRE = "id_inventaire";

    private final Activity activity;
    private final View.OnClickListener cameraListener;
    private InventaireDetailFragment fragment;

    public InventaireDetailActivity(Activity activity, View.OnClickListener cameraListener) {
        this.activity = activity;
        this.cameraListener = cameraListener;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.inventaire_detail_activity, parent, false);
        view.findViewById(R.id.inventaire_btn_camera).setOnClickListener(cameraListener);
        FrameLayout container = view.findViewById(R.id.inventaire_detail_container);
        // A missing extra gives id -1. The refresh callback is a no-op, so nothing outside the
        // fragment reacts to its changes.
        fragment = new InventaireDetailFragment(activity, container, activity.getIntent().getLongExtra(EXTRA_ID_INVENTAIRE, -1), data -> { });
        fragment.show();
        return view;
    }

    /**
     * Works only after getContentLayout, because the fragment is created there.
     */
    public void onScanSucces(String code) {
        fragment.ajouter(code);
    }

    public void onBackPressed() {
        activity.finish();
    }
}
