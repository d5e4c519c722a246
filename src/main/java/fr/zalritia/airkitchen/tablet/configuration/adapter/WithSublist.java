package fr.zalritia.airkitchen.tablet.configuration.adapter;

import java.util.List;

/**
 * Gives a list's elements their sub-elements (P: parent, E: sub-element) and handles their edits.
 */
public interface WithSublist<P, E> {
    List<?> getSubList(P parent);

    void createSubElement(P parent);

    void removeElement(P parent, E element);

    void updateElement(P parent, E element);
}
