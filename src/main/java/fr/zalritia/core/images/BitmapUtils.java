/*
 * Static helpers that produce Bitmaps. Text is laid out with StaticLayout and drawn on a canvas of
 * the computed height, resizing uses filtered createScaledBitmap, and merging sizes a canvas to
 * cover every part before drawing. Widths and heights are clamped to at least 1, since
 * Bitmap.createBitmap rejects zero sizes.
 */
package fr.zalritia.core.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Pair;

/**
 * Bitmaps for tickets and displays: text drawn into a bitmap, resizing, stacking.
 */
public class BitmapUtils {

    /**
     * Black text on white, wrapped to maxWidth; an empty text gives a 1-pixel-high line.
     */
    public static Bitmap createBitmapFromText(String text, Typeface typeface, int textSize, int maxWidth) {
        // Defaults: white background, black text, normal line spacing, left alignment.
        return createBitmapFromText(text, typeface, textSize, maxWidth, Color.WHITE, Color.BLACK, 1, false);
    }

    /**
     * Text wrapped to maxWidth on the background colour, lines spaced by spacingMultiplier,
     * centred when center.
     */
    public static Bitmap createBitmapFromText(String text, Typeface typeface, int textSize, int maxWidth, int backgroundColor,
                                              int textColor, float spacingMultiplier, boolean center) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        String content = text == null ? "" : text;
        // The width is clamped to 1 because StaticLayout and the bitmap both need a positive
        // width; maxWidth 0 gives a 1-pixel-wide column.
        StaticLayout layout = StaticLayout.Builder.obtain(content, 0, content.length(), paint, Math.max(1, maxWidth))
                .setAlignment(center ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0, spacingMultiplier <= 0 ? 1 : spacingMultiplier)
                .build();
        // For empty text the layout is still built, but the height is forced to 1 and nothing is
        // drawn.
        int height = content.isEmpty() ? 1 : Math.max(1, layout.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, maxWidth), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled first because the layout draws only the glyphs.
        canvas.drawColor(backgroundColor);
        if (!content.isEmpty()) {
            layout.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // Filtering is on for smoother scaling; both sizes are clamped to 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return resize(bitmap, width, height);
    }

    /**
     * Scaled to maxWidth, keeping the proportions (never enlarged).
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth) {
        // A bitmap already narrow enough is returned itself, not a scaled copy.
        if (bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        return reduceBitmap(bitmap, maxWidth);
    }

    /**
     * Scaled to width, keeping the proportions.
     */
    public static Bitmap reduceBitmap(Bitmap bitmap, int width) {
        // The height is scaled by the same ratio, using float division: 400x300 reduced to width
        // 200 gives a factor of 0.5 and a height of 150.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return resize(bitmap, width, height);
    }

    /**
     * Draws the parts on one white bitmap: a part without position is the background at 0,0,
     * the others at their {x, y}; the result is large enough for all of them.
     */
    @SafeVarargs
    public static Bitmap mergeBitmaps(Pair<Bitmap, Integer[]>... parts) {
        int width = 1;
        int height = 1;
        for (Pair<Bitmap, Integer[]> part : parts) {
            // A part without a position is placed at 0,0.
            int x = part.second == null ? 0 : part.second[0];
            int y = part.second == null ? 0 : part.second[1];
            // A 100x50 background and a 30x30 part at {80, 40} give a 110x70 result.
            width = Math.max(width, x + part.first.getWidth());
            height = Math.max(height, y + part.first.getHeight());
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White fill, so uncovered areas and transparent pixels show white.
        canvas.drawColor(Color.WHITE);
        for (Pair<Bitmap, Integer[]> part : parts) {
            int x = part.second == null ? 0 : part.second[0];
            int y = part.second == null ? 0 : part.second[1];
            // Parts are drawn in argument order, so later ones cover earlier ones.
            canvas.drawBitmap(part.first, x, y, null);
        }
        return result;
    }
}
