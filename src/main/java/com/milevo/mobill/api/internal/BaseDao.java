package com.milevo.mobill.api.internal;

import java.util.List;

/**
 * Writes one row, or several, inserting or updating each.
 */
interface BaseDao<T> {
    /**
     * The single-row form returns a long; the list form returns nothing.
     */
    long insertOrUpdate(T data);

    void insertOrUpdate(List<T> data);
}
