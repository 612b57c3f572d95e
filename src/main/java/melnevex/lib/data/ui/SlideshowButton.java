/*
 * Builds a slideshow button widget from a plist dictionary: the base constructor runs first to set
 * up the button and visual style, then this one reads the button style, image file names, popup
 * frame and style, close-button visibility, background colour and shade flag, using defaults for
 * missing keys. The getters expose these values as parsed. verifyWidget later marks the widget
 * ready once every listed image has been downloaded beside the page file.
 */
package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PageInfo;

public class SlideshowButton extends WidgetInfo{
	/*Normal Button Style*/
	private static final String BUTTON_STYLE = "ButtonStyle";
	
	private static final String IMAGEFILENAMES = "ImageFileNames";
	private static final String POPUP_FRAME = "PopupFrame";
	private static final String POPUP_STYLE = "PopupStyle";
	private static final String CLOSEBUTTON_VISIBLE = "CloseButtonVisible";
	private static final String  CONTENT_BACKGROUND_COLOR ="ContentBackgroundColor";
	private static final String HASBACKGROUNDSHARD = "HasBackgroundShade";
	
	/*Popup Style*/
	public static final int POPUP_FROMSHEET 	=  	0;
	public static final int POPUP_FULLSCREEN 	=  	1;
	public static final int POPUP_CUSTOMSIZE 	=  	2;
	/**
	 * Holds one of the POPUP_* constants; a missing key gives POPUP_FROMSHEET.
	 */
	private int _popupStyle = 0;
	private RectF _popupFrame = new RectF();
	private int _contentBackgroundColor;
	private boolean _hasBackgroundShard;
	private boolean _closeButtonVisible;
	
	/*Normal Button*/
	private int _buttonStyle;

	private List<String> _imageFileNames =  new ArrayList<String>();
	private boolean newVersion;
	public SlideshowButton(Dict props) {
		super(props);
		_widgetType = WidgetType.SlideshowButton;
		/* Normal Button*/
		com.longevitysoft.android.xml.plist.domain.Integer intProp = props.getConfigurationInteger(BUTTON_STYLE);
		if(intProp != null) {
			_buttonStyle = intProp.getValue();
		}
		
		
		try {
			// Any exception while reading the array, such as a non-String entry, is swallowed, so
			// the list keeps only the names added before it.
			for (Iterator iterator = props.getConfigurationArray(IMAGEFILENAMES).iterator(); iterator.hasNext();) {
				PListObject ip = (PListObject) iterator.next();
				_imageFileNames.add(((com.longevitysoft.android.xml.plist.domain.String) ip).getValue());
			}
		}catch(Exception e){
			
		}
		
		
		
		com.longevitysoft.android.xml.plist.domain.String stringprop = props.getConfiguration(POPUP_FRAME);
		if(stringprop != null){
			// Parsed as origin plus size, so "{{10,20},{100,50}}" becomes left 10, top 20, right
			// 110, bottom 70; without the key the frame stays an empty RectF.
			_popupFrame =  stringToRectF(stringprop.getValue());
		}
		
		intProp = props.getConfigurationInteger(POPUP_STYLE);
		if(intProp == null){
			_popupStyle = POPUP_FROMSHEET;
		}else{
			_popupStyle = intProp.getValue();
		}
		
		PListObject prop = props.getConfigurationObject(CLOSEBUTTON_VISIBLE);
		
		if(prop == null){
			// With no explicit value, the close button is shown only for custom-size popups.
			if(_popupStyle == POPUP_CUSTOMSIZE){
				_closeButtonVisible = true;
			}else{
				_closeButtonVisible = false;
			}
			
		}else{
			// Any stored type other than TRUE, including FALSE, gives false.
			_closeButtonVisible =   prop.getType() == PListObjectType.TRUE;
		}
		
		// a missing background property marks an older widget format
		try {
			if(props.getConfiguration(CONTENT_BACKGROUND_COLOR) == null){
				_contentBackgroundColor = Color.argb(0, 0, 0, 0);
			}else{
				_contentBackgroundColor = stringToIntColor(props.getConfiguration(CONTENT_BACKGROUND_COLOR).getValue());
			}
			// The shade key alone decides the format: when getConfigurationObject returns null
			// here, getType throws NullPointerException, newVersion becomes false and the shade
			// flag stays false, while a missing colour alone only yields transparent.
			_hasBackgroundShard = props.getConfigurationObject(HASBACKGROUNDSHARD).getType() == PListObjectType.TRUE;
			newVersion = true;
		}catch(NullPointerException e){
			newVersion = false;
		}
		
			
	}
	public boolean isNewVersion(){
		return newVersion;
	}
	
	public int getButtonStyle(){
		return _buttonStyle;
	}
	
	
	public boolean isCloseButtonVisible() {
		return _closeButtonVisible;
	}
	public int getContentBackgroundColor() {
		return _contentBackgroundColor;
	}
	public boolean hasBackgroundShard() {
		return _hasBackgroundShard;
	}
	public int getPopupStyle(){
		return _popupStyle;
	}
	
	public RectF getPopupFrame(){
		return _popupFrame;
	}
	
	public List<String> getImageFileNames(){
		return _imageFileNames;
	}
	
	@Override
	public void verifyWidget(PageInfo pageInfo) {
		// Once set, isComplete is never cleared, so later calls return at once. The first image
		// not yet downloaded returns early and leaves the widget not ready, so a later call checks
		// again. An empty list marks it ready immediately.
		if(!isComplete) {
			File extraFileFolder = new File(pageInfo.getFilePath());
			for (String imageFileName : _imageFileNames) {
				int pageIndex = pageInfo.getSourcePageIndex();
				if (!AppUtils.hasDownloadedFile(extraFileFolder.getParentFile(), imageFileName, pageIndex)) {
					return;
				}
			}
			isComplete = true;
		}
	}

	
	
}
