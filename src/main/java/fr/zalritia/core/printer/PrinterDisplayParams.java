/*
 * Holds the layout of one printer. It starts from a PrinterDefautParams preset, is overlaid by
 * stored JSON, and is written back by toJSON under the same keys. The key constants are shared by
 * the constructor and toJSON, so both sides always agree on names. The nested subclasses give each
 * model either the small or large preset or its own nine values, and the outer constructor reads
 * their package-private fields directly.
 */
package fr.zalritia.core.printer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mise en page d'une imprimante : largeur de ligne en caractères, taille des titres et des
 * images, codes-barres, espace en bas de ticket. Les valeurs par défaut viennent du modèle
 * (PrinterDefautParams) et peuvent être modifiées puis enregistrées avec l'imprimante.
 */
public class PrinterDisplayParams {

    /**
     * These strings are the stored keys; renaming one makes previously saved values ignored, and
     * the defaults apply instead.
     */
    public static final String LINE_LENGHT = "line_lenght";
    public static final String TITLE_TEXT_SIZE = "title_text_size";
    public static final String TITLE_WIDTH = "title_width";
    public static final String BOTTOM_SPACE = "bottom_space";
    public static final String BARCODE_WIDTH = "barcode_width";
    public static final String BARCODE_HEIGHT = "barcode_height";
    public static final String MAX_LOGO_WIDTH = "max_logo_width";
    public static final String STYLE_DISPLAYABLE = "style_displayable";
    public static final String SYMBOL_DISPLAYABLE = "symbol_displayable";

    private int lineLenght;
    private int titleTextSize;
    private int titleWidth;
    private int bottomSpace;
    private int barcodeWidth;
    private int barcodeHeight;
    private int maxLogoWidth;
    private boolean styleDisplayable;
    private boolean symbolDisplayable;

    public PrinterDisplayParams(PrinterDefautParams defaut) {
        this(defaut, null);
    }

    /** Les valeurs enregistrées (json) remplacent celles par défaut. */
    public PrinterDisplayParams(PrinterDefautParams defaut, JSONObject json) {
        lineLenght = defaut.lineLenght;
        titleTextSize = defaut.titleTextSize;
        titleWidth = defaut.titleWidth;
        bottomSpace = defaut.bottomSpace;
        barcodeWidth = defaut.barcodeWidth;
        barcodeHeight = defaut.barcodeHeight;
        maxLogoWidth = defaut.maxLogoWidth;
        styleDisplayable = defaut.styleDisplayable;
        symbolDisplayable = defaut.symbolDisplayable;
        // Each key that is missing or not convertible to the expected type keeps the default,
        // because optInt and optBoolean return the fallback in that case.
        if (json != null) {
            lineLenght = json.optInt(LINE_LENGHT, lineLenght);
            titleTextSize = json.optInt(TITLE_TEXT_SIZE, titleTextSize);
            titleWidth = json.optInt(TITLE_WIDTH, titleWidth);
            bottomSpace = json.optInt(BOTTOM_SPACE, bottomSpace);
            barcodeWidth = json.optInt(BARCODE_WIDTH, barcodeWidth);
            barcodeHeight = json.optInt(BARCODE_HEIGHT, barcodeHeight);
            maxLogoWidth = json.optInt(MAX_LOGO_WIDTH, maxLogoWidth);
            styleDisplayable = json.optBoolean(STYLE_DISPLAYABLE, styleDisplayable);
            symbolDisplayable = json.optBoolean(SYMBOL_DISPLAYABLE, symbolDisplayable);
        }
    }

    /**
     * All nine values are always written, so building a new instance from this JSON with the same
     * defaults restores the same settings.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(LINE_LENGHT, lineLenght);
            json.put(TITLE_TEXT_SIZE, titleTextSize);
            json.put(TITLE_WIDTH, titleWidth);
            json.put(BOTTOM_SPACE, bottomSpace);
            json.put(BARCODE_WIDTH, barcodeWidth);
            json.put(BARCODE_HEIGHT, barcodeHeight);
            json.put(MAX_LOGO_WIDTH, maxLogoWidth);
            json.put(STYLE_DISPLAYABLE, styleDisplayable);
            json.put(SYMBOL_DISPLAYABLE, symbolDisplayable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getLineLenght() { return lineLenght; }
    public void setLineLenght(int lineLenght) { this.lineLenght = lineLenght; }
    public int getTitleTextSize() { return titleTextSize; }
    public void setTitleTextSize(int titleTextSize) { this.titleTextSize = titleTextSize; }
    public int getTitleWidth() { return titleWidth; }
    public void setTitleWidth(int titleWidth) { this.titleWidth = titleWidth; }
    public int getBottomSpace() { return bottomSpace; }
    public void setBottomSpace(int bottomSpace) { this.bottomSpace = bottomSpace; }
    public int getBarcodeWidth() { return barcodeWidth; }
    public void setBarcodeWidth(int barcodeWidth) { this.barcodeWidth = barcodeWidth; }
    public int getBarcodeHeight() { return barcodeHeight; }
    public void setBarcodeHeight(int barcodeHeight) { this.barcodeHeight = barcodeHeight; }
    public int getMaxLogoWidth() { return maxLogoWidth; }
    public void setMaxLogoWidth(int maxLogoWidth) { this.maxLogoWidth = maxLogoWidth; }
    public boolean isStyleDisplayable() { return styleDisplayable; }
    public void setStyleDisplayable(boolean styleDisplayable) { this.styleDisplayable = styleDisplayable; }
    public boolean isSymbolDisplayable() { return symbolDisplayable; }
    public void setSymbolDisplayable(boolean symbolDisplayable) { this.symbolDisplayable = symbolDisplayable; }

    /**
     * Valeurs par défaut d'un modèle d'imprimante.
     */
    public static abstract class PrinterDefautParams {
        int lineLenght;
        int titleTextSize;
        int titleWidth;
        int bottomSpace;
        int barcodeWidth;
        int barcodeHeight;
        int maxLogoWidth;
        boolean styleDisplayable;
        boolean symbolDisplayable;

