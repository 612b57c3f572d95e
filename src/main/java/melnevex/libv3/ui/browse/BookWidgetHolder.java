/*
 * Shows a caller-supplied view inside the book_widget_holder layout and, on request, a book
 * WidgetDetailFragment in book_list_container. The view from the constructor is added to
 * content_container once, when the root is first inflated. showWidgets creates the list fragment
 * and hideList removes it. setFollowEnabled forwards to that fragment, so it works only after
 * showWidgets and before hideList.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.WidgetInfo;

public class BookWidgetHolder extends Fragment {

	private ItemActionListener config;

	private View rootView;
	private View contentView;

	private WidgetDetailFragment listFragment;
	private Fragment currentFragment;

	private LinearLayout container;

	public BookWidgetHolder() {

	}

	public BookWidgetHolder(View contentView) {

		this.contentView = contentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A holder made with the no-argument constructor has no content view, so this returns null
		// and the fragment has no view.
		if (contentView == null) {

			return contentView;
		}

		// Returning the cached root keeps contentView from being added to content_container a
		// second time when the view is recreated.
		if (rootView != null) {

			return rootView;
		}

		rootView = inflater.inflate(R.layout.book_widget_holder, container, false);
		initContainer();

		return rootView;
	}

	private void initContainer() {

		container = (LinearLayout) rootView.findViewById(R.id.content_container);
		container.addView(contentView);
	}

	public void showWidgets(List<WidgetInfo> widgets, WidgetInfo widget, String widgetId, int mode, int groupId, int pageNo,
			ItemActionListener config, WidgetInfo widgetInfo) {

		this.config = config;

		// The book list uses the BOOK content type and passes false for the boolean flag; the
		// magazine holder passes true.
		listFragment = new WidgetDetailFragment(widgets, widget, widgetId, ContentType.BOOK.getIntValue(), mode, false, this.config, pageNo);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// replace drops any fragment already in the container; the tag lets the fragment manager
		// find this one by name.
		fragmentTransaction.replace(R.id.book_list_container, listFragment, "fragmentbooktag");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
	}

	public boolean hideList() {

		if (listFragment != null) {

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

			fragmentTransaction.remove(listFragment);

			fragmentTransaction.commit();

			// Clearing the field makes a repeat call return false instead of committing another
			// remove.
			listFragment = null;

			return true;
		}

		return false;
	}

	public void setFollowEnabled(boolean enabled) {

		listFragment.setFollowState(enabled);
	}
}
