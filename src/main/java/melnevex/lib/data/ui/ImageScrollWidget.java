package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;

/**
 * ImageScrollWidget class
 * <pre>
 * <b>Syntax of ImageScrollWidget:</b>
 * <b>{</b>
 *    &nbsp&nbsp<b>"WidgetType"</b>: [WidgetType]
 *    &nbsp&nbsp<b>"Frame"</b>: [Rect]                  // Region of the widget in print-layout pixel resolution
 *    &nbsp&nbsp<b>"Opaque"</b>: [false | true]
 *    &nbsp&nbsp<b>"Subwidgets"</b>: [<em>Array</em>]      // Array of zero or more widget dictionaries (optional)
 *  <b>}</b>
 * </pre>
 *
 * <pre>
 * <b>Opaque:</b> indicates whether to transparent background or not.
 * if true, background color will be set as default,
 * if false, background color will be set to be transparent,
 * </pre>
 */
public class ImageScrollWidget extends WidgetInfo {
    /**
     * Keys read from the widget dictionary, including ScrollDirection and PagingEnabled, which the
     * class syntax above does not list.
     */
    private static final String KEY_WIDGETTYPE = "WidgetType";
    private static final String FRAME = "Frame";
    private static final String SCROLLDIRECTION = "ScrollDirection";
    private static final String OPAQUE = "Opaque";
    private static final String SUBWIDGET = "Subwidgets";
    private static final String PAGEINGENABLE = "PagingEnabled";
    public static final int SCROLLDIRECT_VERTICAL = 0;
    public static final int SCROLLDIRECT_HORIZONTAL = 1;
    private RectF _frame = new RectF(0, 0, 0, 0);
    private boolean _opaque;
    public int _scrolldirection = SCROLLDIRECT_VERTICAL;
    private List<ImageWidget> _listImageWidget = new ArrayList<ImageWidget>();
    private List<WidgetInfo> _subWidget = new ArrayList<WidgetInfo>();
    private int totalFile;
    private int successFile;
    private boolean isPageingEnable;

    /**
     * ImageScrollWidget's class constructor
     * @param json
     */
    public ImageScrollWidget(Dict json) {
        // The field assignments below run after super(json), so any value the base constructor
        // sets for these fields is replaced here.
        super(json);
        _widgetType = WidgetType.ImageScrollWidget;
        try {
            // If Frame is missing or cannot be parsed, the exception is swallowed and the frame
            // stays the empty 0,0,0,0 rectangle.
            _frame = stringToRectF(json.getConfiguration(FRAME).getValue());
        } catch (Exception e) {
        }

        PListObject node = json.getConfigurationObject(OPAQUE);
        // A missing Opaque key means opaque. PagingEnabled, read below, defaults the other way.
        if (node == null) {
            _opaque = true;
        } else {
            _opaque = (node.getType() == PListObjectType.TRUE);
        }

        try {
            // Image widgets go into their own list and every other child type goes through
            // initSubwidget. A failure on any child ends parsing, so the children already added
            // before it are kept and the rest are dropped.
            Array subWidgetArray = json.getConfigurationArray(SUBWIDGET);
            if (subWidgetArray != null) {
                Iterator<PListObject> iterator = subWidgetArray.iterator();
                while (iterator.hasNext()) {
                    PListObject object = iterator.next();
                    Dict jsonNode = (Dict) object;
                    // The node is cast to Dict without a check, so a non-dictionary entry throws.
                    // That exception is caught below together with any missing WidgetType.
                    WidgetType type = PageFullInfo.fromString(jsonNode.getConfiguration(KEY_WIDGETTYPE).getValue());
                    if (type == WidgetType.ImageWidget) {
                        _listImageWidget.add(new ImageWidget(jsonNode));
                    } else {
                        initSubwidget(object);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // The number is truncated to int and not range-checked, so values other than 0 and 1
            // pass through. A missing key leaves the vertical default.
            _scrolldirection = (int) (json.getConfigurationInteger(SCROLLDIRECTION).getValue());
        }catch (Exception e){

        }
        PListObject node1 = json.getConfigurationObject(PAGEINGENABLE);
        if(node1 == null){
            isPageingEnable = false;
        }else {
            isPageingEnable = (node1.getType() == PListObjectType.TRUE);
        }
    }


    /**
     * Initial the instance of sub-widget
     * @param jsonNode
     */
    public void initSubwidget(PListObject jsonNode) {
        // Builds one child widget by type. An unknown type returns without adding anything. A
        // nested ImageScrollWidget recurses, so depth follows the data.
        Dict parsNode = (Dict) jsonNode;
        WidgetType type = PageFullInfo.fromString(parsNode.getConfiguration(KEY_WIDGETTYPE).getValue());
        WidgetInfo subWidget = null;
        if (type == WidgetType.SlideshowButton) {
            subWidget = new SlideshowButton(parsNode);
        } else if (type == WidgetType.PopupVideoButton) {
            subWidget = new PopupVideoButton(parsNode);
        } else if (type == WidgetType.PageLink) {
            subWidget = new PageLink(parsNode);
        } else if (type == WidgetType.UrlLink) {
            subWidget = new UrlLink(parsNode);
        } else if (type == WidgetType.EmailLink) {
            subWidget = new EmailLink(parsNode);
        } else if (type == WidgetType.EmbeddedVideo) {
            subWidget = new EmbeddedVideo(parsNode);
        } else if (type == WidgetType.ImageView360) {
            subWidget = new ImageView360(parsNode);
        } else if(type == WidgetType.AudioPlayer){
            subWidget = new AudioPlayer(parsNode);
        } else if (type == WidgetType.ImageScrollWidget) {
            subWidget = new ImageScrollWidget(parsNode);
        } else {
            return;
        }

        _subWidget.add(subWidget);
    }

    public RectF getFrame() {
        return _frame;
    }

    public boolean isOpaque() {
        return _opaque;
    }


    public int getScrollDirection(){
        return _scrolldirection;
    }

    public List<ImageWidget> getListImageWidget() {
        return _listImageWidget;
    }

    public List<WidgetInfo> getSubWidget() {
        return _subWidget;
    }

    /**
     * Verify that the file of this widget is downloaded or not
     */
    @Override
    public void verifyWidget(PageInfo pageInfo) {
        // Once complete, the widget stays complete and later calls do nothing.
        if (isComplete) {
            return;
        }

        // Image widgets are verified in order, and the first one still incomplete stops the pass.
        for (ImageWidget widget : _listImageWidget) {
            widget.verifyWidget(pageInfo);
            if (!widget.isComplete) {
                return;
            }
        }

        // Verify for sub-widget
        for (WidgetInfo widget : _subWidget) {
            // Other sub-widgets are verified in order, and the first one still incomplete stops the pass.
            widget.verifyWidget(pageInfo);
            if (!widget.isComplete) {
                return;
            }
        }
        isComplete = true;
    }

}
