/*
 * Video button widget that reads a video file name plus repeat and autoplay flags from a plist
 * dictionary. EmbeddedVideo can be built from it, taking the file name as its id. verifyWidget
 * stores whether Utils.hasCacheInteractiveFile finds that file under the page file's directory.
 */
package melnevex.lib.v3.reader.pdf.data;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.utils.Utils;

public class PopupVideoButton
		extends WidgetInfo
{
	private static final String RUNWHENACTIVE = "RunWhenActive";
	private static final String REPEAT = "Repeat";
	public static final String VIDEOFILENAME = "VideoFileName";
	private String _videoFileName = "";
	private boolean _repeat = false;
	private boolean _runWhenActive = false;

	public PopupVideoButton( Dict data )
	{
		super( data );
		_widgetType = WidgetType.PopupVideoButton;
		try
		{
			_videoFileName = data.getConfiguration( VIDEOFILENAME ).getValue();
		}
		catch ( NullPointerException e )
		{
		}
		// Each flag turns on only for a plist true value and stays false when its key is missing.
		PListObject repeatValue = data.getConfigurationObject( REPEAT );
		if ( repeatValue != null )
		{
			_repeat = ( repeatValue.getType() == PListObjectType.TRUE ) ? true : false;
		}

		PListObject runWhenActiveValue = data.getConfigurationObject( RUNWHENACTIVE );
		if ( runWhenActiveValue != null )
		{
			_runWhenActive = ( runWhenActiveValue.getType() == PListObjectType.TRUE ) ? true : false;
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
		// After one successful check, later calls skip the file lookup.
		if ( !isComplete )
		{

			isComplete = Utils.hasCacheInteractiveFile(
					new File( info.getFilePath() ).getParentFile(),
					_videoFileName );
		}
	}

}
