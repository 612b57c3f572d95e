// Stand-in for the plist parser's document (android-plist-parser's PList, not served).
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private final PListObject root;

    public PList(PListObject root) {
        this.root = root;
    }

    /** The top-level value (a dict in the app's files). */
    public PListObject getRootElement() {
        return root;
    }
}
