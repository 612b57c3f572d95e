/*
 * Widget that links to another page by name, read from the PageName key and left empty when the
 * key is absent. It is complete from construction, and verifyWidget does nothing.
 */
package melnevex.lib.v3.reader.pdf.data;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class PageLink extends WidgetInfo
{
	private static final String PAGENAME = "PageName";
	private String _pageName = "";

	public PageLink( Dict data )
	{
		super( data );
		_widgetType = WidgetType.PageLink;
		try
		{
			_pageName = data.getConfiguration( PAGENAME ).getValue();
		}
		catch ( NullPointerException e )
		{

		}
		isComplete = true;
	}

	public String getPageName()
	{
		return _pageName;
	}

	@Override
	public void verifyWidget( PageInfo info )
	{
	}

}
