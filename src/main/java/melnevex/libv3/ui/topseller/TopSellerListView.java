/*
 * Shows widgets as a vertical ListView of horizontally scrolling rows, each row a TwoWayView.
 * setWidgets copies the given widgets into this view's own list, resets the saved scroll state to
 * one entry at the start, and installs a fresh RowAdapter. That adapter builds each row, hands the
 * shared widget list to a WidgetItemAdapter, and restores the row's saved position. When a row's
 * scroll state changes (except to fling), the first visible item and its left edge are written
 * back into rows, keyed by the row index stored as the TwoWayView's tag. Tapping an item passes
 * the id from its link URL to the FragmentListener set through setItemClickListener.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.FragmentListener;
import melnevex.libv3.R;
import melnevex.libv3.service.item.WidgetItemSummary;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.verticalhorizontallistview.ScrollPosition;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;

public class TopSellerListView extends LinearLayout {

    /**
     * One saved scroll state per row; its size is the row count RowAdapter reports, and setWidgets
     * leaves it at exactly one entry.
     */
    private List<ScrollPosition> rows = new ArrayList<>();
    /**
     * Owned copy of the widgets last given to setWidgets; every row's item adapter reads this same
     * list object.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();
    private ListView widgetList;
    private FragmentListener itemClickListener;
    /**
     * Fixed at construction; TopSellerBookView is used when it equals ContentType.BOOK's int
     * value, and TopSellerItemView otherwise.
     */
    private int contentType;

    /**
     * Must be set before any row item is tapped; the row click handler calls it directly.
     */
    public void setItemClickListener(FragmentListener listener) {

        itemClickListener = listener;

    }

    /**
     * @param context     the context
     * @param contentType the content type of the shown items
     */
    public TopSellerListView(Context context, int contentType) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this layout makes the inflated topSellerList a child of this view, which is
        // where setWidgets later finds the widgetList ListView.
        inflater.inflate(R.layout.topSellerList, this, true);

        this.contentType = contentType;

    }

    /**
     * Update widget items
     *
     * @param widgets list of widgets
     */
    public void setWidgets(List<WidgetInfo> widgets) {

        // Copying into the owned list means later adds or removes on the caller's list do not
        // change what the rows show until setWidgets runs again.
        this.widgets.clear();
        this.widgets.addAll(widgets);

        // Resetting to a single ScrollPosition(0, 0) gives one row, scrolled back to its first
        // item, each time widgets are set; for ten widgets the ListView shows one row of ten
        // items.
        rows.clear();
        ScrollPosition row = new ScrollPosition(0, 0);
        rows.add(row);

        widgetList = (ListView) findViewById(R.id.widgetList);

        // A new adapter on each call drops the rows' recycled views, so every row is rebuilt and
        // rescrolled from rows.
        RowAdapter adapter = new RowAdapter();

        widgetList.setAdapter(adapter);

    }

    /**
     * The Class WidgetItemAdapter.
     */
    class WidgetItemAdapter extends BaseAdapter {

        /**
         * Replaced by reference in updateItems, so it points at the outer widgets list rather than
         * holding a copy.
         */
        private List<WidgetInfo> items = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public WidgetItemAdapter() {

        }

        /**
         * Update which items to display and refresh UI.
         *
         * @param items List<WidgetInfo>
         */
        private void updateItems(List<WidgetInfo> items) {

            this.items = items;
            this.notifyDataSetChanged();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getCount()
         */
        @Override
        public int getCount() {

            return this.items.size();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getItem(int)
         */
        @Override
        public Object getItem(int pos) {

            return this.items.get(pos);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int pos) {

            return pos;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // contentType never changes after construction, so a view created here always passes
            // the matching instanceof check below, and recycled views were created by the same
            // branch.
            if (convertView == null) {
                if (contentType == ContentType.BOOK.getIntValue()) {
                    convertView = new TopSellerBookView(getContext());
                } else {
                    convertView = new TopSellerItemView(getContext());
                }

            }

            if (contentType == ContentType.BOOK.getIntValue()) {
                if (convertView instanceof TopSellerBookView) {
                    TopSellerBookView item = (TopSellerBookView) convertView;
                    // A new WidgetItemSummary is built from the WidgetInfo on every bind, so
                    // nothing is cached per position.
                    item.bindBook(new WidgetItemSummary(items.get(position)));

                    return item;
                }
            } else {
                if (convertView instanceof TopSellerItemView) {
                    TopSellerItemView item = (TopSellerItemView) convertView;
                    item.bindBook(new WidgetItemSummary(items.get(position)));

                    return item;
                }
            }

            return convertView;
        }

    }

    /**
     * The Class RowAdapter.
     */
    class RowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public RowAdapter() {

        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getCount()
         */
        @Override
        public int getCount() {

            return rows.size();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getItem(int)
         */
        @Override
        public Object getItem(int pos) {

            return rows.get(pos);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int pos) {

            return pos;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.BaseAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RowHolder holder;

            // A new row view gets its TwoWayView, this adapter as its scroll listener and its own
            // WidgetItemAdapter; the holder kept in the tag lets a recycled row skip these
            // lookups.
            if (convertView == null) {
                holder = new RowHolder();
                convertView = inflater.inflate(R.layout.topSellerRow, parent, false);
                holder.list = (TwoWayView) convertView.findViewById(R.id.rowList);
                holder.list.setOnScrollListener((TwoWayView.OnScrollListener) this);
                holder.adapter = new WidgetItemAdapter();
                holder.list.setAdapter(holder.adapter);

                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }

            // onScrollStateChanged reads this index to find which ScrollPosition to update, so it
            // is reset on every bind in case a recycled row has moved to another index.
            holder.list.setTag(Integer.valueOf(position));
            holder.adapter.updateItems(widgets);
            // Restores the row's last saved first item and pixel offset; a row that was never
            // scrolled starts at item 0 with offset 0.
            holder.list.setSelectionFromOffset(rows.get(position).getPosition(), rows.get(position).getOffset());

            holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Reads the tapped WidgetInfo from the horizontal list's adapter, which is
                    // backed by the shared widgets list.
                    WidgetInfo item = (WidgetInfo) parent.getItemAtPosition(position);

                    itemClickListener.onItemSelected(item.getIdFromLinkURL());
                }
            });

            return convertView;
        }

        /**
         * Remembers the first visible position and its left offset unless the row is flinging.
         */
        @Override
        public void onScrollStateChanged(TwoWayView view, int scrollState) {

            // 2 is the fling state
            if (scrollState != 2) {

                int firstVisiblePosition = view.getFirstVisiblePosition();

                // Child 0 is the first visible item view, and its left edge is the pixel offset
                // that setSelectionFromOffset later needs; an empty row has no child, so the
                // offset falls back to 0.
                View v = view.getChildAt(0);

                int left = (v == null) ? 0 : v.getLeft();

                // The Integer tag set in getView selects the row; position and offset are stored
                // together so the next bind restores both.
                rows.get(((Integer) view.getTag()).intValue()).setPosition(firstVisiblePosition);

                rows.get(((Integer) view.getTag()).intValue()).setOffset(left);
            }

        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        // viewHolder design pattern
        class RowHolder {

            TwoWayView list;
            WidgetItemAdapter adapter;

        }
    }

}
