/*
 * RoboSpice listener: a success result is cast to TokenResponse and passed to handleSuccess, which
 * does nothing here, and onRequestFailure does nothing either.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class LoginResultListener implements RequestListener {

	public LoginResultListener() {
	}

	@Override
	public void onRequestSuccess(Object result) {
		TokenResponse res = (TokenResponse) result;
		handleSuccess(res);
	}
	
	
	public void handleSuccess(TokenResponse res) {

	}
	
	@Override
	public void onRequestFailure(SpiceException spiceException) {

	}

}
