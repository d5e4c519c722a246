/*
 * Builds the printer-independent JSON order list that JsonWrapperReader replays. Every add method
 * appends one order to the array, in call order, and the appended order is returned where the
 * method exposes it. Text orders hold one params entry per column, plus a mode and a list of
 * styles. Jump, dash, cut, end and image orders go through addSimple with at most one parameter
 * object. Special keys mark orders so they can be found again on reprint.
 */
package fr.zalritia.core.printer.wrappers;

import android.graphics.Bitmap;
import android.util.Base64;

import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contenu imprimable d'un document, indépendant de l'imprimante : un tableau JSON d'ordres
 * ({"fonction": "TextLine" | "Img" | "Jump" | "DashLine" | "Cut", "params": [...]}) que
 * JsonWrapperReader rejoue sur un PrinterReader. C'est aussi la forme stockée des tickets (NF).
 */
public class JsonWrapper {

    /**
     * JSON keys of an order object.
     */
    public static final String FONCTION = "fonction";
    public static final String PARAMS = "params";
    public static final String MODE = "mode";
    public static final String STYLES = "styles";
    public static final String SPECIAL = "special";

    /**
     * Values of the "fonction" key. F_END, unlike the others, is a bare end marker with empty
     * params.
     */
    public static final String F_TEXT = "TextLine";
    public static final String F_IMG = "Img";
    public static final String F_JUMP = "Jump";
    public static final String F_DASH = "DashLine";
    public static final String F_CUT = "Cut";
    public static final String F_END = "End";

    public enum TextStyle {
        /**
         * NONE is never written: createLine filters it out.
         */
        NONE, BOLD, UNDERLINE, LARGE, TAILLE2, TAILLE3, TAILLE4
    }

    /**
     * MODE_TEXT : texte simple ; MODE_BTP : titre (gros caractères) ; MODE_BARRE : texte barré ;
     * MODE_BLACK : texte en inverse vidéo.
     */
    public enum PrintModes {
        MODE_TEXT, MODE_BTP, MODE_BARRE, MODE_BLACK
    }

    /**
     * Never null: the constructor and setArray replace null with an empty array.
     */
    private JSONArray array;

    /** Nouveau document vide ; la version, l'objet imprimé et son type repèrent le document. */
    public JsonWrapper(int version, long idObjet, String typeObjet) {
        this.array = new JSONArray();
    }

    public JsonWrapper(JSONArray array) {
        // The given array is used directly, not copied, so orders added here also appear in it.
        this.array = array == null ? new JSONArray() : array;
    }




    public JSONArray getArray() {
        // Returns the live array; changes made through it change this wrapper.
        return array;
    }

    public void setArray(JSONArray array) {
        this.array = array == null ? new JSONArray() : array;
    }

    /** Nombre d'ordres du wrapper. */
    public int getLine() {
        // Counts orders, not printed lines: a text order whose column wraps still counts as one.
        return array.length();
    }

    // ---------------------------------------------------------------------------------------
    // Lignes de texte
    // ---------------------------------------------------------------------------------------

    public static JSONObject createLine(ColLine line) {
        try {
            return createLine(Collections.singletonList(line), PrintModes.MODE_TEXT, null);
        } catch (JSONException e) {
            // On failure it returns an empty object with no "fonction" key.
            return new JSONObject();
        }
    }

