/*
 * Shows widgets as vertically stacked rows, each a horizontal TwoWayView of cover items, and
 * remembers how far each row was scrolled. showWidgets resets the scroll state to a single row and
 * sets a RowAdapter on the list. RowAdapter gives each row a WidgetItemAdapter over the same
 * widget list and restores the row's saved scroll position when the row is bound. Positions are
 * written back into the shared rows list when a row's scroll state changes to anything but a
 * fling, keyed by the row index kept in the TwoWayView's tag. Tapping an item forwards it to the
 * FragmentListener and moves the badge to that item.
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
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.verticalhorizontallistview.ScrollPosition;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;

public class TopSellerView extends LinearLayout {

    /**
     * Holds one saved scroll position per row, and its size is the row count the adapter reports.
     */
    private List<ScrollPosition> rows = new ArrayList<>();
    private List<WidgetInfo> widgets = new ArrayList<>();
    private FragmentListener listener;
    private ListView listView;
    /**
     * Compared with the BOOK content type to choose between book and thumbnail item views.
     */
    private int contentType;

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public TopSellerView(Context context, int contentType) {
        super(context);
        LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(R.layout.topSellerView, this, true);
        this.contentType = contentType;
    }

    /**
     * Every row shows this same widget list. The rows list is reset to one entry, so after this
     * call the list has exactly one row, starting at item 0 with no offset.
     */
    public void showWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
        this.rows.clear();
        this.rows.add(new ScrollPosition(0, 0));

        listView = (ListView) findViewById(R.id.topSellerList);
        RowAdapter adapter = new RowAdapter();
        listView.setAdapter(adapter);

    }

    class RowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

        LayoutInflater inflater;

        public RowAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int i) {
            return rows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holderView;
            RowHolder holder;

            if (convertView == null) {
                holder = new RowHolder();
                holderView = inflater.inflate(R.layout.topSellerRow, parent, false);
                holder.list = (TwoWayView) holderView.findViewById(R.id.topSellerRowList);
                // The row adapter listens for scrolls itself so that it can write the row's
                // position back into rows.
                holder.list.setOnScrollListener(this);
                holder.adapter = new WidgetItemAdapter();
                holder.list.setAdapter(holder.adapter);

                holderView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
                holderView = convertView;
            }

            // The row index is stored in the tag each time the row is bound, because a recycled
            // row may now stand for a different index; onScrollStateChanged reads it back.
            holder.list.setTag(position);
            holder.adapter.setItems(widgets);

            ScrollPosition scroll = rows.get(position);
            // Restores where the user left this row: for example, position 3 with offset -40 puts
            // item 3 first, shifted 40 pixels to the left.
            holder.list.setSelectionFromOffset(scroll.getPosition(), scroll.getOffset());

            final RowHolder rowHolder = holder;
            holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    WidgetInfo item = (WidgetInfo) adapterView.getItemAtPosition(position);
                    // setListener must have been called before any item is tapped; the tapped item
                    // then gets the badge.
                    listener.onWidgetClick(item, position);
                    rowHolder.adapter.setSelectedPosition(position);
                }
            });

            return holderView;
        }

        @Override
        public void onScrollStateChanged(TwoWayView view, int scrollState) {
            // remember the row's scroll offset so it is restored when the row is rebound
            if (scrollState != ListView.OnScrollListener.SCROLL_STATE_FLING) {
                // Saves the first visible item and the left edge of the first child, for example
                // index 3 and left -40. A row with no child keeps an offset of 0.
                int index = view.getFirstVisiblePosition();
                View child = view.getChildAt(0);
                int left = 0;
                if (child != null) {
                    left = child.getLeft();
                }

                int position = (int) view.getTag();
                ScrollPosition scroll = rows.get(position);
                scroll.setPosition(index);
                scroll.setOffset(left);

            }
        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        class RowHolder {
            TwoWayView list;
            WidgetItemAdapter adapter;
        }
    }

    class WidgetItemAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private List<WidgetInfo> items = new ArrayList<>();
        /**
         * A value of -1 means no item has been tapped yet, and while it holds, getView leaves
         * every badge's visibility as it is.
         */
        private int selectedPosition = -1;

        public WidgetItemAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void setItems(List<WidgetInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        private void setSelectedPosition(int position) {
            this.selectedPosition = position;
            // Notified as changed so all visible items rebind and the old badge is
            // hidden.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // New item views are created by content type, and a recycled view is reused as it is,
            // so contentType must stay the same for the life of this adapter.
            if (convertView == null) {
                if (contentType == ContentType.BOOK.getIntValue()) {
                    convertView = new BookItemView(getContext());
                } else {
                    convertView = new ThumbItemView(getContext());
                }
            }
            View view = convertView;

            if (contentType == ContentType.BOOK.getIntValue()) {
                BookItemView itemView = (BookItemView) view;
                itemView.bind(items.get(i));
                // Once an item is selected, for example position 2, item 2 shows its badge and
                // every other bound item hides its badge.
                if (selectedPosition != -1) {
                    if (selectedPosition == i) {
                        itemView.showBadge();
                    } else {
                        itemView.hideBadge();
                    }
                }

                return itemView;
            } else {
                // Applies the same badge logic to thumbnail views for every content type other
                // than BOOK.
                ThumbItemView itemView = (ThumbItemView) view;
                itemView.bind(items.get(i));
                if (selectedPosition != -1) {
                    if (selectedPosition == i) {
                        itemView.showBadge();
                    } else {
                        itemView.hideBadge();
                    }
                }

                return itemView;
            }
        }
    }

}
