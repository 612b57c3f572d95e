/*
 * Turns a dictionary describing a 360-degree image sequence into a list of file names and tracks
 * whether every file is downloaded. The constructor reads the name template, the id range and
 * padding length, the frame and the auto-play flag, then builds the names from those values.
 * verifyWidget checks each name against the directory that holds the page file.
 */
package melnevex.lib.data.ui;

import android.graphics.RectF;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PageInfo;

public class ImageView360 extends WidgetInfo {

    private static final String IMAGEFORMAT = "ImageFormat";
    private static final String IMAGEIDLENGTH = "ImageIdLength";
    private static final String IMAGEIDSTART = "ImageIdStart";
    private static final String IMAGEIDEND = "ImageIdEnd";
    private static final String FRAME = "Frame";
    private static final String RUNWHENACTIVE = "RunWhenActive";
    private String _imageFormat = "jpg";
    private int _imageIDLength = 0;
    private int _imageIDStart = 0;
    private int _imageIDEnd = 0;
    private RectF _frame = new RectF();
    private boolean _runWhenActive = false;
    private List<String> _listName = new ArrayList<String>();

    /**
     * ImageView360's class constructor
     * @param json
     */
    public ImageView360(Dict json) {
        super(json);
        _widgetType = WidgetType.ImageView360;
        try {
            _imageFormat = json.getConfiguration(IMAGEFORMAT).getValue();
        } catch (NullPointerException e) {

        }

        // If any of the three integer keys is missing, all three are reset to zero, so the range
        // becomes 0..0 and one name is still generated.
        try {
            _imageIDLength = (int) json.getConfigurationInteger(IMAGEIDLENGTH).getValue();
            _imageIDStart = (int) json.getConfigurationInteger(IMAGEIDSTART).getValue();
            _imageIDEnd = (int) json.getConfigurationInteger(IMAGEIDEND).getValue();
        } catch (NullPointerException e) {
            _imageIDLength = 0;
            _imageIDStart = 0;
            _imageIDEnd = 0;
        }

        try {
            _frame = stringToRectF(json.getConfiguration(FRAME).getValue());
        } catch (Exception e) {

        }

        PListObject node = json.getConfigurationObject(RUNWHENACTIVE);
        if (node != null) {
            _runWhenActive = (node.getType() == PListObjectType.TRUE);
        }

        // This must stay last because it reads the format and id fields parsed above.
        parseImage360FormatToStringName();
    }

    public boolean isAutoPlay() {
        return _runWhenActive;
    }

    public List<String> getListName() {
        return _listName;
    }

    public String getIamgeFormat() {
        return _imageFormat;
    }

    public int getImageIDLENGTH() {
        return _imageIDLength;
    }

    public int getImageIDStart() {
        return _imageIDStart;
    }

    public int getImageIDEnd() {
        return _imageIDEnd;
    }

    public RectF getFrameRect() {
        return _frame;
    }

    @Override
    public void verifyWidget(PageInfo pageInfo) {
        if (isComplete) {
            return;
        }

        // Files are looked up in the parent directory of the page file, keyed also by the source
        // page index.
        File pageFile = new File(pageInfo.getFilePath());

        for (String name : _listName) {
            int srcPageIndex = pageInfo.getSourcePageIndex();
            if (!AppUtils.hasDownloadedFile(pageFile.getParentFile(), name, srcPageIndex)) {
                // Returning at the first missing file leaves isComplete false, so a later call
                // checks again; an empty name list marks the widget complete at once.
                return;
            }
        }

        isComplete = true;
    }

    private void parseImage360FormatToStringName() {
        _listName = new ArrayList<String>();
        String imageformat = _imageFormat;
        int idLength = _imageIDLength;
        int idStart = _imageIDStart;
        int idEnd = _imageIDEnd;
        // The range is inclusive on both ends; a start greater than the end yields no names.
        for (int index = idStart; index <= idEnd; index++) {

            String id = Integer.toString(index);

            // Zero-pads on the left up to idLength without cutting longer ids: with length 3,
            // index 7 gives "007" and index 1234 stays "1234".
            while (id.length() < idLength) {
                id = "0" + id;
            }

            // Each "<Id>" in the template takes the padded id, so "img_<Id>.jpg" with index 7 and
            // length 3 gives "img_007.jpg"; a template without "<Id>" gives the same name for
            // every index.
            String name = imageformat.replace("<Id>", id);
            _listName.add(name);

        }
    }

}
