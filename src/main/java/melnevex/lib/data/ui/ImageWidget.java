package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;

/**
 * ImageWidget class
 * <pre>
 * <b>Syntax of ImageWidget:</b>
 * <b>{</b>
 *    &nbsp&nbsp<b>"WidgetType"</b>: [WidgetType]
 *    &nbsp&nbsp<b>"Frame"</b>: [Rect]                  // Region of the widget in print-layout pixel resolution
 *    &nbsp&nbsp<b>"Opaque"</b>: [false | true]         // Note: "Opaque" is optional node
 *    &nbsp&nbsp<b>"ImageFileName"</b>: [<em>String</em>]
 *    &nbsp&nbsp<b>"Subwidgets"</b>: [<em>Array</em>]    // Note: "Subwidgets" is optional node
 * <b>}</b>
 * </pre>
 * <pre>
 * <b>Opaque:</b> indicates whether to transparent background or not.
 * if true, background color will be set as default,
 * if false, background color will be set to be transparent,
 * </pre>
 */
public class ImageWidget extends WidgetInfo {
    private static final String KEY_WIDGETTYPE = "WidgetType";
    private static final String FRAME = "Frame";
    private static final String OPAQUE = "Opaque";
    private static final String IMAGEFILENAME = "ImageFileName";
    private static final String SUBWIDGET = "Subwidgets";
    private List<WidgetInfo> _subWidget = new ArrayList<WidgetInfo>();
    private RectF _frame = new RectF();
    private String _imageFileName = "";
    private boolean _opaque;


    /**
     * ImageWidget's class constructor
     * @param json
     */
    public ImageWidget(Dict json) {
        // Image file name, frame, sub-widgets and opaque are all parsed after the base
        // constructor.
        super(json);
        _widgetType = WidgetType.ImageWidget;
        try {
            // A missing ImageFileName leaves the empty default.
            _imageFileName = json.getConfiguration(IMAGEFILENAME).getValue();
        } catch (NullPointerException e) {
        }

        try {
            _frame = stringToRectF(json.getConfiguration(FRAME).getValue());
        } catch (Exception e) {
        }


        // Unlike ImageScrollWidget, this is not inside a try, so a malformed child entry throws
        // out of the constructor.
        Array subWidgetArray = json.getConfigurationArray(SUBWIDGET);
        if (subWidgetArray != null) {
            initSubwidget(subWidgetArray);
        }

        PListObject node = json.getConfigurationObject(OPAQUE);
        // A missing Opaque key means opaque, matching ImageScrollWidget.
        if (node == null) {
            _opaque = true;
        } else {
            _opaque = (node.getType() == PListObjectType.TRUE);
        }

    }

    /**
     * Initial the instance of sub-widget
     * @param jsonNode
     */
    public void initSubwidget(Array jsonNode) {
        // Unknown child types are skipped and the loop goes on with the next entry.
        Iterator<PListObject> iterator = jsonNode.iterator();
        while (iterator.hasNext()) {
            PListObject object = iterator.next();
            // The node is cast without a check, and the WidgetType lookup has no null guard.
            Dict parsNode = (Dict) object;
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
                continue;
            }

            _subWidget.add(subWidget);
        }
    }

    public List<WidgetInfo> getSubWidget() {
        return _subWidget;
    }

    public RectF getFrame() {
        return _frame;
    }

    public String getImageFileName() {
        return _imageFileName;
    }

    /**
     * Verify that the file of this widget is downloaded or not
     */
    @Override
    public void verifyWidget(PageInfo pageInfo) {
        File pageFile = new File(pageInfo.getFilePath());

        if (isComplete) {
            return;
        }

        // Sub-widgets are verified first. The first one still incomplete stops the pass before the
        // image file is checked.
        for (WidgetInfo widget : _subWidget) {
            widget.verifyWidget(pageInfo);
            if (!widget.isComplete) {
                return;
            }
        }
        // The image file is checked on each call until it is found, and only then does the widget
        // stay complete.
        isComplete = AppUtils.hasDownloadedFile(pageFile.getParentFile(), _imageFileName, pageInfo.getSourcePageIndex());
    }

}
