/*
 * Shows bookmarks in a ListView and reports a tapped row's bookmark to a registered listener. The
 * caller supplies the bookmark list and a list of catalog sections. Each row shows the bookmark
 * text as its title and, when the bookmark's section name matches a section, that section's title
 * as its subtitle. The inner adapter reads the fragment's bookmarks and memberships fields
 * whenever rows are drawn. It inflates rows with the inflater that onCreateView stores, so rows
 * can only be built once the view exists. Row views are recycled through a holder kept in each
 * view's tag.
 */
package com.ixvavel.gapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvavel.gapp.R;
import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.CatalogSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookmarkListFragment extends Fragment {


    public interface OnBookmarkSelectedListener {
        void onBookmarkSelected(Bookmark bookmark);
    }

    /**
     * Null until onCreateView runs; setBookmarks checks it to decide whether the list can be
     * refreshed right away.
     */
    ListView listView;
    BookmarkAdapter adapter;
    LayoutInflater inflater;
    List<Bookmark> bookmarks;
    OnBookmarkSelectedListener listener;
    /**
     * Sections looked up by name when a row is bound; while null, every subtitle stays empty.
     */
    List<CatalogSection> memberships;

    /**
     * Once the view exists, a fresh adapter is installed, which makes the ListView redraw from the
     * new list; before onCreateView the list is only stored and picked up there.
     */
    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        if (this.listView != null) {
            this.adapter = new BookmarkAdapter();
            this.listView.setAdapter(this.adapter);
        }
    }

    /**
     * Only stores the list; rows already on screen keep their subtitles until they are bound
     * again, so setting it before setBookmarks lets the first drawing use it.
     */
    public void setMemberships(ArrayList<CatalogSection> memberships) {
        this.memberships = memberships;
    }

    public void setListener(OnBookmarkSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createItemView inflates rows with this inflater, so it must be set before the ListView
        // first asks the adapter for a view.
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.fragment_bookmark_list, container, false);
        this.listView = root.findViewById(R.id.list_view);
        this.adapter = new BookmarkAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BookmarkListFragment.this.listener != null) {
                    // The position indexes the same bookmarks list the adapter draws from; a tap
                    // while no listener is set is ignored.
                    Bookmark bookmark = BookmarkListFragment.this.bookmarks.get(position);
                    BookmarkListFragment.this.listener.onBookmarkSelected(bookmark);
                }
            }
        });
        return root;
    }

    private class BookmarkViewHolder {
        /**
         * The row view holds both TextViews as children and this holder as its tag, so these weak
         * references stay resolvable as long as the row exists.
         */
        WeakReference<TextView> titleView;
        WeakReference<TextView> subtitleView;
    }

    class BookmarkAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be attached before setBookmarks
            // is called.
            return bookmarks != null ? bookmarks.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return bookmarks != null ? bookmarks.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookmarkViewHolder holder = convertView == null ? null : (BookmarkViewHolder) convertView.getTag();
            // A recycled view is reused only if its tag holds a holder; otherwise a new row is
            // inflated and tagged.
            if (null == convertView || holder == null) {
                holder = new BookmarkViewHolder();
                convertView = this.createItemView(parent, holder);
            }

            Bookmark bookmark = bookmarks.get(position);
            this.bindBookmark(bookmark, holder);
            return convertView;
        }

        private void bindBookmark(Bookmark bookmark, BookmarkViewHolder holder) {
            // A bookmark with null text shows an empty title.
            String text = bookmark.getText() != null ? bookmark.getText() : "";
            CatalogSection section = findMembership(bookmark.getSection());

            TextView titleView = holder.titleView.get();
            titleView.setText(text);

            // When no section matches, the subtitle is cleared, so a recycled row does not keep
            // the previous row's section title.
            TextView subtitleView = holder.subtitleView.get();
            if (section != null) {
                subtitleView.setText(section.title);
            } else {
                subtitleView.setText("");
            }
        }

        private View createItemView(ViewGroup parent, BookmarkViewHolder holder) {
            View root = inflater.inflate(R.layout.item_bookmark, parent, false);

            holder.titleView = new WeakReference<>((TextView) root.findViewById(R.id.bookmark_text));
            holder.subtitleView = new WeakReference<>((TextView) root.findViewById(R.id.bookmark_section));
            root.setTag(holder);

            return root;
        }
    }

    /**
     * Linear search by section name: the first match wins when names repeat, and a null list or a
     * null name yields no match.
     */
    private CatalogSection findMembership(String name) {
        if (memberships == null) {
            return null;
        }
        for (CatalogSection membership : memberships) {
            if (membership.name.equals(name)) {
                return membership;
            }
        }
        return null;
    }
}
