// Stand-in for the plist parser's real-number value (android-plist-parser's Real, not served).
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject {

    private java.lang.Float value;

    public Real() {
        super(PListObjectType.REAL);
    }

    /** The number. */
    public java.lang.Float getValue() {
        return value;
    }

    /** Sets the number. */
    public void setValue(float value) {
        this.value = value;
    }
}
