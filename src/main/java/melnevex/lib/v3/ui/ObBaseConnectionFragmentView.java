package melnevex.lib.v3.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.service.core.ObServiceMaganerController;

public abstract class ObBaseConnectionFragmentView extends ObBaseFragmentView implements ObServiceConnector {
	protected List<SpringAndroidSpiceRequest<?>> listRequest;

	public ObBaseConnectionFragmentView() {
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

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(Color.TRANSPARENT);
	}

}
