// Stand-in for the plist parser's value-type enum (android-plist-parser's PListObjectType, not
// served).
package com.longevitysoft.android.xml.plist.domain;

public enum PListObjectType {
    ARRAY, DICT, FALSE, INTEGER, REAL, STRING, TRUE
}
