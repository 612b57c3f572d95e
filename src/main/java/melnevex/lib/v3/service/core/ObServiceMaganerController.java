/*
 * Singleton, created when the class loads, that holds a list of Spring Android spice requests
 * which starts empty; the private constructor makes getInstance the only way to reach it.
 */
package melnevex.lib.v3.service.core;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

public class ObServiceMaganerController {
	private static ObServiceMaganerController INSTANCE = new ObServiceMaganerController();
	private List<SpringAndroidSpiceRequest<?>> _listStrongRequest;

	public static ObServiceMaganerController getInstance() {
		return INSTANCE;
	}

	private ObServiceMaganerController() {
		_listStrongRequest = new ArrayList<SpringAndroidSpiceRequest<?>>();
	}

	public void attachToStartingList(List<SpringAndroidSpiceRequest<?>> listRequest) {

	}

}
