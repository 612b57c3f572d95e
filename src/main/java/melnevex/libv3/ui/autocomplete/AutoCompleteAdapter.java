/*
 * Backs an autocomplete dropdown with a list of strings and a case-insensitive prefix filter. The
 * constructor keeps the given list as items and a reversed clone for matching. performFiltering
 * scans that clone; publishResults rewrites the adapter's list with the matches and records them
 * in filteredItems, and getCount sizes the dropdown from that record. getView inflates or reuses a
 * row and writes the entry from items into its text view.
 */
package melnevex.libv3.ui.autocomplete;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import melnevex.libv3.R;

public class AutoCompleteAdapter extends ArrayAdapter<String> {

    /**
     * One Filter instance per adapter, returned by getFilter; Android's Filter runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return resultToString(resultValue);
        }

        public String resultToString(final Object resultValue) {
            return ((String) resultValue);
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {

            // A null constraint yields empty results (values null, count 0), which publishResults
            // treats as no change.
            if (constraint != null) {
                // Each run builds its own list; publishResults hands it to filteredItems.
                final ArrayList<String> matches = new ArrayList<String>();
                // Scanning the reversed copy returns matches in the reverse of the initial order:
                // initial items [apple, avocado] with constraint "a" give [avocado, apple].
                for (String item : reversedItems) {
                    // The prefix test ignores case and uses the default locale: "Av" matches
                    // "avocado" but not "lava".
                    if (item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        matches.add(item);
                    }
                }
                final FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                filterResults.count = matches.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(final CharSequence contraint, final FilterResults results) {
            @SuppressWarnings("unchecked") final ArrayList<String> filteredList = (ArrayList<String>) results.values;
            // Only a non-null list replaces filteredItems, so a null constraint keeps the previous
            // record for getCount.
            if (filteredList != null) {
                filteredItems = filteredList;
            }
            // With zero matches the adapter list is left as it was, so it keeps its previous
            // entries.
            if (results != null && results.count > 0) {
                // ArrayAdapter keeps the list passed to its constructor, so clear() and add()
                // rewrite items itself; reversedItems, a separate clone, still holds the full set
                // for the next filter.
                clear();
                for (final String c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
    private ArrayList<String> items;
    // Copy of the initial items in reverse order; the filter matches against it.
    private ArrayList<String> reversedItems;
    private ArrayList<String> filteredItems;

    public AutoCompleteAdapter(final Context context, final ArrayList<String> items) {
        super(context, R.layout.item_autocomplete, items);
        this.items = items;
        // clone() is a shallow copy, so reversing it leaves items in its original order.
        this.reversedItems = (ArrayList<String>) this.items.clone();
        Collections.reverse(this.reversedItems);
        this.filteredItems = new ArrayList<String>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled convertView is reused; a row is inflated only when none is passed in.
        if (v == null) {

            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_autocomplete, null);

        }
        // For a non-null items list, the conditions together hold only when position is below
        // items.size(); with three items, position 3 skips the text update and returns the row as
        // is.
        if (items != null && (items.size() != 0 || items.size() >= position) && (items.size() != 0 || position != 0) && items.size() != position && items.size() >= position) {
            String item = items.get(position);
            // Null or empty entries leave whatever text the reused row already had.
            if (!TextUtils.isEmpty(item)) {
                TextView title = v.findViewById(R.id.autocomplete_text);
                if (title != null) {
                    title.setText(item);
                }
            }
            return v;
        } else {
            return v;
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // Caps the list at five rows once the filter has five or more matches.
    @Override
    public int getCount() {
        // Below five matches the count is the size of items, which after a publish equals the
        // match count: 3 matches give 3, and 7 give 5. Before any filter run filteredItems is
        // empty, so the full initial size is returned.
        if (filteredItems != null && filteredItems.size() < 5) {
            return items.size();
        } else {
            return 5;
        }
    }
}
