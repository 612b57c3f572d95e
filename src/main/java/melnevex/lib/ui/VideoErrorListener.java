/*
 * Removes the interactive view from the page's transformer when an embedded video layout reports
 * an error.
 */
package melnevex.lib.ui;

import melnevex.lib.ui.interactive.EmbeddedVideoLayout;

class VideoErrorListener implements EmbeddedVideoLayout.ErrorListener {

    final PageView pageView;

    VideoErrorListener(PageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onError() {
        pageView.pageTransformer.removeInteractive();
    }
}
