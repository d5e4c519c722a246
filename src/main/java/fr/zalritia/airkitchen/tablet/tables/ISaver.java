/*
 * Contract for an object whose pending changes can be saved or discarded.
 */
package fr.zalritia.airkitchen.tablet.tables;

public interface ISaver {
    void save();

    void cancelChange();
}
