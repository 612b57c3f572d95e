package melnevex.lib.v3.reader.pdf.data;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.i_2;
import com.longevitysoft.android.b.a.a.j_2;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.utils.Utils;

/**
 * A button that plays a video. It is complete once the named video file is cached beside the page
 * file.
 */
public class PopupVideoButton
		extends WidgetInfo
{
	private static final String RUNWHENACTIVE = "RunWhenActive";
	private static final String REPEAT = "Repeat";
	/**
	 * Public, while the other key names in this class are private.
	 */
	public static final String VIDEOFILENAME = "VideoFileName";
	private String _videoFileName = "";
	private boolean _repeat = false;
	private boolean _runWhenActive = false;

	public PopupVideoButton( d_2 data )
	{
		super( data );
		_widgetType = WidgetType.PopupVideoButton;
		try
		{
			_videoFileName = data.b( VIDEOFILENAME ).a();
		}
		catch ( NullPointerException e )
		{
		}
		// The flags default to false and change only when the key holds TRUE.
		i_2 repeatValue = data.a( REPEAT );
		if ( repeatValue != null )
		{
			_repeat = ( repeatValue.c() == j_2.TRUE ) ? true : false;
		}

		i_2 runWhenActiveValue = data.a( RUNWHENACTIVE );
		if ( runWhenActiveValue != null )
		{
			_runWhenActive = ( runWhenActiveValue.c() == j_2.TRUE ) ? true : false;
		}
	}

	public String getVideoFileName()
	{
		return _videoFileName;
	}

	public boolean isAutoPlay()
	{
		return _runWhenActive;
	}

	public boolean isRepeat()
	{
		return _repeat;
	}

	@Override
	public void verifyWidget( PageInfo info )
	{
		if ( !isComplete )
		{

			isComplete = Utils.hasCacheInteractiveFile(
					new File( info.getFilePath() ).getParentFile(),
					_videoFileName );
		}
	}

}
