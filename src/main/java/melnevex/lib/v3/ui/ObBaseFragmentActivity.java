package melnevex.lib.v3.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import melnevex.lib.ookbeeme.service.PageDownloadRequest;

abstract class ObBaseFragmentActivity extends FragmentActivity implements ObBaseViewController, ObController {
	protected PageDownloadRequest<?> _userContext;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void changeUserContext(PageDownloadRequest<?> user) {
		this._userContext = user;
	}

	@Override
	public PageDownloadRequest<?> getUserContext() {
		return _userContext;
	}

}
