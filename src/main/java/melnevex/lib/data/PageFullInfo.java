/*
 * Holds one page's layout from the publication plist: its name, four insets, an optional media-box
 * size, a crop-box origin and its interactive widgets. The Dict constructor reads all of these.
 * The JSON constructor and parseToJson carry only the name and insets. The String constructor
 * makes a placeholder with a marked name and nothing else. initWidget turns each widget dictionary
 * into a WidgetInfo subclass, chosen by its WidgetType string through fromString.
 */
package melnevex.lib.data;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Real;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmailLink;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.PageLink;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFullInfo {

	private static final String KEY_WIDGETS="Widgets";
	public static final String KEY_WIDGETTYPE="WidgetType";
	private static final String KEY_PAGENAME="PageName";
	private static final String KEY_PAGEINSET="PageInsets";
	private static final String KEY_LEFT="Left";
	private static final String KEY_TOP="Top";
	private static final String KEY_RIGHT="Right";
	private static final String KEY_BOTTOM="Bottom";
	private static final String KEY_MEDIABOXFRAME = "MediaBoxFrame";
	private static final String KEY_CROPBOXFRAME = "CropBoxFrame";

	private static final String KEY_WIDTH = "Width";
	private static final String KEY_HEIGHT = "Height";
	private static final String KEY_FILENAME = "Filename";
	private static final String KEY_PATH = "Path";
	private String _pageName;
	/**
	 * Holds left, top, right and bottom in that order. An entry stays 0 when its value is neither
	 * real nor integer.
	 */
	private int _inset[] = {0, 0, 0, 0};
	/**
	 * True only when a MediaBoxFrame exists and, if a CropBoxFrame is also present, its truncated
	 * origin is not 0,0.
	 */
	private boolean mIsSupportMediaBox;
	private int mediaBoxWidth;
	private int mediaBoxHeight;
	private int cropBoxX;
	private int cropBoxY;
	/**
	 * Holds only widgets whose type initWidget recognises.
	 */
	private List<WidgetInfo> _widgets = new ArrayList<WidgetInfo>();

	public PageFullInfo(String pageName) {
		// For key "7" the name becomes "(7)*". Insets stay zero, there is no media box, and the
		// widget list is empty.
		_pageName ="(" + pageName + ")*";
	}

	public PageFullInfo(Dict dictPageFullInfo) {
		// PageName, PageInsets and the four inset keys are used without any presence check.
		_pageName = dictPageFullInfo.getConfiguration(KEY_PAGENAME).getValue();
		Dict dictPageInset = (Dict) dictPageFullInfo.getConfigurationObject(KEY_PAGEINSET);
		PListObject valueLeft = dictPageInset.getConfigurationObject(KEY_LEFT);
		if(valueLeft.getType() == PListObjectType.REAL) {
			// intValue truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
			_inset[0] = ((Real) valueLeft).getValue().intValue();
		} else if (valueLeft.getType() == PListObjectType.INTEGER) {
			_inset[0] = ((com.longevitysoft.android.xml.plist.domain.Integer) valueLeft).getValue();
		}

		PListObject valueTop = dictPageInset.getConfigurationObject(KEY_TOP);
		if(valueTop.getType() == PListObjectType.REAL) {
			_inset[1] = ((Real) valueTop).getValue().intValue();
		} else if (valueTop.getType() == PListObjectType.INTEGER) {
			_inset[1] = ((com.longevitysoft.android.xml.plist.domain.Integer) valueTop).getValue();
		}

		PListObject valueRight = dictPageInset.getConfigurationObject(KEY_RIGHT);
		if(valueRight.getType() == PListObjectType.REAL) {
			_inset[2] = ((Real) valueRight).getValue().intValue();
		} else if (valueRight.getType() == PListObjectType.INTEGER) {
			_inset[2] = ((com.longevitysoft.android.xml.plist.domain.Integer) valueRight).getValue();
		}

		PListObject valueBottom = dictPageInset.getConfigurationObject(KEY_BOTTOM);
		if(valueBottom.getType() == PListObjectType.REAL) {
			_inset[3] = ((Real) valueBottom).getValue().intValue();
		} else if (valueBottom.getType() == PListObjectType.INTEGER) {
			_inset[3] = ((com.longevitysoft.android.xml.plist.domain.Integer) valueBottom).getValue();
		}

		Dict dictMediaBox = (Dict) dictPageFullInfo.getConfigurationObject(KEY_MEDIABOXFRAME);
		if (dictMediaBox!=null) {
			// The flag is set as soon as the frame exists. Only the crop-box check below can clear
			// it, so it stays true when there is no crop box.
			mIsSupportMediaBox = true;
			PListObject valueWidth = dictMediaBox.getConfigurationObject(KEY_WIDTH);
			if(valueWidth.getType() == PListObjectType.REAL) {
				// Width and height are read only when they are real values; an integer leaves them
				// at 0.
				mediaBoxWidth = ((Real) valueWidth).getValue().intValue();
			}
			PListObject valueHeight = dictMediaBox.getConfigurationObject(KEY_HEIGHT);
			if(valueHeight.getType() == PListObjectType.REAL) {
				mediaBoxHeight = ((Real) valueHeight).getValue().intValue();
			}
		}

		Dict dictCropBox = (Dict) dictPageFullInfo.getConfigurationObject(KEY_CROPBOXFRAME);
		if (dictCropBox!=null) {
			PListObject valueX = dictCropBox.getConfigurationObject(KEY_LEFT);
			if(valueX.getType() == PListObjectType.REAL) {
				// As with the media box, only real values are read here, and they are truncated.
				cropBoxX = ((Real) valueX).getValue().intValue();
			}
			PListObject valueY = dictCropBox.getConfigurationObject(KEY_TOP);
			if(valueY.getType() == PListObjectType.REAL) {
				cropBoxY = ((Real) valueY).getValue().intValue();
			}
			// the media box is only used when the crop box has a non-zero origin
			if(cropBoxX == 0 && cropBoxY == 0){
				// Truncation happens first, so a crop origin of 0.4, 0.0 counts as 0,0 and still
				// clears the flag.
				mIsSupportMediaBox = false;
			}
		}

		Array pdArrayWidget = dictPageFullInfo.getConfigurationArray(KEY_WIDGETS);   
		// Each element goes through initWidget, and null results are dropped. The widget list can
		// therefore be shorter than the array.
		if(pdArrayWidget != null && !pdArrayWidget.isEmpty()) {
			for (Iterator iterator = pdArrayWidget.iterator(); iterator.hasNext();) {
				PListObject widgetDic = (PListObject) iterator.next();
				WidgetInfo widgetInfo = initWidget(widgetDic);
				if(widgetInfo != null) {
					_widgets.add(widgetInfo);
				}
			}
		}
	}

	/**
	 * Reads the shape written by parseToJson. Inset entries fill left, top, right, bottom in
	 * order, and a shorter array leaves the rest at 0. A JSONException keeps whatever was assigned
	 * before it; for example, a missing PageInsets leaves only the name set.
	 */
	public PageFullInfo(JSONObject jsonObject){
		try {
			_pageName = jsonObject.getString(KEY_PAGENAME);
			JSONArray jsonArray = jsonObject.getJSONArray(KEY_PAGEINSET);
			for(int i=0; i<jsonArray.length(); i++){
				_inset[i] = jsonArray.getInt(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isSupportMediaBox(){ 
		return mIsSupportMediaBox;
	}

	/**
	 * Trims and upper-cases the input, so " red " matches a constant named RED. It returns null
	 * for a null argument or when nothing matches.
	 */
	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string)
	{
		if( c != null && string != null )
		{
			try
			{
				return Enum.valueOf(c, string.trim().toUpperCase());
			}
			catch(IllegalArgumentException ex)
			{
			}
		}
		return null;
	}

	/**
	 * Trims but keeps case, so the text must match the constant's spelling exactly. An unknown
	 * name returns null after logging. A null argument throws NullPointerException, which is not
	 * caught.
	 */
	public static WidgetType fromString(String widgetTypeString) {
		WidgetType comp = null;
		try{
			comp = WidgetType.valueOf(widgetTypeString.trim());
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			System.out.println("error on WidgetType = " + widgetTypeString);
		}
		return comp;
	}

	/**
	 * Writes only the name and the inset array. Media box, crop box and widgets are left out, so a
	 * page rebuilt from this JSON has none of them.
	 */
	public JSONObject parseToJson(){

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_PAGENAME, _pageName);
			//		Add pageInset To Json Array
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(_inset[0]);
			jsonArray.put(_inset[1]);
			jsonArray.put(_inset[2]);
			jsonArray.put(_inset[3]);
			jsonObject.put(KEY_PAGEINSET, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}


	public String getPageName(){
		return _pageName;
	}
	/**
	 * The value must be a dictionary with a WidgetType entry, or the cast or lookup fails. The
	 * type string selects which widget constructor receives the whole dictionary.
	 */
	public static WidgetInfo initWidget(PListObject value) {
		Dict dictWidgetInfo = (Dict) value; 
		WidgetType widgetType 

		= fromString(dictWidgetInfo.getConfiguration(KEY_WIDGETTYPE).getValue());   

		WidgetInfo widgetInfo = null;	

		if(widgetType == WidgetType.SlideshowButton){
			widgetInfo = new SlideshowButton(dictWidgetInfo);						
		}else if(widgetType == WidgetType.PopupVideoButton){
			widgetInfo = new PopupVideoButton(dictWidgetInfo);						
		}else if(widgetType == WidgetType.PageLink){
			widgetInfo = new PageLink(dictWidgetInfo);						
		}else if(widgetType == WidgetType.UrlLink){
			widgetInfo = new UrlLink(dictWidgetInfo);					
		}else if(widgetType == WidgetType.EmailLink){
			widgetInfo = new EmailLink(dictWidgetInfo);								
		}else if(widgetType == WidgetType.EmbeddedVideo){
			widgetInfo = new EmbeddedVideo(dictWidgetInfo);								
		}else if(widgetType == WidgetType.ImageView360){
			widgetInfo = new ImageView360(dictWidgetInfo);					
		}else if(widgetType == WidgetType.AudioPlayer){
			widgetInfo = new AudioPlayer(dictWidgetInfo);								
		}else if(widgetType == WidgetType.ImageScrollWidget){
			widgetInfo = new ImageScrollWidget(dictWidgetInfo);					
		}else {
			widgetInfo = null;	
		}

		return widgetInfo;
	}

	/**
	 * Returns the live array, so writes by a caller change this page's insets.
	 */
	public int[] getInset() {
		return _inset;
	}

	public int getInsetLeft(){
		return _inset[0];
	}
	public int getInsetTop() {
		return _inset[1];
	}
	public int getInsetRight() {
		return _inset[2];
	}
	public int getInsetBottom() {
		return _inset[3];
	}
	public int getMediaBoxWidth() {
		return mediaBoxWidth;
	}
	public int getMediaBoxHeight() {
		return mediaBoxHeight;
	}
	public int getCropboxX() {
		return cropBoxX;
	}
	public int getCropboxY() {
		return cropBoxY;
	}
	public List<WidgetInfo> getListWidget(){
		return _widgets;
	}
}
