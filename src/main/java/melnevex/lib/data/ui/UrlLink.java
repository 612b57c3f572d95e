package melnevex.lib.data.ui;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.l_2;

import melnevex.lib.data.PageInfo;

/**
 * Link widget holding a target URL; it needs no downloaded files, so it is complete as soon as it
 * is built.
 */
public class UrlLink extends WidgetInfo{
	private static final String TARGETURL = "TargetURL";
	private static final String OPENEXTERNALAPP = "OpenInExternalApp";
	private String _targetUrl = "";
	private boolean _openexternalApp;
	
	public UrlLink(d_2 props) {
		super(props);
		_widgetType = WidgetType.UrlLink;
		
		l_2 stringProp = props.b(TARGETURL);
		if(stringProp != null) {
			_targetUrl = stringProp.a();
		}
		
		// Always true; the OpenInExternalApp property is never read.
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
