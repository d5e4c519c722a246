/*
 * Holds the text that BarChart draws at its bottom right; the text starts empty, and empty text is
 * not drawn.
 */
package fr.zalritia.commons.charting.components;

/**
 * A text written in a corner of the chart.
 */
public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
