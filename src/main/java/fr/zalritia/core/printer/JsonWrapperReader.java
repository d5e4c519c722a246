/*
 * Replays a JSON array of print orders onto a PrinterReader. decodeWrapper resets the reader once
 * with instanciateForPrint. decode then walks the array and dispatches on each item's function
 * name. Text lines go through readTextLine, which sizes the line to the reader width, wraps it,
 * pads it and splits it into columns. Jumps, dashes, cuts and images call the reader directly. An
 * exception inside one wrapper is logged and stops only that wrapper, and the end callback runs
 * after all wrappers either way.
 */
package fr.zalritia.core.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rejoue les ordres d'un JsonWrapper sur un PrinterReader : met chaque ligne à la largeur de
 * l'imprimante (colonnes, alignements, retours à la ligne), puis appelle printLine, jump,
 * addBarcode, printBitmap et addCut du lecteur.
 */
public class JsonWrapperReader {

    public enum TextAlign {
        LEFT, CENTER, RIGHT
    }

    /** Lignes repérées dans un ticket stocké, que la réimpression (duplicata) remplace. */
    public enum Special {
        NONE(""),
        DUPLICATA_TITLE("duplicata_title"),
        DUPLICATA_CODEBARRE("duplicata_codebarre");

        private final String key;

        Special(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Matches either the lowercase key or the constant name, so "duplicata_title" and
         * "DUPLICATA_TITLE" both give DUPLICATA_TITLE; anything else, null included, gives NONE.
         */
        public static Special get(String key) {
            for (Special s : values()) {
                if (s.key.equals(key) || s.name().equals(key)) return s;
            }
            return NONE;
        }
    }

    public interface OnReadEnded {
        void onTheEnd();
    }

    public static void decodeWrapper(JsonWrapper wrapper, PrinterReader reader, boolean styleDisplayable, OnReadEnded onReadEnded) {
        // The reader is reset before decoding, so the result holds only this wrapper's content.
        reader.instanciateForPrint();
        try {
            decode(wrapper.getArray(), reader, styleDisplayable);
        } catch (Exception e) {
            Log_Dev.printers.e(JsonWrapperReader.class, "decodeWrapper", e.getMessage(), e);
        }
        if (onReadEnded != null) onReadEnded.onTheEnd();
    }

    /**
     * The reader is reset only once, so every wrapper of the queue lands in the same document. If
     * a wrapper fails, even while its JSON is being fetched with the application context, the
     * failure is logged and decoding moves on to the next wrapper.
     */
    public static void decodeWrapper(LMBWrapperQueue queue, PrinterReader reader, boolean styleDisplayable, OnReadEnded onReadEnded) {
        reader.instanciateForPrint();
        for (LMBWrapper wrapper : queue.getWrappers()) {
            try {
                decode(wrapper.getJsonWrapper(CommonsCore.getContext()).getArray(), reader, styleDisplayable);
            } catch (Exception e) {
                Log_Dev.printers.e(JsonWrapperReader.class, "decodeWrapper", e.getMessage(), e);
            }
        }
        if (onReadEnded != null) onReadEnded.onTheEnd();
    }

    public static void decode(JSONArray array, PrinterReader reader, boolean styleDisplayable) {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            // Any item that is not an object gives exactly one blank line; its content is never
            // read.
            if (!(item instanceof JSONObject)) {
                // chaîne vide insérée par la réimpression : une ligne blanche
                reader.jump(1);
                continue;
            }
            JSONObject obj = (JSONObject) item;
            String fonction = obj.optString(JsonWrapper.FONCTION, "");
            JSONArray params = obj.optJSONArray(JsonWrapper.PARAMS);
            // Jump, dash and image orders read only their first parameter object; any other
            // parameters are ignored.
            JSONObject first = params != null ? params.optJSONObject(0) : null;
            switch (fonction) {
                case JsonWrapper.F_TEXT:
                    readTextLine(obj, params, reader, styleDisplayable);
                    break;
                case JsonWrapper.F_JUMP:
                    // With no parameter, or no "nb" key, a single line is fed.
                    reader.jump(first == null ? 1 : first.optInt("nb", 1));
                    break;
                case JsonWrapper.F_DASH:
                    // The dash line repeats the given string as many times as the reader's full
                    // line length, for example 32 dashes on a 32-character printer; text size
                    // styles are not applied here.
                    reader.printLine(repeat(first == null ? "-" : first.optString("char", "-"), reader.getLineLenght()), TextAlign.LEFT, null);
                    break;
                case JsonWrapper.F_CUT:
                    // The bottom-space blank lines are fed before the cut so they end up at the
                    // foot of the ticket; a value of 0 or below adds none.
                    if (reader.getBottomSpace() > 0) reader.jump(reader.getBottomSpace());
                    reader.addCut();
                    break;
                case JsonWrapper.F_IMG:
                    readImage(first, reader);
                    break;
                default:
                    // marqueur de version ou de fin
                    break;
            }
        }
    }

