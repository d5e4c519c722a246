/*
 * Offers two ways to read a code. An instance's start wraps the activity window's Window.Callback
 * to collect the characters a keyboard-style reader types. The static startCamera methods build a
 * ZxingCameraScanner and decode its preview frames with ZXing. Both paths end by handing the text
 * to a BarCodeListener. In the camera path, startScan opens the camera and surfaceCreated attaches
 * it to the SurfaceView. stopCamera releases it when the surface is destroyed, when the preview
 * fails, or once a code is found, and the found flag stops later frames from being decoded again.
 */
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

    /**
     * Gets the typed code once enter ends it; only the window-callback path uses this field.
     */
    private final BarCodeListener listener;

    /**
     * For a hardware barcode reader that types the code as keys ending with enter.
     */
    public ScannerUtils(BarCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Catches the next code the reader types while no text field has the focus (a field keeps its
     * own input), then gives it to the listener and lets the keys go again.
     */
    public void start(Activity activity) {
        final android.view.Window window = activity.getWindow();
        // The current callback is kept so every event the wrapper does not consume is forwarded to
        // it, and so it can be put back when the code is complete.
        final android.view.Window.Callback original = window.getCallback();
        // Collects characters across key events for this start call only; each call has its own
        // buffer.
        final StringBuilder code = new StringBuilder();
        window.setCallback(new android.view.Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(android.view.KeyEvent event) {
                // Only key-down events are examined, and only when the focused view is not an
                // EditText; key-up events and typing into a field always reach the original
                // callback.
                if (!(window.getCurrentFocus() instanceof android.widget.EditText) && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    // Enter ends the code only when something was collected; e.g. keys "1", "2",
                    // "3" then enter give "123". An enter with an empty buffer falls through to
                    // the character branch below instead.
                    if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER && code.length() > 0) {
                        // The original callback is restored before the listener runs, so keys
                        // handled by the listener or later screens are no longer captured.
                        window.setCallback(original);
                        listener.onBarCodeScanned(code.toString());
                        return true;
                    }
                    // Keys with no printable character give 0 and are forwarded, not stored.
                    int unicode = event.getUnicodeChar();
                    if (unicode > 0) {
                        code.append((char) unicode);
                        return true;
                    }
                }
                return original.dispatchKeyEvent(event);
            }

            // This and the remaining methods forward to the original callback unchanged, so touch,
            // menus, focus and action modes keep working while keys are captured.
            @Override
            public boolean dispatchKeyShortcutEvent(android.view.KeyEvent event) {
                return original.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(android.view.MotionEvent event) {
                return original.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(android.view.MotionEvent event) {
                return original.dispatchTrackballEvent(event);
            }

            @Override
            public boolean dispatchGenericMotionEvent(android.view.MotionEvent event) {
                return original.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(android.view.accessibility.AccessibilityEvent event) {
                return original.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public android.view.View onCreatePanelView(int featureId) {
                return original.onCreatePanelView(featureId);
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, android.view.Menu menu) {
                return original.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, android.view.View view, android.view.Menu menu) {
                return original.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, android.view.Menu menu) {
                return original.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
                return original.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams attrs) {
                original.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {
                original.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                original.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onAttachedToWindow() {
                original.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                original.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, android.view.Menu menu) {
                original.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return original.onSearchRequested();
            }

            @Override
            public boolean onSearchRequested(android.view.SearchEvent searchEvent) {
                return original.onSearchRequested(searchEvent);
            }

            @Override
            public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {
                return original.onWindowStartingActionMode(callback);
            }

            @Override
            public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
                return original.onWindowStartingActionMode(callback, type);
            }

            @Override
            public void onActionModeStarted(android.view.ActionMode mode) {
                original.onActionModeStarted(mode);
            }

            @Override
            public void onActionModeFinished(android.view.ActionMode mode) {
                original.onActionModeFinished(mode);
            }
        });
    }

    public static void startCamera(Activity activity, BarCodeListener listener) {
        // Uses the Popup scan mode by default.
        startCamera(activity, CameraScanner.SCAN_MODE.Popup, listener);
    }

    public static void startCamera(Activity activity, CameraScanner.SCAN_MODE scanMode, BarCodeListener listener) {
        new ZxingCameraScanner(activity, scanMode, listener).start();
    }

    /**
     * Shows the camera preview and decodes its frames until a code is found.
     */
    static class ZxingCameraScanner extends CameraScanner implements SurfaceHolder.Callback, Camera.PreviewCallback {

        /**
         * A single reader serves every frame; it is reset after each attempt.
         */
        private final MultiFormatReader reader = new MultiFormatReader();
        /**
         * Null until startScan and after stopCamera, which checks it so a second stop does
         * nothing.
         */
        private Camera camera;
        private SurfaceView surfaceView;
        /**
         * Set at the first successful decode, before the UI-thread shutdown runs, so frames still
         * arriving in between are ignored.
         */
        private boolean found = false;

        ZxingCameraScanner(Activity activity, SCAN_MODE scanMode, BarCodeListener listener) {
            super(activity, scanMode, listener);
        }

        @Override
        protected void addScanView() {
            surfaceView = new SurfaceView(activity);
            // Registering this object on the holder is what later attaches the camera preview, in
            // surfaceCreated.
            surfaceView.getHolder().addCallback(this);
            // The view fills the group supplied by CameraScanner.
            viewGroup.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void startScan() {
            // Camera.open() with no argument opens the first back-facing camera; preview starts
            // only once the surface exists.
            camera = Camera.open();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // setPreviewDisplay has to precede startPreview, and the frame callback is set
                // before the preview starts so no frame is missed.
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (java.io.IOException e) {
                // If the surface cannot take the preview, the camera is released and the scanner
                // closed without any code reaching the listener.
                stopCamera();
                closeScanner();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releases the camera whenever the view's surface goes away, including after the
            // scanner closes.
            stopCamera();
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (found) {
                return;
            }
            // The default preview format is NV21, whose first width*height bytes are the luminance
            // plane; the source reads that plane over the whole frame, unmirrored.
            Camera.Size size = cam.getParameters().getPreviewSize();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            try {
                // Only a frame that holds a readable code gets past this line; any other frame
                // jumps to the catch.
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                found = true;
                final String code = result.getText();
                // Stopping the camera, closing the view and calling the listener run on the UI
                // thread in that order, so the listener runs only after the camera is released.
                activity.runOnUiThread(() -> {
                    stopCamera();
                    closeScanner();
                    scanListener.onBarCodeScanned(code);
                });
            } catch (NotFoundException ignore) {
                // no code in this frame, the next one is tried
            } finally {
                // Runs after every attempt, found or not, so each frame is decoded from a fresh
                // state.
                reader.reset();
            }
        }

        private void stopCamera() {
            if (camera != null) {
                // The callback is cleared before stopping, so no frame reaches onPreviewFrame
                // after release.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
