/*
 * When run, builds an EmbeddedVideoLayout for one embedded video at the page's root scale and
 * margins, and gives it the video's downloaded file when one exists. It then shows the layout
 * centred through the page transformer and stores it in interactiveViews under its widget, where
 * onTouchWidget checks whether it is playing. A layout error removes the interactive view again.
 */
package melnevex.lib.ui;

import java.io.File;

import melnevex.lib.AppUtils;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.ui.custom.PageViewListener;
import melnevex.lib.ui.interactive.EmbeddedVideoLayout;

class EmbeddedVideoRunnable implements Runnable {
    final PageView pageView;
    final EmbeddedVideo video;
    final PDFViewInfo info;
    final WidgetInfo widget;

    EmbeddedVideoRunnable(PageView pageView, EmbeddedVideo video, PDFViewInfo info, WidgetInfo widget) {
        this.pageView = pageView;
        this.video = video;
        this.info = info;
        this.widget = widget;
    }

    @Override
    public void run() {
        EmbeddedVideoLayout embeddedVideoView = new EmbeddedVideoLayout(pageView.getContext(), video, info.getRootScale(), pageView.marginX, pageView.marginY, new EmbeddedVideoLayout.ErrorListener() {
            @Override
            public void onError() {
                pageView.pageTransformer.removeInteractive();
            }
        });
        File videoFile = new File(pageView.pdfInfo.getPageInfo().getFilePath());
        // The file is searched for in the folder of the view's page file, keyed by video ID and
        // source page index; if it is missing, no path is set.
        videoFile = AppUtils.getDownloadedFile(videoFile.getParentFile(), video.getID(), info.getPageInfo().getSourcePageIndex());
        if (videoFile.exists()) {
            embeddedVideoView.setVideoPath(videoFile.getPath());
        }

        pageView.pageTransformer.setInteractiveView(PageViewListener.PageAlignment.Center, embeddedVideoView);
        pageView.interactiveViews.put(widget, embeddedVideoView);
    }
}
