/*
 * Widget page whose content type is chosen by the caller. The one-argument factory makes a top
 * page with swipe refresh that loads from the network, and child pages receive their widgets
 * through arguments with swipe refresh off. Leaf taps open a ContentTypeListFragment for the
 * item's url and title in this page's content type.
 */
package melnevex.libv3.ui.v4.widget2;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.v4.contentlist.ContentTypeListFragment;
import melnevex.libv3.ui.v4.widget.WidgetItem;
import melnevex.libv3.ui.v4.widget.list.BaseWidgetFragment;

import org.springframework.util.CollectionUtils;

public class CategoriesFragment
        extends BaseWidgetFragment {

    public static CategoriesFragment newInstance(ContentType contentType) {
        return newInstance(null, contentType, true);
    }

    public static CategoriesFragment newInstance(ArrayList<WidgetItem> widgets, ContentType contentType, boolean isSwipeRefreshEnabled) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        // Null or empty widgets are left out of the arguments, which makes BaseWidgetFragment
        // fetch content from the network.
        if (!CollectionUtils.isEmpty(widgets)) {
            args.putSerializable(widgetInfoKey, widgets);
        }
        args.putInt(contentTypeKey, contentType.getIntValue());
        args.putBoolean(swipeRefreshKey, isSwipeRefreshEnabled);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public BaseWidgetFragment withWidgets(ArrayList<WidgetItem> widgets) {
        // Child pages keep this page's content type and have pull-to-refresh disabled.
        return newInstance(widgets, getContentType(), false);
    }

    @Override
    public DialogFragment createDetailFragment(String url, String title) {
        return ContentTypeListFragment.newInstance(url, title, getContentType());
    }
}
