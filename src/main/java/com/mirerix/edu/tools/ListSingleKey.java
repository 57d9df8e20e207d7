package com.mirerix.edu.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list whose items are unique by key. Adding an item whose key is already present replaces
 * that item in its place, so re-adding a refreshed page does not duplicate rows.
 */
public class ListSingleKey<T, K> {
    private final List<T> datas = new ArrayList<T>();
    private final List<K> keys = new ArrayList<K>();

    public void add(T item, K key) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            datas.set(i, item);
        } else {
            datas.add(item);
            keys.add(key);
        }
    }

    public void add(int index, T item, K key) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            datas.set(i, item);
        } else {
            datas.add(index, item);
            keys.add(index, key);
        }
    }

    /**
     * The backing list itself, so an adapter built on it sees every add.
     */
    public List<T> getDatas() {
        return datas;
    }
}
