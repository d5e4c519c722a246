/*
 * Contract for a list kept in memory, looked up by position or by id, with a current element
 * selected by id.
 */
package fr.zalritia.core.holder;

import java.util.List;

/**
 * Holder of a list loaded from the database and kept in memory, with a current element.
 */
public interface ListHolder<T> {
    List<T> getList();

    void setList(List<T> list);

    T get(int position);

    T getById(long id);

    void setCurrentId(long id);

    long getCurrentId();

    T getCurrent();
}
