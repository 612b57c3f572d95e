/*
 * Keeps a copy of a page list in display order, reversed on request, and answers index lookups on
 * that copy. The copy is rebuilt from the source list at construction and whenever the reversed
 * flag changes. The odd-page flag and half count are fixed from the list size given to the
 * constructor.
 */
package melnevex.lib.ui.custom;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.PageInfo;

public class PageSpreadList
{
    private boolean            oddCount;

    private boolean            pinned;

    private boolean            reversed;

    private Activity           activity;

    private List<PageInfo>     pages     = new ArrayList<PageInfo>();

    private List<PageInfo>     spreadPages = new ArrayList<PageInfo>();

    private int                halfPageCount;

    public PageSpreadList(Activity activity, List<PageInfo> pages)
    {
        this.activity = activity;
        this.pages = pages;
        oddCount = pages.size() % 2 != 0;
        halfPageCount = pages.size() / 2;
        rebuild();
    }

    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    public void setReversed(boolean reversed)
    {
        // An unchanged value returns early, so the copy is rebuilt only on an actual change.
        if (this.reversed == reversed)
        {
            return;
        }
        this.reversed = reversed;
        rebuild();
    }

    public boolean isReversed()
    {
        return reversed;
    }

    private void rebuild()
    {
        clearSpreads();
        spreadPages.addAll(pages);

        if (reversed)
        {
            Collections.reverse(spreadPages);
        }
        if (oddCount)
        {
            if (!reversed)
            {

            } else
            {

            }
        } else
        {

        }
    }

    public boolean hasOddPage()
    {
        return oddCount;
    }

    public int getSpreadCount()
    {
        return spreadPages.size();
    }

    public PageInfo getPageInfo(int index)
    {
        // Indexes past the end give null rather than an exception.
        if (index > spreadPages.size() - 1)
        {
            return null;
        }
        return spreadPages.get(index);
    }

    public int indexOfPage(PageInfo page)
    {
        return spreadPages.indexOf(page);
    }

    public int toSpreadIndex(int index, boolean leftSide)
    {
        // The left side doubles and subtracts one, and the right side halves rounding up: index 3
        // gives 5 on the left and 2 on the right.
        return leftSide ? index * 2 - 1 : (index + 1) / 2;
    }

    private void clearSpreads()
    {
        spreadPages.clear();
    }
}
