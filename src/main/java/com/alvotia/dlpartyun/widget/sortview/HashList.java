/*
 * Groups values by the key that keySort computes for each value. The map holds one list per key;
 * keyArr holds the keys once each, in order of first appearance, until sortKeyComparator reorders
 * them. Every int index in the accessors is a position in keyArr, so the group order that callers
 * see is keyArr's order. Within a group, values keep their insertion order unless a caller sorts
 * the list it gets back.
 */
package com.alvotia.dlpartyun.widget.sortview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key that KeySort gives each one. The groups keep the order of
 * keyArr, which sortKeyComparator sorts.
 */
public class HashList<K, V> {
    private KeySort<K, V> keySort;
    private List<K> keyArr = new ArrayList<K>();
    private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    /**
     * The first value for a new key creates its list and appends the key to keyArr, so the map and
     * keyArr always hold the same set of keys; a later value with the same key only joins the
     * existing list.
     */
    public void add(V value) {
        K key = keySort.getKey(value);
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
            keyArr.add(key);
        }
        list.add(value);
    }

    /** The number of groups. */
    public int size() {
        return keyArr.size();
    }

    /**
     * key is a group position in keyArr, not a key; it throws for a position outside 0..size()-1.
     */
    public List<V> getValueListIndex(int key) {
        return map.get(keyArr.get(key));
    }

    public V getValueIndex(int key, int value) {
        return getValueListIndex(key).get(value);
    }

    /**
     * Returns -1 when no value has produced this key.
     */
    public int indexOfKey(K key) {
        return keyArr.indexOf(key);
    }

    public void sortKeyComparator(Comparator<K> comparator) {
        Collections.sort(keyArr, comparator);
    }

    public void clearMap() {
        map.clear();
        keyArr.clear();
    }

    /**
     * This is the live key list itself, so changes made to it also change the group order.
     */
    public List<K> getKeyList() {
        return keyArr;
    }
}
