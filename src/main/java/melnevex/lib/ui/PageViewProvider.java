/*
 * Interface for supplying page views by offset, updating a view's status for an index, attaching a
 * PageView overlay, setting the current page, and formatting a label from a book name and a
 * PageInfo.
 */
package melnevex.lib.ui;

import android.view.View;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.custom.PageView;

public interface PageViewProvider
{
    public static enum PageStatus{
        OutOfStage,
        Active,
        Standby,
    }

    public View getPage(int offset);
    public View setPageStatus(View update, int index, PageStatus status);
    public void setOverlay(PageView v);
    public void setPage(int p);
    public String formatPageLabel(String book, PageInfo page);
}
