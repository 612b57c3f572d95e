// Stand-in for the plist parser's array value (android-plist-parser's Array, not served; the code
// names it com.longevitysoft.android.b.a.a.a_2).
package com.longevitysoft.android.b.a.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2 extends i_2 implements Iterable<i_2> {

    private final List<i_2> items = new ArrayList<i_2>();

    public a_2() {
        super(j_2.ARRAY);
    }

    public void add(i_2 item) {
        items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<i_2> iterator() {
        return items.iterator();
    }
}
