package melnevex.lib.v3.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import melnevex.lib.request.UserSession;

public abstract class ObBasePageView extends RelativeLayout{
	private UserSession _user; 
	public ObBasePageView(Context context) {
		super(context);
	}

	abstract void changeConfigShelf();
	
	abstract void startService();
	
	abstract void stopService();
	
	abstract void iniComponentt();

	protected void changeUserContext(UserSession user) {
		this._user = user;
	}
	
	protected UserSession getUser() {
		return this._user;
	}
}
