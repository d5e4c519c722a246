/*
 * Requests runtime permissions from code that has only a Context. request stores the listener in a
 * static list and starts this activity, which asks the system. When the answer comes, it reports
 * the outcome to every stored listener and finishes. The listener list is shared by all requests
 * and guarded by its own lock.
 */
package fr.zalritia.core.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible screen that asks the system for permissions on behalf of code that has only a
 * context, and reports the user's answer.
 */
public class ActivityRequestPermissions extends Activity {

    public interface OnPermissionsResult {
        void onPermissionsGranted();

        void onPermissionsRefused();
    }

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 4321;

    private static final List<OnPermissionsResult> pending = new ArrayList<>();

    public static void request(Context context, OnPermissionsResult listener, String... permissions) {
        synchronized (pending) {
            pending.add(listener);
        }
        Intent intent = new Intent(context, ActivityRequestPermissions.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Needed to start an activity from a Context that is not itself an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra becomes an empty request instead of a null array.
        ActivityCompat.requestPermissions(this, permissions == null ? new String[0] : permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only when at least one result came back and every result is granted. An empty
        // result array, as for an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        List<OnPermissionsResult> listeners;
        synchronized (pending) {
            // Every listener waiting at this point receives this one answer. The list is copied
            // and emptied under the lock and the listeners are called outside it. A listener that
            // calls request again therefore lands in the emptied list and waits for the next
            // answer.
            listeners = new ArrayList<>(pending);
            pending.clear();
        }
        for (OnPermissionsResult l : listeners) {
            if (granted) {
                l.onPermissionsGranted();
            } else {
                l.onPermissionsRefused();
            }
        }
        finish();
    }
}
