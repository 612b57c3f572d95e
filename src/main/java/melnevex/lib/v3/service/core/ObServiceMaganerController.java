package melnevex.lib.v3.service.core;

import com.octo.android.robospice.f.d.a_2;

import java.util.ArrayList;
import java.util.List;

public class ObServiceMaganerController {
	private static ObServiceMaganerController INSTANCE = new ObServiceMaganerController();
	private List<a_2<?>> _listStrongRequest;

	public static ObServiceMaganerController getInstance() {
		return INSTANCE;
	}

	private ObServiceMaganerController() {
		_listStrongRequest = new ArrayList<a_2<?>>();
	}

	public void attachToStartingList(List<a_2<?>> listRequest) {

	}

}
