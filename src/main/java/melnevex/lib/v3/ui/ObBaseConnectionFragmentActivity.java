package melnevex.lib.v3.ui;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.service.core.ObServiceMaganerController;

public abstract class ObBaseConnectionFragmentActivity extends ObBaseFragmentActivity implements ObServiceConnector {
	protected List<SpringAndroidSpiceRequest<?>> listRequest;

	public ObBaseConnectionFragmentActivity() {
		listRequest = new ArrayList<>();
	}

	@Override
	public void observeService(List<SpringAndroidSpiceRequest<?>> request, boolean isRecevierStatic) {
		if (isRecevierStatic) {
			listRequest.addAll(request);
		} else {
			ObServiceMaganerController.getInstance().attachToStartingList(request);
		}
	}

	@Override
	public void stopService() {
		for (SpringAndroidSpiceRequest<?> request : listRequest) {
			request.cancel();
		}
		listRequest.clear();
	}

}
