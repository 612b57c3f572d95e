package com.dorvarix;

import android.app.Application;
import android.content.Intent;

public class S4MApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Call this method to start the monitoring service. An example would be in
	 * the Application's onCreate() method.
	 * 
	 */
	public void startMonitorService() {
		// Starting an already running service delivers the intent again; each delivery makes the
		// service replace its monitoring timer.
		startService(new Intent(this, S4MService.class));
	}

	/**
	 * Call this method to stop the monitoring service. An example would by from
	 * the Application's onTerminate() method.
	 * 
	 */
	public void stopMonitorService() {
		// A fresh explicit intent is enough to stop the service, since only the component is
		// matched.
		Intent serviceIntent = new Intent(this, S4MService.class);
		stopService(serviceIntent);
		// The service stops itself after each intent, so only cancelling its timer ends the checks.
		S4MService.getMonitorTimer().cancel();
	}
}
