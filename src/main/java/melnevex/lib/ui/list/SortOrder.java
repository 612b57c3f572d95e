/*
 * Lists the four sort orders, each with a fixed English label returned by toString, a numeric
 * index and a display text read from string resources. resolveSortLabel maps a shown display text
 * back to its label.
 */
package melnevex.lib.ui.list;

import android.content.Context;

import melnevex.lib.R;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * Display texts are read once, when the enum is first loaded, so MelnevexConfig must already hold a
 * context; a later language change doesn't update them.
 */
public enum SortOrder{
    SORT_ADDED("Added", 0,
            MelnevexConfig.getInstance().getContext().getResources().getString(R.string.sort_added)),
    SORT_DATE("Date",1,
            MelnevexConfig.getInstance().getContext().getResources().getString(R.string.sort_date)),
    SORT_TITLE("Title",2,
            MelnevexConfig.getInstance().getContext().getResources().getString(R.string.sort_title)),
    SORT_RECENT("Recent",3,
            MelnevexConfig.getInstance().getContext().getResources().getString(R.string.sort_recent));

    private int index;
    private String label;
    private String localizedDisplayText;

    /**
     * Argument order is label, index, display text; SORT_DATE gets "Date", 1 and the sort_date
     * string.
     */
    SortOrder(String label, int index, String displayName) {
        this.index = index;
        this.label = label;
        this.localizedDisplayText = displayName;
    }

    @Override
    public String toString() {
        // Returns the label, not the constant name: SORT_RECENT prints as Recent.
        return label;
    }

    public int getIndex() {
        return this.index;
    }

    public String getDisplayText() {
        return this.localizedDisplayText;
    }

    /**
     * Compares against strings read from the given context at call time rather than the cached
     * display texts; any unmatched text falls back to the Added label, and a null argument throws
     * NullPointerException.
     */
    public static String resolveSortLabel(Context context, String sortOrderDisplayText) {
        if (sortOrderDisplayText.equals(context.getResources().getString(R.string.sort_added))) {
            return SortOrder.SORT_ADDED.toString();
        } else if (sortOrderDisplayText.equals(context.getResources().getString(R.string.sort_date))) {
            return SortOrder.SORT_DATE.toString();
        } else if (sortOrderDisplayText.equals(context.getResources().getString(R.string.sort_title))) {
            return SortOrder.SORT_TITLE.toString();
        } else if (sortOrderDisplayText.equals(context.getResources().getString(R.string.sort_recent))) {
            return SortOrder.SORT_RECENT.toString();
        } else {
            return SortOrder.SORT_ADDED.toString();
        }
    }
}
