/*
 * Shows a sticky-header list of widgets sorted by title. Clicking a row fetches that widget by id
 * through a RoboSpice SpiceManager, which runs between onStart and onStop. The result then opens a
 * WidgetDetailFragment in the book or magazine detail container. selectedPosition is shared by the
 * click handler, the request callbacks and setWidgets. It blocks repeat clicks on the same row,
 * and once reset to -1 it makes showWidgetFragment drop a result that arrives late.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig.CacheDuration;
import com.common.util.WidgetComparators;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WidgetListFragment extends Fragment implements AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

	private View contentView;

	private ProgressBar progressBar;

	/**
	 * Id of the widget last requested; showWidgetFragment hands it to the detail fragment, so
	 * after a sub-widget load it is the sub-widget's id.
	 */
	private String widgetId = "";

	/**
	 * Started in onStart and told to stop in onStop, so requests follow the fragment's visible
	 * lifetime.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	private MessageDialogHelper loadingDialog;

	private WidgetListAdapter adapter;

	private WidgetDetailFragment detailFragment;

	/**
	 * Row index of the open widget, -1 for none; failures reset it so the same row can be clicked
	 * again, since onItemClick ignores the current position.
	 */
	private int selectedPosition = -1;

	private List<WidgetInfo> widgets = null;

	private int contentType;

	private int mode;

	private ItemActionListener config;

	public static final int MODE_DEFAULT = 0;
	private static final int TYPE_NONE = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * The activity is not kept; the list starts empty and contentType and mode stay 0 until
	 * setWidgets.
	 */
	public WidgetListFragment(FragmentActivity context) {

		widgets = new ArrayList<>();
	}

	public WidgetListFragment(List<WidgetInfo> widgets, int contentType, int mode) {

		// Collections.sort works in place, so the caller's list is reordered too; row positions
		// index this sorted list.
		Collections.sort(widgets, WidgetComparators.WIDGET_TITLE_COMPARATOR);
		this.widgets = widgets;
		this.contentType = contentType;
		this.mode = mode;
	}

	public WidgetListFragment(List<WidgetInfo> widgets, int contentType, int mode, ItemActionListener config) {

		Collections.sort(widgets, WidgetComparators.WIDGET_TITLE_COMPARATOR);
		this.widgets = widgets;
		this.contentType = contentType;
		this.mode = mode;
		this.config = config;
	}

	@Override
	public void onStart() {

		super.onStart();
		spiceManager.start(getActivity());
	}

	@Override
	public void onStop() {
		spiceManager.shouldStop();
		// Clearing the shared image loader's memory cache on stop frees decoded images held while
		// the list was visible.
		ImageLoader.getInstance()
				.clearMemoryCache();
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Made in onCreate so the dialog exists before any row can be clicked.
		initLoadingDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.widget_list, container, false);
		// A new adapter is built on each view creation from the current widgets, contentType and
		// mode, so earlier setWidgets calls are reflected.
		adapter = new WidgetListAdapter(getActivity(), widgets, config, contentType, mode, false);

		adapter.setData(widgets, contentType, mode);

		StickyListHeadersListView listView = (StickyListHeadersListView) contentView.findViewById(R.id.widget_list_view);

		listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		listView.setOnHeaderClickListener((StickyListHeadersListView.OnHeaderClickListener) this);
		listView.setOnStickyHeaderOffsetChangedListener((StickyListHeadersListView.OnStickyHeaderOffsetChangedListener) this);

		listView.setEmptyView(contentView.findViewById(R.id.empty_view));
		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);
		listView.setAdapter(adapter);

		// Any exception from attaching to the shared tabs is swallowed so the list view is still
		// returned.
		try {
			FragmentTabs.getSharedInstance()
					.attachToStickyList(listView, null);
		} catch (Exception e) {
		}

		return contentView;
	}

	/**
	 * Shows the loading dialog and fetches the widget without a cache key. A magazine in
	 * MODE_DEFAULT opens its own sub-widgets at once. Otherwise an empty sub-list shows an error,
	 * and a non-empty one starts loadWidget for the first sub-widget, which keeps the dialog up
	 * until its own result.
	 */
	private void showWidget(WidgetInfo info) {

		widgetId = info.getId();
		loadingDialog.show(false, getActivity().getString(R.string.loading_message));

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
				.requestGetWidgetByID(info.getId());

		spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener() {

			@Override
			public void onRequestSuccess(Object _obj) {

				onWidgetLoaded((WidgetRequestResult) _obj);
			}

			public void onWidgetLoaded(WidgetRequestResult object) {

				if (object == null) {

					try {

						// The try swallows failures such as getString being called after the
						// fragment has detached.
						loadingDialog.hide();
						Toast.makeText(getActivity(), getString(R.string.widget_load_error), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
				} else {

					// Only magazines in the default mode show the widget's own sub-widgets; all
					// other cases load the first sub-widget instead, and an empty sub-list shows an
					// error.
					if (contentType == ContentType.MAGAZINE.getIntValue() && mode == MODE_DEFAULT) {

						loadingDialog.hide();
						loadMagazine(object);
						showWidgetFragment(object);
					} else if (object.getResult().getSubListSubwidgets().isEmpty()) {

						loadingDialog.hide();
						selectedPosition = -1;
						Toast.makeText(getActivity(), getString(R.string.widget_load_error), Toast.LENGTH_SHORT).show();
					} else {

						// The dialog stays visible here; loadWidget hides it when its result or
						// failure arrives.
						loadWidget(object.getResult().getSubListSubwidgets().get(0).getId());
					}
				}
			}

			@Override
			public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException arg0) {
				loadingDialog.hide();
				selectedPosition = -1;
				Toast.makeText(getActivity(), getString(R.string.widget_load_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Unlike showWidget, this request is cached under a key built from the widget id for
	 * CacheDuration.DEFAULT, so loading the same sub-widget again can be served from cache.
	 */
	private void loadWidget(String widgetId) {

		this.widgetId = widgetId;

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
				.requestGetWidgetByID(widgetId);

		spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetId, CacheDuration.DEFAULT,
				new com.octo.android.robospice.request.listener.RequestListener() {

					@Override
					public void onRequestSuccess(Object _obj) {

						onWidgetLoaded((WidgetRequestResult) _obj);
					}

					public void onWidgetLoaded(WidgetRequestResult object) {

						loadingDialog.hide();
						showWidgetFragment(object);
					}

					@Override
					public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException arg0) {
						loadingDialog.hide();
						selectedPosition = -1;
						Toast.makeText(getActivity(), getString(R.string.widget_load_error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Takes everything after the first ?id= in the widget's link as the magazine id; a link ending
	 * in ?id=42 gives 42. Without ?id=, indexOf gives -1, so the id becomes the link from its
	 * fourth character on.
	 */
	private void loadMagazine(WidgetRequestResult object) {

		if (object.getResult() == null || TextUtils.isEmpty(object.getResult()
				.getLinkUrl())) {

			return;
		}

		String url = object.getResult()
				.getLinkUrl();

		int startIndex = url.indexOf("?id=") + "?id=".length();
		int endIndex = url.length();

		String id = url.substring(startIndex, endIndex);

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
				.requestMagazineInfo(id);

		spiceManager.execute(request, "key_v3_melnevex_page_detial" + id, CacheDuration.DEFAULT,
				new com.octo.android.robospice.request.listener.RequestListener() {

					@Override
					public void onRequestSuccess(Object _obj) {

						onMagazineLoaded((MagazineRequestResult) _obj);
					}

					public void onMagazineLoaded(MagazineRequestResult object) {

					}

					@Override
					public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException arg0) {

					}
				});
	}

	/**
	 * Shows nothing when setWidgets has cleared selectedPosition while the request was pending.
	 */
	private void showWidgetFragment(WidgetRequestResult object) {
		if (selectedPosition < 0) {
			return;
		}

		// The detail list is the loaded widget's sub-widgets, while the header widget is the
		// clicked row from this fragment's own list.
		List<WidgetInfo> widgets = object.getResult()
				.getSubListSubwidgets();
		detailFragment = new WidgetDetailFragment(widgets, this.widgets.get(selectedPosition), widgetId, contentType,
				mode, false,
				config, selectedPosition);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// BOOK goes to the book container; every other content type uses the magazine container.
		if (contentType == ContentType.BOOK.getIntValue()) {

			fragmentTransaction.replace(R.id.book_detail_container, detailFragment);
		} else {
			fragmentTransaction.replace(R.id.magazine_detail_container, detailFragment);
		}

		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Clicking the already selected row does nothing, so it is not reloaded; the position is
		// recorded after the request starts, and the callbacks read it when results arrive.
		if (selectedPosition != position) {

			showWidget(widgets.get(position));
			selectedPosition = position;
		}
	}

	static class ViewHolder {

		public TextView label;
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int itemPosition) {

	}

	@Override
	public void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId,
			boolean currentlySticky) {

	}

	/**
	 * Creates the dialog only once, so repeated onCreate calls reuse it.
	 */
	private void initLoadingDialog() {

		if (loadingDialog == null) {

			loadingDialog = new MessageDialogHelper(getActivity());
		}
	}

	public void showProgress() {

		contentView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {

		contentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resetting the selection makes any pending result be dropped by showWidgetFragment. It also
	 * keeps an old index from pointing into the new list. The adapter must already exist, so this
	 * needs onCreateView to have run.
	 */
	public void setWidgets(List<WidgetInfo> widgets, int contentType, int mode) {

		Collections.sort(widgets, WidgetComparators.WIDGET_TITLE_COMPARATOR);
		this.widgets = widgets;
		this.contentType = contentType;
		this.mode = mode;
		selectedPosition = -1;

		adapter.setData(this.widgets, this.contentType, this.mode);
	}

	/**
	 * Unlike setWidgets, the selection is kept; the adapter is given the new list once it
	 * exists.
	 */
	public void updateWidgets(List<WidgetInfo> widgets) {

		Collections.sort(widgets, WidgetComparators.WIDGET_TITLE_COMPARATOR);
		this.widgets = widgets;
		if (adapter != null) {
			adapter.setData(this.widgets, this.contentType, this.mode);
		}
	}

	/**
	 * detailFragment exists only after showWidgetFragment has opened a detail.
	 */
	public void setFollowEnabled(boolean enabled) {

		detailFragment.setFollowState(enabled);
	}
}
