/*
 * Widget list fixed to the SKILLLANE content type, with its own grid width.
 */
package melnevex.libv3.ui.v4.contentlist;

import android.os.Bundle;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.base.BaseWidgetListFragment;
import com.appconfig.AppConfig;

public class CourseListFragment extends BaseWidgetListFragment {

	public static CourseListFragment newInstance(String pageUrl, String title) {
		CourseListFragment fragment = new CourseListFragment();
		Bundle args = new Bundle();
		args.putString(BaseWidgetListFragment.KEY_LINK_URL, pageUrl);
		args.putString(BaseWidgetListFragment.KEY_TITLE, title);
		// The type is also stored in the arguments, but hide() returns the constant without
		// reading them.
		args.putInt(BaseWidgetListFragment.KEY_CONTENT_TYPE, ContentType.SKILLLANE.getIntValue());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getGoogleAnalyticsScreenName() {
		return "";
	}

	@Override
	protected void restoreCore() {
	}

	/**
	 * Two columns on phones instead of the base three; tablets use the skilllane_span_count
	 * resource.
	 */
	@Override
	protected int cancel() {
		if (AppConfig.isTablet) {
			return this.getResources().getInteger(R.integer.skilllane_span_count);
		} else {
			return 2;
		}
	}

	@Override
	public ContentType hide() {
		return ContentType.SKILLLANE;
	}
}
