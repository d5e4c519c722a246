/*
 * Describes one column of a printed line and normalises its inputs so that text and alignment are
 * never null. The short constructors fill in the missing values, with CENTER alignment, a width of
 * 100 and troncable false, by chaining to the four-argument constructor.
 */
package fr.zalritia.core.printer.utils;

import fr.zalritia.core.printer.JsonWrapperReader;

/**
 * Une colonne d'une ligne imprimée : un texte, son alignement et la part de la largeur de ligne
 * qu'elle occupe (en pourcentage). Un texte trop long continue sur les lignes suivantes, sauf
 * pour une colonne "troncable", coupée à sa largeur.
 */
public class ColLine {

    private String text;
    private JsonWrapperReader.TextAlign align;
    private float width;
    private boolean troncable;

    public ColLine(String text) {
        this(text, JsonWrapperReader.TextAlign.CENTER);
    }

    public ColLine(String text, JsonWrapperReader.TextAlign align) {
        this(text, align, 100f);
    }

    public ColLine(String text, JsonWrapperReader.TextAlign align, float width) {
        this(text, align, width, false);
    }

    public ColLine(String text, boolean troncable) {
        this(text, JsonWrapperReader.TextAlign.CENTER, 100f, troncable);
    }

    public ColLine(String text, JsonWrapperReader.TextAlign align, boolean troncable) {
        this(text, align, 100f, troncable);
    }

    public ColLine(String text, JsonWrapperReader.TextAlign align, float width, boolean troncable) {
        // A null text becomes an empty string, so getText never returns null.
        this.text = text == null ? "" : text;
        // A null alignment falls back to LEFT, even though the constructors that omit the
        // alignment pass CENTER.
        this.align = align == null ? JsonWrapperReader.TextAlign.LEFT : align;
        // The width is stored without checks, so columns of one line are expected to add up to
        // 100; for example 65 + 35 in DisplayPromos.
        this.width = width;
        this.troncable = troncable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Applies the same null-to-empty rule as the constructor.
        this.text = text == null ? "" : text;
    }

    public JsonWrapperReader.TextAlign getAlign() {
        return align;
    }

    public float getWidth() {
        return width;
    }

    public boolean isTroncable() {
        return troncable;
    }
}
