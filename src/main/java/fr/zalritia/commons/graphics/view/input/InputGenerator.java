/*
 * Holds the look options for generated article characteristic inputs; only the STYLE constants are
 * defined here.
 */
package fr.zalritia.commons.graphics.view.input;

/**
 * Builds the input of an article characteristic (text, list...) in a look.
 */
public class InputGenerator {

    /**
     * Look of the generated inputs: plain, or that of the article edition form.
     */
    public enum STYLE {
        BASIC,
        ARTICLE_EDITION
    }
}
