package melnevex.lib.v3.ui;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.f.d.a_2;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.PageDownloadRequest;

abstract class ObBaseFragmentView extends Fragment implements ObBaseViewController, ObController {
	protected PageDownloadRequest<?> _userContext;
	protected List<a_2<?>> listRequestStrong;

	public ObBaseFragmentView() {
		listRequestStrong = new ArrayList<>();
	}

	@Override
	public void showDialog(int index) {

	}

	@Override
	public void changeUserContext(PageDownloadRequest<?> user) {
		this._userContext = user;
	}

	@Override
	public PageDownloadRequest<?> getUserContext() {
		return _userContext;
	}

	@Override
	public void iniComponent() {

	}

}
