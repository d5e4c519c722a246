package fr.zalritia.commons.scanner;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import fr.zalritia.core.barcode.BarCodeListener;

/**
 * Reads a barcode with the device's camera (preview frames decoded by ZXing).
 */
public class ScannerUtils {

    public static void startCamera(Activity activity, BarCodeListener listener) {
        startCamera(activity, CameraScanner.SCAN_MODE.Popup, listener);
    }

    public static void startCamera(Activity activity, CameraScanner.SCAN_MODE scanMode, BarCodeListener listener) {
        new ZxingCameraScanner(activity, scanMode, listener).start();
    }

    /**
     * Shows the camera preview and decodes its frames until a code is found.
     */
    static class ZxingCameraScanner extends CameraScanner implements SurfaceHolder.Callback, Camera.PreviewCallback {

        private final MultiFormatReader reader = new MultiFormatReader();
        private Camera camera;
        private SurfaceView surfaceView;
        private boolean found = false;

        ZxingCameraScanner(Activity activity, SCAN_MODE scanMode, BarCodeListener listener) {
            super(activity, scanMode, listener);
        }

        @Override
        protected void addScanView() {
            surfaceView = new SurfaceView(activity);
            surfaceView.getHolder().addCallback(this);
            viewGroup.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void startScan() {
            camera = Camera.open();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (java.io.IOException e) {
                stopCamera();
                closeScanner();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopCamera();
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (found) {
                return;
            }
            Camera.Size size = cam.getParameters().getPreviewSize();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                found = true;
                final String code = result.getText();
                activity.runOnUiThread(() -> {
                    stopCamera();
                    closeScanner();
                    scanListener.onBarCodeScanned(code);
                });
            } catch (NotFoundException ignore) {
                // no code in this frame, the next one is tried
            } finally {
                reader.reset();
            }
        }

        private void stopCamera() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
