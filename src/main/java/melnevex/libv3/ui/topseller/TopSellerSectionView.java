/*
 * Shows books as rows in a vertical ListView, where each row is a horizontal TwoWayView of book
 * cells. setBooks copies the books, resets the row state to a single ScrollPosition and attaches a
 * new RowAdapter. RowAdapter binds each row to the shared books list and restores its saved scroll
 * spot. When scrolling settles, it saves the new spot back into rows by the row index held in the
 * list's tag. BookItemAdapter makes a cell per book by content type, and a tap on a cell goes to
 * listener.onBookClick.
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
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.item.BookItemSummary;
import melnevex.libv3.verticalhorizontallistview.ScrollPosition;
import melnevex.libv3.verticalhorizontallistview.TwoWayView;

public class TopSellerSectionView extends LinearLayout {

    private ListView listView;
    /**
     * Must be set through setListener before a book is tapped, since item clicks call it without a
     * null check.
     */
    private FragmentListener listener;
    /**
     * Fixed at construction. It decides whether cells are TopSellerBookView or TopSellerItemView,
     * so a recycled cell always matches the cast in getView.
     */
    private int contentType;

    class RowAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {

        LayoutInflater inflater = (LayoutInflater) TopSellerSectionView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        class RowHolder {

            TwoWayView list;
            BookItemAdapter adapter;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            View rowView = convertView;
            final RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder();
                rowView = inflater.inflate(R.layout.feature_top_seller_row, arg2, false);
                holder.list = (TwoWayView) rowView.findViewById(R.id.two_way_view);
                // The row adapter listens to each horizontal list so it can store where that row
                // was scrolled.
                holder.list.setOnScrollListener(this);
                holder.adapter = new BookItemAdapter();
                holder.list.setAdapter(holder.adapter);
                rowView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }

            // The tag carries the row index that onScrollStateChanged uses to find the row's
            // ScrollPosition. It is set on every bind because a reused row view may stand for
            // another index.
            holder.list.setTag(position);
            // Every row gets the section's own books list, not a copy.
            holder.adapter.setItems(books);
            // Restores the row's saved first position and pixel offset, which setBooks starts at
            // (0, 0).
            holder.list.setSelectionFromOffset(rows.get(position).getPosition(), rows.get(position).getOffset());
            holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position is the index within the horizontal list, and the item is the
                    // BookInfo held by BookItemAdapter.
                    final BookInfo item = (BookInfo) adapterView.getItemAtPosition(position);
                    listener.onBookClick(item, position);
                }
            });
            return rowView;
        }

        @Override
        public void onScrollStateChanged(final TwoWayView view, int scrollState) {
            // For any scroll state other than 2, it saves the first visible position and the left
            // edge of that cell, which is negative when the cell is partly scrolled off. Example:
            // item 3 shown with left -40 stores (3, -40), and the next bind of that row restores
            // it with setSelectionFromOffset.
            if (scrollState != 2) {
                final int firstItem = view.getFirstVisiblePosition();
                final View item = view.getChildAt(0);

                // The offset stays 0 when the list has no child views.
                int offset = 0;
                if (item != null) {
                    offset = item.getLeft();
                }


                rows.get((Integer) view.getTag()).setPosition(firstItem);
                rows.get((Integer) view.getTag()).setOffset(offset);
            }
        }

        @Override
        public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }


    /**
     * One ScrollPosition per row, indexed by row position. setBooks leaves exactly one, so the
     * ListView shows a single row.
     */
    private List<ScrollPosition> rows = new ArrayList<ScrollPosition>();
    /**
     * Cleared and refilled by setBooks, then handed by reference to each BookItemAdapter.
     */
    private List<BookInfo> books = new ArrayList<BookInfo>();

    class BookItemAdapter extends BaseAdapter {

        private List<BookInfo> items = new ArrayList<BookInfo>();

        LayoutInflater inflater = (LayoutInflater) TopSellerSectionView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /**
         * Keeps the given list itself rather than a copy, then refreshes the cells.
         */
        private void setItems(List<BookInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup listView) {
            View feature = view;
            if (feature == null) {
                // BOOK content uses TopSellerBookView, and any other content type uses
                // TopSellerItemView.
                if (contentType == ContentType.BOOK.getIntValue()) {
                    feature = new TopSellerBookView(getContext());
                } else {
                    feature = new TopSellerItemView(getContext());
                }
            }

            if (contentType == ContentType.BOOK.getIntValue()) {
                TopSellerBookView bookView = (TopSellerBookView) feature;
                // Both branches wrap the BookInfo in a new BookItemSummary and call bindBook, the
                // Glide path of each view, rather than bind.
                bookView.bindBook(new BookItemSummary(items.get(pos)));
            } else {
                TopSellerItemView itemView = (TopSellerItemView) feature;
                itemView.bindBook(new BookItemSummary(items.get(pos)));
            }

            return feature;
        }
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    public TopSellerSectionView(Context context, int contentType) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feature_top_seller_section, this, true);
        this.contentType = contentType;
    }

    /**
     * Rebuilds the row and starts it from the first book on every call. It must run after
     * construction, which inflates the layout holding list_view.
     */
    public void setBooks(List<BookInfo> books) {
        this.books.clear();
        this.books.addAll(books);

        rows.clear();
        rows.add(new ScrollPosition(0, 0));

        listView = (ListView) findViewById(R.id.list_view);
        final RowAdapter adapter = new RowAdapter();
        listView.setAdapter(adapter);
    }

}
