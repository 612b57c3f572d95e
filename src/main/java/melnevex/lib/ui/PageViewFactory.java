/*
 * Interface for building a page View from a PageViewInfo and for resetting the factory, together
 * with a three-value page status enum.
 */
package melnevex.lib.ui;

import android.view.View;

import melnevex.lib.data.ui.PageViewInfo;

public interface PageViewFactory
{
    public View createView(PageViewInfo info);


    public void reset();


    public static enum PageViewStatus{
        OutOfStage,
        Active,
        Standby,
    }


}
