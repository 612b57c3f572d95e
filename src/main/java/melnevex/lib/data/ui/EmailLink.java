/*
 * Builds an email link widget from a plist dictionary by reading the recipient, subject and body.
 * Each one defaults to an empty string when its key is absent.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class EmailLink extends WidgetInfo 
{
	private static final String RECIPIENT = "Recipient";
	private static final String SUBJECT = "Subject";
	private static final String BODY = "Body";	

	private String _recipient;
	private String _subject;
	private String _body;

	public EmailLink(Dict dict)
	{
		super(dict);
		_recipient = "";
		_widgetType = WidgetType.EmailLink;

		// A missing Recipient makes getConfiguration return null; the resulting exception is
		// caught and the empty default is kept.
		try {
		 	_recipient = dict.getConfiguration(RECIPIENT).getValue();
		} catch(NullPointerException e) {
			
		}

		com.longevitysoft.android.xml.plist.domain.String value = dict.getConfiguration(SUBJECT);
		if(value != null) {
			_subject = value.getValue();
		} else {
			_subject = "";
		}

		value = dict.getConfiguration(BODY);
		if(value != null) {
			_body = value.getValue();
		} else {
			_body = "";
		}
		// This widget needs no downloaded file, so it is complete as soon as it is built and
		// verifyWidget has nothing to check.
		isComplete = true;
	}

	public String getReipient() {
		return _recipient;
	}

	public String getSubject() {
		return _subject;
	}

	public String getBody() {
		return _body;
	}

	@Override
	public void verifyWidget(PageInfo page)
	{
		//do nothing
	}
}
