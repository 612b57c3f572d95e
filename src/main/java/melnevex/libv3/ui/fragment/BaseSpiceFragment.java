/*
 * Base fragment that observes the AnalyticEvents singleton between onCreate and onDestroy and runs
 * a RoboSpice manager between onStart and onStop, calling the loadData hook on every start. Widget
 * add and remove events and loading-indicator requests arrive through widgetListener, which
 * forwards them to overridable methods and to loadingLayout. stopLoading hides the progress
 * dialog, then notifies the completion listener when one is set.
 */
package melnevex.libv3.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.libv3.ItemActionListener;
import melnevex.libv3.callback.CompletionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class BaseSpiceFragment<T> extends Fragment implements Observer {

	public BaseSpiceFragment(int fragmentType, TabCallbacks listener) {
		this.listener = listener;
		this.fragmentType = fragmentType;
	}

	/**
	 * STATE_IDLE and STATE_LOADING share the value 0, so a stored state of 0 matches both
	 * constants.
	 */
	public static final int STATE_IDLE = 0, STATE_LOADING = 0, STATE_LOADED = 1, STATE_ERROR = 2;
	protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
	protected int currentPage = 0;

	protected MessageDialogHelper progressDialog;


	protected boolean paused;
	protected LinearLayout loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticEvents.getInstance().addObserver(this);
	}
	@Override
	public void onDestroy()
	{
		// Unregisters from the singleton so it stops delivering updates to this fragment once it
		// is destroyed.
		AnalyticEvents.getInstance().deleteObserver(this);

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(getActivity());
		Log.d("startservice", "start");
		// loadData runs before started is set, so on the first start it sees started as false.
		this.loadData();
		started = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		spiceManager.shouldStop();
	}

	private CompletionListener presenter;

	/**
	 * Creates the dialog only once; later calls keep the existing instance.
	 */
	private void initProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new MessageDialogHelper(getActivity());
		}
	}

	protected void stopLoading() {
		progressDialog.hide();
		if (presenter != null)
			presenter.onComplete();
	}

	/**
	 * Empty by default; subclasses override it to fetch data each time the fragment starts.
	 */
	protected void loadData() {

	}

	protected boolean loaded = false;
	protected List<T> items = new ArrayList<T>();
	private boolean initialized;
	protected boolean ready;
	protected boolean started;

	private Runnable pendingTask = null;
	protected Spinner spinner;
	protected String[] titles;
	protected String[] subtitles;

	protected void onWidgetAdded(int selected, int categoryPosition, WidgetInfo data, int dropPosition) {

	}

	protected void onWidgetRemoved(int selected, int categoryPosition, WidgetInfo data, int dropPosition) {

	}

	/**
	 * Forwards to this fragment's overridable hooks; the loading calls need loadingLayout assigned
	 * first.
	 */
	protected ItemActionListener widgetListener = new ItemActionListener() {

		@Override
		public void onWidgetAdded(int selected, int categoryPosition, WidgetInfo data, int dropPosition) {
			BaseSpiceFragment.this.onWidgetAdded(selected, categoryPosition, data, dropPosition);
		}

		@Override
		public void onWidgetRemoved(int selected, int categoryPosition, WidgetInfo data, int dropPosition) {
			BaseSpiceFragment.this.onWidgetRemoved(selected, categoryPosition, data, dropPosition);
		}

		@Override
		public void hideLoading() {
			loadingLayout.setVisibility(View.GONE);
		}



		@Override
		public void showLoading() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

	};
	private TabCallbacks listener;
	protected View rootView;
	protected int fragmentType;

	/**
	 * Ignores analytics notifications unless a subclass overrides it.
	 */
	@Override
	public void update(Observable observable, Object o) {}


}
