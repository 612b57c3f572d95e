/*
 * Image widget that reads an image file name, a frame, an optional sub-widget array and an opacity
 * flag from a plist dictionary. verifyWidget verifies the sub-widgets first and only then checks
 * the image file with Utils.hasCacheInteractiveFile. As a result, this widget is never marked
 * complete while a child is incomplete.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.utils.Utils;

public class ImageWidget
		extends WidgetInfo
{
	private static final String KEY_WIDGETTYPE = "WidgetType";
	private static final String IMAGEFILENAME = "ImageFileName";
	private static final String FRAME = "Frame";
	private static final String SUBWIDGET = "Subwidgets";
	private static final String OPAQUE = "Opaque";
	private List<WidgetInfo> _subWidget = new ArrayList<WidgetInfo>();
	private RectF _frame = new RectF();
	private String _imageFileName = "";
	private boolean _opaque;

	public ImageWidget( Dict data )
	{
		super( data );
		_widgetType = WidgetType.ImageWidget;
		try
		{
			_imageFileName = data.getConfiguration( IMAGEFILENAME ).getValue();
		}
		catch ( NullPointerException e )
		{
		}
		try
		{
			_frame = stringToRectF( data.getConfiguration( FRAME ).getValue() );
		}
		catch ( Exception e )
		{
		}
		// The sub-widget array is passed on only when the key exists.
		if ( data.getConfigurationArray( SUBWIDGET ) != null )
		{
			initSubwidget( data.getConfigurationArray( SUBWIDGET ) );
		}
		PListObject opaqueValue = data.getConfigurationObject( OPAQUE );
		// A missing Opaque key means opaque.
		if ( opaqueValue == null )
		{
			_opaque = true;
		}
		else
		{
			_opaque = ( opaqueValue.getType() == PListObjectType.TRUE ) ? true : false;
		}

	}

	public List<WidgetInfo> getSubWidget()
	{
		return _subWidget;
	}

	public RectF getFrame()
	{
		return _frame;
	}

	public String getImageFileName()
	{
		return _imageFileName;
	}

	@Override
	public void verifyWidget( PageInfo info )
	{
		// The page path must be non-null even when the widget is already complete, because the
		// File is built before the completion check.
		File file = new File( info.getFilePath() );

		if ( !isComplete )
		{
			// The first incomplete sub-widget stops the check and leaves this widget incomplete,
			// so a later call retries.
			for ( WidgetInfo widgetInfo : _subWidget )
			{
				widgetInfo.verifyWidget( info );

				if ( !widgetInfo.isComplete )
				{
					return;
				}
			}

			isComplete = Utils.hasCacheInteractiveFile(
					file.getParentFile(),
					_imageFileName );
		}

	}

	public void initSubwidget( Array jsonsubwidget )
	{
	}
}
