// Stand-in for the plist parser's string value (android-plist-parser's String, not served; the code
// names it com.longevitysoft.android.b.a.a.l_2). Also holds <date> and <data> text.
package com.longevitysoft.android.b.a.a;

public class l_2 extends i_2 {

    private java.lang.String value;

    public l_2() {
        super(j_2.STRING);
    }

    l_2(j_2 type, java.lang.String value) {
        super(type);
        this.value = value;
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
