/*
 * Describes a video widget shown in a frame on a page, built either from a plist dictionary or
 * from a popup video button. The Id holds the video file name, and verifyWidget uses it to check
 * whether that file has been downloaded for the page. Callers set the unUse flag through setUnuse
 * and read it back with isunUse.
 */
package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.data.PageInfo;
import melnevex.lib.AppUtils;

public class EmbeddedVideo extends WidgetInfo
{
	private static final String ID 			  = "Id";
	private static final String VIDEOFRAME 	  = "VideoFrame";
	private static final String REPEAT 		  = "Repeat";
	private static final String RUNWHENACTIVE = "RunWhenActive";

	private boolean  _unUse      = false;     
	private boolean  _runWhenActive;
	private boolean  _repeat;	
	private String   _id         = "";
	private RectF    _videoFrame = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

	public EmbeddedVideo(Dict dict)
	{
		super(dict);

		_widgetType = WidgetType.EmbeddedVideo;

		try {
			// Without an Id entry the null result throws, and the empty default id is kept.
			_id = dict.getConfiguration(ID).getValue();
		} catch(NullPointerException e) {}

		try {
			// A missing or unparsable VideoFrame leaves the all-zero frame.
			_videoFrame = WidgetInfo.stringToRectF(dict.getConfiguration(VIDEOFRAME).getValue());
		} catch(Exception e) {}

		PListObjectType type;
		// Repeat and RunWhenActive stay false unless the entry's type is TRUE.
		PListObject i = dict.getConfigurationObject(REPEAT);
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

	/**
	 * Creates an auto-playing video widget for the video of a popup video button.
	 * @param popupbutton the button whose video file is played
	 */
	public EmbeddedVideo(PopupVideoButton popupbutton) {
		_widgetType = WidgetType.EmbeddedVideo;
		_id = popupbutton.getVideoFileName();
		// RectF takes left, top, right and bottom, so this frame starts at 100,100 and is 300 wide
		// by 200 tall. Repeat stays false while auto-play is on.
		_videoFrame = new RectF(100, 100, 400, 300);
		_runWhenActive = true;
	}

	public void setUnuse(){
		_unUse = true;
	}
	
	public boolean isunUse(){
		return _unUse;
	}

	public String getID() {
		return _id;
	}

	public RectF getVideoFrame() {
		return _videoFrame;
	}
	
	@Override
	public void verifyWidget(PageInfo page)
	{
		// The check runs only while the widget is incomplete. It uses the video id as the file
		// name in the directory of the page file.
		if(!isComplete) {
			File videoPage = new File (page.getFilePath());
			isComplete = AppUtils.hasDownloadedFile(videoPage.getParentFile(), _id, page.getSourcePageIndex());
		}
	}
	
	public boolean isAutoPlay() {
		return _runWhenActive;
	}
	
	public boolean isRepeat() {
		return _repeat;
	}
}
