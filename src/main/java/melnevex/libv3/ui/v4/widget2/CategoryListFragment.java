/*
 * Builds widget pages whose content type argument is always SKILLLANE's int value, so the base
 * class reads that type back for its requests and its adapter. The no-argument factory makes the
 * top page with swipe refresh on, and withWidgets makes child pages that receive their widgets
 * through arguments with swipe refresh off.
 */
package melnevex.libv3.ui.v4.widget2;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.v4.contentlist.CourseListFragment;
import melnevex.libv3.ui.v4.widget.WidgetItem;
import melnevex.libv3.ui.v4.widget.list.BaseWidgetFragment;

import org.springframework.util.CollectionUtils;

/**
 * Widget page fixed to SkillLane. Leaf items open a CourseListFragment instead of a content type
 * list.
 */
public class CategoryListFragment
        extends BaseWidgetFragment {

    public static CategoryListFragment newInstance() {
        return newInstance(null, true);
    }

    public static CategoryListFragment newInstance(ArrayList<WidgetItem> widgets, boolean isSwipeRefreshEnabled) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        // Null or empty widgets are left out of the arguments, which makes the base class load
        // categories from the network.
        if (!CollectionUtils.isEmpty(widgets)) {
            args.putSerializable(widgetInfoKey, widgets);
        }
        args.putInt(contentTypeKey, ContentType.SKILLLANE.getIntValue());
        args.putBoolean(swipeRefreshKey, isSwipeRefreshEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseWidgetFragment withWidgets(ArrayList<WidgetItem> widgets) {
        // Child pages skip the network load because they are given the tapped item's children, and
        // they have pull-to-refresh disabled.
        return newInstance(widgets, false);
    }

    @Override
    public DialogFragment createDetailFragment(String url, String title) {
        // The leaf's url and title go straight to the course list; the content type is not passed,
        // since it is always SkillLane here.
        return CourseListFragment.newInstance(url, title);
    }
}
