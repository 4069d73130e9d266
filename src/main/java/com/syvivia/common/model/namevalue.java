/*
 * namevaluepair whose first type is fixed to String, keyed by field name.
 */
package com.syvivia.common.model;

public class namevalue<V> extends namevaluepair<String,V> {
    public namevalue(String field, V value)
    {
        super(field, value);
    }
}
