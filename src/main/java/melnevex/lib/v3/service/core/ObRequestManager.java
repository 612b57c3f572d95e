package melnevex.lib.v3.service.core;

import com.octo.android.robospice.f.d.a_2;

import java.util.List;

public class ObRequestManager {

	private List<a_2<?>> listRequest;
	private List<a_2<?>> listStrongRequest;
}
