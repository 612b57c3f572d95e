// Stand-in for the plist parser's document (android-plist-parser's PList, not served; the code names
// it com.longevitysoft.android.b.a.a.h_2).
package com.longevitysoft.android.b.a.a;

public class h_2 {

    private final i_2 root;

    public h_2(i_2 root) {
        this.root = root;
    }

    /** The top-level value (a dict in the app's files). */
    public i_2 a() {
        return root;
    }
}
