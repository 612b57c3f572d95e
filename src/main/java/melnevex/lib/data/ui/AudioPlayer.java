/*
 * Describes an audio widget read from a plist dictionary: its file name, a repeat flag and an
 * auto-play flag. verifyWidget checks whether that file has been downloaded for the widget's page.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.AppUtils;

public class AudioPlayer extends WidgetInfo
{
	private static final String AUDIOFILENAME = "AudioFileName";
	private static final String REPEAT 		  = "Repeat";
	private static final String RUNWHENACTIVE = "RunWhenActive";

	private String  _audioFileName;
	private boolean _runWhenActive = false;
	private boolean _repeat 	   = false;

	public AudioPlayer(Dict dict)
	{
		super(dict);
		_widgetType = WidgetType.AudioPlayer;
		
		// A missing AudioFileName gives PListInfo.DEFAULT_STRING rather than null.
		_audioFileName = dict.getConfigurationWithDefault(AUDIOFILENAME, PListInfo.DEFAULT_STRING).getValue();

		PListObjectType type;
		PListObject i;

		// Plist booleans are stored as TRUE or FALSE object types. The flag is true only for a
		// TRUE entry, and an absent key keeps the false default.
		i = dict.getConfigurationObject(REPEAT);
		if(i != null) {
			type = (PListObjectType) i.getType();
			_repeat = (type == PListObjectType.TRUE);
		}
		
		i = dict.getConfigurationObject(RUNWHENACTIVE);
		if(i != null) {
			type = (PListObjectType) i.getType();
			_runWhenActive = (type == PListObjectType.TRUE);
		}
	}

	public String getAudioFileName() {
		return _audioFileName;
	}

	public boolean isRepeat() {
		return _repeat;
	}

	public boolean isAutoPlay() {
		return _runWhenActive;
	}

	@Override
	public void verifyWidget(PageInfo page)
	{
		// The audio file is looked up in the directory that holds the page file, together with the
		// page's source index.
		File audioPage = new File (page.getFilePath());
		// Once the widget is complete the check is skipped, so this method never turns a complete
		// widget back to incomplete.
		if(!isComplete) {
			isComplete = AppUtils.hasDownloadedFile(audioPage.getParentFile(), _audioFileName, page.getSourcePageIndex());
		}
	}
}
