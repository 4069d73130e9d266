package com.syvivia.common.model;

/**
 * A name and its value. The name is bounded by String so that a raw namevalue still gives a String
 * name.
 */
public class namevaluepair<K extends String, V> {
    public K name;
    public V value;

    public namevaluepair(K name, V value) {
        this.name = name;
        this.value = value;
    }
}
