// Stand-in for ActionBar-PullToRefresh 0.9's PullToRefreshLayout (not served; the 0.9 API is only
// published as source): pull-to-refresh around its content, done by androidx's SwipeRefreshLayout;
// the header view is a frame holding the views the app looks up by id (header_content,
// header_image, header_extra).
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefreshLayout extends SwipeRefreshLayout {

    private View headerView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }

    void setup(final uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener listener) {
        setEnabled(true);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefreshStarted(PullToRefreshLayout.this);
                }
            }
        });
    }

    /** Ends a refresh. */
    public void setRefreshComplete() {
        setRefreshing(false);
    }

    /** The header view shown while refreshing. */
    public View getHeaderView() {
        if (headerView == null) {
            Context context = getContext();
            FrameLayout content = new FrameLayout(context);
            content.setId(id("header_content"));
            ImageView image = new ImageView(context);
            image.setId(id("header_image"));
            content.addView(image);
            View extra = new View(context);
            extra.setId(id("header_extra"));
            content.addView(extra);
            FrameLayout header = new FrameLayout(context);
            header.addView(content);
            headerView = header;
        }
        return headerView;
    }

    private int id(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }
}
