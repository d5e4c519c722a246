/*
 * A menu entry with neither label nor action, recognised by its type.
 */
package fr.zalritia.commons.activities;

/**
 * A separating line between groups of menu entries.
 */
public class MenuComponentDivider extends MenuComponent {

    public MenuComponentDivider() {
        super(null, null);
    }
}
