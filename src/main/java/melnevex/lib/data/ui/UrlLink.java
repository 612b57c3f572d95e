/*
 * Describes a link widget read from a plist dictionary. It is ready as soon as it is built, so
 * verifyWidget has nothing to check.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class UrlLink extends WidgetInfo{
	private static final String TARGETURL = "TargetURL";
	private static final String OPENEXTERNALAPP = "OpenInExternalApp";
	/**
	 * Stays empty when the TargetURL key is absent.
	 */
	private String _targetUrl = "";
	private boolean _openexternalApp;
	
	public UrlLink(Dict props) {
		super(props);
		_widgetType = WidgetType.UrlLink;
		
		com.longevitysoft.android.xml.plist.domain.String stringProp = props.getConfiguration(TARGETURL);
		if(stringProp != null) {
			_targetUrl = stringProp.getValue();
		}
		
		// Set to true whatever the dictionary holds.
		_openexternalApp = true;
		
		isComplete = true;
	}
	
	public String getTargetUrl() {
		return _targetUrl;
	}
	
	public boolean isOpenExternalApp() {
		return _openexternalApp;
	}
	
	@Override
	public void verifyWidget(PageInfo pageInfo) {

	}
	
}
