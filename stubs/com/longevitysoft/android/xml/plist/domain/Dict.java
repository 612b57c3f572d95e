// Stand-in for the plist parser's dictionary value (android-plist-parser's Dict, not served): the
// key/value map of a <dict> and typed look-ups.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {

    private Map<java.lang.String, PListObject> map = new LinkedHashMap<java.lang.String, PListObject>();

    public Dict() {
        super(PListObjectType.DICT);
    }

    /** The whole map. */
    public Map<java.lang.String, PListObject> getConfigMap() {
        return map;
    }

    /** Replaces the whole map. */
    public void setConfigMap(Map<java.lang.String, PListObject> map) {
        this.map = map;
    }

    /** The value under the key, or null. */
    public PListObject getConfigurationObject(java.lang.String key) {
        return map.get(key);
    }

    /** The string under the key, or the given default when the key has no string. */
    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        PListObject value = map.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The string under the key, or null. */
    public String getConfiguration(java.lang.String key) {
        return (String) map.get(key);
    }

    /** The integer under the key, or null. */
    public Integer getConfigurationInteger(java.lang.String key) {
        return (Integer) map.get(key);
    }

    /** The array under the key, or null. */
    public Array getConfigurationArray(java.lang.String key) {
        return (Array) map.get(key);
    }
}
