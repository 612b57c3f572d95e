/*
 * Reads a slideshow popup button from a plist dictionary: image file names, button and popup
 * style, popup frame, close-button visibility and, when both keys are present, content background
 * colour and background shade. The base constructor runs first and builds the button and visual
 * style from the same dictionary. verifyWidget later marks the widget ready once every listed
 * image is cached next to the page file.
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

public class SlideshowButton extends WidgetInfo {
	private static final String HASBACKGROUNDSHARD = "HasBackgroundShade";
	private static final String CONTENT_BACKGROUND_COLOR = "ContentBackgroundColor";
	private static final String CLOSEBUTTON_VISIBLE = "CloseButtonVisible";
	private static final String POPUP_STYLE = "PopupStyle";
	private static final String IMAGEFILENAMES = "ImageFileNames";
	private static final String POPUP_FRAME = "PopupFrame";
	private static final String BUTTON_STYLE = "ButtonStyle";
	private List<String> _imageFileNames;
	private int _buttonStyle;
	private boolean _closeButtonVisible;
	private int _contentBackgroundColor;
	private boolean _hasBackgroundShard;
	private boolean newVersion;

	public static final int POPUP_FROMSHEET = 0;
	public static final int POPUP_FULLSCREEN = 1; // full screen size
	public static final int POPUP_CUSTOMSIZE = 2; // user custom size

	private int _popupStyle = POPUP_FROMSHEET;
	private RectF _popupFrame = new RectF();

	public SlideshowButton(Dict d) {
		super(d);
		_imageFileNames = new ArrayList<String>();
		_widgetType = WidgetType.SlideshowButton;

		// A missing style key keeps the int default of 0.
		com.longevitysoft.android.xml.plist.domain.Integer p = d.getConfigurationInteger(BUTTON_STYLE);
		if (p != null) {
			_buttonStyle = (int) p.getValue();
		}
		// A missing array or a non-string element ends the loop through the swallowed exception;
		// names added before the failure stay in the list.
		try {
			for (PListObject v : (List<PListObject>) d.getConfigurationArray(IMAGEFILENAMES)) {
				_imageFileNames.add(((com.longevitysoft.android.xml.plist.domain.String) v).getValue());
			}
		} catch (Exception e) {
		}
		com.longevitysoft.android.xml.plist.domain.String s = d.getConfiguration(POPUP_FRAME);
		if (s != null) {
			_popupFrame = WidgetInfo.stringToRectF(s.getValue());
		}
		com.longevitysoft.android.xml.plist.domain.Integer g = d.getConfigurationInteger(POPUP_STYLE);
		if (g == null) {
			_popupStyle = POPUP_FROMSHEET;
		} else {
			_popupStyle = (int) g.getValue();
		}
		// With no explicit key, only the custom-size popup shows a close button; when the key is
		// present, visibility is true only for a TRUE plist value.
		PListObject i = d.getConfigurationObject(CLOSEBUTTON_VISIBLE);
		if (i == null) {
			if (_popupStyle == POPUP_CUSTOMSIZE) {
				_closeButtonVisible = true;
			} else {
				_closeButtonVisible = false;
			}
		} else {
			_closeButtonVisible = i.getType() == PListObjectType.TRUE;
		}

		// Both newer keys must exist: a missing one yields null, and the NullPointerException
		// marks the older format. If only the colour key exists, _contentBackgroundColor is still
		// set while newVersion is false.
		try {
			// new Version
			com.longevitysoft.android.xml.plist.domain.String cl = d.getConfiguration(CONTENT_BACKGROUND_COLOR);
			_contentBackgroundColor = WidgetInfo.stringToIntColor(cl.getValue());
			i = d.getConfigurationObject(HASBACKGROUNDSHARD);
			_hasBackgroundShard = i.getType() == PListObjectType.TRUE;

			newVersion = true;
		} catch (NullPointerException e) {
			newVersion = false;
		}
	}

	public boolean isNewVersion() {
		return newVersion;
	}

	public int getButtonStyle() {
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

	public int getPopupStyle() {
		return _popupStyle;
	}

	public RectF getPopupFrame() {
		return _popupFrame;
	}

	public List<String> getImageFileNames() {
		return _imageFileNames;
	}

	@Override
	public void verifyWidget(PageInfo info) {
		if (isComplete) {
			return;
		}
		File f = new File(info.getFilePath());

		// Images are looked up in the directory holding the page file. The first missing one
		// leaves isComplete false, and an empty list marks the widget complete at once.
		for (String filename : _imageFileNames) {
			if (!Utils.hasCacheInteractiveFile(f.getParentFile(), filename)) {
				return;
			}
		}
		isComplete = true;
	}
}
