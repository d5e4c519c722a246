/*
 * Base class for a camera barcode scanner, where subclasses supply the scan view and the scanning
 * routine. start checks that the device reports a camera, then builds the host: a cancelable
 * dialog sized from the screen in Fullscreen and Popup modes, or the ViewGroup given to setView in
 * View mode. It then sets the shared scanning flag and calls startScan. closeScanner undoes this
 * according to the mode and can notify the listener with a null result.
 */
package fr.zalritia.commons.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;

public abstract class CameraScanner {
    /**
     * Fullscreen and Popup host the scanner in a dialog, while View uses the ViewGroup passed to
     * setView.
     */
    public enum SCAN_MODE {
        Fullscreen, Popup, View
    }

    protected Activity activity;
    private SCAN_MODE scanMode;

    /**
     * In dialog modes initCameraView replaces this with a freshly inflated layout; in View mode it
     * is whatever setView stored, and closeView calls removeAllViews on it.
     */
    protected ViewGroup viewGroup;
    private LayoutInflater inflater;
    /**
     * Screen size in pixels, read again on each dialog start and used only to size the dialog.
     */
    private int screenHeight;
    private int screenWidth;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;

    protected BarCodeListener scanListener;
    /**
     * Static, so one flag serves every instance: the latest start sets it and any instance's
     * closeScanner clears it.
     */
    private static boolean isScanning = false;

    /**
     * When true, every closeScanner call reports null to the listener, including when the user
     * cancels the dialog.
     */
    private boolean callListenerOnNull = false;


    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public CameraScanner(Activity a, SCAN_MODE scanMode, BarCodeListener listener) {
        this.activity = a;
        this.scanMode = scanMode;
        this.scanListener = listener;
    }

    public final void setCallListenerOnNull(boolean callListenerOnNull) {
        this.callListenerOnNull = callListenerOnNull;
    }

    public final void start() {
        // With no camera, only the RCToast call runs: no view is built, the flag is untouched and
        // startScan is not called.
        if (Camera.getNumberOfCameras() > 0) {
            initCameraView();
            // Set after the host view exists but before startScan, so a subclass already sees
            // isScanning() as true inside startScan.
            isScanning = true;
            startScan();
        } else {
            RCToast.makeText(activity, activity.getString(R.string.no_cam_detected), Toast.LENGTH_LONG);
        }
    }

    public void setView(ViewGroup view) {
        this.viewGroup = view;
    }

    /**
     * Initialise la vue de la caméra
     */
    private void initCameraView() {
        // The dialog, inflater and screen size are rebuilt on every start, so a previous dialog is
        // not reused.
        if (scanMode == SCAN_MODE.Fullscreen || scanMode == SCAN_MODE.Popup) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            alertDialogBuilder = new AlertDialog.Builder(activity);

            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            inflater = LayoutInflater.from(activity);
            // Cancelling by back press or by touching outside goes through closeScanner, so the
            // flag is cleared and the listener may receive null.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closeScanner();
                }
            });

            // addScanView runs before the layout is set on the dialog, so the scan view is already
            // in place when the dialog is shown.
            viewGroup = (ViewGroup) inflater.inflate(R.layout.camera_scanner_zone, null);
            addScanView();

            alertDialog.setView(viewGroup, 0, 0, 0, 0);
            alertDialog.show();

            // A Fullscreen dialog, or any dialog outside tab mode, takes the full screen, so Popup
            // only shrinks on tablets; for example, a 1920x1200 screen gives a 1152x720 popup.
            if (scanMode == SCAN_MODE.Fullscreen || !CommonsCore.isTabMode()) {
                setDialogSize(screenWidth, screenHeight);
            } else if (scanMode == SCAN_MODE.Popup) {
                setDialogSize((int) (screenWidth * 0.6), (int) (screenHeight * 0.6));
            }
        } else if (scanMode == SCAN_MODE.View) {
            // A NullPointerException from addScanView is only printed, so start still sets the
            // flag and calls startScan.
            try {
                addScanView();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Arrête le scanner
     */
    public void closeScanner() {
        // Cleared before the view is torn down and before the listener runs.
        isScanning = false;
        if (scanMode == SCAN_MODE.Fullscreen || scanMode == SCAN_MODE.Popup) {
            closeDialog();
        } else {
            closeView();
        }

        if (callListenerOnNull) {
            // scanListener must be non-null whenever callListenerOnNull is enabled.
            scanListener.onBarCodeScanned(null);
        }
    }

    /**
     * Arrête le scanner (si mode dialog)
     */
    private void closeDialog() {
        // alertDialog is only created in initCameraView, so this path relies on start having run
        // in a dialog mode.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Arrête le scanner (si mode View)
     */
    private void closeView() {
        // Removes every child of the host, including any views the caller put there.
        viewGroup.removeAllViews();
    }

    /**
     * Ajoute la vue du scanner à une zone donné par le dévéloppeur
     */
    protected abstract void addScanView();

    /**
     * Lance la scan de CB
     */
    protected abstract void startScan();

    private void setDialogSize(int width, int height) {
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only width and height change.
        wmlp.copyFrom(alertDialog.getWindow().getAttributes());
        wmlp.width = width;
        wmlp.height = height;
        alertDialog.getWindow().setAttributes(wmlp);
    }

    public static boolean isScanning() {
        return isScanning;
    }
}
