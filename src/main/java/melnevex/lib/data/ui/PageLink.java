package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

/**
 * PageLink class
 * <pre>
 * <b>Syntax of PageLink:</b>
 * <b>{</b>
 *     &nbsp&nbsp<b>"WidgetType"</b>: [Integer]
 *     &nbsp&nbsp<b>"PlaceHold"</b>: [Rect]             // Region of the widget in print-layout pixel resolution
 *     &nbsp&nbsp<b>"PageName"</b>: [String]
 * <b>}</b>
 * </pre>
 */
public class PageLink extends WidgetInfo {
    /**
     * The PlaceHold key in the syntax above is not read here.
     */
    private static final String PAGENAME = "PageName";
    private String _pageName = "";

    /**
     * PageLink's class constructor
     * @param obj
     */
    public PageLink(Dict obj) {
        super(obj);
        _widgetType = WidgetType.PageLink;
        try {
            // A missing PageName leaves the empty string.
            _pageName = obj.getConfiguration(PAGENAME).getValue();
        } catch (NullPointerException e) {
        }

        // Nothing needs downloading, so the link is complete as soon as it is built.
        isComplete = true;
    }


    public String getPageName() {
        return _pageName;
    }


    @Override
    public void verifyWidget(PageInfo pageInfo) {
        // No need to check for this Widget
    }

}
