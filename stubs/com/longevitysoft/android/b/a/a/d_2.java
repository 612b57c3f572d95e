// Stand-in for the plist parser's dictionary value (android-plist-parser's Dict, not served; the
// code names it com.longevitysoft.android.b.a.a.d_2): the key/value map of a <dict> and typed look-ups.
package com.longevitysoft.android.b.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class d_2 extends i_2 {

    private Map<java.lang.String, i_2> map = new LinkedHashMap<java.lang.String, i_2>();

    public d_2() {
        super(j_2.DICT);
    }

    /** The whole map. */
    public Map<java.lang.String, i_2> a() {
        return map;
    }

    /** Replaces the whole map. */
    public void a(Map<java.lang.String, i_2> map) {
        this.map = map;
    }

    /** The value under the key, or null. */
    public i_2 a(java.lang.String key) {
        return map.get(key);
    }

    /** The string under the key, or the given default when the key has no string. */
    public l_2 a(java.lang.String key, l_2 defaultValue) {
        i_2 value = map.get(key);
        return value instanceof l_2 ? (l_2) value : defaultValue;
    }

    /** The string under the key, or null. */
    public l_2 b(java.lang.String key) {
        return (l_2) map.get(key);
    }

    /** The integer under the key, or null. */
    public g_2 c(java.lang.String key) {
        return (g_2) map.get(key);
    }

    /** The array under the key, or null. */
    public a_2 d(java.lang.String key) {
        return (a_2) map.get(key);
    }
}
