package com.dorvarix;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dorvarix.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An IntentService handles each intent on one worker thread and stops itself when the queue
 * empties, but the static timer keeps running after that.
 */
public class S4MService extends IntentService {

	/** Interval between two foreground checks */
	private final static int PERIOD_MS = 2000; // 2 seconds

	/** How long to wait before the first foreground check */
	private final static int INITIAL_DELAY_MS = 100; // 100 milliseconds
	/**
	 * These flags start true, so the first check in either direction logs a transition and runs
	 * its handler.
	 */
	private boolean sessionOpened = true;
	boolean foreground = true;
	boolean background = true;

	/**
	 * The timer is static, so it outlives the service instance; startMonitoring and the stop
	 * methods (S4MApplication, SessionTracker) cancel it.
	 */
	private static Timer monitorTimer;

	public S4MService() {
		super("S4MService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gets the timer for this service. If it does not already exist, one is
	 * created.
	 * 
	 * @return {@link Timer} that runs the monitoring process at a regular
	 *         interval
	 */
	public synchronized static Timer getMonitorTimer() {
		if (monitorTimer == null) {
			monitorTimer = new Timer();
		}
		return monitorTimer;
	}

	/**
	 * Starts monitoring whether the application is in the foreground
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		startMonitoring(intent);
	}

	/**
	 * Replaces any running timer with a new one that periodically checks
	 * whether the application is in the foreground
	 * 
	 * @param intent
	 */
	private void startMonitoring(Intent intent) {
		// Each started intent cancels the previous timer before scheduling a new one, so only one
		// timer checks at a time.
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer = null;
		}

		if (monitorTimer == null) {
			monitorTimer = getMonitorTimer();
			// The first check runs 100 ms after scheduling and then every 2000 ms, on the timer's
			// own thread rather than the main thread.
			monitorTimer.schedule(new TimerTask() {

				/** {@inheritDoc} */
				@Override
				public void run() {

					if (isAppInForeground(getApplicationContext())) {

						handleForeground();
					} else {
						handleBackground();
					}
				}
			}, INITIAL_DELAY_MS, PERIOD_MS);
		}
	}

	/**
	 * This runs on every foreground check, not only on a transition, so a launch is tracked and
	 * the session time saved about every 2 seconds while the app is visible.
	 */
	protected void handleForeground() {
		if (background) {
			Logger.info("Application come to foreground");
			background = false;
			foreground = !background;
		}
		// Reopening the session lets the next background check run the status check once more.
		sessionOpened = true;
		SessionTracker tracker = SessionTracker.getInstance(getApplicationContext());
		if(tracker!=null){
		tracker.trackAppLaunch();
		tracker.saveSessionTime(System.currentTimeMillis(),getApplicationContext());
		}
	}

	protected void handleBackground() {

		if (foreground) {
			Logger.info("Application moved to background");
			foreground = false;
			background = !foreground;
		}
		// The status check runs once per move to the background, because sessionOpened is cleared
		// here and set again only by a foreground check.
		if (sessionOpened) {
			SessionTracker tracker = SessionTracker.getInstance(getApplicationContext());
			if(tracker!=null){
				tracker.checkServiceStatus();
			}
			sessionOpened = false;
		}
	}

	/**
	 * The app counts as foreground only if the process whose name equals the package name has
	 * foreground importance; a null list or package name gives false.
	 */
	private boolean isAppInForeground(Context context) {
		List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		if (packageName == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only the first process with the package name is considered
			if (appProcess.processName.equals(packageName)) {
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
