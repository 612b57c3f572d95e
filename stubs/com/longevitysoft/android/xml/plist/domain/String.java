// Stand-in for the plist parser's string value (android-plist-parser's String, not served).
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {

    private java.lang.String value;

    public String() {
        super(PListObjectType.STRING);
    }

    /** The text. */
    public java.lang.String getValue() {
        return value;
    }

    /** Sets the text. */
    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
