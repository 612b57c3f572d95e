/*
 * Declares two private lists of Spring Android spice requests and nothing else.
 */
package melnevex.lib.v3.service.core;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

public class ObRequestManager {

	private List<SpringAndroidSpiceRequest<?>> listRequest;
	private List<SpringAndroidSpiceRequest<?>> listStrongRequest;
}
