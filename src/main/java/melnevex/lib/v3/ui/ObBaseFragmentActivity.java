package melnevex.lib.v3.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import melnevex.lib.ookbeeme.service.Session;

abstract class ObBaseFragmentActivity extends FragmentActivity implements ObBaseViewController, ObController {
	protected Session<?> _userContext;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void changeUserContext(Session<?> user) {
		this._userContext = user;
	}

	@Override
	public Session<?> getUserContext() {
		return _userContext;
	}

}
