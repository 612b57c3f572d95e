/*
 * Provides a base activity that subclasses drive by calling init, afterPostCreate, handleStart,
 * handleStop and handleDestroy from their own lifecycle callbacks, because each of those helpers
 * makes the matching super call itself. From init to handleDestroy it listens to the shared
 * preferences file "ixvavel" and rebuilds the options menu when account keys change.
 * setContentViewAndInit inflates the layout, then wires the swipe-refresh view and the toolbar if
 * the layout has them. attachListView turns list scrolling into a coarse up/down signal.
 * handleScrollDelta accumulates that signal and feeds setToolbarVisible, which slides every view
 * registered with addTranslatingView. handleActivityResult forwards a returned url or starts a
 * password sign-in.
 */
package com.ixvavel.gapp.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.StreamText;
import com.ixvavel.gapp.model.AuthSession;
import com.ixvavel.gapp.ui.widget.MultiSwipeRefreshLayout;
import com.ixvavel.gapp.util.Analytics;
import com.ixvavel.gapp.util.LogUtil;
import com.ixvavel.gapp.util.SlideAnimations;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Positions in NAV_TITLES and NAV_ICONS: NAV_INDEX_i selects entry i of both arrays, which
     * each hold fourteen entries, 0 through 13.
     */
    protected static final int NAV_INDEX_0 = 0;
    protected static final int NAV_INDEX_1 = 1;
    protected static final int NAV_INDEX_2 = 2;
    protected static final int NAV_INDEX_3 = 3;
    protected static final int NAV_INDEX_4 = 4;
    protected static final int NAV_INDEX_5 = 5;
    protected static final int NAV_INDEX_6 = 6;
    protected static final int NAV_INDEX_7 = 7;
    protected static final int NAV_INDEX_8 = 8;
    protected static final int NAV_INDEX_9 = 9;
    protected static final int NAV_INDEX_10 = 10;
    protected static final int NAV_INDEX_11 = 11;
    protected static final int NAV_INDEX_12 = 12;
    protected static final int NAV_INDEX_13 = 13;

    protected static final int STATUS_UNKNOWN = -3;
    private static final String LOG_TAG = LogUtil.tag(BaseActivity.class);
    private static final int LONG_DELAY_MS = 300;
    private final static int SHORT_DELAY_MS = 250;
    private final static int[] NAV_TITLES;
    private final static int[] NAV_ICONS;

    static {
        // Parallel resource tables: the title and icon at the same position belong to the same
        // navigation entry, so both arrays must keep the same order and length.
        NAV_TITLES = new int[]{
                R.string.nav_title_0,
                R.string.nav_title_1,
                R.string.nav_title_2,
                R.string.nav_title_3,
                R.string.nav_title_4,
                R.string.nav_title_5,
                R.string.nav_title_6,
                R.string.nav_title_7,
                R.string.nav_title_8,
                R.string.nav_title_9,
                R.string.nav_title_10,
                R.string.nav_title_11,
                R.string.nav_title_12,
                R.string.nav_title_13
        };
        NAV_ICONS = new int[]{
                R.drawable.nav_icon_0,
                R.drawable.nav_icon_1,
                R.drawable.nav_icon_2,
                R.drawable.nav_icon_3,
                R.drawable.nav_icon_4,
                R.drawable.nav_icon_5,
                R.drawable.nav_icon_6,
                R.drawable.nav_icon_7,
                R.drawable.nav_icon_8,
                R.drawable.nav_icon_9,
                R.drawable.nav_icon_10,
                R.drawable.nav_icon_11,
                R.drawable.nav_icon_12,
                R.drawable.nav_icon_13
        };
    }

    /**
     * Negative status codes go into a StreamText status field where an HTTP status would otherwise
     * be, so they cannot match a real response code; SettingsActivity uses these two this way, and
     * STATUS_UNKNOWN continues the sequence at -3.
     */
    protected static final int STATUS_NO_NETWORK = -1;
    protected static final int STATUS_NO_DEVICE_ID = -2;
    /**
     * Created once in init and reused by authenticate, which shows it before the sign-in request
     * and dismisses it in both callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * True from init or handleStart until handleStop; it is checked before showing alerts, so no
     * dialog is opened for a stopped activity.
     */
    private boolean resumed;
    private DrawerLayout drawerLayout;
    private ViewGroup container;
    private ListView listView;
    TextView primaryText;
    TextView secondaryText;
    /**
     * Null when the current layout has no view with id swipe_refresh_layout; every refresh helper
     * checks for that.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<Integer> visibleItems = new ArrayList<Integer>();
    private View[] animatedViews = null;
    private Handler handler;
    private boolean scrollMetricsReady = false;
    /**
     * Signed running sum of clamped scroll deltas in the current direction; negative means the
     * list is moving toward its top.
     */
    private int totalScrollMove = 0;
    /**
     * This field and the hide distance below are read from dimension resources in attachListView
     * and stay 0 until then.
     */
    private int thresholdScrolled = 0;
    private int minDistanceToHideHeader = 0;
    private int toolbarHeight = 0;
    private Toolbar toolbar;
    private float distanceHeaderShouldmove;

    // whether pull to refresh is allowed
    protected boolean pullToRefreshEnabled = true;

    /**
     * Last visibility applied by setToolbarVisible; it starts true, so the first hide request
     * animates and a first show request does nothing.
     */
    protected boolean toolbarIsVisible = true;

    // views animated by translationY
    private ArrayList<View> translateViews = new ArrayList<View>();

    /**
     * Must be called from a subclass's onCreate in place of super.onCreate, since it makes that
     * call itself before setting up analytics, the progress dialog and the preference listener.
     */
    protected void init(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.init(getApplicationContext());
        resumed = true;
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.progress_message));
        handler = new Handler();
        // handleDestroy unregisters from the same preferences file; the name must match there or
        // the listener stays registered.
        SharedPreferences prefs = getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // getSupportActionBar returns null until an action bar exists, so home-as-up is enabled
        // here only if one is already in place.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Looks the toolbar up once and caches it, and the first successful lookup also installs it as
     * the support action bar. A null result is not cached, so later calls try again after a layout
     * with a toolbar is set.
     */
    protected Toolbar getToolbar() {
    if (toolbar == null) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
    return toolbar;
}

    public void setContentViewAndInit(int layoutResourceId) {
        // The qualified super call uses the AppCompatActivity implementation even if a subclass
        // overrides setContentView. setupSwipeRefresh and getToolbar must run after it so
        // findViewById can see the new layout.
        BaseActivity.super.setContentView(layoutResourceId);
        setupSwipeRefresh();
        getToolbar();
    }

    protected void afterPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs setupSwipeRefresh again after onPostCreate; it looks the view up afresh and sets
        // its color scheme and listeners again.
        setupSwipeRefresh();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        LogUtil.debug(LOG_TAG, "Shared preferences change in key: " + key);
        // A change to account_name or KEY_ACCOUNT_VERIFIED rebuilds the options menu so its items
        // can follow the account state; an access_token change is only logged.
        if (key.equals("account_name")) {
            invalidateOptionsMenu();
        } else if (key.equals("access_token")) {
            Log.i("AccessToken", "Changed");
        } else if (key.equals("KEY_ACCOUNT_VERIFIED")) {
            invalidateOptionsMenu();
        }
    }

    protected void setupSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.refresh_color_1,
                    R.color.refresh_color_2,
                    R.color.refresh_color_3);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Forwards the gesture to the overridable onRefresh hook, which does nothing
                    // unless a subclass overrides it.
                    BaseActivity.this.onRefresh();
                }
            });
            // Only a MultiSwipeRefreshLayout gets the gating callback. The callback reads
            // pullToRefreshEnabled on every check, so changing that field takes effect without
            // calling setupSwipeRefresh again.
            if (swipeRefreshLayout instanceof MultiSwipeRefreshLayout) {
                ((MultiSwipeRefreshLayout) swipeRefreshLayout).setCanRefreshCallback(
                        new MultiSwipeRefreshLayout.CanRefreshCallback() {
                            @Override
                            public boolean canRefresh() {
                                /* can refresh only if pull to refresh is enabled */
                                return pullToRefreshEnabled;
                            }
                        });
            }
        }
    }

    protected void onRefresh() {
    }

    /**
     * Like init, these lifecycle helpers make the matching super call themselves and keep resumed
     * in step: true after start, false after stop.
     */
    protected void handleStart() {
        super.onStart();
        resumed = true;
    }

    protected void handleStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Unregistering here balances the registration in init, so the activity stops receiving
     * preference changes once destroyed.
     */
    protected void handleDestroy() {
        super.onDestroy();
        SharedPreferences prefs = getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    protected int getLayoutResource() {
        return 0;
    }

    /**
     * Packs the url under the "url" extra with RESULT_OK, the same shape
     * SettingsActivity.finishWithUrl returns, so a caller can read either with one key.
     */
    protected void setResultUrl(String url) {
        Intent data = new Intent();
        data.putExtra("url", url);
        setResult(RESULT_OK, data);
    }

    /**
     * Returns early while stopped. Any failure except STATUS_NO_NETWORK gets the generic message
     * with the code appended; for example, status 500 gives the generic error text followed by "
     * Status code 500". STATUS_NO_NETWORK gets the no-network text instead.
     */
    private void showApiError(StreamText response) {
        if (!resumed) {
            return;
        }
        String alertMessage;
        if (response.statusCode != STATUS_NO_NETWORK) {
            Log.i(LOG_TAG, "Error, APIResponse status code: " + response.statusCode);
            alertMessage = getString(R.string.error_generic) + " Status code " + response.statusCode;
        } else {
            alertMessage = getString(R.string.error_no_network);
        }
        DialogHelper.showAlert(this, "Lumora", alertMessage, null);
    }

    /**
     * Results other than RESULT_OK are ignored. Request 104 passes the returned url on as this
     * activity's own result. Request 101 reads the email and password extras and starts sign-in
     * with them.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 104:
                setResultUrl(data.getStringExtra("url"));
                break;
        }
        if (requestCode == 101) {
            String email = data.getStringExtra("email");
            String password = data.getStringExtra("password");
            authenticate(email, password);
        }
    }

    /**
     * Shows the progress dialog and hands the credentials to ApiClient's asynchronous password
     * grant. Both callbacks dismiss the dialog, and only the error path shows an alert, and only
     * while resumed.
     */
    private void authenticate(String email, String password) {
        progressDialog.show();
        Response.Listener<AuthSession> responseListener = new Response.Listener<AuthSession>() {
            @Override
            public void onResponse(AuthSession response) {
                /* the activity may have been stopped meanwhile */
                progressDialog.dismiss();
                if (!resumed) {
                    return;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.debug(LOG_TAG, "Authenticate error: " + error);
                // Like the success path, the error path dismisses without checking resumed.
                progressDialog.dismiss();
                if (resumed) {
                    DialogHelper.showAlert(BaseActivity.this, "Lumora", getString(R.string.error_generic), null);
                }
            }
        };
        ApiClient.getInstance().passwordGrantAsync(email, password, responseListener, errorListener);
    }

    /**
     * Back handling: an open start drawer is closed first, and only a press with the drawer
     * already closed runs the default back behaviour.
     */
    public void closeDrawerOrBack() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isDrawerOpen() {
        // False when no drawer layout is set, so closeDrawerOrBack then always falls through to
        // the default back behaviour.
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    // synchronously sets refreshing state, useful in onCreate etc
    protected void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            // only apply new state if it's different from the current one
            // otherwise animations etc will be messed up
            if (refreshing && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(refreshing);
            } else if (!refreshing) {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        }
    }

    protected void setRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    /**
     * Keeps the list free of duplicates so setViewsVisible animates each view once per call; View
     * uses identity equality, so only the same instance counts as a duplicate.
     */
    protected void addTranslatingView(View v) {
        if (translateViews.contains(v) == false) {
            translateViews.add(v);
        }
    }

    /**
     * Removing a view that was never added changes nothing.
     */
    protected void removeTranslatingView(View v) {
        if (translateViews.contains(v) == true) {
            translateViews.remove(v);
        }
    }


    /**
     * Slides each registered view back to translationY 0 to show it, or up by the toolbar height
     * to hide it.
     */
    protected void setViewsVisible(boolean visible) {
        for (View v : translateViews) {
            if (visible) {
                SlideAnimations.translateY(v, 0);
            } else {
                // The hide offset is minus the toolbar height at call time; for example, a 56 px
                // toolbar gives -56. When getToolbar finds no toolbar, the offset is 0.
                Toolbar bar = getToolbar();
                SlideAnimations.translateY(v, bar != null ? -bar.getHeight() : 0);
            }
        }
    }

    /**
     * Reads the threshold and hide distance from dimension resources, then moves the scroll
     * listener to the new list. The previously attached list has its listener cleared, so only one
     * list drives the toolbar.
     */
    protected void attachListView(ListView listView) {
        scrollMetricsReady = true;
        thresholdScrolled = getResources().getDimensionPixelSize(R.dimen.header_move_threshold);
        Toolbar bar = getToolbar();
        toolbarHeight = bar != null ? bar.getHeight() : 0;
        minDistanceToHideHeader = getResources().getDimensionPixelSize(R.dimen.min_move_to_hide_header);

        if (this.listView != null) {
            this.listView.setOnScrollListener(null);
        }
        this.listView = listView;
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Previous first visible position, starting at 0. onScroll receives item positions,
            // not pixel offsets, so comparing the old and new positions is what gives the scroll
            // direction.
            int mFirstVisibleItem;
            static final int ZERO = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }


            // detect scroll direction of the list
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                int scrolledPosition;
                int yDelta;

                // first item at the top
                if (firstVisibleItem <= ZERO) {
                    scrolledPosition = 0;
                } else {
                    // Any position past the first item becomes MAX_VALUE, which can never be below
                    // thresholdScrolled, so only a list showing its first item counts as near the
                    // top.
                    scrolledPosition = Integer.MAX_VALUE;
                }

                // scrolled up
                if (mFirstVisibleItem - firstVisibleItem > 0) {
                    // The direction is coded as an extreme value, which handleScrollDelta clamps
                    // to the hide distance, so each step counts as one full move. An unchanged
                    // first visible item contributes 0.
                    yDelta = Integer.MIN_VALUE;
                } else if (mFirstVisibleItem == firstVisibleItem) {
                    yDelta = 0;
                } else {
                    yDelta = Integer.MAX_VALUE;
                }

                // mFirstVisibleItem is updated only after the delta is handled, so the comparison
                // above always uses the previous callback's position.
                handleScrollDelta(scrolledPosition, yDelta);
                mFirstVisibleItem = firstVisibleItem;
            }
        });
    }


    /**
     * Worked case with a hide distance of 100 px: a downward step arrives as MAX_VALUE and is
     * clamped to 100, the total becomes 100, and away from the top the toolbar hides. An upward
     * step then arrives as MIN_VALUE and is clamped to -100. Its sign opposes the total, so it
     * replaces it, and the total of -100 meets the bound, so the toolbar shows.
     */
    private void handleScrollDelta(int scrolledPosition, int scrollDirectionDegree) {

        // clamp the delta to the distance needed to hide the header
        if (scrollDirectionDegree > minDistanceToHideHeader) {
            scrollDirectionDegree = minDistanceToHideHeader;
        } else if (scrollDirectionDegree < -minDistanceToHideHeader) {
            scrollDirectionDegree = -minDistanceToHideHeader;
        }

        // if the direction changed, restart the accumulated movement
        if (Math.signum(scrollDirectionDegree) * Math.signum(totalScrollMove) < 0) {
            totalScrollMove = scrollDirectionDegree;
        } else {
            totalScrollMove += scrollDirectionDegree;
        }


        // near the top or scrolled up far enough
        if (scrolledPosition < thresholdScrolled || totalScrollMove <= -minDistanceToHideHeader) {
            setToolbarVisible(true);
        } else {
            setToolbarVisible(false);
        }
    }


    // sets visibility of all registered toolbar buttons
    protected void setToolbarVisible(boolean visible) {
        // Repeated requests for the current state return here, so scroll callbacks with the same
        // outcome do not restart the slide animations.
        if (visible == toolbarIsVisible) {
            return;
        }
        toolbarIsVisible = visible;
        setViewsVisible(visible);
    }

}
