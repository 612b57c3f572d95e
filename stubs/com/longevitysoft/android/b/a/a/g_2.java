// Stand-in for the plist parser's integer value (android-plist-parser's Integer, not served; the
// code names it com.longevitysoft.android.b.a.a.g_2).
package com.longevitysoft.android.b.a.a;

public class g_2 extends i_2 {

    private java.lang.Integer value;

    public g_2() {
        super(j_2.INTEGER);
    }

    /** The number. */
    public java.lang.Integer a() {
        return value;
    }

    /** Sets the number. */
    public void a(int value) {
        this.value = value;
    }
}
