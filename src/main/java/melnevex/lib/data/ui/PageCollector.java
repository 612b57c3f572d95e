package melnevex.lib.data.ui;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.listener.PageTrackingListener;
import melnevex.lib.ui.listener.ProgressListener;

/**
 * <P>PageCollector class use for collect the read page when the scene page is enter or exit
 * and also call the tracker listener to collector the data they track.
 */
public class PageCollector {
    private PageInfo mOldPageInfo;
    private PageInfo mOldPageInfoL;
    private PageInfo mOldPageInfoR;
    private int mPageCounter = 0;
    private ProgressListener mTracker;
    private Set<Integer> listReadPage = new HashSet<Integer>();
    private PageTrackingListener mGATracker;
    /**
     * Reports progress for the page being left. It does nothing when no page was shown before.
     */
    private void setOnPageExit(PageInfo newPageInfo) {
        if(mOldPageInfo == null) {
            return;
        }


        // This logs the new page, not the old one.
        Log.d("exit", "mOldPageInfo "+newPageInfo);


        if (mTracker != null)
        {
            mTracker.onProgressChanged(mOldPageInfo.getSourcePageIndex());
            Log.d("exit", "onPageExitIndex " + mOldPageInfo.getSourcePageIndex());
            Log.d("exit","onPageExit");
        }

    }

    /**
     * Report the exit of the previously shown pages in landscape mode
     * @param newPageInfoL the new left page from dual page mode
     * @param newPageInfoR the new right page from dual page mode
     */
    public void setOnPageExitLand(PageInfo newPageInfoL, PageInfo newPageInfoR)
    {
        // Reports progress for each previous side that was present. The new pages are not used
        // here.
        if(mTracker != null) {
            if (mOldPageInfoL != null) {
                mTracker.onProgressChanged(mOldPageInfoL.getSourcePageIndex());
                Log.d("exit", "onPageExitIndexL " + mOldPageInfoL.getSourcePageIndex());
            }
            if (mOldPageInfoR != null)
            {
                mTracker.onProgressChanged(mOldPageInfoR.getSourcePageIndex());
                Log.d("exit", "onPageExitIndexR " + mOldPageInfoR.getSourcePageIndex());
            }
        }
    }

    /**
     * Set the ProgressListener to read or track the page progress
     * @param listener the page progress listener
     */
    public void setTrackerListener(ProgressListener listener) {
        mTracker = listener;
    }

    /**
     * Set the PageTrackingListener to track the read pages
     * @param gaTracker the page tracking listener
     */
    public void setGoogleAnalyticListener(PageTrackingListener gaTracker){
        mGATracker = gaTracker;
    }

    /**
     * collect the page which entering and exiting event
     * @param newPageInfo the new page which currently showing on screen
     */
    public void collect(PageInfo newPageInfo) {
        // Null input is ignored and does not reset the previous page.
        if(newPageInfo == null) {
            return;
        }
        Integer pageIndex = newPageInfo.getSourcePageIndex();
        // The same source index as before counts as still on that page, so nothing is reported
        // twice.
        if (mOldPageInfo != null) {
            /* Current page = previous page so no need to collect */
            if(newPageInfo.getSourcePageIndex() == mOldPageInfo.getSourcePageIndex()) {
                return;
            }
            setOnPageExit(newPageInfo);
        }
        // The old page must be read by setOnPageExit before it is replaced here.
        mOldPageInfo = newPageInfo;


        Log.d("enter", "mOldPageInfo "+mOldPageInfo.getSourcePageIndex());

        if (mTracker != null)
        {
            Log.d("enter", "onpageEnter");
        }

        tagSoucePageindex(newPageInfo);
    }


    /**
     * collect the page which entering and exiting event in the landscape mode
     * @param newPageInfoL the new left page which currently showing on screen
     * @param newPageInfoR the new right page which currently showing on screen
     */
    public void collectLand(PageInfo newPageInfoL, PageInfo newPageInfoR) {
        // The method returns only when both sides are null.
        boolean isLeftMissing = newPageInfoL == null;
        boolean isRightMissing = newPageInfoR == null;
        if(isLeftMissing && isRightMissing) {
            return;
        }

        boolean isOldHasLeft = mOldPageInfoL != null;
        boolean isOldHasRight = mOldPageInfoR != null;
        if(isOldHasLeft || isOldHasRight) {
            // Only one old side is compared: left if both exist, otherwise right. A match on that
            // side alone suppresses the update.
            if(isOldHasLeft && !isLeftMissing) {
                /* Current page = previous page so no need to collect */
                if(newPageInfoL.getSourcePageIndex() == mOldPageInfoL.getSourcePageIndex()) {
                    return;
                }
            } else if(isOldHasRight && !isRightMissing) {
                if(newPageInfoR.getSourcePageIndex() == mOldPageInfoR.getSourcePageIndex()) {
                    return;
                }
            }
            setOnPageExitLand(newPageInfoL, newPageInfoR);
        }
        // A null side replaces the old one, so the next call will not report an exit for it.
        mOldPageInfoL = newPageInfoL;
        mOldPageInfoR = newPageInfoR;

        if(newPageInfoL != null) {


            Log.d("enter","onpageEnter Left");
            Log.d("enter", "mOldPageInfoL "+mOldPageInfoL);
        }
        if(newPageInfoR != null)
        {
            Log.d("enter","onpageEnter Right");
            Log.d("enter", "mOldPageInfoR "+mOldPageInfoR);
        }


        tagSoucePageindex(newPageInfoL);
        tagSoucePageindex(newPageInfoR);

    }

    /**
     * Tag the page which currently being reading or being view on screen, and send to listener to
     * collect the data
     * @param newPageInfo the new page which currently showing on screen
     */
    private void tagSoucePageindex(PageInfo newPageInfo) {
        // Null sides are skipped, so landscape can pass either side as null.
        if(newPageInfo == null) {
            return;
        }
        Integer pageIndex = newPageInfo.getSourcePageIndex();

        if(mTracker != null )
        {

            mTracker.onProgressComplete(newPageInfo.getSourcePageIndex());
            Log.d("enter", "onPageEnter "+newPageInfo.getSourcePageIndex());
        }

        // A set, so revisiting a page does not increase size().
        listReadPage.add(pageIndex);

        if(mGATracker != null){
            mGATracker.readerTrackingPages(newPageInfo.getSourcePageIndex());
        }

    }



    /**
     * To get the counter of the pages that gone through the tracker
     * @return the counter of the pages
     */
    public int size() {
        return listReadPage.size();
    }
}
