package com.ixvavel.gapp.ui;

import android.content.Context;

import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.Analytics;

/**
 * The reader of a lane's sections (extras laneInfo, laneIndex, position and startElementId, as
 * LaneActivity sends them). Bookmarks and reading positions are kept in two JSON files of the
 * app's storage; private sections are fetched from urls the server signs.
 */
public class ReaderActivity extends ArticleActivity {

    public static String getBookmarksFile(Context context) {
        return new FileManager(context).getStorageDir() + "/bookmarks.json";
    }

    public static String getReadingStateFile(Context context) {
        return new FileManager(context).getStorageDir() + "/reading_states.json";
    }

    /**
     * Runs on the download thread that asks, so the signing request blocks it.
     */
    @Override
    protected void requestContent(String url, ContentListener listener) {
        LaneInfo lane = (LaneInfo) getIntent().getSerializableExtra("laneInfo");
        LaneInfo stored = lane != null ? DatabaseManager.getInstance().findLaneByIsbn(lane.isbn) : null;
        String signedUrl = ApiClient.getInstance().signContentUrl(stored != null ? stored : lane, url);
        if (signedUrl != null) {
            listener.onContent(signedUrl);
        } else {
            listener.onError("The server did not sign " + url);
        }
    }

    @Override
    protected void onPageIndexChanged(int position) {
    }

    @Override
    protected void onSectionChanged(String sectionName, int position) {
    }

    @Override
    protected void onLinkTapped(String url, String isbn) {
        Analytics.trackEvent("Lane", "OPEN_LINK", url + ": " + isbn);
    }

    @Override
    protected String getReadingStateFile() {
        return getReadingStateFile(this);
    }

    @Override
    protected String getBookmarksFile() {
        return getBookmarksFile(this);
    }

    @Override
    protected Class getQuoteActivityClass() {
        return ShareQuoteActivity.class;
    }

    @Override
    protected Class getBookmarkActivityClass() {
        return BookmarksActivity.class;
    }

    @Override
    protected Class getWebActivityClass() {
        return WebViewActivity.class;
    }
}
