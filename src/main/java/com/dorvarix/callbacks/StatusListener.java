package com.dorvarix.callbacks;

import com.dorvarix.model.StringValue;

/**
  * Interface for event catching information about current status
  *
 */
public interface StatusListener {
	// Call when Start Events
	public void onStart();
	// Call when StartItem Events
	public void onStartItem(StringValue event);
	// CAll when Finish Events
	public void onFinish();
	// CAll when FinishItem Events
	public void onFinishItem(StringValue event);
	// Call when Error Events
	public void onError();
	// Call When ErrorItem Events
	public void onErrorItem(StringValue event);

}