    /**
     * With no parameter object the order is skipped. "barCode" hands the raw text to the reader,
     * which builds the barcode itself. "qrCode" renders a square bitmap half the title width, for
     * example 192 by 192 for a width of 384. Any other type is read as a Base64-encoded image.
     */
    private static void readImage(JSONObject param, PrinterReader reader) {
        if (param == null) return;
        String type = param.optString("type");
        String text = param.optString("text");
        switch (type) {
            case "barCode":
                reader.addBarcode(text);
                break;
            case "qrCode":
                Bitmap qr = BarcodeUtils.createBarCode(text, BarcodeFormat.QR_CODE, reader.getReaderTitleWidth() / 2, reader.getReaderTitleWidth() / 2);
                // The bitmap is printed only when createBarCode returned one; a null result is
                // skipped without logging.
                if (qr != null) reader.printBitmap(qr);
                break;
            default:
                try {
                    byte[] bytes = Base64.decode(text, Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // BitmapFactory returns null for bytes it cannot decode, and such an image is
                    // skipped without logging; only malformed Base64 reaches the warning.
                    if (bmp != null) reader.printBitmap(bmp);
                } catch (IllegalArgumentException e) {
                    Log_Dev.printers.w(JsonWrapperReader.class, "readImage", "Image illisible");
                }
                break;
        }
    }

    /**
     * Builds the style list and the print mode, computes the usable width, then takes either the
     * single-cell path or the column path. A text order with no parameters prints a blank line.
     */
    private static void readTextLine(JSONObject obj, JSONArray params, PrinterReader reader, boolean styleDisplayable) {
        if (params == null || params.length() == 0) {
            reader.jump(1);
            return;
        }
        List<JsonWrapper.TextStyle> styles = new ArrayList<>();
        JSONArray st = obj.optJSONArray(JsonWrapper.STYLES);
        if (st != null) {
            for (int i = 0; i < st.length(); i++) {
                try {
                    // Unknown style names are dropped one by one instead of rejecting the whole
                    // line.
                    styles.add(JsonWrapper.TextStyle.valueOf(st.optString(i)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        JsonWrapper.PrintModes mode;
        try {
            // A missing or unknown mode falls back to MODE_TEXT.
            mode = JsonWrapper.PrintModes.valueOf(obj.optString(JsonWrapper.MODE, JsonWrapper.PrintModes.MODE_TEXT.name()));
        } catch (IllegalArgumentException e) {
            mode = JsonWrapper.PrintModes.MODE_TEXT;
        }
        // MODE_BTP always prints bold, and BOLD is added only if it is not already present.
        if (mode == JsonWrapper.PrintModes.MODE_BTP && !styles.contains(JsonWrapper.TextStyle.BOLD)) {
            styles.add(JsonWrapper.TextStyle.BOLD);
        }

        // Clamped to 1 because with a width of 0, wrap would cut zero characters on each pass and
        // never end.
        int lineLength = Math.max(1, reader.getLineLenght());
        // Only when styles are displayable do enlarged sizes reduce the characters per line, and
        // the largest size wins. For example, 48 with TAILLE3 gives 16, and 32 with TAILLE4 gives
        // 8.
        if (styleDisplayable) {
            if (styles.contains(JsonWrapper.TextStyle.TAILLE4)) lineLength /= 4;
            else if (styles.contains(JsonWrapper.TextStyle.TAILLE3)) lineLength /= 3;
            else if (styles.contains(JsonWrapper.TextStyle.TAILLE2) || styles.contains(JsonWrapper.TextStyle.LARGE)) lineLength /= 2;
            // A very small line, for example 3 divided by 4, would round down to 0, so it is
            // raised back to 1.
            lineLength = Math.max(1, lineLength);
        }

        if (params.length() == 1) {
            JSONObject p = params.optJSONObject(0);
            String text = transform(p.optString("text", ""), mode);
            TextAlign align = align(p);
            List<String> rows = wrap(text, lineLength);
            // For a "troncable" cell only the first wrapped row is kept, so the text never spills
            // onto a second line.
            if (p.optBoolean("troncable") && rows.size() > 1) rows = rows.subList(0, 1);
            for (String row : rows) {
                // Right-aligned rows get leading spaces up to the full width. Left and centred
                // rows are passed unpadded and rely on the reader's alignment.
                if (align == TextAlign.RIGHT) {
                    row = pad(row, lineLength, TextAlign.RIGHT);
                }
                // The alignment is set again before every row, since the column path and other
                // orders switch it to LEFT.
                reader.setAlignement(align);
                reader.printLine(row, align, styles);
            }
            return;
        }

        // Plusieurs colonnes : chaque colonne reçoit sa part de la ligne, le texte trop long
        // continue sur les lignes suivantes dans sa colonne.
        int n = params.length();
        int[] widths = new int[n];
        int used = 0;
        float totalPercent = 0;
        // Each "width" is a percentage of the line; a column without one gets an even share,
        // 100/n.
        for (int i = 0; i < n; i++) totalPercent += (float) params.optJSONObject(i).optDouble("width", 100d / n);
        for (int i = 0; i < n; i++) {
            float percent = (float) params.optJSONObject(i).optDouble("width", 100d / n);
            // Each width is rounded and is never less than 1 character.
            widths[i] = Math.max(1, Math.round(lineLength * percent / 100f));
            used += widths[i];
        }
        // When the percentages cover the whole line, or rounding overshoots it, the last column
        // absorbs the difference. For example, 3 default columns on 32 characters round to 11
        // each, 33 in total, so the last column becomes 10. Percentages totalling 60 leave the
        // rest of the line empty.
        if (totalPercent >= 99.5f || used > lineLength) {
            widths[n - 1] = Math.max(1, widths[n - 1] + (lineLength - used));
        }
        // Each cell is wrapped to its own column width, and the row count is that of the tallest
        // column.
        List<List<String>> cells = new ArrayList<>();
        int rows = 1;
        for (int i = 0; i < n; i++) {
            JSONObject p = params.optJSONObject(i);
            List<String> w = wrap(transform(p.optString("text", ""), mode), widths[i]);
            if (p.optBoolean("troncable") && w.size() > 1) w = w.subList(0, 1);
            cells.add(w);
            rows = Math.max(rows, w.size());
        }
        reader.setAlignement(TextAlign.LEFT);
        for (int r = 0; r < rows; r++) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                List<String> w = cells.get(i);
                // Columns that run out of rows are filled with blanks, which keeps the next
                // columns in place.
                String cell = r < w.size() ? w.get(r) : "";
                // pad also cuts a cell longer than its width, so each column keeps its exact
                // width.
                sb.append(pad(cell, widths[i], align(params.optJSONObject(i))));
            }
            // Column alignment is already baked into the padding, so the row goes out left-aligned
            // with trailing spaces removed.
            reader.printLine(rtrim(sb.toString()), TextAlign.LEFT, styles);
        }
    }

    private static TextAlign align(JSONObject p) {
        try {
            return TextAlign.valueOf(p.optString("align", TextAlign.LEFT.name()));
        } catch (IllegalArgumentException e) {
            return TextAlign.LEFT;
        }
    }

    /**
     * In MODE_BARRE, " Total TTC " becomes "-Total-TTC-"; blank text is returned untouched.
     */
    private static String transform(String text, JsonWrapper.PrintModes mode) {
        if (mode == JsonWrapper.PrintModes.MODE_BARRE && !text.trim().isEmpty()) {
            // une ligne barrée s'imprime entre tirets, les espaces devenant des tirets
            return "-" + text.trim().replace(' ', '-') + "-";
        }
        return text;
    }

    /** Coupe un texte en lignes de {@code width} caractères au plus, aux espaces si possible. */
    public static List<String> wrap(String text, int width) {
        List<String> rows = new ArrayList<>();
        // Explicit newlines are split first; the -1 limit keeps trailing empty parts, so "a\n"
        // yields "a" and an empty row, and an empty text yields one empty row.
        for (String part : text.split("\n", -1)) {
            String rest = part;
            while (rest.length() > width) {
                // Cuts at the last space at or before width. For example, "bonjour le monde" with
                // width 10 gives "bonjour le" and "monde". With no space, or a space only at index
                // 0, it cuts hard at width.
                int cut = rest.lastIndexOf(' ', width);
                if (cut <= 0) cut = width;
                rows.add(rest.substring(0, cut));
                // Only one leading space is dropped from the rest, the one the cut landed on.
                rest = rest.substring(cut).replaceFirst("^ ", "");
            }
            rows.add(rest);
        }
        return rows;
    }

    /**
     * Text at or over width is truncated to width. In CENTER, an odd spare space goes to the
     * right: "abc" padded to 6 gives one space before and two after.
     */
    public static String pad(String text, int width, TextAlign align) {
        if (text.length() >= width) return text.substring(0, width);
        int space = width - text.length();
        switch (align) {
            case RIGHT:
                return repeat(" ", space) + text;
            case CENTER:
                return repeat(" ", space / 2) + text + repeat(" ", space - space / 2);
            default:
                return text + repeat(" ", space);
        }
    }

    /**
     * Removes trailing spaces only; tabs and other whitespace stay.
     */
    private static String rtrim(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ') end--;
        return s.substring(0, end);
    }

    /**
     * A count of 0 or less gives an empty string.
     */
    public static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(s);
        return sb.toString();
    }
}