        /**
         * The arguments are positional and in the same order everywhere: line length, title text
         * size, title width, bottom space, barcode width, barcode height, maximum logo width, then
         * the style and symbol flags. Swapping two ints compiles silently.
         */
        protected PrinterDefautParams(int lineLenght, int titleTextSize, int titleWidth, int bottomSpace, int barcodeWidth,
                                      int barcodeHeight, int maxLogoWidth, boolean styleDisplayable, boolean symbolDisplayable) {
            this.lineLenght = lineLenght;
            this.titleTextSize = titleTextSize;
            this.titleWidth = titleWidth;
            this.bottomSpace = bottomSpace;
            this.barcodeWidth = barcodeWidth;
            this.barcodeHeight = barcodeHeight;
            this.maxLogoWidth = maxLogoWidth;
            this.styleDisplayable = styleDisplayable;
            this.symbolDisplayable = symbolDisplayable;
        }

        /** Papier 58 mm : 32 caractères, 384 points. */
        static PrinterDefautParamsValues small() {
            // Besides the line width, this preset sets a title text size of 32, 2 bottom lines, a
            // 384 by 80 barcode and a logo of at most 300, with styles and symbols off.
            return new PrinterDefautParamsValues(32, 32, 384, 2, 384, 80, 300, false, false);
        }

        /** Papier 80 mm : 48 caractères, 512 points. */
        static PrinterDefautParamsValues large() {
            // Same layout as small but wider, with a 512 by 100 barcode, a logo of at most 400,
            // and styles and symbols on.
            return new PrinterDefautParamsValues(48, 40, 512, 2, 512, 100, 400, true, true);
        }

        /**
         * Lets a subclass start from a preset by copying its nine values.
         */
        PrinterDefautParams(PrinterDefautParamsValues v) {
            this(v.lineLenght, v.titleTextSize, v.titleWidth, v.bottomSpace, v.barcodeWidth, v.barcodeHeight, v.maxLogoWidth, v.styleDisplayable, v.symbolDisplayable);
        }
    }

    /**
     * A concrete subclass that exists only to carry preset values, since the base class is
     * abstract.
     */
    static class PrinterDefautParamsValues extends PrinterDefautParams {
        PrinterDefautParamsValues(int lineLenght, int titleTextSize, int titleWidth, int bottomSpace, int barcodeWidth,
                                  int barcodeHeight, int maxLogoWidth, boolean styleDisplayable, boolean symbolDisplayable) {
            super(lineLenght, titleTextSize, titleWidth, bottomSpace, barcodeWidth, barcodeHeight, maxLogoWidth, styleDisplayable, symbolDisplayable);
        }
    }

    public static class BasicPrinterDefautParams extends PrinterDefautParams {
        public BasicPrinterDefautParams() {
            super(small());
        }
    }

    public static class Emulator extends PrinterDefautParams {
        public Emulator() {
            // 40 characters with no bottom space, and symbols on but styles off.
            super(40, 32, 400, 0, 300, 60, 300, false, true);
        }
    }

    public static class Epson extends PrinterDefautParams {
        public Epson(int modelId) {
            // The model id is turned into a model name; compact names get the small preset, all
            // others the large one.
            super(isCompact(modelId) ? small() : large());
        }

        private static boolean isCompact(int modelId) {
            String name = fr.zalritia.core.printer.printers.LMBEpsonPrinter.EpsonModels.getModelName(modelId);
            // Prefix match, so any variant name starting with one of these is treated as compact.
            return name.startsWith("TM-m10") || name.startsWith("TM-P20") || name.startsWith("TM-P60");
        }
    }

    public static class SunmiV extends PrinterDefautParams {
        public SunmiV() {
            // The small preset except for 3 bottom lines and symbols on.
            super(32, 32, 384, 3, 384, 80, 300, false, true);
        }
    }

    public static class SunmiT2Mini extends PrinterDefautParams {
        public SunmiT2Mini() {
            super(large());
        }
    }

    public static class Ingenico extends PrinterDefautParams {
        public Ingenico() {
            // A title text size of 28 and 3 bottom lines on a 32-character line.
            super(32, 28, 384, 3, 384, 80, 300, false, false);
        }
    }

    public static class Advantech extends PrinterDefautParams {
        public Advantech() {
            super(large());
        }
    }

    public static class Seiko extends PrinterDefautParams {
        public Seiko() {
            // The large preset except for a wider title of 576.
            super(48, 40, 576, 2, 512, 100, 400, true, true);
        }
    }

    public static class MyPos extends PrinterDefautParams {
        public MyPos() {
            // A title text size of 28, no bottom space, and symbols on.
            super(32, 28, 384, 0, 384, 80, 300, false, true);
        }
    }

    public static class Network extends PrinterDefautParams {
        public Network() {
            super(large());
        }
    }
}
