package com.ixvavel.gapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvavel.gapp.R;
import com.ixvavel.gapp.fragment.BookmarkListFragment;
import com.ixvavel.gapp.helper.BookmarkStore;
import com.ixvavel.gapp.model.Bookmark;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.LaneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists a lane's bookmarks (extras LaneInfo and LaneIndex); the picked one is the result, in the
 * extra "bookmark", for request 111 of the lane and reader screens.
 */
public class BookmarksActivity extends AppCompatActivity
        implements BookmarkListFragment.OnBookmarkSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.layout_content);
        setContentView(container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        LaneInfo lane = (LaneInfo) getIntent().getSerializableExtra("LaneInfo");
        Catalog catalog = (Catalog) getIntent().getSerializableExtra("LaneIndex");
        if (lane == null || catalog == null) {
            finish();
            return;
        }
        setTitle(lane.title);

        BookmarkListFragment fragment = new BookmarkListFragment();
        fragment.setBookmarks(loadBookmarks(lane, catalog));
        fragment.setMemberships(catalog.sections);
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commit();
    }

    /**
     * The lane's bookmarks, as the reader saved them.
     */
    protected List<Bookmark> loadBookmarks(LaneInfo lane, Catalog catalog) {
        Map<String, List<Bookmark>> map = BookmarkStore.loadBookmarkMap(ReaderActivity.getBookmarksFile(this));
        List<Bookmark> bookmarks = map != null ? map.get(lane.isbn) : null;
        return bookmarks != null ? bookmarks : new ArrayList<Bookmark>();
    }

    @Override
    public void onBookmarkSelected(Bookmark bookmark) {
        Intent data = new Intent();
        data.putExtra("bookmark", bookmark);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
