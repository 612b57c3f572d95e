/*
 * Error callback for an embedded video layout that removes the page view's current interactive
 * view from its page transformer.
 */
package melnevex.lib.ui;

import melnevex.lib.ui.interactive.EmbeddedVideoLayout;

class PdfVideoErrorListener implements EmbeddedVideoLayout.ErrorListener {
    final PdfPageView3 pageView;

    PdfVideoErrorListener(PdfPageView3 view) {
        pageView = view;
    }

    @Override
    public void onError() {
        pageView.pageTransformer.removeInteractive();
    }

}
