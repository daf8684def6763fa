/* Stand-in for Google Play services' AbstractDataBuffer: the games stand-in's results, as a list. */
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T>, Releasable {
    private final List<T> items;

    /**
     * Copies a list, where Play services' buffer wraps the rows of a DataHolder.
     */
    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void close() {
        release();
    }

    @Override
    public void release() {
        items.clear();
    }
}
