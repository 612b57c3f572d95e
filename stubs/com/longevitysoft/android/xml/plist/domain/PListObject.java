// Stand-in for the plist parser's base value type (android-plist-parser's PListObject, not served):
// one value of a property list and its type.
package com.longevitysoft.android.xml.plist.domain;

public class PListObject {

    private final PListObjectType type;

    public PListObject(PListObjectType type) {
        this.type = type;
    }

    /** The value's type. */
    public PListObjectType getType() {
        return type;
    }
}
