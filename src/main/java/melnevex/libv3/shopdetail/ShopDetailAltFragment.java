/*
 * Shop detail dialog that keeps a catalog item, an enabled flag and any AnalyticsHostActivity as
 * its tracker, which getContentFragment returns unchanged. Its screen name is "shop-detail", the
 * same as the other shop detail dialogs, and restore and observer updates are empty.
 */
package melnevex.libv3.shopdetail;

import android.os.Bundle;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.ookbeeme.service.catalogapi.CategoryInfo;
import melnevex.lib.ui.dialog.BaseDialogFragment;

public class ShopDetailAltFragment extends BaseDialogFragment {

    private boolean enabled;
    private CategoryInfo catalogItem;
    private AnalyticsHostActivity analyticsTracker;

    public static ShopDetailAltFragment newInstance() {

        Bundle args = new Bundle();

        ShopDetailAltFragment fragment = new ShopDetailAltFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void init(int width, boolean bottom){
        // Each call replaces the dialog config with the given width and bottom flag, and adds this
        // dialog to the inherited openDialogs collection.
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
