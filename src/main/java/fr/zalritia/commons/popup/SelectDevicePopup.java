/*
 * Shows a popup built from R.layout.popup_nice that lists the given devices, and passes the tapped
 * one to the listener. The title is set, the message and default button are hidden, and a ListView
 * is added to additional_content. Row labels come from each device's toString() through
 * ArrayAdapter. Tapping a row closes the dialog and then calls the listener. The cross only closes
 * the dialog, so in that case the listener is never called.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;

import java.util.List;

import nfc.NFC;

/**
 * Choice of one device (payment terminal...) when several can do the job.
 */
public class SelectDevicePopup<T> {

    public interface OnDeviceSelectedListener<T> {
        void onDeviceSelected(T device);
    }

    private final NFC.ActivityListenable activity;
    private final List<T> devices;
    private final OnDeviceSelectedListener<T> listener;

    public SelectDevicePopup(NFC.ActivityListenable activity, List<T> devices, OnDeviceSelectedListener<T> listener) {
        this.activity = activity;
        this.devices = devices;
        this.listener = listener;
    }

    public void show() {
        // The listenable is cast to Activity, so the object passed to the constructor must also be
        // an Activity.
        Activity context = (Activity) activity;
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_nice, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Zero spacing lets the popup_nice layout fill the dialog.
        dialog.setView(mainView, 0, 0, 0, 0);
        ((TextView) mainView.findViewById(R.id.popup_title)).setText(R.string.choisir_appareil);
        mainView.findViewById(R.id.popup_msg).setVisibility(View.GONE);
        mainView.findViewById(R.id.button).setVisibility(View.GONE);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, devices));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onDeviceSelected(devices.get(position));
        });
        ((LinearLayout) mainView.findViewById(R.id.additional_content)).addView(list);
        mainView.findViewById(R.id.cross).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
