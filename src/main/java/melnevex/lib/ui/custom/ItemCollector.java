/*
 * Keeps ReaderProgressListener instances in insertion order, duplicates allowed; callers can only
 * append one or empty the list.
 */
package melnevex.lib.ui.custom;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.c.items.ReaderProgressListener;

public class ItemCollector {
    private List<ReaderProgressListener> items;

    public ItemCollector() {
        this.items = new ArrayList<ReaderProgressListener>();
    }

    public void add(final ReaderProgressListener readerProgressListener) {
        this.items.add(readerProgressListener);
    }

    public void clear() {
        this.items.clear();
    }
}
