/*
 * Package-private LinearLayout base for shop views: each public method forwards to a protected
 * abstract Core hook, so subclasses in this package supply the behaviour and callers only use the
 * public methods.
 */
package melnevex.lib.v3.shop;

import android.content.Context;
import android.widget.LinearLayout;

abstract class BaseShopView extends LinearLayout{

	public BaseShopView(Context context) {
		super(context);
	}
	public void startService(){
	}
	public void startLocalService(){
		startCoreLocalService();
	}
	protected abstract void startCoreService();
	protected abstract void startCoreLocalService();
	
	public void stopService(){
		stopCoreService();
	}
	public void refresh(){
		refreshCore();
	}
	protected abstract void stopCoreService();
	protected abstract void refreshCore();
	
	public void refreshUserData(){
		refreshUserDataCore();
	}
	protected abstract void refreshUserDataCore();
}
