/*
 * Puts a SignatureView, 200 dp tall, into popup_nice's additional content, with the second button
 * clearing it. Validating does nothing while no stroke has been drawn. Otherwise it closes the
 * dialog and gives the listener a bitmap of the view, black strokes on white. The cross closes
 * without calling the listener. The listener is called without a null check, so one must be given.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;

/**
 * The client signs with the finger; validating gives the signature as an image.
 */
public class SignaturePopup {

    public interface OnSignatureValidated {
        void onSignatureValidated(Bitmap signature);
    }

    private final Activity activity;
    private final OnSignatureValidated listener;

    public SignaturePopup(Activity activity, OnSignatureValidated listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_nice, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(mainView, 0, 0, 0, 0);
        ((TextView) mainView.findViewById(R.id.popup_title)).setText(R.string.signature_client);
        mainView.findViewById(R.id.popup_msg).setVisibility(View.GONE);
        final SignatureView signatureView = new SignatureView(activity);
        // Example: at density 3.0 the view is 600 px tall.
        int height = (int) (200 * activity.getResources().getDisplayMetrics().density);
        ((LinearLayout) mainView.findViewById(R.id.additional_content)).addView(signatureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        Button clear = mainView.findViewById(R.id.button_other);
        clear.setVisibility(View.VISIBLE);
        clear.setText(R.string.effacer);
        clear.setOnClickListener(v -> signatureView.clear());
        Button validate = mainView.findViewById(R.id.button);
        validate.setText(R.string.valider);
        validate.setOnClickListener(v -> {
            if (signatureView.isEmpty()) {
                return;
            }
            dialog.dismiss();
            listener.onSignatureValidated(signatureView.getBitmap());
        });
        mainView.findViewById(R.id.cross).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Draws finger strokes into one Path. A touch down starts a new stroke at that point, and each
     * move adds a straight segment to it. onDraw strokes the whole path over the white background.
     */
    private static class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Stays true until a move adds a segment, so a tap without movement still counts as empty.
         */
        private boolean empty = true;

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Example: at density 2.0 strokes are 8 px wide.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Other actions, such as up, add nothing but still redraw. Returning true for the down
            // event keeps the following move events coming to this view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                empty = false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        void clear() {
            // Removes every stroke and marks the view empty again, so validate refuses it until a
            // new stroke is drawn.
            path.reset();
            empty = true;
            invalidate();
        }

        boolean isEmpty() {
            return empty;
        }

        Bitmap getBitmap() {
            // The bitmap takes the view's current size. draw includes the white background, so the
            // image has no transparent areas. A zero width or height would make createBitmap
            // throw, but validate only gets here after a stroke, which needs the view laid out.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
