/*
 * Builds a Request from a file path or a drawable id through the shared instance and records
 * scaling choices on it. into() then applies those choices and decodes the file synchronously on
 * the calling thread.
 */
package fr.zalritia.commons.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads images (files of the app's pictures, or drawables) into views, scaled down to the view's
 * size so large photos do not use up the memory.
 */
public class RCPicasso {

    private static final RCPicasso INSTANCE = new RCPicasso();
    private static final String FILE_SCHEME = "file://";

    public static RCPicasso get() {
        return INSTANCE;
    }

    public Request load(String path) {
        return new Request(path != null && path.startsWith(FILE_SCHEME) ? path.substring(FILE_SCHEME.length()) : path, 0);
    }

    public Request load(int drawableRes) {
        return new Request(null, drawableRes);
    }

    public static class Request {
        private final String path;
        private final int drawableRes;
        private boolean fit = false;
        private ImageView.ScaleType scaleType;

        Request(String path, int drawableRes) {
            this.path = path;
            this.drawableRes = drawableRes;
        }

        public Request fit() {
            fit = true;
            return this;
        }

        public Request centerCrop() {
            scaleType = ImageView.ScaleType.CENTER_CROP;
            return this;
        }

        public Request centerInside() {
            scaleType = ImageView.ScaleType.CENTER_INSIDE;
            return this;
        }

        public void into(ImageView imageView) {
            // An explicit centerCrop or centerInside wins over fit; fit alone sets FIT_CENTER.
            if (scaleType != null) {
                imageView.setScaleType(scaleType);
            } else if (fit) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Drawable requests, and a null path, never reach BitmapFactory. A drawable id of 0
            // leaves the view as it is.
            if (path == null) {
                if (drawableRes != 0) {
                    imageView.setImageResource(drawableRes);
                }
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass reads only the dimensions. A width of 0 or less means the file could
            // not be read as an image, and the view is left unchanged.
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0) {
                return;
            }
            // The target is the view's longest side, or the screen's longest side while the view
            // has no size yet.
            int target = Math.max(imageView.getWidth(), imageView.getHeight());
            if (target <= 0) {
                target = Math.max(imageView.getResources().getDisplayMetrics().widthPixels,
                        imageView.getResources().getDisplayMetrics().heightPixels);
            }
            int sample = 1;
            if (fit && target > 0) {
                // Downsampling only happens with fit, and the sample doubles while the halved size
                // still reaches the target. For example, a 4000 px image with a 1080 px target
                // stops at 2, decoding about 2000 px.
                while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) {
                    sample *= 2;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
