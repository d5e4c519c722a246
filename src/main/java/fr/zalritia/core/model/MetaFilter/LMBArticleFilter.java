/*
 * Wraps one selectable article filter: an id, a label given either as a string resource or as
 * plain text, the AbstractFilter that produces its SQL condition, and a mutable selected flag.
 * Equality and hashing use the id only, so two instances with the same id count as the same filter
 * in sets and lists.
 */
package fr.zalritia.core.model.MetaFilter;

import android.content.Context;

import fr.zalritia.core.query.AbstractFilter;

/**
 * Filtre d'articles proposé dans le catalogue (en stock, en promotion, archivés) : un libellé et
 * le morceau de clause WHERE qu'il ajoute.
 */
public class LMBArticleFilter {

    private final int id;
    private final int libResId;
    private final String lib;
    private final AbstractFilter filter;
    private boolean selected;

    public LMBArticleFilter(int id, int libResId, String lib, AbstractFilter filter) {
        this.id = id;
        this.libResId = libResId;
        this.lib = lib;
        this.filter = filter;
    }

    public int getId() {
        return id;
    }

    public AbstractFilter getFilter() {
        return filter;
    }

    /** Libellé (texte de la ressource s'il y en a une). */
    public String getLib(Context context) {
        // A libResId of 0 means no resource, so the plain text is used; ArticleFilters passes 0
        // for all three filters.
        return libResId != 0 ? context.getString(libResId) : lib;
    }

    public String getLib() {
        return lib;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LMBArticleFilter && ((LMBArticleFilter) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
