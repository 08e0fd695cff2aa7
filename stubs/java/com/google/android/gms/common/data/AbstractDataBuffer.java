// Stand-in for Google Play services' AbstractDataBuffer: a list of loaded entries.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T>, Releasable {

    private final List<T> entries;

    protected AbstractDataBuffer(List<T> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public T get(int position) {
        return entries.get(position);
    }

    public int getCount() {
        return entries.size();
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }

    /**
     * Does nothing here, so entries stay readable; the real buffer frees its data.
     */
    @Override
    public void release() {
    }
}
