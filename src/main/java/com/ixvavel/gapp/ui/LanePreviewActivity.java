package com.ixvavel.gapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lane's preview (extras EXTRA_BASE_URL, the lane's content url, and EXTRA_LANE_ID, its isbn):
 * cover, sections, download; a section opens in ReaderActivity. Whether the lane is free and what
 * the account may read come from the server's lane permission.
 */
public class LanePreviewActivity extends LaneActivity {
    public static final String EXTRA_BASE_URL = "baseUrl";
    public static final String EXTRA_LANE_ID = "laneId";

    public static Intent createIntent(Context context, LaneInfo lane) {
        Intent intent = new Intent(context, LanePreviewActivity.class);
        intent.putExtra(EXTRA_BASE_URL, lane.url);
        intent.putExtra(EXTRA_LANE_ID, lane.isbn);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createLaneMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return prepareLaneMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onLaneMenuItem(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLaneResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        onLaneConfigChanged(newConfig);
    }

    @Override
    protected String getBaseUrl() {
        return getIntent().getStringExtra(EXTRA_BASE_URL);
    }

    @Override
    protected String getLaneId() {
        return getIntent().getStringExtra(EXTRA_LANE_ID);
    }

    @Override
    protected String getRemoteBaseUrl() {
        return ApiClient.getInstance().getLanesUrl();
    }

    private LaneInfo findLane() {
        return getLaneId() == null ? null : DatabaseManager.getInstance().findLaneByIsbn(getLaneId());
    }

    @Override
    protected boolean isLaneDownloaded() {
        LaneInfo lane = findLane();
        return lane != null && new FileManager(this).isLaneDownloaded(lane);
    }

    @Override
    protected void showDownloads() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.EXTRA_DOWNLOADED_ONLY, true);
        startActivity(intent);
    }

    @Override
    protected void showBookmarks() {
        LaneInfo lane = findLane();
        Catalog catalog = lane == null ? null : Catalog.loadFromFile(lane.path + "/index.json");
        if (catalog == null) {
            return;
        }
        Intent intent = new Intent(this, BookmarksActivity.class);
        intent.putExtra("LaneInfo", lane);
        intent.putExtra("LaneIndex", catalog);
        startActivityForResult(intent, 111);
    }

    @Override
    protected String getRecentKey() {
        return ReaderActivity.getReadingStateFile(this);
    }

    @Override
    protected void onPageReady(String url) {
        supportInvalidateOptionsMenu();
    }

    @Override
    protected Class getReaderClass() {
        return ReaderActivity.class;
    }

    @Override
    protected Class getRecentClass() {
        return RecentActivity.class;
    }

    /**
     * Asks the server what the account may read of the lane; the callback gets whether it has a
     * permission and the permission's JSON (for LaneInfo.setPermissionFromJson).
     */
    @Override
    protected void checkPermission(String key, final BooleanStringCallback callback) {
        if (!ApiClient.getInstance().isSignedIn()) {
            callback.onResult(false, null);
            return;
        }
        ApiClient.getInstance().getLanePermission(getLaneId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                String permission = null;
                try {
                    permission = new JSONObject(json).optString("permission", "");
                } catch (JSONException e) {
                    json = null;
                }
                callback.onResult(permission != null && permission.length() > 0, json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Signs a private location for the lane's download; it runs on the download thread that asks,
     * and answers null when the server does not sign it.
     */
    @Override
    protected void requestStringThen(String remoteLaneUrl, StringCallback callback) {
        LaneInfo lane = findLane();
        if (lane == null) {
            lane = new LaneInfo(getLaneId(), getBaseUrl(), null);
        }
        callback.onResult(ApiClient.getInstance().signContentUrl(lane, remoteLaneUrl));
    }

    @Override
    protected void checkFree(String key, final BooleanCallback callback) {
        ApiClient.getInstance().getLanePermission(getLaneId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                boolean free = false;
                try {
                    free = new JSONObject(json).optBoolean("free", false);
                } catch (JSONException e) {
                    free = false;
                }
                callback.onResult(free);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(false);
            }
        });
    }

    @Override
    protected void showLoading() {
        // the lane screen shows the download's progress itself
    }
}
