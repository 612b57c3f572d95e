package com.ixvavel.gapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.AppConstants;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.services.SyncService;
import com.ixvavel.gapp.storage.DatabaseManager;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.ui.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's start screen: the account's lanes from the app's database, brought up to date
 * from the server (SyncService: queued actions, collections, collection items) on start and on
 * pull-to-refresh. A lane opens in LanePreviewActivity; the menu signs in (LoginActivity, request
 * 101, handled by BaseActivity), refreshes and opens the settings. With EXTRA_DOWNLOADED_ONLY it
 * lists only the lanes on disk.
 */
public class HomeActivity extends BaseActivity {
    public static final String EXTRA_DOWNLOADED_ONLY = "downloadedOnly";

    private static final int MENU_SIGN_IN = 1;
    private static final int MENU_REFRESH = 2;
    private static final int MENU_SETTINGS = 3;

    private ArrayAdapter<LaneInfo> adapter;
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RequestManager.getInstance().setContext(getApplicationContext());
        init(savedInstanceState);

        MultiSwipeRefreshLayout refreshLayout = new MultiSwipeRefreshLayout(this);
        refreshLayout.setId(R.id.swipe_refresh_layout);
        FrameLayout content = new FrameLayout(this);
        ListView listView = new ListView(this);
        listView.setId(R.id.list_view);
        TextView emptyView = new TextView(this);
        emptyView.setId(R.id.empty_view);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        emptyView.setText(R.string.home_empty);
        content.addView(listView);
        content.addView(emptyView);
        listView.setEmptyView(emptyView);
        refreshLayout.addView(content);
        setContentView(refreshLayout);
        setupSwipeRefresh();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isDownloadedOnly());
        }

        adapter = new ArrayAdapter<LaneInfo>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<LaneInfo>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                LaneInfo lane = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(lane.title != null ? lane.title : lane.isbn);
                ((TextView) view.findViewById(android.R.id.text2)).setText(lane.subtitle);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openLane(adapter.getItem(position));
            }
        });
    }

    private boolean isDownloadedOnly() {
        return getIntent().getBooleanExtra(EXTRA_DOWNLOADED_ONLY, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        afterPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        handleStart();
        started = true;
        loadLanes();
        if (ApiClient.getInstance().isSignedIn()) {
            onRefresh();
        }
    }

    @Override
    protected void onStop() {
        started = false;
        handleStop();
    }

    @Override
    protected void onDestroy() {
        handleDestroy();
    }

    /**
     * Shows the lanes stored in the database, newest first: the account's, none once signed out
     * (the rows stay for the lanes on disk).
     */
    private void loadLanes() {
        List<LaneInfo> lanes = DatabaseManager.getInstance().listLanes();
        if (isDownloadedOnly()) {
            lanes = new FileManager(this).filterDownloadedLanes(lanes);
        } else if (!ApiClient.getInstance().isSignedIn()) {
            lanes.clear();
        }
        adapter.clear();
        adapter.addAll(lanes);
        adapter.notifyDataSetChanged();
    }

    private void openLane(LaneInfo lane) {
        if (lane == null || lane.isbn == null || lane.url == null) {
            return;
        }
        startActivityForResult(LanePreviewActivity.createIntent(this, lane), AppConstants.REQUEST_CODE_1);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * Sends the queued actions and brings the collections and their lanes from the server.
     */
    @Override
    protected void onRefresh() {
        if (!ApiClient.getInstance().isSignedIn()) {
            setRefreshing(false);
            return;
        }
        SyncService.syncActions(new SyncService.SyncCallback() {
            @Override
            public void onDone() {
                setRefreshing(false);
                if (started) {
                    loadLanes();
                }
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        super.onSharedPreferenceChanged(prefs, key);
        // the account name is stored last when signing in
        if (AppConstants.ACCOUNT_NAME_KEY.equals(key) && ApiClient.getInstance().isSignedIn()) {
            onRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SIGN_IN, 1, R.string.menu_sign_in);
        menu.add(Menu.NONE, MENU_REFRESH, 2, R.string.menu_refresh);
        menu.add(Menu.NONE, MENU_SETTINGS, 3, R.string.menu_settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean signedIn = ApiClient.getInstance().isSignedIn();
        menu.findItem(MENU_SIGN_IN).setVisible(!signedIn);
        menu.findItem(MENU_REFRESH).setVisible(signedIn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeDrawerOrBack();
                return true;
            case MENU_SIGN_IN:
                startActivityForResult(new Intent(this, LoginActivity.class), AppConstants.REQUEST_CODE_2);
                return true;
            case MENU_REFRESH:
                setRefreshing(true);
                onRefresh();
                return true;
            case MENU_SETTINGS:
                startActivityForResult(new Intent(this, SettingsActivity.class), AppConstants.REQUEST_CODE_3);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        closeDrawerOrBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_CODE_3) {
            // signed out, or a code redeemed: the settings screen answers with the page to open
            loadLanes();
            supportInvalidateOptionsMenu();
            String url = data != null ? data.getStringExtra("url") : null;
            if (resultCode == RESULT_OK && url != null) {
                Intent web = new Intent(this, WebViewActivity.class);
                web.putExtra("url", url);
                startActivity(web);
            }
        } else if (requestCode == AppConstants.REQUEST_CODE_1) {
            loadLanes();
        }
    }
}
