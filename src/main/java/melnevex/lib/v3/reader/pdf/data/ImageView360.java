/*
 * Widget for a numbered image sequence. It reads a file name pattern, an id length, an id range, a
 * frame and an autoplay flag from a plist dictionary, then expands the pattern into one file name
 * per id. verifyWidget marks it complete only after Utils.hasCacheInteractiveFile confirms every
 * expanded name under the page file's directory.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.v3.utils.Utils;

public class ImageView360
		extends WidgetInfo
{
	private static final String IMAGEFORMAT = "ImageFormat";
	private static final String IMAGEIDLENGTH = "ImageIdLength";
	private static final String IMAGEIDSTART = "ImageIdStart";
	private static final String IMAGEIDEND = "ImageIdEnd";
	private static final String RUNWHENACTIVE = "RunWhenActive";
	private static final String FRAME = "Frame";
	private String _imageFormat = "jpg";
	private int _imageIDLength = 0;
	private int _imageIDStart = 0;
	private int _imageIDEnd = 0;
	private RectF _frame = new RectF();
	private boolean _runWhenActive = false;
	private List<String> _listName = new ArrayList<String>();

	public ImageView360( Dict data )
	{
		super( data );
		_widgetType = WidgetType.ImageView360;
		try
		{
			_imageFormat = data.getConfiguration( IMAGEFORMAT ).getValue();
		}
		catch ( NullPointerException e )
		{
		}
		try
		{
			// The three ids are read together: if any lookup throws a NullPointerException, all
			// three fall back to 0, so one missing key discards the others.
			_imageIDLength = data.getConfigurationInteger( IMAGEIDLENGTH ).getValue();
			_imageIDStart = data.getConfigurationInteger( IMAGEIDSTART ).getValue();
			_imageIDEnd = data.getConfigurationInteger( IMAGEIDEND ).getValue();
		}
		catch ( NullPointerException e )
		{
			_imageIDLength = 0;
			_imageIDStart = 0;
			_imageIDEnd = 0;
		}
		try
		{
			_frame = stringToRectF( data.getConfiguration( FRAME ).getValue() );
		}
		catch ( Exception e )
		{
		}
		PListObject runWhenActiveValue = data.getConfigurationObject( RUNWHENACTIVE );
		if ( runWhenActiveValue != null )
		{
			_runWhenActive = ( runWhenActiveValue.getType() == PListObjectType.TRUE ) ? true : false;
		}
		// Runs last because it reads the format and id range parsed above; the name list is built
		// only here.
		parseImage360FormatToStringName();
	}

	public boolean isAutoPlay()
	{
		return _runWhenActive;
	}

	public List<String> getListName()
	{
		return _listName;
	}

	public String getIamgeFormat()
	{
		return _imageFormat;
	}

	public int getImageIDLENGTH()
	{
		return _imageIDLength;
	}

	public int getImageIDStart()
	{
		return _imageIDStart;
	}

	public int getImageIDEnd()
	{
		return _imageIDEnd;
	}

	public RectF getFrameRect()
	{
		return _frame;
	}

	@Override
	public void verifyWidget( PageInfo info )
	{
		if ( !isComplete )
		{

			File targetFile = new File( info.getFilePath() );
			boolean haveAllCache = false;

			for ( String name : _listName )
			{
				haveAllCache = Utils.hasCacheInteractiveFile(
						targetFile.getParentFile(),
						name );
				// The first missing file ends the check without marking completion, so the next
				// call checks every name again. An empty list marks completion at once.
				if ( !haveAllCache )
				{
					return;
				}
			}

			isComplete = true;
		}

	}

	// Builds the image file names by putting the zero-padded ids into the <Id> placeholder of the format
	private void parseImage360FormatToStringName()
	{
		_listName = new ArrayList<String>();
		String formating = _imageFormat;
		String outing = "";
		int length = _imageIDLength;
		int min = _imageIDStart;
		int max = _imageIDEnd;

		// Both ends of the range are inclusive. Ids are left-padded with zeros up to the id length
		// but never shortened. For example, format "img_<Id>.jpg" with length 3 and range 1 to 3
		// gives img_001.jpg, img_002.jpg and img_003.jpg, and id 1234 at length 3 stays "1234". An
		// end below the start gives an empty list.
		for ( int i = min; i <= max; i++ )
		{
			outing = Integer.toString( i );

			while ( outing.length() < length )
			{
				outing = "0" + outing;
			}
			String newformaing = formating.replace( "<Id>", outing );
			_listName.add( newformaing );
		}
	}

}
