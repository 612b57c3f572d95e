// Stand-in for the plist parser's array value (android-plist-parser's Array, not served).
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Array extends PListObject implements Iterable<PListObject> {

    private final List<PListObject> items = new ArrayList<PListObject>();

    public Array() {
        super(PListObjectType.ARRAY);
    }

    public void add(PListObject item) {
        items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<PListObject> iterator() {
        return items.iterator();
    }
}