    /**
     * For example, [("Total", LEFT, 65), ("12,00", RIGHT, 35)] with mode null and styles [BOLD,
     * NONE] gives
     * {"fonction":"TextLine","params":[{"text":"Total","align":"LEFT","width":65.0},{"text":"12,00","align":"RIGHT","width":35.0}],"mode":"MODE_TEXT","styles":["BOLD"]}.
     */
    public static JSONObject createLine(List<ColLine> cols, PrintModes mode, List<TextStyle> styles) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(FONCTION, F_TEXT);
        JSONArray params = new JSONArray();
        for (ColLine col : cols) {
            JSONObject p = new JSONObject();
            p.put("text", col.getText());
            p.put("align", col.getAlign().name());
            p.put("width", (double) col.getWidth());
            // "troncable" is written only when true and is absent otherwise.
            if (col.isTroncable()) p.put("troncable", true);
            params.put(p);
        }
        obj.put(PARAMS, params);
        // A null mode is stored as MODE_TEXT.
        obj.put(MODE, (mode == null ? PrintModes.MODE_TEXT : mode).name());
        JSONArray st = new JSONArray();
        if (styles != null) {
            for (TextStyle s : styles) {
                // Null styles and NONE are skipped, so "styles" is an empty array when nothing
                // applies.
                if (s != null && s != TextStyle.NONE) st.put(s.name());
            }
        }
        obj.put(STYLES, st);
        return obj;
    }

    public JSONObject addLines(List<ColLine> cols, PrintModes mode, List<TextStyle> styles) {
        // A null or empty column list adds nothing and returns null; callers such as
        // addSpecialLine rely on that null.
        if (cols == null || cols.isEmpty()) return null;
        try {
            JSONObject line = createLine(cols, mode, styles);
            // The line is appended only after it is fully built, so a JSONException leaves the
            // array unchanged.
            array.put(line);
            return line;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject addLines(List<ColLine> cols) {
        // The cast selects the List overload rather than the varargs one.
        return addLines(cols, PrintModes.MODE_TEXT, (List<TextStyle>) null);
    }


    public JSONObject addLines(List<ColLine> cols, List<TextStyle> styles) {
        return addLines(cols, PrintModes.MODE_TEXT, styles);
    }

    public JSONObject addLines(List<ColLine> cols, TextStyle... styles) {
        // With no styles given, the varargs array is empty, and so is the resulting list.
        return addLines(cols, PrintModes.MODE_TEXT, Arrays.asList(styles));
    }


    public JSONObject addLine(ColLine col) {
        return addLines(Collections.singletonList(col));
    }

    public JSONObject addLine(ColLine col, PrintModes mode) {
        return addLines(Collections.singletonList(col), mode, (List<TextStyle>) null);
    }

    public JSONObject addLine(ColLine col, PrintModes mode, TextStyle... styles) {
        return addLines(Collections.singletonList(col), mode, Arrays.asList(styles));
    }

    public JSONObject addLine(ColLine col, PrintModes mode, List<TextStyle> styles) {
        return addLines(Collections.singletonList(col), mode, styles);
    }

    public JSONObject addLine(ColLine col, TextStyle... styles) {
        return addLines(Collections.singletonList(col), PrintModes.MODE_TEXT, Arrays.asList(styles));
    }

    public JSONObject addLine(ColLine col, List<TextStyle> styles) {
        return addLines(Collections.singletonList(col), PrintModes.MODE_TEXT, styles);
    }


    /** Ajoute une ligne marquée, que la réimpression (duplicata) sait retrouver. */
    public JSONObject addSpecialLine(JsonWrapperReader.Special special, ColLine col, PrintModes mode, List<TextStyle> styles) {
        JSONObject line = addLine(col, mode, styles);
        try {
            // The special key goes only on a line that was actually added.
            if (line != null) line.put(SPECIAL, special.getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return line;
    }

    /** Marque le dernier ordre ajouté (repère pour la réimpression). */
    public void markLast(JsonWrapperReader.Special special) {
        // The last order may be of any kind (jump, image, text). On an empty array the index -1
        // yields null and nothing is marked.
        JSONObject last = array.optJSONObject(array.length() - 1);
        try {
            if (last != null) last.put(SPECIAL, special.getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Ajoute un ordre brut déjà construit (ligne de signature NF, etc.). */
    public void addJSONObject(JSONObject object) {
        // The object is appended as given, with no check of its "fonction" or "params".
        array.put(object);
    }

    // ---------------------------------------------------------------------------------------
    // Sauts, séparateurs, coupe
    // ---------------------------------------------------------------------------------------

    private JSONObject addSimple(String fonction, JSONObject param) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(FONCTION, fonction);
            JSONArray params = new JSONArray();
            // "params" is always present and is empty when no parameter is given.
            if (param != null) params.put(param);
            obj.put(PARAMS, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order is appended even after a JSONException, and may then be incomplete.
        array.put(obj);
        return obj;
    }

    public void jumpLine() {
        jumpLine(1);
    }

    public void jumpLine(int nb) {
        JSONObject p = new JSONObject();
        try {
            // The count is stored unchecked; zero or a negative value still adds a Jump order.
            p.put("nb", nb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addSimple(F_JUMP, p);
    }

    public void feedLines(int nb) {
        // Same order as jumpLine(nb); there is no separate feed order.
        jumpLine(nb);
    }

    public void addDashLines() {
        addDashLines('-');
    }

    public void addDashLines(char c) {
        JSONObject p = new JSONObject();
        try {
            // The character is stored as a one-character string.
            p.put("char", String.valueOf(c));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addSimple(F_DASH, p);
    }

    public void addCut() {
        // A Cut order with empty params.
        addSimple(F_CUT, null);
    }

    /** Termine le document : rien n'est ajouté après la coupe, l'ordre sert de marqueur de fin. */
    public void end() {
        addSimple(F_END, null);
    }

    // ---------------------------------------------------------------------------------------
    // Images
    // ---------------------------------------------------------------------------------------

    private void addImg(String type, String text) {
        JSONObject p = new JSONObject();
        try {
            // The image type is one of barCode, qrCode, bitmap or signature; "text" holds the code
            // or the Base64 data.
            p.put("type", type);
            p.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addSimple(F_IMG, p);
    }

    public void addBarCode(String code) {
        // A null or empty code adds nothing and does not fail.
        if (code == null || code.isEmpty()) return;
        addImg("barCode", code);
    }

    public void addQRCode(String code) {
        if (code == null || code.isEmpty()) return;
        addImg("qrCode", code);
    }

    public void addBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 text on a single line, without newlines.
        addImg("bitmap", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    /** Image déjà compressée (PNG/JPEG). */
    public void addBitmapCompressed(byte[] compressed) {
        if (compressed == null || compressed.length == 0) return;
        // The bytes are encoded as they are, under the same "bitmap" type as addBitmap, whatever
        // their format.
        addImg("bitmap", Base64.encodeToString(compressed, Base64.NO_WRAP));
    }

    public void addSignature(String base64) {
        if (base64 == null || base64.isEmpty()) return;
        addImg("signature", base64);
    }

    /** Ajoute le logo du magasin ; false quand aucun logo n'est défini. */
    public boolean addLogo() {
        Bitmap logo = RoverCashProfiles.getMagasinLogo();
        // With no store logo, nothing is added.
        if (logo == null) return false;
        addBitmap(logo);
        return true;
    }

}
