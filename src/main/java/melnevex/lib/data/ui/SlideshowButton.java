package melnevex.lib.data.ui;

import android.graphics.Color;
import android.graphics.RectF;

import com.longevitysoft.android.b.a.a.d_2;
import com.longevitysoft.android.b.a.a.g_2;
import com.longevitysoft.android.b.a.a.i_2;
import com.longevitysoft.android.b.a.a.j_2;
import com.longevitysoft.android.b.a.a.l_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PageInfo;

/**
 * Widget read from a property dictionary: button style, slideshow image file names and popup
 * settings for how the slideshow is shown.
 */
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
	private int _popupStyle = 0;
	private RectF _popupFrame = new RectF();
	private int _contentBackgroundColor;
	private boolean _hasBackgroundShard;
	private boolean _closeButtonVisible;
	
	/*Normal Button*/
	private int _buttonStyle;

	private List<String> _imageFileNames =  new ArrayList<String>();
	private boolean newVersion;
	public SlideshowButton(d_2 props) {
		super(props);
		_widgetType = WidgetType.SlideshowButton;
		/* Normal Button*/
		g_2 intProp = props.c(BUTTON_STYLE);
		if(intProp != null) {
			_buttonStyle = intProp.a();
		}
		
		
		try {
			// Any failure while reading the list, such as a missing key or a non-string entry, is
			// swallowed; names added before the failure are kept, so the list may be partial or
			// empty.
			for (Iterator iterator = props.d(IMAGEFILENAMES).iterator(); iterator.hasNext();) {
				i_2 ip = (i_2) iterator.next();
				_imageFileNames.add(((l_2) ip).a());
			}
		}catch(Exception e){
			
		}
		
		
		
		l_2 stringprop = props.b(POPUP_FRAME);
		if(stringprop != null){
			_popupFrame =  stringToRectF(stringprop.a());
		}
		
		intProp = props.c(POPUP_STYLE);
		if(intProp == null){
			_popupStyle = POPUP_FROMSHEET;
		}else{
			_popupStyle = intProp.a();
		}
		
		i_2 prop = props.a(CLOSEBUTTON_VISIBLE);
		
		// With no explicit setting, only the custom-size popup shows a close button; sheet and
		// fullscreen popups default to hidden.
		if(prop == null){
			if(_popupStyle == POPUP_CUSTOMSIZE){
				_closeButtonVisible = true;
			}else{
				_closeButtonVisible = false;
			}
			
		}else{
			_closeButtonVisible =   prop.c() == j_2.TRUE;
		}
		
		// a missing background property marks an older widget format
		try {
			// A missing color falls back to fully transparent black; a present one must parse as
			// four channel values or the constructor throws.
			if(props.b(CONTENT_BACKGROUND_COLOR) == null){
				_contentBackgroundColor = Color.argb(0, 0, 0, 0);
			}else{
				_contentBackgroundColor = stringToIntColor(props.b(CONTENT_BACKGROUND_COLOR).a());
			}
			// If HasBackgroundShade is absent this dereference throws, which lands in the catch
			// and marks the widget as the older format; the color set just before stays.
			_hasBackgroundShard = props.a(HASBACKGROUNDSHARD).c() == j_2.TRUE;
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
		// Complete only once every image file is found beside the page's folder; one missing file
		// leaves the flag false so a later call checks again.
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
