package melnevex.lib.v3.reader.pdf.data;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.l_2;

import melnevex.lib.data.PageInfo;

/**
 * Link widget; it is ready as soon as it is built, with nothing to verify.
 */
public class UrlLink extends WidgetInfo {
	private static final String OPENEXTERNALAPP = "OpenInExternalApp";
	private static final String TARGETURL = "TargetURL";
	/**
	 * Stays empty when the dictionary has no TargetURL.
	 */
	private String _targetUrl = "";
	private boolean _openexternalApp;

	public UrlLink(d_2 d) {
		super(d);
		_widgetType = WidgetType.UrlLink;
		l_2 ln = (l_2) d.b(TARGETURL);
		if (ln != null) {
			_targetUrl = ln.a();
		}
		// Always true, whatever OpenInExternalApp holds.
		_openexternalApp = true;
		this.isComplete = true;
	}

	public String getTargetUrl() {
		return _targetUrl;
	}

	public boolean isOpenExternalApp() {
		return _openexternalApp;
	}

	@Override
	public void verifyWidget(PageInfo info) {
	}
}
