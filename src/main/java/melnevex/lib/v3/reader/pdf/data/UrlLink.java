/*
 * Reads a link widget's target URL from a plist dictionary; it needs no cached files, so it is
 * ready as soon as it is built.
 */
package melnevex.lib.v3.reader.pdf.data;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class UrlLink extends WidgetInfo {
	private static final String OPENEXTERNALAPP = "OpenInExternalApp";
	private static final String TARGETURL = "TargetURL";
	/**
	 * Stays empty when the TargetURL key is missing.
	 */
	private String _targetUrl = "";
	private boolean _openexternalApp;

	public UrlLink(Dict d) {
		super(d);
		_widgetType = WidgetType.UrlLink;
		com.longevitysoft.android.xml.plist.domain.String ln = d.getConfiguration(TARGETURL);
		if (ln != null) {
			_targetUrl = ln.getValue();
		}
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
