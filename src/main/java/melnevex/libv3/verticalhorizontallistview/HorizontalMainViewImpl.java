/*
 * Specializes HorizontalMainViewServiceV4 so its grid cards use the horizontal card layout. The
 * grid adapter it creates is a ServiceWidgetListAdapter whose createItemView hook returns
 * WidgetCardView instances with getLayoutId overridden to R.layout.widget_card_horizontal. The
 * column count is left to the superclass.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.ui.custom.Resettable;
import melnevex.libv3.R;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.ui.feature.featured.WidgetCardView;
import melnevex.libv3.ui.v4.feature.collectionview.HorizontalMainViewServiceV4;

public class HorizontalMainViewImpl extends HorizontalMainViewServiceV4 {

    public HorizontalMainViewImpl(FragmentActivity context, SpiceManager requestManager, int sectionIndex, Resettable stopLock) {
        super(context, requestManager, sectionIndex, stopLock);
    }

    @Override
    protected int getColumnCount() {
        return super.getColumnCount();
    }

    @Override
    protected ServiceWidgetListAdapter createWidgetGridAdapter(final FragmentActivity context, SpiceManager requestManager, ContentAction.ActionBuilder clickHandler) {
        // The anonymous subclass keeps the adapter's price fetching and binding and changes only
        // how each card view is built.
        return new ServiceWidgetListAdapter(context, requestManager, clickHandler) {
            @Override
            protected View createItemView(FragmentActivity context, SpiceManager requestManager, ContentAction.ActionBuilder clickHandler, int sectionIndex) {
                // This must stay a WidgetCardView, because ServiceWidgetListAdapter.getView casts
                // whatever createItemView returns to that type.
                return new WidgetCardView(context, requestManager, clickHandler, sectionIndex) {
                    @Override
                    protected int getLayoutId() {
                        return R.layout.widget_card_horizontal;
                    }
                };
            }
        };
    }

}
