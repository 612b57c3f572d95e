// Stand-in for the plist parser's base value type (android-plist-parser's PListObject, not served;
// the code names it com.longevitysoft.android.b.a.a.i_2): one value of a property list and its type.
package com.longevitysoft.android.b.a.a;

public class i_2 {

    private final j_2 type;

    public i_2(j_2 type) {
        this.type = type;
    }

    /** The value's type. */
    public j_2 c() {
        return type;
    }
}
