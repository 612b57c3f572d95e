package melnevex.lib.v3.ui;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.Session;

abstract class ObBaseFragmentView extends Fragment implements ObBaseViewController, ObController {
	protected Session<?> _userContext;
	protected List<SpringAndroidSpiceRequest<?>> listRequestStrong;

	public ObBaseFragmentView() {
		listRequestStrong = new ArrayList<>();
	}

	@Override
	public void showDialog(int index) {

	}

	@Override
	public void changeUserContext(Session<?> user) {
		this._userContext = user;
	}

	@Override
	public Session<?> getUserContext() {
		return _userContext;
	}

	@Override
	public void iniComponent() {

	}

}
