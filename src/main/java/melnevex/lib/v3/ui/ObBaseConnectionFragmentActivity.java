package melnevex.lib.v3.ui;

import com.octo.android.robospice.f.d.a_2;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.service.core.ObServiceMaganerController;

public abstract class ObBaseConnectionFragmentActivity extends ObBaseFragmentActivity implements ObServiceConnector {
	protected List<a_2<?>> listRequest;

	public ObBaseConnectionFragmentActivity() {
		listRequest = new ArrayList<>();
	}

	@Override
	public void observeService(List<a_2<?>> request, boolean isRecevierStatic) {
		if (isRecevierStatic) {
			listRequest.addAll(request);
		} else {
			ObServiceMaganerController.getInstance().attachToStartingList(request);
		}
	}

	@Override
	public void stopService() {
		for (a_2<?> request : listRequest) {
			request.cancel();
		}
		listRequest.clear();
	}

}
