// Stand-in for the plist parser's integer value (android-plist-parser's Integer, not served).
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {

    private java.lang.Integer value;

    public Integer() {
        super(PListObjectType.INTEGER);
    }

    /** The number. */
    public java.lang.Integer getValue() {
        return value;
    }

    /** Sets the number. */
    public void setValue(int value) {
        this.value = value;
    }
}
