/*
 * An ArrayAdapter that also carries a selection index fixed at construction and a list of Views,
 * returned by reference so callers can fill it.
 */
package melnevex.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewListAdapter<T> extends ArrayAdapter<T> {
    private List<View> views = new ArrayList<View>();
    private int selection;

    public ViewListAdapter(Context context, int resource, int selection) {
        super(context, resource);
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }

    public List<View> getViews() {
        return views;
    }
}
