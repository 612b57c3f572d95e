package melnevex.lib.v3.ui;

import com.octo.android.robospice.f.d.a_2;

import java.util.List;

public interface ObServiceConnector {

	public void observeService(List<a_2<?>> request, boolean isRecevierStatic);

	public void stopService();
}
