/*
 * Video widget that reads its id, frame rectangle, repeat flag and autoplay flag from a plist
 * dictionary, or builds them from a PopupVideoButton. verifyWidget then stores whether
 * Utils.hasCacheInteractiveFile finds the file named by the id under the page file's directory.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.utils.Utils;

public class EmbeddedVideo extends WidgetInfo
{
	private static final String RUNWHENACTIVE = "RunWhenActive";
	private static final String REPEAT = "Repeat";
	private static final String VIDEOFRAME = "VideoFrame";
	private static final String ID = "Id";
	private String _id = "";
	private RectF _videoFrame = new RectF( 0, 0, 0, 0 );
	private boolean _repeat;
	private boolean _runWhenActive;
	private boolean _unUse = false;

	public EmbeddedVideo( Dict data )
	{
		super( data );
		_widgetType = WidgetType.EmbeddedVideo;
		try
		{
			// A NullPointerException from the Id lookup leaves the id empty.
			_id = data.getConfiguration( ID ).getValue();
		}
		catch ( NullPointerException e )
		{
		}
		try
		{
			// Any failure in the lookup or in parsing keeps the zero rectangle.
			_videoFrame = stringToRectF( data.getConfiguration( VIDEOFRAME ).getValue() );
		}
		catch ( Exception e )
		{
		}
		
		PListObject repeatValue = data.getConfigurationObject( REPEAT );
		if ( repeatValue != null )
		{
			// Only a plist true value turns repeat on; a false value or a missing key leaves it
			// false.
			_repeat = ( repeatValue.getType() == PListObjectType.TRUE ) ? true : false;
		}

		PListObject runWhenActiveValue = data.getConfigurationObject( RUNWHENACTIVE );
		if ( runWhenActiveValue != null )
		{
			_runWhenActive = ( runWhenActiveValue.getType() == PListObjectType.TRUE ) ? true : false;
		}
		
	}

	public EmbeddedVideo( PopupVideoButton newData )
	{
		_widgetType = WidgetType.EmbeddedVideo;
		// The popup button's video file name serves as the id. The frame is fixed at left 100, top
		// 100, right 400, bottom 300, which is a 300 by 200 area.
		_id = newData.getVideoFileName();
		_videoFrame = new RectF( 100, 100, 400, 300 );
		_runWhenActive = true;
	}

	public void setUnuse()
	{
		_unUse = true;
	}

	public boolean isunUse()
	{
		return _unUse;
	}

	public String getID()
	{
		return _id;
	}

	public RectF getVideoFrame()
	{
		return _videoFrame;
	}

	@Override
	public void verifyWidget( PageInfo info )
	{
		// Once the check succeeds the flag stays true, and later calls skip the file lookup.
		if ( !isComplete )
		{

			isComplete = Utils.hasCacheInteractiveFile(
					new File( info.getFilePath() ).getParentFile(),
					_id );
		}

	}

	public boolean isAutoPlay()
	{
		return _runWhenActive;
	}

	public boolean isRepeat()
	{
		return _repeat;
	}

}
