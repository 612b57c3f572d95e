/*
 * Widget list whose content type comes from its arguments, so one class serves several item kinds.
 */
package melnevex.libv3.ui.v4.contentlist;

import android.os.Bundle;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.v4.base.BaseWidgetListFragment;

public class ContentTypeListFragment extends BaseWidgetListFragment {

	/**
	 * Stores the URL, the title and the content type's int value under the base class's keys;
	 * contentType must not be null.
	 */
	public static ContentTypeListFragment newInstance(String pageUrl, String title, ContentType contentType) {
		Bundle args = new Bundle();
		ContentTypeListFragment fragment = new ContentTypeListFragment();
		args.putString(BaseWidgetListFragment.KEY_LINK_URL, pageUrl);
		args.putString(BaseWidgetListFragment.KEY_TITLE, title);
		args.putInt(BaseWidgetListFragment.KEY_CONTENT_TYPE, contentType.getIntValue());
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
	 * Returns the stored type, falling back to BOOK when there are no arguments or no stored
	 * value.
	 */
	@Override
	public ContentType hide() {
		if (getArguments() != null) {
			int intValue = getArguments().getInt(BaseWidgetListFragment.KEY_CONTENT_TYPE, ContentType.BOOK.getIntValue());
			return ContentType.parseType(intValue);
		}

		return ContentType.BOOK;
	}
}
