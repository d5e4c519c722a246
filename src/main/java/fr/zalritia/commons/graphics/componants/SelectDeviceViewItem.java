/*
 * Fills a container with a Spinner over the given devices and preselects favori when it is in the
 * list. It reports a device to the listener only when a different entry than the current one is
 * picked. The activity must also be an Activity, since it is cast to build the Spinner.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;

import java.util.List;

import nfc.NFC;

/**
 * Choice of the device to use (printer...) among the paired ones, the favourite selected first.
 */
public class SelectDeviceViewItem<T> {

    public interface OnDeviceSelected<T> {
        void selectedDevice(T device);
    }

    private final NFC.ActivityListenable activity;
    private final List<T> devices;
    private final T favori;
    private final OnDeviceSelected<T> listener;

    public SelectDeviceViewItem(NFC.ActivityListenable activity, List<T> devices, T favori, OnDeviceSelected<T> listener) {
        this.activity = activity;
        this.devices = devices;
        this.favori = favori;
        this.listener = listener;
    }

    public void initView(ViewGroup container) {
        Spinner spinner = new Spinner((Activity) activity);
        LMBAdvancedSpinnerAdapter<T> adapter = new LMBAdvancedSpinnerAdapter<>(devices);
        adapter.setBaseLayoutID(R.layout.spinner_base_rounded_grey);
        spinner.setAdapter(adapter);
        // indexOf compares with equals and returns -1 when favori is null or absent; the spinner
        // then shows the first entry.
        final int favoriIndex = devices.indexOf(favori);
        if (favoriIndex >= 0) {
            spinner.setSelection(favoriIndex);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the preselected index, so the selection event the spinner fires for it
            // does not reach the listener. With favori absent this is -1, so that first event
            // reports position 0.
            private int current = favoriIndex;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != current) {
                    current = position;
                    listener.selectedDevice(devices.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Any view already in the container is replaced.
        container.removeAllViews();
        container.addView(spinner);
    }
}
