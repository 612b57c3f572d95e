/*
 * Base for activities that run RoboSpice requests: subclasses supply initViews, loadData and
 * bindListeners, and the shared SpiceManager runs from onStart to onStop.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

public abstract class ObBaseActivity extends Activity {
	protected SpiceManager spiceManager = new SpiceManager(
			JacksonSpringAndroidSpiceService.class);


	protected abstract void initViews();
	
	protected abstract void loadData();
	
	protected abstract void bindListeners();
	
	@Override
	protected void onStart() {
		super.onStart();
		spiceManager.start(this);
	}
	
	@Override
	protected void onStop() {
		spiceManager.shouldStop();

		// The image loader's in-memory cache is emptied every time such an activity leaves the
		// screen.
		ImageLoader.getInstance().clearMemoryCache();

		super.onStop();
	}
}
