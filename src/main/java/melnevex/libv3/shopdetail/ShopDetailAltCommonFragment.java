/*
 * Shop detail dialog that keeps a catalog item, an enabled flag and a DetailFragment tracker,
 * which getContentFragment hands to the base class as its analytics host. It reports the
 * "shop-detail" screen name and does nothing on restore or observer updates.
 */
package melnevex.libv3.shopdetail;

import android.os.Bundle;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.ookbeeme.service.catalogapi.CategoryInfo;
import melnevex.lib.ui.dialog.BaseDialogFragment;
import melnevex.libv3.ui.v4.detail.ui.common.DetailFragment;

public class ShopDetailAltCommonFragment extends BaseDialogFragment {

    private boolean enabled;
    private CategoryInfo catalogItem;
    private DetailFragment analyticsTracker;

    public static ShopDetailAltCommonFragment newInstance() {

        Bundle args = new Bundle();

        ShopDetailAltCommonFragment fragment = new ShopDetailAltCommonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new DialogConfig from the width and bottom flag, and registers this dialog in the
     * inherited openDialogs collection.
     */
    public void init(int width, boolean bottom){
        this.config = new DialogConfig(width, bottom);
        openDialogs.add(this);
    }

    public void setAnalyticsTracker(DetailFragment tracker) {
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
