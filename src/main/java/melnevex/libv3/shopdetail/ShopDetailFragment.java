/*
 * Shop detail dialog holding a catalog item, an enabled flag and an AnalyticsHostActivity tracker
 * that getContentFragment returns unchanged. It reports the "shop-detail" screen name and leaves
 * restore and observer updates empty.
 */
package melnevex.libv3.shopdetail;

import android.os.Bundle;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.ookbeeme.service.catalogapi.CategoryInfo;
import melnevex.lib.ui.dialog.BaseDialogFragment;

public class ShopDetailFragment extends BaseDialogFragment {

    private boolean enabled;
    private CategoryInfo catalogItem;
    private AnalyticsHostActivity analyticsTracker;

    public static ShopDetailFragment newInstance() {

        Bundle args = new Bundle();

        ShopDetailFragment fragment = new ShopDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void init(int width, boolean bottom){
        // Replaces the config with the given width and bottom flag, and adds this dialog to the
        // inherited openDialogs collection.
        this.config = new DialogConfig(width, bottom);
        openDialogs.add(this);
    }

    public void setAnalyticsTracker(AnalyticsHostActivity tracker) {
        this.analyticsTracker = tracker;
    }

    @Override
    protected AnalyticsHostActivity getContentFragment() {

        // Null until setAnalyticsTracker is called.
        return analyticsTracker;
    }

    public void setCatalogItem(CategoryInfo item) {

        catalogItem = item;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop-detail";
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
