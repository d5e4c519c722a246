/*
 * Maps each form line look to the layout resource that holds its title and field container; form
 * lines are given a constant and read its layout id.
 */
package fr.zalritia.commons.graphics.view.fillFieldStyle;

import fr.zalritia.commons.R;

/**
 * Look of a form line: its layout (a title and a container for the field).
 */
public enum LINE_STYLE {
    BASIC(R.layout.fill_field_line_basic),
    ARTICLE_EDITION(R.layout.fill_field_line_article_edition),
    CLIENT_DATA(R.layout.fill_field_line_client_data);

    private final int layoutId;

    LINE_STYLE(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
