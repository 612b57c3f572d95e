package melnevex.lib.v3.ui;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

public interface ObServiceConnector {

	public void observeService(List<SpringAndroidSpiceRequest<?>> request, boolean isRecevierStatic);

	public void stopService();
}
