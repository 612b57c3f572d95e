/*
 * Scrolling container widget that reads a frame, an opacity flag, a scroll direction and a paging
 * flag from a plist dictionary. It holds two live lists: child image widgets and other
 * sub-widgets. verifyWidget marks the container complete only when every child is complete. It
 * verifies the image children itself but only reads the completion flags of the sub-widgets.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

public class ImageScrollWidget
		extends WidgetInfo
{
	private static final String SUBWIDGET = "Subwidgets";
	private static final String KEY_WIDGETTYPE = "WidgetType";
	private static final String PAGEINGENABLE = "PagingEnabled";
	private static final String OPAQUE = "Opaque";
	private static final String SCROLLDIRECTION = "ScrollDirection";
	private static final String FRAME = "Frame";
	public static final int SCROLLDIRECT_VERTICAL = 0;
	public static final int SCROLLDIRECT_HORIZONTAL = 1;
	private RectF _frame = new RectF( 0, 0, 0, 0 );
	private boolean _opaque;
	/**
	 * 0 means vertical and 1 means horizontal; it stays 0 when the key is missing or unreadable.
	 */
	public int _scrolldirection = 0;
	private boolean isPageingEnable;
	private List<ImageWidget> _listImageWidget = new ArrayList<ImageWidget>();
	private List<WidgetInfo> _subWidget = new ArrayList<WidgetInfo>();

	public ImageScrollWidget( Dict data )
	{
		super( data );
		_widgetType = WidgetType.ImageScrollWidget;
		try
		{
			_frame = stringToRectF( data.getConfiguration( FRAME ).getValue() );
		}
		catch ( Exception e )
		{
		}
		
		PListObject opaqueValue = data.getConfigurationObject( OPAQUE );
		// A missing Opaque key means opaque, while a missing PagingEnabled key below means paging
		// is off.
		if ( opaqueValue == null )
		{
			_opaque = true;
		}
		else
		{
			_opaque = ( opaqueValue.getType() == PListObjectType.TRUE ) ? true : false;
		}
		try
		{
			_scrolldirection = data.getConfigurationInteger( SCROLLDIRECTION ).getValue();		}
		catch ( Exception e )
		{
		}
		PListObject pagingValue = data.getConfigurationObject( PAGEINGENABLE );
		if ( pagingValue == null )
		{
			isPageingEnable = false;
		}
		else
		{
			isPageingEnable = ( pagingValue.getType() == PListObjectType.TRUE ) ? true : false;
		}

	}

	public RectF getFrame()
	{
		return _frame;
	}

	public boolean isOpaque()
	{
		return _opaque;
	}

	public int getScrollDirection()
	{
		return _scrolldirection;
	}

	/**
	 * Returns the live list, so the children that callers add here are the ones verifyWidget
	 * checks.
	 */
	public List<ImageWidget> getListImageWidget()
	{
		return _listImageWidget;
	}

	public List<WidgetInfo> getSubWidget()
	{
		return _subWidget;
	}

	@Override
	public void verifyWidget( PageInfo info )
	{
		if ( !isComplete )
		{
			// Image children are verified in order, and the first incomplete one stops the check.
			// Sub-widgets are never verified here, so their flags must be set beforehand. With
			// both lists empty the container becomes complete at once.
			for ( ImageWidget widgetimage : _listImageWidget )
			{
				widgetimage.verifyWidget( info );
				if ( !widgetimage.isComplete )
				{
					return;
				}
			}

			for ( WidgetInfo widgetInfo : _subWidget )
			{
				if ( !widgetInfo.isComplete )
				{
					return;
				}
			}

			isComplete = true;
		}
	}

	public void initSubwidget( PListObject jsonArray )
	{
	}
}
