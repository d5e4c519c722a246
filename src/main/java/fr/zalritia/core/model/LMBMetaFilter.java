package fr.zalritia.core.model;

/**
 * Critère de filtre d'une liste d'éléments (une marque pour les articles...), sélectionnable
 * dans les écrans de filtre.
 */
public interface LMBMetaFilter<T> {

    String getFilterName();

    boolean matches(T item);

    boolean isSelected();

    void setSelected(boolean selected);
}
