/*
 * Base dialog fragment that gives subclasses lazily built analytics trackers, one FrameLayout root
 * to fill, a rebuild on configuration change, screen-view reporting and fade helpers. Each
 * lifecycle callback forwards to a tracker only once a subclass has asked for it, so trackers
 * never requested stay silent. The fragment is subscribed to AnalyticEvents from onCreate to
 * onDestroy, and subclasses must supply update for that Observer role. On a rebuild the root is
 * replaced or emptied, then restoreCore must re-add content through addToRooView.
 */
package melnevex.lib.analytic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;

public abstract class AnalyticsFragment extends androidx.fragment.app.DialogFragment implements Observer
{
	private MultiAnalyticsTracker _tracker;
	private MultiEventTracker _trackerBuffet;
	private FrameLayout _frameLayout;
	/**
	 * When false, onConfigurationChanged skips the rebuild entirely; it starts true and is changed
	 * only through setRefrestAfterRotateScreen.
	 */
	private boolean _isRefreshView = true;

	public AnalyticsFragment()
	{
		super();
		// Retaining keeps this instance, with its trackers and root, across activity recreation
		// instead of a new fragment being built.
		setRetainInstance(true);
	}

	public MultiAnalyticsTracker getTracker()
	{
		// Created on first call and reused after; the fragment must be attached, since
		// getActivity() is dereferenced. setPageInfo runs only here, so the device and session ids
		// are those current at creation.
		if (_tracker == null)
		{
			_tracker = new MultiAnalyticsTracker(this.getActivity().getApplicationContext());
			_tracker.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
		}
		return _tracker;
	}

	protected MultiEventTracker getTrackerBuffet()
	{
		if (_trackerBuffet == null)
		{
			_trackerBuffet = new MultiEventTracker(this.getActivity().getApplicationContext());
			_trackerBuffet.setPageInfo(StorageManager.deviceId, UserManager.getInstance().getTrackingIdFromSession());
		}
		return _trackerBuffet;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (_tracker != null)
		{
			_tracker.start();
		}
		if (_trackerBuffet != null)
		{
			_trackerBuffet.trackExplore();
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		if (_tracker != null)
		{
			_tracker.stop();
		}
		if (_trackerBuffet != null)
		{
			_trackerBuffet.trackLibrary();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticEvents.getInstance().addObserver(this);
		boolean isRetain = true;
		// A saved "retain" flag overrides the default of true; when it is false nothing is undone,
		// so the retain setting from the constructor still stands.
		if(savedInstanceState!= null && savedInstanceState.containsKey("retain"))
		{
			isRetain = savedInstanceState.getBoolean("retain");
		}
		if(isRetain)
		{
			try
			{
				setRetainInstance(true);
			}
			catch (Exception ex)
			{
				
			}
		}
	}

	@Override
	public void onDestroy()
	{
		AnalyticEvents.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause()
	{
		if (_tracker != null)
		{
			_tracker.pause();
		}
		if (_trackerBuffet != null)
		{
			_trackerBuffet.trackDetail();
		}
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume()
	{
		super.onResume();
		if (_tracker != null)
		{
			_tracker.flush();
		}
		if (_trackerBuffet != null)
		{
			_trackerBuffet.trackStore();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
		// With a retained instance the old root can still sit in the previous view hierarchy, so
		// it is detached before being replaced. A fresh, empty FrameLayout is returned each time,
		// and the subclass fills it via addToRooView.
		if(_frameLayout!=null)
		{
			ViewGroup parent = (ViewGroup) _frameLayout.getParent();
			if(parent!=null)
			{
				parent.removeView(_frameLayout);
			}
		}
		_frameLayout = new FrameLayout(getActivity());
		return _frameLayout;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(!_isRefreshView) return;

		restoreData();
	}
	
	
	public void setRefrestAfterRotateScreen(boolean b)
	{
		_isRefreshView = b;
	}
	
	// Replaces an attached root container with a fresh one, or empties a detached one, and lets
	// the subclass rebuild its content.
	private void restoreData(){
		if(_frameLayout==null) return;
		
		ViewGroup parent = (ViewGroup) _frameLayout.getParent();
		if(parent!=null)
		{
			parent.removeView(_frameLayout);
			_frameLayout = new FrameLayout(getActivity());
			parent.addView(_frameLayout);
		}
		else
		{
			// A detached root is kept, so the fragment's view stays the same object.
			_frameLayout.removeAllViews();
		}
		
		// Subclasses must re-add their views through addToRooView, since the root starts
		// empty.
		restoreCore();
	}
	
	protected abstract void restoreCore();
	
	protected void addToRooView(View target)
	{
		// Throws NullPointerException if called before onCreateView has created the root.
		_frameLayout.addView(target);
	}
	
	protected abstract String getGoogleAnalyticsScreenName();
	
	protected void sendGoogleAnalytics()
	{
		// The host application must be an AnalyticsApplication, or the cast fails; the screen name
		// is set on the shared tracker before each hit is sent.
		com.google.android.gms.analytics.Tracker t = ((AnalyticsApplication)(this.getActivity().getApplication())).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		t.setScreenName(getGoogleAnalyticsScreenName());
		t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	
	protected void animateVisible(View v)
	{
		// Visibility is set first so the view shows while alpha rises to 1 over 800 ms; the
		// starting alpha is not reset here.
		v.setVisibility(View.VISIBLE);
		final View view = v;
		v.animate().alpha(1f).setDuration(800).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void animateGone(View v)
	{
		final View view = v;
		v.animate().alpha(0f).setDuration(800).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// GONE drops the view from layout after the fade, whereas animateInvisible keeps
				// its space with INVISIBLE.
				view.setVisibility(View.GONE);
			}
		});
	}
	
	protected void animateInvisible(View v)
	{
		final View view = v;
		v.animate().alpha(0f).setDuration(800).setListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				view.setVisibility(View.INVISIBLE);
			}
		});
	}

}
