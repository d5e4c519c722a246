/*
 * P is the element that owns a sub-list and E one of its sub-elements. getSubList returns List<?>,
 * so an implementation may return any element type.
 */
package fr.zalritia.airkitchen.tablet.configuration.adapter;

import java.util.List;

/**
 * Elements of a list that have sub-elements (e.g. a category and its sub-categories): how to read,
 * create, remove and update the sub-elements of an element.
 */
public interface WithSublist<P, E> {

    List<?> getSubList(P parent);

    void createSubElement(P parent);

    void removeElement(P parent, E element);

    void updateElement(P parent, E element);
}
