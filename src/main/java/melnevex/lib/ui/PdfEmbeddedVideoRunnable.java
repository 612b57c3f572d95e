/*
 * Builds the embedded video layout for one widget and installs it on the page when run. The layout
 * is set as the page transformer's centred interactive view and stored in the page view's
 * interactiveViews map under its widget, where onTouchWidget reads it. A layout error removes the
 * interactive view again.
 */
package melnevex.lib.ui;

import java.io.File;

import melnevex.lib.AppUtils;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.PDFViewInfo;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.ui.custom.PageViewListener;
import melnevex.lib.ui.interactive.EmbeddedVideoLayout;

class PdfEmbeddedVideoRunnable implements Runnable {
    final PdfPageView3 pageView;
    final EmbeddedVideo video;
    final PDFViewInfo info;
    final WidgetInfo widgetInfo;

    PdfEmbeddedVideoRunnable(PdfPageView3 view, EmbeddedVideo embeddedVideo, PDFViewInfo pdfInfo, WidgetInfo widget) {
        pageView = view;
        video = embeddedVideo;
        info = pdfInfo;
        widgetInfo = widget;
    }

    @Override
    public void run() {
        EmbeddedVideoLayout videoLayout = new EmbeddedVideoLayout(pageView.getContext(), video, info.getRootScale(), pageView.marginX, pageView.marginY,
                new EmbeddedVideoLayout.ErrorListener() {
                    @Override
                    public void onError() {
                        pageView.pageTransformer.removeInteractive();
                    }

                });
        // The video is looked up by ID and source page index in the folder holding the page's
        // file, so that file path must be set; if no file exists, the layout is installed without
        // a path.
        File videoFile = AppUtils.getDownloadedFile(new File(pageView.pdfViewInfo.getPageInfo().getFilePath()).getParentFile(), video.getID(),
                info.getPageInfo().getSourcePageIndex());
        if (videoFile.exists())
            videoLayout.setVideoPath(videoFile.getPath());
        pageView.pageTransformer.setInteractiveView(PageViewListener.PageAlignment.Center, videoLayout);
        pageView.interactiveViews.put(widgetInfo, videoLayout);
    }
}
