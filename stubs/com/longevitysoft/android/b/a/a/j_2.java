// Stand-in for the plist parser's value-type enum (android-plist-parser's PListObjectType, not
// served; the code names it com.longevitysoft.android.b.a.a.j_2).
package com.longevitysoft.android.b.a.a;

public enum j_2 {
    ARRAY, DICT, FALSE, INTEGER, REAL, STRING, TRUE
}
