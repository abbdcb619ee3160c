/*
 * Derives a grouping key from a value, such as a name's initial letter.
 */
package com.alvotia.dlpartyun.widget.sortview;

public interface KeySort<K, V> {
    public K getKey(V value);
}
