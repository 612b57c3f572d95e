// Stand-in for the plist parser's string value (android-plist-parser's String, not served; the code
// names it com.longevitysoft.android.b.a.a.l_2).
package com.longevitysoft.android.b.a.a;

public class l_2 extends i_2 {

    private java.lang.String value;

    public l_2() {
        super(j_2.STRING);
    }

    /** The text. */
    public java.lang.String a() {
        return value;
    }

    /** Sets the text. */
    public void a(java.lang.String value) {
        this.value = value;
    }
}
