/*
 * A Map that delegates every standard Map method to an inner map chosen at construction. By
 * default the inner map is the case-insensitive one from Commons Collections; otherwise it is a
 * HashMap. Typed getters read a value through StringUtils.defaultStr and convert it with Commons
 * Lang NumberUtils. Missing, null, "null" or unparsable values give 0, or "" for getString.
 */
package com.dalsavio.common.util.map;

import com.dalsavio.common.util.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.math.NumberUtils;

public class HighMap implements Map<Object, Object>, Serializable {

    private static final long serialVersionUID = 6632068670757617092L;

    private Map<Object, Object> internalMap = null;

    @SuppressWarnings("unchecked")
    public HighMap(boolean isCaseInsensitive, Map<Object, Object> map) {
        if (isCaseInsensitive) {
            internalMap = new CaseInsensitiveMap();
        } else {
            internalMap = new HashMap<Object, Object>();
        }
        if (map != null) {
            internalMap.putAll(map);
        }
    }

    public HighMap() {
        this(true, null);
    }

    public HighMap(Map<Object, Object> map) {
        this(true, map);
    }

    public HighMap(boolean isCaseInsensitive) {
        this(isCaseInsensitive, null);
    }

    @Override
    public void clear() {
        internalMap.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return internalMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return internalMap.containsValue(value);
    }

    /**
     * Returns the inner map's view, so removals made through it change this map.
     */
    @Override
    public Set<java.util.Map.Entry<Object, Object>> entrySet() {
        return internalMap.entrySet();
    }

    @Override
    public Object get(Object key) {
        return internalMap.get(key);
    }
    
    public String getString(Object key) {
        return StringUtils.defaultStr(this.get(key));
    }
    
    /**
     * "12" gives 12. "12.5", "abc" or a missing key give 0, because toInt returns its default when
     * parsing fails.
     */
    public int getInt(Object key) {
        return NumberUtils.toInt(StringUtils.defaultStr(this.get(key)), Integer.parseInt("0"));
    }
    
    public float getFloat(Object key) {
        return NumberUtils.toFloat(StringUtils.defaultStr(this.get(key)), Float.parseFloat("0"));
    }
    
    public double getDouble(Object key) {
        return NumberUtils.toDouble(StringUtils.defaultStr(this.get(key)), Double.parseDouble("0"));
    }
    
    public long getLong(Object key) {
        return NumberUtils.toLong(StringUtils.defaultStr(this.get(key)), Long.parseLong("0"));
    }
    
    /**
     * The short is widened to long. Text outside the short range, such as "40000", fails to parse
     * and gives 0.
     */
    public long getShort(Object key) {
        return NumberUtils.toShort(StringUtils.defaultStr(this.get(key)), Short.parseShort("0"));
    }
    
    /**
     * Like getShort, the result is widened to long, and out-of-range text such as "200" gives 0.
     */
    public long getByte(Object key) {
        return NumberUtils.toByte(StringUtils.defaultStr(this.get(key)), Byte.parseByte("0"));
    }
    
    @Override
    public boolean isEmpty() {
        return internalMap.isEmpty();
    }

    @Override
    public Set<Object> keySet() {
        return internalMap.keySet();
    }

    @Override
    public Object put(Object key, Object value) {
        return internalMap.put(key, value);
    }

    @Override
    public void putAll(Map<? extends Object, ? extends Object> m) {
        internalMap.putAll(m);
    }

    @Override
    public Object remove(Object key) {
        return internalMap.remove(key);
    }

    @Override
    public int size() {
        return internalMap.size();
    }

    @Override
    public Collection<Object> values() {
        return internalMap.values();
    }

}
