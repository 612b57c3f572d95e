package melnevex.lib.data.ui;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.i_2;
import com.longevitysoft.android.b.a.a.j_2;

import java.io.File;

import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.AppUtils;

/**
 * This is an audio widget built from a plist dictionary. Repeat and autoplay stay false unless
 * their keys are present and TRUE.
 */
public class AudioPlayer extends WidgetInfo
{
	private static final String AUDIOFILENAME = "AudioFileName";
	private static final String REPEAT 		  = "Repeat";
	private static final String RUNWHENACTIVE = "RunWhenActive";

	private String  _audioFileName;
	private boolean _runWhenActive = false;
	private boolean _repeat 	   = false;

	public AudioPlayer(d_2 dict)
	{
		super(dict);
		_widgetType = WidgetType.AudioPlayer;
		
		_audioFileName = dict.a(AUDIOFILENAME, PListInfo.DEFAULT_STRING).a();

		j_2 type;
		i_2 i;

		i = dict.a(REPEAT);
		if(i != null) {
			type = (j_2) i.c();
			_repeat = (type == j_2.TRUE);
		}
		
		i = dict.a(RUNWHENACTIVE);
		if(i != null) {
			type = (j_2) i.c();
			_runWhenActive = (type == j_2.TRUE);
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
		// The audio file is looked up in the folder that holds the page file.
		File audioPage = new File (page.getFilePath());
		// Once complete, the download check is not repeated.
		if(!isComplete) {
			isComplete = AppUtils.hasDownloadedFile(audioPage.getParentFile(), _audioFileName, page.getSourcePageIndex());
		}
	}
}
