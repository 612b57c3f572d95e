// Stand-in for the plist parser's real-number value (android-plist-parser's Real, not served; the
// code names it com.longevitysoft.android.b.a.a.k_2).
package com.longevitysoft.android.b.a.a;

public class k_2 extends i_2 {

    private java.lang.Float value;

    public k_2() {
        super(j_2.REAL);
    }

    /** The number. */
    public java.lang.Float a() {
        return value;
    }

    /** Sets the number. */
    public void a(float value) {
        this.value = value;
    }
}
