/*
 * Serializable wrapper around a HashMap with string keys. putValue stores String values, and
 * getValue returns them as Object, or null for an unknown key.
 */
package com.pribevan.mars.core.common;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Key/value store that SystemSetting serializes to external storage.
 */
public class SystemData implements Serializable {
    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> _values = new HashMap<>();

    public void putValue(String key, String value) {
        _values.put(key, value);
    }

    public Object getValue(String key) {
        return _values.get(key);
    }
}
