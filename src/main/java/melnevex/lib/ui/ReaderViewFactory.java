/*
 * Builds the reader's page view for an activity by choosing one of three inner page renderers and
 * wrapping it in the custom PageView container. setup must run before createView, because every
 * branch passes the stored data source, page collector and listeners to the new view. The
 * collector is shared, so each createView call rewires its tracker and analytics listeners.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.view.View;

import melnevex.lib.data.ui.PageCollector;
import melnevex.lib.ui.custom.PageView;
import melnevex.lib.ui.interactive.ViewerListener;
import melnevex.lib.ui.interactive.listener.PageInteractionListener;
import melnevex.lib.ui.listener.PageTrackingListener;
import melnevex.lib.ui.listener.ProgressListener;
import melnevex.lib.ui.listener.ReaderEventListener;

public class ReaderViewFactory {

    private ProgressListener trackerListener;
    private PageTrackingListener analyticListener;
    private PageCollector pageCollector;
    private ReaderEventListener dataSource;
    private Activity activity;
    private ViewerListener interactiveListener;

    public ReaderViewFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the collaborators used by each later createView call; calling it again replaces them
     * only for views made afterwards.
     */
    public void setup(ProgressListener trackerListener,
                      PageTrackingListener analyticListener,
                      PageCollector pageCollector,
                      ReaderEventListener dataSource,
                      ViewerListener interactiveListener) {
        this.trackerListener = trackerListener;
        this.analyticListener = analyticListener;
        this.dataSource = dataSource;
        this.pageCollector = pageCollector;
        this.interactiveListener = interactiveListener;
    }

    /**
     * A PDF with useNewRenderer gets PdfPageView2 whatever isSinglePage says; any other PDF gets
     * DualPageView unless isSinglePage is set; anything else gets the plain page view. Example:
     * isPdf true, isSinglePage true and useNewRenderer false falls through to the last branch.
     */
    public View createView(boolean isPdf, boolean isSinglePage, boolean useNewRenderer,
                           PageInteractionListener interactionListener) {

        View v;
        if (isPdf && useNewRenderer) {
            PdfPageView2 vi = new PdfPageView2(activity, dataSource);
            vi.setInteractionListener(interactionListener);
            pageCollector.setTrackerListener(trackerListener);
            pageCollector.setGoogleAnalyticListener(analyticListener);
            vi.setPageCollector(pageCollector);
            PageView pageView = new PageView(activity, vi);
            pageView.addInteractive(interactiveListener);
            // Only the new-renderer branch starts the container zoomed in.
            pageView.zoomIn();
            v = pageView;
        } else if (isPdf && !isSinglePage) {
            DualPageView dpv = new DualPageView(activity, dataSource);
            dpv.setInteractionListener(interactionListener);
            pageCollector.setTrackerListener(trackerListener);
            pageCollector.setGoogleAnalyticListener(analyticListener);
            dpv.setPageCollector(pageCollector);
            PageView pageView = new PageView(activity, dpv);
            pageView.addInteractive(interactiveListener);
            v = pageView;
        } else {
            // Fully qualified because the imported custom PageView has the same simple name; this
            // inner view is then wrapped by that container.
            melnevex.lib.ui.PageView vi = new melnevex.lib.ui.PageView(activity, dataSource);
            vi.setInteractionListener(interactionListener);
            pageCollector.setTrackerListener(trackerListener);
            pageCollector.setGoogleAnalyticListener(analyticListener);
            vi.setPageCollector(pageCollector);
            PageView pageView = new PageView(activity, vi);
            pageView.addInteractive(interactiveListener);
            v = pageView;
        }
        return v;
    }
}
