/*
 * Abstract base fragment that shows items through a subclass-built adapter and runs two RoboSpice
 * managers between the fragment's start and stop. The constructor stores the list, column count,
 * title and data source, then builds a WidgetClickHandler from the fragment, the spice manager and
 * the column count. onCreateView inflates the shared layout and calls initViews; the other
 * abstract hooks are not called here.
 */
package melnevex.libv3.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.R;
import melnevex.libv3.callback.IntListener;
import melnevex.libv3.callback.WidgetClickHandler;
import melnevex.libv3.service.shop.MetaMagazineIssueInfo;

public abstract class BaseAdapterFragment<T> extends Fragment {


	/**
	 * Replaced by the list passed to the constructor, which keeps the caller's list object rather
	 * than a copy.
	 */
	protected List<T> items = new ArrayList<T>();
	protected boolean isLoading = false;

	public BaseAdapterFragment(List<T> items, int margin, String title, IntListener dataSource) {
		super();
		this.items = items;
		this.columns = margin;
		// title is held per instance, so each fragment keeps its own title.
		this.title = title;
		this.dataSource = dataSource;


		// spiceManager is already set here, because Java runs field initializers before the
		// constructor body, whatever their position in the class.
		this.presenter = new WidgetClickHandler(this, spiceManager, columns);

	}

	protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	public ErrorHandlingSpiceManager getService() {
		return service;
	}

	private ErrorHandlingSpiceManager service = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
	protected View rootView;
	protected ArrayAdapter<T> adapter;
	protected int columns;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before initViews so subclasses can look up views in it;
		// attachToRoot is false because the fragment returns the view itself.
		rootView = inflater.inflate(R.layout.fragment_adapter, container, false);
		initViews();
		return rootView;
	}


	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(getActivity());
		service.start(getActivity());
	}

	@Override
	public void onStop() {
		spiceManager.shouldStop();
		service.shouldStop();
		// Clears the image loader's in-memory cache each time the fragment stops, before the base
		// onStop runs.
		ImageLoader.getInstance().clearMemoryCache();
		super.onStop();
	}

	protected List<MetaMagazineIssueInfo> issues = new ArrayList<MetaMagazineIssueInfo>();

	protected List<String> names = new ArrayList<String>();
	protected IntListener dataSource;
	protected String title;
	protected WidgetClickHandler presenter;





	protected abstract void bindData();

	protected abstract void initViews();

	protected abstract void setupListeners();

	protected abstract void onDataLoaded(List<T> items2);

	protected abstract void onSelectionChanged(int selected, int count);


}
