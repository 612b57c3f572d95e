package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PageInfo;

/**
 * PopupVideoButton class
 * <pre>
 * <b>Syntax of PopupVideoButton:</b>
 * <b>{</b>
 *     &nbsp&nbsp<b>"WidgetType"</b>: [Integer]
 *     &nbsp&nbsp<b>"PlaceHold"</b>: [Rect]             // Region of the widget in print-layout pixel resolution
 *     &nbsp&nbsp<b>"VideoFileName"</b>: [String]
 *     &nbsp&nbsp<b>"Repeat"</b>: [false | true]
 *     &nbsp&nbsp<b>"RunWhenActive"</b>: [false | true]
 *  <b>}</b>
 * </pre>
 *
 *  <pre>
 * <b>Repeat:</b> indicates whether a playback or not.
 * if true, will be play and repeat,
 * if false, will be played but not repeat,
 * </pre>
 *
 *  <pre>
 * <b>RunWhenActive:</b> indicates whether the video will be auto play when open or not.
 * if true, will be played at first,
 * if false, will be not play at first,
 * </pre>
 */
public class PopupVideoButton extends WidgetInfo {
    private static final String REPEAT = "Repeat";
    private static final String RUNWHENACTIVE = "RunWhenActive";
    public static final String VIDEOFILENAME = "VideoFileName";
    private String _videoFileName = "";
    private boolean _repeat = false;
    private boolean _runWhenActive = false;
    /**
     * PopupVideoButton's class constructor
     * @param obj
     */
    public PopupVideoButton(Dict obj) {
        super(obj);
        _widgetType = WidgetType.PopupVideoButton;
        try {
            // A missing VideoFileName leaves "", which is then used in the download check.
            _videoFileName = obj.getConfiguration(PopupVideoButton.VIDEOFILENAME).getValue();
        } catch (NullPointerException e) {
        }

        // Missing Repeat or RunWhenActive keys keep false.
        PListObject node = obj.getConfigurationObject(REPEAT);
        if (node != null) {
            _repeat = (node.getType() == PListObjectType.TRUE);
        }

        node = obj.getConfigurationObject(RUNWHENACTIVE);
        if (node != null) {
            _runWhenActive = (node.getType() == PListObjectType.TRUE);
        }


    }

    public String getVideoFileName() {
        return _videoFileName;
    }

    public boolean isAutoPlay() {
        return _runWhenActive;
    }

    public boolean isRepeat() {
        return _repeat;
    }

    /**
     * Verify that the file of this widget is downloaded or not
     */
    @Override
    public void verifyWidget(PageInfo pageInfo) {
        if (isComplete) {
            return;
        }

        File pageFile = new File(pageInfo.getFilePath());
        // The file is checked on each call until found. Once found, the widget stays complete.
        isComplete = AppUtils.hasDownloadedFile(pageFile.getParentFile(), _videoFileName, pageInfo.getSourcePageIndex());
    }

}
