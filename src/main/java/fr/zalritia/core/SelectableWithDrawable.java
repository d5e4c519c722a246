package fr.zalritia.core;

/**
 * A choice list item shown with an icon.
 */
public interface SelectableWithDrawable extends Selectable {
    int getDrawableID();
}
